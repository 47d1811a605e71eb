/*
 * Drives the app's main screen. In onCreate it either fetches a shop list on a background thread
 * (multi-shop mode) or calls startTimer. setCompany, showProgram and the lifecycle methods then
 * switch which of the splash, company-list, company-splash and main layouts is visible. The
 * multi-shop fetch checks a minimum version in the server reply before it fills the company list,
 * and showProgram repeats that check through Sync. The login prompt follows Setting.customerGUID,
 * favourite and gallery taps open the materials screen with quoted GUID lists, and the gallery
 * view is paused, resumed and destroyed along with the activity.
 */
package com.taldavik.shoplibs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDeveloper;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSystem;

public class MainApp extends LcdActivity {
	/**
	 * Set by the worker thread in startMultiShop and read in its finally block on the UI thread,
	 * where it decides whether the reconnect button is shown.
	 */
	private boolean isErrorMultiShop = false;
	/**
	 * True until the first startMultiShop call wires up the views, so a retry from the reconnect
	 * button reuses them instead of adding listeners again.
	 */
	private boolean isStartMultiShop = true;
	private ProgressBar progressBarMain;
	private TextView textReconnectMain;
	/**
	 * Guards loadGallery so the gallery view is looked up, reloaded and given its click listener
	 * only once.
	 */
	private boolean isLoadGallery = false;
	private TextView textLogin;
	private ArbViewGallery viewGallery;
   private AdapterCompany adapterCompany;
   private AdapterGroups adapterGroups;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the parent class runs
		// its own onCreate.
		isMainApp = true;
		
