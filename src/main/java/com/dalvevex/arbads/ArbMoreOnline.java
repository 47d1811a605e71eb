/*
 * Downloads a list of ads for other apps from a web script into a local database table and shows
 * them in a dialog. The list is refetched only when the table is empty or the stored year and
 * month differ from the current ones. execute picks a language code, opens or creates the
 * database, and calls syncText, which either shows the cached ads at once or starts a background
 * thread that fetches, parses and stores the list before showing it. showAds always moves to the
 * UI thread and picks at random between a single-ad dialog and a grid built with ArbAdapterOnline.
 * Options rows hold the schema version, the server's version string and the year and month of the
 * last sync.
 */
package com.dalvevex.arbads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Random;

public class ArbMoreOnline {
	private ArbCompatActivity act;
	
	/**
	 * Opened by openConnection; the other methods assume it is open, so execute must have got this
	 * far first.
	 */
	private ArbDbSQL con;
	
	/**
	 * downloadImage builds image addresses from this by replacing the script name.
	 */
	public static String	connectionURL = "http://ads.example/ads.php";
	/**
	 * Used both as the database name and as the schema marker stored under Version in Options.
	 */
	private final String	dataName      = "ads2";
	
	private String typePage = "";
	private String langCode = "";
	
	//Codes
	public static final String gamesID = "games_new"; 
	public static final String chmID = "chm_new";
	public static final String samerID = "samer_new";
	public static final String generalID = "general_new";
	
	//Errors
	public static final String Error011 = "MoreOnline011";
	public final String Error001 = "MoreOnline001"; 
	public final String Error002 = "MoreOnline002";
	public final String Error003 = "MoreOnline003";
	public final String Error004 = "MoreOnline004";
	public final String Error005 = "MoreOnline005";
	public final String Error006 = "MoreOnline006";
	public final String Error007 = "MoreOnline007";
	public final String Error008 = "MoreOnline008";
	public final String Error009 = "MoreOnline009";
	public final String Error010 = "MoreOnline010";
	public final String Error012 = "MoreOnline012";
	public final String Error013 = "MoreOnline013";
	public final String Error014 = "MoreOnline014";
	public final String Error015 = "MoreOnline015";
	public final String Error016 = "MoreOnline016";
	public final String Error017 = "MoreOnline017";
	public final String Error018 = "MoreOnline018";
	public final String Error019 = "MoreOnline019";
			
	public ArbMoreOnline(ArbCompatActivity actW) {
		execute(actW, generalID);				    
	}
	
	public ArbMoreOnline(ArbCompatActivity actW, String typePageW) {
		execute(actW, typePageW);				    
	}
	
	/**
	 * The language code is sent as hl. French is checked before Arabic, and any other country
	 * falls back to en.
	 */
	public void execute(ArbCompatActivity actW, String typePageW) {
		try {
			//init connection
			act = actW;
			
			typePage = typePageW;
			
			langCode = "";
			if (ArbInfo.isCountryFrench(actW)) {
				langCode = "fr"; 
			}
			else if (ArbInfo.isCountryArabic(actW)) {
				langCode = "ar";
			} else {
				langCode = "en";
			}
			
			if (openConnection(actW)) {					
				syncText();
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error001, e);
		}		
	}
	
