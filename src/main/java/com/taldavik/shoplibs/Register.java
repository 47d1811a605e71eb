/*
 * One form serves three modes chosen by the "indexUpdate" extra: new registration, profile update
 * (1) and password recovery (2). onCreate shapes the form for the mode and the company settings in
 * TypeApp.typeCompany, then starts fingerprint capture on API 23+ and a GPS location request.
 * clickRegister checks the fields in a fixed order. When phone activation is on, it runs in two
 * passes: the first click texts a six-digit code and returns, and a later click with the matching
 * code goes on to Sync.network.sendRegister. The location listener writes into the static
 * locationMain, and onDestroy unregisters it and clears that field.
 */
package com.taldavik.shoplibs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbDeveloper;
import com.dalvevex.arbstandard.ArbInternet;

import java.security.SecureRandom;
import java.util.Random;

public class Register extends BaseActivity {

	/**
	 * Set to Global.getIMEIFingerprint on a successful scan and emptied on a failed one, then sent
	 * with the registration. It stays empty if no scan happens.
	 */
	private String macFingerprint = "";
	/**
	 * 1 is profile update, 2 is password recovery, and any other value, including 0 from a missing
	 * key, is a new registration.
	 */
	private int indexUpdate = 0;
	/**
	 * These three fields hold one activation round: whether a code was sent, the code itself and
	 * the number it went to. Changing the mobile number starts a new round.
	 */
	private boolean isSendCode = false;
	private String holdSendCode = "";
	private String holdSendPhone = "";
	/**
	 * Static, so all Register instances share it. It is created on the first permitted
	 * startLocation, filled by mLocationListener and set back to null in onDestroy.
	 */
	public static AppClass.DbLocation locationMain ;
	private TextView textFingerprint;
	private ImageView imageFingerprint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the try, so it still shows if reading the extras fails and
		// Error096 is logged.
		setContentView(R.layout.register);
		try {
		indexUpdate = getIntent().getExtras().getInt("indexUpdate");
		findViewById(R.id.imageSearch).setVisibility(View.GONE);
		TextView textTitle = ((TextView)findViewById(R.id.textTitle));
		textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());
		Button button = ((Button)findViewById(R.id.buttonRegister));
		button.setOnLongClickListener(new register_long_clicker());
		
		Global.setStyleButton(button);
		reloadStyleTitle();
		