		super.onCreate(savedInstanceState);
		try {
			ArbSystem.enableWeb4();
			
			ArbDeveloper.reloadDeveloperOption(this);
            
			// TypeApp.StartTypeApp runs before TypeApp.isMultiShop is read below, and that flag
			// picks the startup path.
			TypeApp.StartTypeApp(this);
		      
            setContentView(R.layout.main);
            
            // Global.act is what clickLogin passes to AppLogin, so it is assigned before the
            // layout can receive any click.
            Global.act = this;
            
            if (TypeApp.isMultiShop) startMultiShop();
            else startTimer();
		} catch (Exception e) {
			Global.addError("Error076", e);
		}
	}

	
	/**
	 * Retries the server fetch; its button is made visible only when a fetch attempt ends with
	 * isErrorMultiShop set.
	 */
	private class reconnect_click implements View.OnClickListener {
		public void onClick(View v) {
			startMultiShop();
		}
   }
	

	private void startMultiShop() {
		Global.addMes("startMultiShop");
	
		if (isStartMultiShop) {
			ImageView imageMenuCompany = (ImageView) findViewById(R.id.imageMenuCompany);
			imageMenuCompany.setImageResource(R.drawable.arb_menu);
			imageMenuCompany.setOnClickListener(new country_click());

			TextView textTitleCompany = (TextView) findViewById(R.id.textTitleCompany);
			textTitleCompany.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

			progressBarMain = (ProgressBar) findViewById(R.id.progressBarMain);
			textReconnectMain = (TextView) findViewById(R.id.textReconnectMain);
			textReconnectMain.setOnClickListener(new reconnect_click());

			Global.setStyleButton(textReconnectMain, 0xFFE30613);
			
			isStartMultiShop = false;
		}

		// Each call, including a retry, shows the spinner and hides the reconnect button; the
		// finally block on the worker thread reverses this.
		progressBarMain.setVisibility(View.VISIBLE); 
		textReconnectMain.setVisibility(View.GONE);

		new Thread() {
			public void run() {
				// Reset for each attempt so an earlier failure does not bring the reconnect button
				// back after a success.
				isErrorMultiShop = false;
				try {
					String lang = "en";
					if (ArbInfo.isCountryArabic(MainApp.this)) lang = "ar";
					String reply = ArbInternet.getURL(Const.multiShopURL + "index.php", "hl="+lang, false);
					int iLine = reply.indexOf(";");
					// No semicolon, or one at index 0, leaves no version part, so the attempt
					// counts as failed.
					if (iLine <= 0) {
						isErrorMultiShop = true;
						return;
					}
					// Splits the reply at the first semicolon, e.g. "v:5;data" gives iLine 3,
					// lowVersion "v:5" and str "data", and the colon step below then yields
					// versionLow 5.
					String lowVersion = reply.substring(0, iLine);
					String str = reply.substring(iLine + 1);

					int versionLow = 0;
					iLine = lowVersion.indexOf(":");
					if (iLine > 0){
						String version = lowVersion.substring(iLine + 1);
						versionLow = ArbConvert.StrToInt(version, 0);
					}
					// A missing colon or a non-numeric version leaves versionLow at 0, which is
					// treated as a failed reply.
					if (versionLow == 0) {
						isErrorMultiShop = true;
						return;
					}
					int versionCode = Global.getVersionCode(MainApp.this);

					Global.addMes("versionLow: " + Integer.toString(versionLow));
					Global.addMes("versionCode: " + Integer.toString(versionCode));

					// An installed version below the server minimum shows the update dialog
					// instead of the company list; isErrorMultiShop stays false, so no reconnect
					// button appears.
					if (versionCode < versionLow) { //Make Update mes
						runOnUiThread(new Runnable() {
							public void run() {
								mesLastVersion();
							}
						});
						return;
					}

					// The adapter is built on the worker thread from the rest of the reply and
					// attached to the list only on the UI thread below; showProgram later calls
					// its destroy.
					adapterCompany = new AdapterCompany(MainApp.this, str, versionLow);
					
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								findViewById(R.id.include_splash).setVisibility(View.GONE); 
								findViewById(R.id.include_company).setVisibility(View.VISIBLE);

								ListView listCompany = (ListView) findViewById(R.id.listCompany);
								listCompany.setAdapter(adapterCompany);
							} catch (Exception e) {
								Global.addError("Error090", e);
							}
						}
					});
				} catch (Exception e) {
					isErrorMultiShop = true;
					Global.addError("Error019", e);
				} finally{
					// Runs on every exit from the try, including the early returns, so the spinner
					// is hidden after each attempt.
					runOnUiThread(new Runnable() {
						public void run() {
							progressBarMain.setVisibility(View.GONE); 
							if (isErrorMultiShop) {
								textReconnectMain.setVisibility(View.VISIBLE);
								showMes(R.string.arb_sure_contact);
							}
						}
					});
				}
			}
		}.start();
	}
	
	private class country_click implements View.OnClickListener {
		public void onClick(View v) {
			new AppMenuCompany().execute(MainApp.this, v);
		}
	}
	
	/**
	 * Called with the company the user picked. It stores the company in TypeApp, fills the company
	 * splash with its name, description and bitmap, hides every other layout and calls
	 * startTimer(1). The company list's adapter is detached last, after the timer has been
	 * started.
	 */
	public void setCompany(final AppClass.TypeCompany tCompany) {
		try {
			TypeApp.typeCompany = tCompany;

			TextView textTitle = (TextView) findViewById(R.id.textTitle);	
			textTitle.setText(TypeApp.typeCompany.name);

			TextView textSplashCompany = (TextView) findViewById(R.id.textSplashCompany);	
			LinearLayout layoutSplashCompanyTitle = (LinearLayout) findViewById(R.id.layoutSplashCompanyTitle);	
			LinearLayout layoutSplashCompany = (LinearLayout) findViewById(R.id.layoutSplashCompany);	
			textSplashCompany.setText(TypeApp.typeCompany.name);

			TextView textDescriptionSplashCompany = (TextView) findViewById(R.id.textDescriptionSplashCompany);	
			textDescriptionSplashCompany.setText(TypeApp.typeCompany.description);

			Global.setStyleButton(layoutSplashCompanyTitle);
			Global.setStyleButton(layoutSplashCompany);
			
			ImageView imageSplashCompany = (ImageView) findViewById(R.id.imageSplashCompany);
			imageSplashCompany.setImageBitmap(tCompany.bmp);
			
			findViewById(R.id.include_splash).setVisibility(View.GONE); 
			findViewById(R.id.include_splash_company).setVisibility(View.VISIBLE);

			findViewById(R.id.include_company).setVisibility(View.GONE); 
			findViewById(R.id.include_main).setVisibility(View.GONE); 
			
			startTimer(1);
			
			ListView listCompany = (ListView) findViewById(R.id.listCompany);
			listCompany.setAdapter(null);

		} catch (Exception e) {
			Global.addError("Error090", e);
		}
	}
	
	public void startSetting(){
		super.startSetting();
	}
 
	public void reloadLanguageReg() {
		super.reloadLanguageReg();
	}

	/**
	 * Returns true even when Global.openConnection, Setting.reloadSetting or Sync.createNetwork
	 * throws, because failures are only logged; settings and network are set up after the
	 * connection, in that order.
	 */
	public boolean openConnection(){
		super.openConnection();
		try {  
			Global.openConnection();

			Setting.reloadSetting();

			Sync.createNetwork();
		} catch (Exception e) {
			Global.addError("Error073", e);
		}				  
		return true;
	}
	
	public void reloadLanguageDB() {
		super.reloadLanguageDB();
	}
	
	/**
	 * Shows the main layout and wires the title, menu, favourites and login controls. It then
	 * clears Materials, syncs automatically when Setting.IsWifi is set, checks the minimum
	 * version, reloads the cart and, in multi-shop mode, destroys the company adapter.
	 */
	public void showProgram() {
		super.showProgram();

		isDoubleClose = true;
		
		try {
			reloadStyleTitle();

			// The barcode row is shown here only for companies with isBarcode; MainSearch hides it
			// and shows it again around the search box.
			if (TypeApp.typeCompany.isBarcode) findViewById(R.id.linearBarcode).setVisibility(View.VISIBLE);
			
			reloadSearch();
			
			findViewById(R.id.include_splash).setVisibility(View.GONE); 
			findViewById(R.id.include_company).setVisibility(View.GONE);
			findViewById(R.id.include_splash_company).setVisibility(View.GONE);
			findViewById(R.id.include_main).setVisibility(View.VISIBLE); 

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_menu);

			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());
			
			LinearLayout linearMenu = (LinearLayout) findViewById(R.id.linearMenu);
			linearMenu.setOnClickListener(new menu_click());

			LinearLayout linearFav = (LinearLayout) findViewById(R.id.linearFav);
			linearFav.setOnClickListener(new fav_click());
			linearFav.setVisibility(View.VISIBLE);

			textLogin = (TextView) findViewById(R.id.textLogin);

			LinearLayout linearLogin = (LinearLayout) findViewById(R.id.linearLogin);
			linearLogin.setOnClickListener(new login_click());

			// textLogin must already be assigned above, because changeLogin dereferences it.
			changeLogin();
			
			// Every row of Materials is deleted each time showProgram runs.
			Global.con.execute(" delete from Materials");
			
			if (Setting.IsWifi) Sync.syncAuto();
			
			checkLastVersion();

			reloadCart();
			
	    	// adapterCompany is assigned only by the multi-shop fetch; it is released here once
	    	// the main layout is showing.
	    	if (TypeApp.isMultiShop) adapterCompany.destroy();			
		} catch (Exception e) {
			Global.addError("Error078", e);
		}

		// Kept in its own try so a failure above does not stop the keep-screen-on flag from being
		// applied.
		try {
			if (Setting.isKeepScreen)
			    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			Global.addError("Error108", e);
		}
	}
	      
	private class login_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				clickLogin();
			} catch (Exception e) {
				Global.addError("Error081", e);
			}
		}
	}
	
	private class menu_click implements View.OnClickListener {
		public void onClick(View v) {
			new AppMenu().execute(MainApp.this, v);
		}
	}
	
	private class fav_click implements View.OnClickListener {
		public void onClick(View v) {
			showFlv();
		}
	}
	
	/**
	 * Copies the user's fields into Global.userInfo on the calling thread, then posts the greeting
	 * text to the UI thread.
	 */
	public void setLogin(final AppClass.TUserInfo user) {
		try {
			Global.userInfo.name = user.name;
			Global.userInfo.latinName = user.latinName;
			Global.userInfo.address1 = user.address1;
			Global.userInfo.address2 = user.address2;
			Global.userInfo.phone = user.phone;
			Global.userInfo.email = user.email;
			Global.userInfo.defPrice = user.defPrice;
			
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						textLogin.setText(getString(R.string.hello)+" "+user.getName());
						findViewById(R.id.textLogin).setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Global.addError("Error080", e);
					}
				}
		     });
		} catch (Exception e) {
			Global.addError("Error074", e);
		}
	}
	
	/**
	 * Joins every GUID in the fav table into a comma-separated list of quoted values (rows g1 and
	 * g2 give 'g1','g2') and opens the materials screen with it. An empty table shows a
	 * no-favourites message instead.
	 */
	public void showFlv() {
		String strGUID = "";
		ArbDbCursor cur = null;
		try {
			cur = Global.con.rawQuery(" select GUID from fav ");
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (!strGUID.equals("")) strGUID += ",";
				strGUID += quoteGUID(cur.getStr("GUID"));
				cur.moveToNext();
			}
		} catch (Exception e) {
			Global.addError("Error082", e);
		} finally {
			// Closing sits in its own try so a close failure is logged without skipping the screen
			// step below.
			try {
				if (cur != null) cur.close();  
			} catch (Exception e) {
				Global.addError("Error082", e);
			}
		}
		try {
			if (!strGUID.equals("")) Global.showMatsActivity(this, getString(R.string.fav), "", "", "", strGUID);
			else Global.showMes(R.string.there_are_no_favorite);
		} catch (Exception e) {
			Global.addError("Error083", e);
		}
	}

	/**
	 * Wraps a GUID in single quotes and doubles any quote inside it, so a'b becomes 'a''b'; a null
	 * argument becomes the text null through String.valueOf.
	 */
	private static String quoteGUID(String guid) {
		return "'" + String.valueOf(guid).replace("'", "''") + "'";
	}

	/**
	 * A non-empty Setting.customerGUID hides the login prompt; an empty one shows it with the
	 * login text.
	 */
	public void changeLogin() {
		try {
			if (!Setting.customerGUID.equals("")) {
				textLogin.setVisibility(View.GONE);
			} else {
				textLogin.setVisibility(View.VISIBLE);
				textLogin.setText(R.string.login);
			}
		} catch (Exception e) {
			Global.addError("Error083", e);
		}
	}

	/**
	 * Opens AppLogin only when no customer GUID is stored; otherwise the tap does nothing.
	 */
	public void clickLogin() {
		try {
			if (Setting.customerGUID.equals("")) {
				new AppLogin(Global.act);
			}
		} catch (Exception e) {
			Global.addError("Error084", e);
		}
	}

	/**
	 * Clears the stored customer on the UI thread. When isStart is true and fingerprint login is
	 * enabled, it then opens the login again at once.
	 */
	public void clickLogout(final boolean isStart) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Setting.customerGUID = "";
					Setting.setLoginInfo(Setting.customer, "");
					changeLogin();
					if (isStart && Setting.isLoginFingerprint) clickLogin();  
				} catch (Exception e) { 
					Global.addError("Error085", e);
				}
			}
		});
	}

	/**
	 * iUpdate is passed to Register as the indexUpdate extra.
	 */
	public void clickRegister(int iUpdate) {
		try {
			Intent intent = new Intent(MainApp.this, Register.class);
			intent.putExtra("indexUpdate", iUpdate);
			startActivity(intent);
		} catch (Exception e) {
			Global.addError("Error086", e);
		}
	}

	public void reloadMain() {
		try {
			showGroups();
			reloadLCD();
		} catch (Exception e) {
			Global.addError("Error087", e);
		}
	}

	/**
	 * Same minimum-version test as the multi-shop fetch, but it takes the minimum from
	 * Sync.getVersion and runs on the calling thread, so it shows the dialog directly.
	 */
	public void checkLastVersion() {
		try {
			int versionLow = Sync.getVersion();			
			int versionCode = Global.getVersionCode(MainApp.this);

			Global.addMes("versionLow: " + Integer.toString(versionLow));
			Global.addMes("versionCode: " + Integer.toString(versionCode));

			if (versionCode < versionLow) { //Make Update mes
				mesLastVersion();
			}
		} catch (Exception e) {
			Global.addError("Error079", e);
		}
	}

	/**
	 * The dialog cannot be cancelled by back or outside taps. Both buttons end in closeAll, and OK
	 * first calls ArbInternet.reatingApp.
	 */
	public void mesLastVersion() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainApp.this);

			builder.setMessage(R.string.newer_version_is_available);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.arb_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ArbInternet.reatingApp(MainApp.this);
							closeAll();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							closeAll();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Global.addError("Error079", e);
		}
	}

	private class gallery_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				String matGUID = viewGallery.getHold();
				if (matGUID.equals("") || matGUID.equals("00000000-0000-0000-0000-000000000000")) return;

				Global.showMatsActivity(MainApp.this, getString(R.string.gallery), "", "", "", quoteGUID(matGUID));
			} catch (Exception e) {
				Global.addError("Error089", e);
			}
		}
	}
	
	/**
	 * Does nothing after a successful first load, when the company has no gallery, or when Gallery
	 * has no rows with IsView = 1. View setup runs on the calling thread; showing the row and
	 * restarting the view are posted to the UI thread.
	 */
	public void loadGallery() {
		try {
			if (isLoadGallery) return;
			if (!TypeApp.typeCompany.isGallery) return;
			if (Global.con.getCount("Gallery", "IsView = 1") == 0) return;
			
			viewGallery = (ArbViewGallery) findViewById(R.id.viewGallery);
			viewGallery.reload();
			viewGallery.setOnClickListener(new gallery_click());
			isLoadGallery = true;
		} catch (Exception e) {
			Global.addError("Error088", e);
			// A failed setup returns before the UI step and leaves isLoadGallery false, so a later
			// call can try again.
			return;
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					findViewById(R.id.linearGallery).setVisibility(View.VISIBLE);
					viewGallery.restart();
				} catch (Exception e) {
					Global.addError("Error019", e);
				} 
			}
		});
	}

	private void showGroups(){
		try {
			 ListView listGroups = (ListView) findViewById(R.id.listGroups);
			 // A new groups adapter is built on each reloadMain call, and onDestroy releases only
			 // the latest one.
			 adapterGroups = new AdapterGroups(this, "00000000-0000-0000-0000-000000000000");
			 listGroups.setAdapter(adapterGroups);
		} catch (Exception e) {
			Global.addError("Error090", e);
		}
	}
	
	/**
	 * Pauses the gallery before finishing; a failure is logged and finish still goes ahead.
	 */
	public void finish() {
		try {
			if (viewGallery != null) viewGallery.pause();
		} catch (Exception e) {
			Global.addError("Error075", e);
		}	
		super.finish();
	}
	
	public void onResume() {
		super.onResume(); 
		if (viewGallery != null) viewGallery.resume();
	}

	public void onPause() { 
		super.onPause();
		if (viewGallery != null) viewGallery.pause();
	}
 	
	/**
	 * Exceptions while releasing the gallery and the groups adapter are ignored, so
	 * super.onDestroy is still reached.
	 */
	protected void onDestroy() {
		try {
			if (viewGallery != null) viewGallery.destroy();
			if (adapterGroups != null) adapterGroups.destroy();
		} catch (Exception e) {
		}		
		super.onDestroy();
	}
}