	/**
	 * When Options is missing or its Version differs from dataName, the bundled table script is
	 * run and Version is set, so the script runs once per database. Returns false when opening
	 * fails or anything throws, and then no sync happens.
	 */
	private boolean openConnection(ArbCompatActivity actW) {
		try {
			con = new ArbDbSQL(actW, dataName, true);		
			if (con.open()){
				String str = "";
				if (con.checkOptionsExists()) str = getValueStr("Version", "");
				
				if (!str.equals(dataName)) {
					con.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None);
					setValueStr("Version", dataName);
				}		
							
				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error001, e);
		}		
		return false;
	}	
	
	/**
	 * Delete then insert keeps a single row per key. Only the value has its quotes doubled, so
	 * it's is written as 'it''s'; keys are the fixed names used in this class.
	 */
	private void setValueStr(String aname, String avalue) {
		String sql;
		sql = " delete from Options where KeyName = '" + aname + "'";
		con.execute(sql);			
		// escape quotes, the value may come from the server
		sql = " insert into Options (KeyName, Name) values ('" + aname + "' , '" + avalue.replace("'", "''") + "')";
		con.execute(sql);			
	}
	
	private void setValueInt(String aname, int avalue) {
		setValueStr(aname, Integer.toString(avalue));
	}
	
	public String getValueStr(String aname, String defValue) {
		return con.getValueStr("Options", "Name", "KeyName = '" + aname + "'", defValue);
	}
	
	private int getValueInt(String aname, int defValue) {
		return con.getValueInt("Options", "Name", "KeyName = '" + aname + "'", defValue);
	}

	/**
	 * Nothing is shown when Ads is empty. The dialog work is posted to the UI thread because this
	 * method is also called from the sync thread. nextInt(4) == 1 chooses the single-ad dialog one
	 * time in four, and the grid otherwise.
	 */
	public void showAds() {
		try {
			if (con.getCount("Ads", "") == 0) return;
			
	        act.runOnUiThread(new Runnable() {
	            public void run() {
	        		try {
	        			if (new Random().nextInt(4) == 1) {
	        				showAdsFull();
	        			}
	        			else {
	        				showAdsMore();
	        			}
	        		} catch (Exception e) {
	        			ArbGlobal.addError(Error002, e);
	        		}
	            }
	        });
		} catch (Exception e) {
			ArbGlobal.addError(Error003, e);
		}
	}	

	private void showAdsMore() {
		try {
			// The adapter reads the Ads table itself; its bitmaps are freed in the dismiss
			// listener below.
			final ArbAdapterOnline adapter = new ArbAdapterOnline(con, act);
			
		    // prepare the dialog box.
		    final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		    	    
		    //Set content
		    dialog.setContentView(R.layout.arb_dialog_more);
		    dialog.setTitle(R.string.arb_more_apps);
		    
		    //close
		    LinearLayout layoutClose = (LinearLayout)dialog.findViewById(R.id.layoutClose00);		    
		    layoutClose.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    
		    layoutClose = (LinearLayout)dialog.findViewById(R.id.layoutClose01);		    
		    layoutClose.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    
		    //set cancel
		    dialog.setCanceledOnTouchOutside(true);
		    
		    ListView listView = (ListView)dialog.findViewById(R.id.listView);
		    listView.setAdapter(adapter);
		    
		    // Freeing the bitmaps here ties their lifetime to the dialog, however it is closed.
		    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						adapter.destroy();
					} catch (Exception e) {
						ArbGlobal.addError(Error013, e);
					}					
				}
			});
		    	
		    //show dialog
		    dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError(Error004, e);
			
		}
	}
	
	private void showAdsFull() {
		try {
			String packName = act.getPackageName();
			
			//get Data
			ArbDbCursor cur = con.rawQuery(" select NameEn, NameAr, Package, ImageName, Image from Ads");
			// Sized to all stored rows; rows for this app's own package are skipped, as in
			// ArbAdapterOnline.
			ArbAdapterOnline.TRowMore[] rows = new ArbAdapterOnline.TRowMore[cur.getCountRow()];
			int ii, max;
			try {
				ii = -1;
				
				for(cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
					if (!cur.getStr("Package").equals(packName)) {
						ii++;
						rows[ii] = new ArbAdapterOnline.TRowMore();
						
						if (ArbInfo.isAutoArabic(act)) {
							rows[ii].name = cur.getStr("NameAr"); 	
						}
						else {
							rows[ii].name = cur.getStr("NameEn");
						}
						
						rows[ii].packageName = cur.getStr("Package");
						
						rows[ii].imageName = cur.getStr("ImageName");
						rows[ii].imageID = ArbFile.getDrawableID(act, cur.getStr("ImageName"));
						rows[ii].bmp = cur.getBitmap("Image");
					}
				}
			} finally {
				cur.close();
			}
			
			max = ii + 1;
			// Picks one of the max other-app ads with equal chance. If every stored ad is this
			// app's own, max is 0, nextInt throws, and the outer catch logs Error005 without
			// showing a dialog.
			ii = new Random().nextInt(max);
			
		    // prepare the dialog box.
		    final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		    	    
		    //Set content
		    dialog.setContentView(R.layout.arb_dialog_ads);
		    dialog.setTitle(R.string.arb_more_apps);
		    
		    //close
		    LinearLayout layoutClose = (LinearLayout)dialog.findViewById(R.id.layoutClose00);		    
		    layoutClose.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    
		    layoutClose = (LinearLayout)dialog.findViewById(R.id.layoutClose01);		    
		    layoutClose.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    
		    //set cancel
		    dialog.setCanceledOnTouchOutside(true);
		    		    
		    LinearLayout linearLayout = (LinearLayout)dialog.findViewById(R.id.linearLayout);
		    TextView textName = (TextView)dialog.findViewById(R.id.textName);
		    ImageView imageView= (ImageView)dialog.findViewById(R.id.imageIco);
		    	        
			textName.setText(rows[ii].name);
			// Only the stored bitmap is used here, not a bundled drawable.
			if (rows[ii].bmp != null) {
			    imageView.setImageBitmap(rows[ii].bmp);
			}
									
			// The tag carries the package name; a click opens it when it is not empty and closes
			// the dialog either way.
			linearLayout.setTag(rows[ii].packageName);
			linearLayout.setBackgroundResource(R.drawable.arb_but_more);
			linearLayout.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					try {
						String str = (String)v.getTag();
						if (!str.equals("")) {
							ArbInternet.openApp(act, str);
						} 	
						dialog.dismiss();
					} catch (Exception e) {
						ArbGlobal.addError(Error014, e);
					}			
				}
			});
		    	
		    //show dialog
		    dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError(Error005, e);
			
		}
	}

	/**
	 * Cached ads are used without the network when the table has rows and the stored YEAR and
	 * MONTH match today. MONTH is Calendar's zero-based month, stored and compared the same way.
	 * Otherwise the network work runs on a new thread, since Android does not allow network access
	 * on the main thread, and showAds runs only when the network is reported available.
	 */
	private void syncText() {
		try {
			Calendar calendar = Calendar.getInstance();
			
		    int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH);
		    
		    if ((con.getCount("Ads", "") != 0) && (getValueInt("YEAR", 0) == year) && (getValueInt("MONTH", 0) == month)) {
		    	showAds();
		        return;		        
		    }
	    
		} catch (Exception e) {
			ArbGlobal.addError(Error006, e);
		}
		
        Thread thread=  new Thread(){
        	@Override
            public void run(){
        		try {
        			//get Internet
        			if (!ArbInternet.isNetworkAvailable(act)) {
        				ArbGlobal.addMes("NetworkAvailable: false");
        				return;
        			} 
        			ArbGlobal.addMes("NetworkAvailable: true");

        			syncTextWeb();
        			showAds();
        		} catch (Exception e) {
        			ArbGlobal.addError(Error007, e);
        		}
            }
        };
        thread.start();
	}
	
	/**
	 * The response starts with a field up to ';' that must contain the text versionCode, followed
	 * by records that each end in ';' with fields nameEn,nameAr,package, where the package field
	 * itself ends at a comma. An empty or all-blank response changes nothing. Any exception, such
	 * as a missing ';' or comma making substring throw, empties Ads in the catch.
	 */
	private void syncTextWeb() {
		ArbGlobal.addMes("syncTextWeb");
		
		int posBegin;
		String nameEn, nameAr, packName, imageName;
		ArbDbStatement sta; 

		String value = "";
		try {
			String str = ArbInternet.getURL(connectionURL, "ty=" + typePage + "&hl=" + langCode, false);
			if (str.trim().equals("")) return;

			boolean isFind;
			int posEnd;
			String versionCode;
			boolean isItem = false;
			
			//versionCode
			posEnd = str.indexOf(";");
			versionCode = str.substring(0, posEnd);
			str = str.substring(posEnd + 1, str.length()); 
			
			ArbGlobal.addMes("versionCode: " + versionCode);
			// A first field without versionCode ends the sync and leaves Ads and the stored dates
			// as they were.
			if (!versionCode.contains("versionCode")) return; 
			
			isFind = false;
			// When the version matches the last stored one, the list is left unchanged and only
			// the dates are updated, so syncText uses the cache for the rest of the month.
			if (versionCode.equals(getValueStr("versionCode", ""))) {
				isFind = true;				
			} 
				
			if (isFind) {
				saveInfoSync(versionCode);
			} else {
				int ii = 0;
				ArbGlobal.addMes("syncTextWeb: web");
				
				// Old ads are removed before parsing; if no ad is stored, the table stays empty
				// and the next start fetches again.
				con.execute("delete from Ads");
				// The loop ends when no ';' remains or the remaining text begins with ';'. Any
				// text after the last ';' is ignored.
				while (str.indexOf(";") > 0) {
					// get info
					posBegin = str.indexOf(";");
					value = str.substring(0, posBegin);
					str = str.substring(posBegin + 1, str.length());
					
					if (!value.equals("")) {
						//get names
						posBegin = value.indexOf(",");
						nameEn = value.substring(0, posBegin);
						value = value.substring(posBegin + 1, value.length());
	
						posBegin = value.indexOf(",");						
						nameAr = value.substring(0, posBegin);
						value = value.substring(posBegin + 1, value.length());
						
						//get package
						posBegin = value.indexOf(",");						
						packName = value.substring(0, posBegin);
	
						if (!packName.equals("")) {
							//get ImageName
							posBegin = packName.indexOf(".", packName.indexOf(".") + 1);						
							imageName = packName.substring(posBegin + 1, packName.length());
									
							// download Image
			        		Bitmap bmp = downloadImage(imageName);        					
			        		// A record is stored only when its image was downloaded and decoded.
			        		if (bmp != null) {
			        			isItem = true;
					            sta = con.compileStatement(" insert into Ads  (NameEn, NameAr, Package, ImageName, Image)  values  (?, ?, ?, ?, ?) ");
					            sta.bindStr(1, nameEn);
					            sta.bindStr(2, nameAr);
					            sta.bindStr(3, packName);
					            sta.bindStr(4, imageName);
					            sta.bindBitmap(5, bmp);   		
					            sta.executeInsert();  
			        		}						 
						}						
					}
					
					// increment count
					ii++;
	
					// Stops after 10001 records. This return skips saveInfoSync, so the version is
					// not stored and the next start fetches again, while the ads already inserted
					// stay.
					if (ii > 10000) return;
				}

				// save  info sync
		        if (isItem) {
					saveInfoSync(versionCode);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error008, e);
			
			// delete table
			try {
				con.execute("delete from Ads");
			} catch (Exception e1) {
				ArbGlobal.addError(Error009, e1);
			}
		}
	}
	
	private void saveInfoSync(String versionCode) {
		try {
			Calendar calendar = Calendar.getInstance();

			int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH); 

		    setValueInt("YEAR", year);
			setValueInt("MONTH", month);
			setValueStr("versionCode", versionCode);
		} catch (Exception e) {
			ArbGlobal.addError(Error010, e);
		}
	}
	
	/**
	 * True on the 8th run and on every 30th run (30, 60, 90, ...). The nonzero test stops run 0
	 * from matching, since 0 % 30 is 0.
	 */
	public static boolean isShowAds() {
		try {
			if (ArbGlobal.indexRunApp != 0) {
				if ((ArbGlobal.indexRunApp == 8) || ((ArbGlobal.indexRunApp % 30) == 0)) {
					return true;
				}
			}			
		} catch (Exception e) {
			ArbGlobal.addError(Error011, e);
		}				
		return false;
	}
	
	/**
	 * Returns the decoded bitmap, or null when BitmapFactory cannot decode the data or the request
	 * throws. The address replaces ads.php in connectionURL with images/<imageName>.jpg, so "game"
	 * becomes images/game.jpg. The stream is closed in finally even when decoding throws.
	 */
	private Bitmap downloadImage(String imageName) {		
		ArbGlobal.addMes("downloadImage: " + imageName);
		
		try {
			// Create the urls 
	        String downloadUrl = connectionURL.replace("ads.php", "images/" + imageName + ".jpg");
	        
			// And download the image
			URLConnection connection = new URL(downloadUrl).openConnection();				
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError(Error012, e);		
		}				
		return null;
	}
}
