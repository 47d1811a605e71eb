/*
 * Login dialog that signs a customer in either with email and password or with a fingerprint, then
 * records the session in Setting. The constructor builds and shows the dialog, fills the fields
 * from saved settings, and wires the fingerprint manager, whose success callback starts the
 * fingerprint login. Both login paths do the network call on a background thread behind a progress
 * dialog, then hand the server's reply back to the UI thread. There the reply is read as a status
 * code or as a 36-character customer GUID; on success the session is stored, Global.act and Sync
 * are told about the login, and the dialog closes.
 */
package com.taldavik.shoplibs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbInternet;

public class AppLogin {
    /**
     * Activity that owns the dialog; used for the network check, progress dialogs, runOnUiThread
     * and starting the Register screen.
     */
    private ArbCompatActivity act;
    public Dialog dialog;
    public  EditText editEmail;
    public  EditText editPassword;
    public  CheckBox checkSave;

    /**
     * Builds the whole dialog and shows it at once, so constructing an AppLogin is enough to
     * present the login screen; any failure is logged and no dialog appears.
     */
    public AppLogin(ArbCompatActivity activity){
        super();
        try {
            act = activity;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.login);
            dialog.setTitle(R.string.login);
            // Tapping outside dismisses the dialog, and the fingerprint callback checks isShowing
            // so that it ignores late results after that.
            dialog.setCanceledOnTouchOutside(true);
            Button buttonLogin=dialog.findViewById(R.id.buttonLogin);
            buttonLogin.setOnClickListener(new button_login());
            Global.setStyleButton(buttonLogin);
            TextView textRegister=dialog.findViewById(R.id.textRegister);
            textRegister.setOnClickListener(new register_click());
           TextView textRecovery=dialog.findViewById(R.id.textRecovery);
           textRecovery.setOnClickListener(new recovery_click());
           editEmail=dialog.findViewById(R.id.editEmail);
           // Fields are pre-filled from Setting; the password is only there if an earlier login
           // saved it.
           editEmail.setText(Setting.customer);
           editPassword=dialog.findViewById(R.id.editPassword);
           editPassword.setText(Setting.password);
            // Demo shops overwrite the saved values with fixed demo credentials.
            if (TypeApp.typeCompany.isDemoShop == true) {
                editEmail.setText("demo");
                editPassword.setText("00000");
            }
           checkSave=dialog.findViewById(R.id.checkSave);
           // Runs before dialog.show, so the fingerprint row is already visible or hidden when the
           // dialog appears.
           setFingerprint();

            dialog.show();
        } catch (Exception ex) {
            Global.addError("Error065", ex);
        }
    }

    /**
     * Shows the fingerprint row and connects ArbFingerprint's three callbacks: message, result and
     * device support. Below Android 6.0 (API 23) it returns without changing the layout at all.
     */
    public void setFingerprint(){
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            dialog.findViewById(R.id.layoutFingerprint).setVisibility(View.VISIBLE);
            final TextView textFingerprint = dialog.findViewById(R.id.textFingerprint);
            final ImageView imageFingerprint = dialog.findViewById(R.id.imageFingerprint);
            //mangerFingerprint
            final ArbFingerprint mangerFingerprint = new ArbFingerprint();
            mangerFingerprint.setOnSetMes(new ArbFingerprint.OnSetMes() {
                @Override
                public void onSetMes(String mes) {
                    try {
                        textFingerprint.setText(mes);
                        Global.addMes(mes);
                    } catch (Exception ex) {
                        Global.addError("Error110", ex);
                    }
                }
            });
            mangerFingerprint.setOnSetFingerprint(new ArbFingerprint.OnSetFingerprint() {
                @Override
                public void onSetFingerprint(boolean isSuccess, String mes) {
                    try {
                        // Results that arrive after the dialog is dismissed are dropped, so no
                        // second login starts.
                        if (dialog.isShowing() == false) return;
                        if (isSuccess) {
                            imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                            textFingerprint.setText(mes);
                            // On a match it logs in with the device identifier from
                            // Global.getIMEIFingerprint rather than with the typed fields.
                            AppLogin.this.checkLoginFingerprint(Global.getIMEIFingerprint(Global.act));
                            Global.addMes(mes);
                        } else {
                            imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                            textFingerprint.setText(mes);
                            Global.addMes(mes);
                        }
                    } catch (Exception ex) {
                        Global.addError("Error066", ex);
                    }
                }
            });
            mangerFingerprint.setOnSetSupportFingerprint(new ArbFingerprint.OnSetSupportFingerprint() {
                @Override
                public void onSetSupportFingerprint(boolean isSupport) {
                    // Devices without fingerprint support get the row hidden, leaving only email
                    // and password login.
                    if (isSupport == false) {
                        try {
                            dialog.findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
                        } catch (Exception ex) {
                            Global.addError("Error111", ex);
                        }
                    }
                }
            });
            mangerFingerprint.excute(Global.act);
        }catch (Exception ex){
            // If the setup throws, the row is hidden so the user is not shown a fingerprint option
            // that is not working.
            try{
                if(dialog!=null) {
                    dialog.findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
                }
            }
            catch (Exception ex2){
                Global.addError("Error138", ex2);
            }
        }
    }

	/**
	 * Email and password login; with no network it returns silently, with no message and no
	 * progress dialog.
	 */
	private void checkLoginEmail(final boolean isSave, final String email,final String password){
        if (ArbInternet.isNetworkAvailable(act) == false) return;

        final ProgressDialog progre = ProgressDialog.show(act, "",act.getString(R.string.login_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Blocking server call, which is why it runs off the UI thread; the reply is
                    // trimmed before it is compared.
                    final String hold = Sync.network.loginLive(email, password).trim();
                    Global.addMes("login: " + hold);
                    // Dialog, view and Setting changes must happen on the UI thread, so the reply
                    // is handled in a posted Runnable.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Replies "0" to "3" map to fixed messages; any 36-character reply
                                // is taken as the customer GUID, and anything else, including an
                                // empty reply, shows a generic error.
                                if (hold.equals("0")) {
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                }
                                else if (hold.equals("1")) {
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                }
                                else if (hold.equals("2")) {
                                    Global.showMes(R.string.the_username_or_password_you_entered_is_incorrect);
                                }else if (hold.equals("3")) {
                                    Global.showMes(R.string.fingerprint_not_registered);
                                }
                                else if (hold.length() == 36) {
                                    // The GUID is stored first, because changeLogin and checkLogin
                                    // run right after it.
                                    Setting.customerGUID=hold;
                                    // When save is unchecked the email is still kept but the
                                    // password is stored as empty, so the next dialog only
                                    // pre-fills the email.
                                    if (isSave == true) Setting.setLoginInfo(email, password);
                                    else Setting.setLoginInfo(email, "");
                                    Global.act.changeLogin();
                                    Sync.network.checkLogin(Global.act, false);
                                    // Records that this session came from password login; the
                                    // fingerprint path sets true.
                                    Setting.setLoginFingerprint(false);
                                    dialog.dismiss();
                                }
                                else{
                                    Global.showMes(R.string.error_occurred);
                                }
                            } catch (Exception ex) {
                                Global.addError("Error115", ex);
                            }
                        }
                    });
                }
                catch (Exception ex){
                    Global.addError("Error116", ex);
                }
                finally{
                    // Runs on the worker thread after the Runnable is posted, whether the call
                    // succeeded or threw, so the spinner never stays up.
                    progre.dismiss();
                }
            }
        };
        thread.start();
    }
    /**
     * Fingerprint login with the same reply handling as checkLoginEmail, except that no
     * credentials are saved and the fingerprint flag is set to true.
     */
    private void checkLoginFingerprint(final String fingerprint){
        if (ArbInternet.isNetworkAvailable(act) == false) return;

        final ProgressDialog progre = ProgressDialog.show(act, "",act.getString(R.string.login_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final String hold = Sync.network.loginFingerprint(fingerprint).trim();
                    Global.addMes("login: " + hold);
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (hold.equals("0")) {
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                }
                                else if (hold.equals("1")) {
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                }
                                else if (hold.equals("2")) {
                                    Global.showMes(R.string.the_username_or_password_you_entered_is_incorrect);
                                }else if (hold.equals("3")) {
                                    Global.showMes(R.string.fingerprint_not_registered);
                                }
                                else if (hold.length() == 36) {
                                    Setting.customerGUID=hold;
                                    Global.act.changeLogin();
                                    Sync.network.checkLogin(Global.act, false);
                                    // Marks this session as a fingerprint login, the opposite of
                                    // the email path.
                                    Setting.setLoginFingerprint(true);
                                    dialog.dismiss();
                                }
                                else{
                                    Global.showMes(R.string.error_occurred);
                                }
                            } catch (Exception ex) {
                                Global.addError("Error068", ex);
                            }
                        }
                    });
                }
                catch (Exception ex){
                    Global.addError("Error069", ex);
                }
                finally{
                    progre.dismiss();
                }
            }
        };
        thread.start();
    }


    /**
     * Opens Register with indexUpdate 0, the same value AppMenu passes for its register item.
     */
    private class register_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(act,Register.class);
                intent.putExtra("indexUpdate", 0);
                act.startActivity(intent);
            }
            catch(Exception ex){
                Global.addError("Error113", ex);
            }
        }
    }
    /**
     * Opens Register with indexUpdate 2, matching AppMenu's password recovery item.
     */
    private class recovery_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(act,Register.class);
                intent.putExtra("indexUpdate", 2);
                act.startActivity(intent);
            }
            catch(Exception ex){
                Global.addError("Error067", ex);
            }
        }
    }
    /**
     * Checks that both fields are filled before any network work starts.
     */
    public class button_login implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Both values are trimmed, so input made only of spaces counts as empty and
                // leading or trailing spaces are never sent.
                String email=editEmail.getText().toString().trim();
                String password=editPassword.getText().toString().trim();
                boolean isSave=checkSave.isChecked();
                if (email.equals("") || password.equals("")) {
                    Global.showMes(R.string.please_complete_the_fields);
                } else {
                    checkLoginEmail(isSave, email, password);
                }
            }
            catch(Exception ex){
                Global.addError("Error114", ex);
            }
        }
    }
}