		if (indexUpdate == 1) {
			textTitle.setText(R.string.profile_updated);
			button.setText(R.string.profile_updated);
			((TextView)findViewById(R.id.textPasswordEn)).setText(R.string.new_password);
			findViewById(R.id.textPhoneCorrectly).setVisibility(View.GONE);
			
		} else if (indexUpdate == 2) {
			textTitle.setText(R.string.password_recovery);
			button.setText(R.string.password_recovery);
			findViewById(R.id.textPhoneCorrectly).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textPasswordEn)).setText(R.string.new_password);
		} else {
			textTitle.setText(R.string.register);
			findViewById(R.id.textPhoneCorrectly).setVisibility(View.GONE);
		}
		if (TypeApp.typeCompany.isTwitter) {
			findViewById(R.id.layoutTwitter).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutEmail).setVisibility(View.GONE);
		}
		
		if (!TypeApp.typeCompany.country.equals("")) {
			findViewById(R.id.layoutCountry).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.editCountry)).setText(TypeApp.typeCompany.country);
		}
		
		// A city list replaces the free address line. clickRegister later copies the selected city
		// into address2.
		if (TypeApp.typeCompany.itemsCity != null) {
			findViewById(R.id.layoutCity).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAddress).setVisibility(View.GONE);
			Spinner spinnerCity = (Spinner)findViewById(R.id.spinnerCity);
			ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, TypeApp.typeCompany.itemsCity);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCity.setAdapter(dataAdapter);
		}
		
		textFingerprint = (TextView)findViewById(R.id.textFingerprint);
		imageFingerprint = (ImageView)findViewById(R.id.imageFingerprint);
		

		findViewById(R.id.linearMenu).setOnClickListener(new menu_click());	
		
		
		// This runs after the Twitter block, so a hidden-email setting wins even when the Twitter
		// field is shown.
		if (!TypeApp.typeCompany.isShowEmail) {
			findViewById(R.id.layoutEmail).setVisibility(View.GONE);
		}
		
		// Recovery needs only phone and password, matching the validation below, which skips name,
		// email and address when the mode is 2.
		if(indexUpdate == 2) {
			findViewById(R.id.layoutFirstNameEn).setVisibility(View.GONE);
			findViewById(R.id.layoutLastNameEn).setVisibility(View.GONE);
			findViewById(R.id.layoutEmail).setVisibility(View.GONE);
			findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
			findViewById(R.id.layoutAddress).setVisibility(View.GONE);
			findViewById(R.id.layoutAddress2).setVisibility(View.GONE);
			findViewById(R.id.layoutLastNameEn).setVisibility(View.GONE);
		} else if(indexUpdate == 1) {
			((EditText)findViewById(R.id.editPhone)).setText(Global.userInfo.phone);
			findViewById(R.id.editPhone).setEnabled(false);
			String nameEn = Global.userInfo.getName();
			int indexSpaceEn = 0;
			// The stored name is split at its first space, so "Ann Lee Smith" gives first name
			// "Ann" and last name "Lee Smith". A name with no space, or with a space only at index
			// 0, goes entirely into the first name.
			if (nameEn.indexOf(" ") > 0) {
				indexSpaceEn = nameEn.indexOf(" ");
				((EditText)findViewById(R.id.editFirstName)).setText(nameEn.substring(0,indexSpaceEn));
				((EditText)findViewById(R.id.editLastName)).setText(nameEn.substring(indexSpaceEn+1, nameEn.length()));
			} else {
				((EditText)findViewById(R.id.editFirstName)).setText(nameEn);
			}
			((EditText)findViewById(R.id.editAddress)).setText(Global.userInfo.address1);
			((EditText)findViewById(R.id.editAddress2)).setText(Global.userInfo.address2);
			((EditText)findViewById(R.id.editEmail)).setText(Global.userInfo.email);
		}
		
		// The fingerprint section is shown only on API 23 and above, where startFingerprint takes
		// its supported branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			findViewById(R.id.layoutFingerprint).setVisibility(View.VISIBLE);
			startFingerprint();
		}
		
		startLocation();
		} catch (Exception e) {
			Global.addError("Error096",e);
		}
	}
	
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Register.this.finish();
		}
	}
	
    public void clickRegister(View v) {
    	try {
    	
    	String lat = "";
    	String lon = "";
    	// Without a location object the coordinates are sent as empty strings, and a request is
    	// started so that a later attempt can carry them.
    	if (locationMain != null) {
    		lat = Double.toString(locationMain.lat);
    		lon = Double.toString(locationMain.lon);
    	} else {
    		startLocation();
    	}
    	String firstName = ((EditText)findViewById(R.id.editFirstName)).getText().toString().trim();
    	String lastName = ((EditText)findViewById(R.id.editLastName)).getText().toString().trim();
    	String password = ((EditText)findViewById(R.id.editPassword)).getText().toString().trim();
    	String confirm = ((EditText)findViewById(R.id.editConfirmPassword)).getText().toString().trim();
    	String email;
    	if (TypeApp.typeCompany.isTwitter) {
        	email = ((EditText)findViewById(R.id.editTwitter)).getText().toString().trim();
    	} else {	
        	email = ((EditText)findViewById(R.id.editEmail)).getText().toString().trim();
    	}
    	// With email hidden, an address is made from the names, so "Ann" and "Lee" become
    	// "AnnLee@".
    	if (!TypeApp.typeCompany.isShowEmail) {
    		email = firstName+lastName+"@";
    	}
    	
    	String phone = ((EditText)findViewById(R.id.editPhone)).getText().toString().trim();
    	String mobile = ((EditText)findViewById(R.id.editMobile)).getText().toString().trim();
    	String address1 = ((EditText)findViewById(R.id.editAddress)).getText().toString().trim();
    	EditText txtAddress2 = ((EditText)findViewById(R.id.editAddress2));
    	
    	// The selected city overwrites whatever address2 held, including text prefilled in update
    	// mode.
    	if (TypeApp.typeCompany.itemsCity != null) {
    		txtAddress2.setText(((Spinner)findViewById(R.id.spinnerCity)).getSelectedItem().toString());
    	}
    	String address2 = txtAddress2.getText().toString().trim();
    	
    	// Only the first failing check is shown. With countPhone 10, a 9-digit phone is rejected.
    	// With countPhone 0, only the 6-character minimum below applies.
    	if (password.equals("") || !password.equals(confirm)) {
    		Global.showMes(R.string.please_make_sure_your_password);
    		
    	} else if (phone.equals("")) {
    		Global.showMes(R.string.please_make_sure_your_phone);
    		
    	} else if (indexUpdate != 2 &&
    			(firstName.equals("") || lastName.equals(""))) {
    		Global.showMes(R.string.please_make_sure_your_name);
    		
    	} else if (indexUpdate != 2 && email.equals("")) {
    		Global.showMes(R.string.please_make_sure_your_email);
    		
    	} else if (indexUpdate != 2 && address1.equals("")) {
    		Global.showMes(R.string.please_make_sure_your_address);
    		
    	} else if (TypeApp.typeCompany.countPhone != 0 &&
    			phone.length() != TypeApp.typeCompany.countPhone) {
    		Global.showMes(R.string.phone_number_incorrect);
    		
    	} else if (phone.length() < 6) {
    		Global.showMes(R.string.phone_number_incorrect);
    		
    	} else {
    		// An empty mobile falls back to the phone, and the activation code is sent to the
    		// mobile.
    		if (mobile.equals("")) mobile = phone;
    		if (TypeApp.typeCompany.isActivationPhone) {
    			String code;
    			EditText txtCode = ((EditText)findViewById(R.id.editCode));
    			code = txtCode.getText().toString();
				// Runs on the first click or after the mobile number changes. It issues a new
				// code, reveals the code field and returns without registering.
				if (!isSendCode || !mobile.equals(holdSendPhone)) {
					// At most two activation messages per day
					if (Setting.getActivationPhone1().equals(ArbSQLGlobal.getDateNow()) &&
							Setting.getActivationPhone2().equals(ArbSQLGlobal.getDateNow())) {
		    			Global.showMes(R.string.can_not_send_message_during_day);
		    			if (!ArbDeveloper.isApp) {
		    				return;
		    			}
		    		}
					holdSendCode = getCodeActive();
					holdSendPhone = mobile;
					findViewById(R.id.textCodeActive).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutCode).setVisibility(View.VISIBLE);	
					isSendCode = true;
					// The first send of a day stamps slot 1 and the second stamps slot 2.
					if (Setting.getActivationPhone1().equals(ArbSQLGlobal.getDateNow())) {
						Setting.setActivationPhone2(ArbSQLGlobal.getDateNow());
					} else {
						Setting.setActivationPhone1(ArbSQLGlobal.getDateNow());
					}
					sendMessageCode(mobile);
					return;
				} else if (code.equals("")||!code.equals(holdSendCode)) {
					txtCode.setText("");
					Global.showMes(R.string.please_check_activation_code);
					return;
				}
    		}
    		
    		Sync.network.sendRegister(
    				this, firstName, lastName, password, email, phone, mobile, 
    				address1, address2, lat, lon, macFingerprint,indexUpdate);
    	}
    	} catch (Exception e) {
    		Global.addError("Error097",e);
    	}
    }

    /**
     * Wires three ArbFingerprint callbacks: status text, the scan result that sets macFingerprint,
     * and a support check that hides the section. excute then starts it. Any exception hides the
     * section and logs Error101.
     */
    public void startFingerprint() {
    	try {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
			textFingerprint.setText(
				getString(R.string.mes_not_support_versions_android));
		} else {
			textFingerprint.setText(
					getString(R.string.mes_please_press_fingerprint_button));
			imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_wait);
			ArbFingerprint arbFingerprint = new ArbFingerprint();
			arbFingerprint.setOnSetMes(new ArbFingerprint.OnSetMes() {
				@Override
				public void onSetMes(final String mes) {
					try {
					textFingerprint.setText(mes);
					} catch (Exception e) {
						Global.addError("Error098",e);
					}
				}
			});
			
			arbFingerprint.setOnSetFingerprint(new ArbFingerprint.OnSetFingerprint() {
				@Override
				public void onSetFingerprint(final boolean isSuccess, final String mes) {
					try {
					if (isSuccess) {
						imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
						textFingerprint.setText(mes);
						macFingerprint = Global.getIMEIFingerprint(Register.this);
					} else {
						imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
						textFingerprint.setText(mes);
						macFingerprint = "";
					}
					} catch (Exception e) {
						Global.addError("Error099",e);
					}
				}
			});
			
			arbFingerprint.setOnSetSupportFingerprint(new ArbFingerprint.OnSetSupportFingerprint() {
				@Override
				public void onSetSupportFingerprint(boolean isSupport) {
					if (!isSupport) {
						try {
						findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
						} catch (Exception e) {
							Global.addError("Error100",e);
						}
					}
				}
			});
			arbFingerprint.excute(this);
		}
    	} catch (Exception e) {
    		findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
    		Global.addError("Error101",e);
    	}
    }
    
	/**
	 * Builds six decimal digits, each from SecureRandom.nextInt(10), so leading zeros are kept, as
	 * in "048213".
	 */
	private String getCodeActive() {
		String result = "";
		Random rand = new SecureRandom();   
		while (result.length() < 6) {
		   int r = rand.nextInt(10);
		   result += Integer.toString(r);
		}
		return result;
	}
	
    @SuppressWarnings("deprecation")
	private void sendMessageCode(final String phone) {
		// The wait dialog opens on the UI thread, and the SMS request runs on a background thread.
		// The finally block closes the dialog even when the request throws.
		final ProgressDialog dialogWait = ProgressDialog.show(Register.this, "",
				getString(R.string.regiser_wait), true);
		new Thread() {
			public void run() {
				
				try {
					// The message is the localized prefix, ": ", the code, "." and the closing
					// text. It is URL-encoded with Uri.encode before it goes into the query
					// string.
					String message = getString(R.string.your_activation_code_is)+": "+ holdSendCode+".";
					message += getString(R.string.close_message_enter_code_activate_account);
					Global.addMes(message);
					String url = Const.smsURL+
						"?username="+TypeApp.typeCompany.activationPhoneUser+
						"&password="+TypeApp.typeCompany.activationPhonePass+
						"&cmd=send"+
						"&text="+Uri.encode(message)+
						"&phone="+phone+
						"&unicode=1";
					// The SMS service's response text is logged through Global.addMes.
					Global.addMes(ArbInternet.getURL(url, "",false));
					
				} catch (Exception e) {
					Global.addError("Error102",e);
							
				} finally {
					dialogWait.cancel();
				}
			}
		}.start();
	}

  

	/**
	 * Returns true when permission is held, whether updates were just requested or were already
	 * running. It also returns true when a rationale should be shown, without asking. It returns
	 * false after asking for the permissions, and true after a logged SecurityException.
	 */
	public  boolean startLocation() {
		try {
			if (ContextCompat.checkSelfPermission( this,
					android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
					Global.addMes("startLocation:00");
					// A non-null locationMain means updates were already requested, so a second
					// listener registration is skipped.
					if (locationMain != null) return true;
					Global.addMes("startLocation:01");
					locationMain = new AppClass.DbLocation();
					LocationManager locationService  = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
					// Asks the GPS provider for fixes at most every 1000 ms and after moves of at
					// least 10 m.
					locationService.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
					Global.addMes("startLocation:02");
					return true;

			} else {
				Global.addMes("startLocation:10");
				if ( ActivityCompat.shouldShowRequestPermissionRationale( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) ) {
					return true;
				} else {
					permissionACCESS_COARSE_LOCATION( );
				}

				return false;
			}
		} catch (SecurityException se) {
			Global.addError("Error091",se);
		}
		return true;
	}

	private  final LocationListener mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged( final Location location ) {
				try {
					// Null fixes are ignored, so the last stored coordinates stay.
					if(location == null) {
						Global.addMes("LOCATION:Null");
						return;
					}
					Global.addMes("LOCATION:00");
					Global.addMes("Latitude: " + Double.toString(location.getLatitude()));
					Global.addMes("Longitude: " + Double.toString(location.getLongitude()));
					// Writes straight into the shared static object, which clickRegister reads on
					// the next submit.
					locationMain.lat = location.getLatitude();
					locationMain.lon = location.getLongitude();
				} catch (Exception e) {
					Global.addError("Error092",e);
				}
				}

				@Override
				public void onProviderDisabled( final String provider ) {}

				@Override
				public void onProviderEnabled( final String provider ) {}

				@Override
				public void onStatusChanged( final String provider, final int status, final Bundle extras ) {}
			};

	@Override
	protected void onDestroy() {
		try {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
			// Cleared so that the next screen asks for updates again
			locationMain = null;
		} catch (Exception e) {
			Global.addError("Error091",e);
		}
		super.onDestroy();
	}

	/**
	 * Passes the fine location permission to the inherited checkPermission, then the coarse one,
	 * and logs any failure as Error093.
	 */
	private void permissionACCESS_COARSE_LOCATION( ) {
		try {
			checkPermission( android.Manifest.permission.ACCESS_FINE_LOCATION );
			checkPermission( android.Manifest.permission.ACCESS_COARSE_LOCATION );
		} catch (Exception e) {
			Global.addError("Error093",e);
		}
	}

	private class register_long_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			try {
				
				// Developer builds turn phone activation off and fill the form with random test data
				if (ArbDeveloper.isApp) { 
					TypeApp.typeCompany.isActivationPhone = false;
					Random random = new Random();
					((EditText)findViewById(R.id.editFirstName)).setText("First"+Integer.toString(random.nextInt(100)));
					((EditText)findViewById(R.id.editLastName)).setText("Last"+Integer.toString(random.nextInt(100)));
					((EditText)findViewById(R.id.editPassword)).setText("00000");
					((EditText)findViewById(R.id.editConfirmPassword)).setText("00000");
					((EditText)findViewById(R.id.editEmail)).setText(Integer.toString(random.nextInt(10000))+"@gamil.com");
					// Each random part is 1 to 6 digits, so the phone is 3 to 13 characters long,
					// for example "0" + "123" + "45" = "012345". A short result can fail the
					// phone-length checks in clickRegister.
					String phone = "0"+Integer.toString(random.nextInt(1000000))+Integer.toString(random.nextInt(1000000));
					((EditText)findViewById(R.id.editPhone)).setText(phone);
					((EditText)findViewById(R.id.editMobile)).setText(phone);
					((EditText)findViewById(R.id.editAddress)).setText("Address1_"+Integer.toString(random.nextInt(10000)));
					((EditText)findViewById(R.id.editAddress2)).setText("Address2_"+Integer.toString(random.nextInt(10000)));
				}
				
			} catch (Exception e) {
				Global.addError("Error103",e);
			}
			// Returning true consumes the long click, so no normal click follows it.
			return true;
		}

		
	}
}
