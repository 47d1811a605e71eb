/*
 * Robolectric tests drive a shop company's main screen through the login dialog, the popup menu
 * and the Register screen, then check toasts, the greeting line, static `Setting` fields and rows
 * in the back-end database from `ShopRun.shop1()`. The helpers read `ShadowDialog`,
 * `ShadowPopupMenu` and `ShadowToast` "latest" state, so each one opens its dialog or menu, or
 * counts toasts, right before it acts. `restart` clears only the in-memory customer GUID before
 * reopening the company, so what reappears after it comes from what was persisted. Tests that
 * change back-end rows undo them in `finally` blocks so the seed data stays in place for later
 * tests.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Login, fingerprint, logout, register, profile update, recovery, phone activation. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    // ---------------------------------------------------------------- helpers
    /** A new process: the in-memory login is gone, the start activity runs again. */
    private static MainApp restart(int company) throws Exception {
        // Only the static GUID is cleared, so a greeting after reopening can only come from values
        // the app stored, such as a saved password.
        Setting.customerGUID = "";
        return ShopRun.openCompany(com.taldavik.shop.Main.class, company);
    }

    /**
     * The same view holds either the login label or the "Hello <name>" greeting, so its text tells
     * the login state.
     */
    private static String hello(MainApp act) {
        return ((TextView) act.findViewById(R.id.textLogin)).getText().toString();
    }

    /** The login line shows again once the start's checkLogin has logged out (or greets if not). */
    private static void assertLoggedOut(MainApp act) throws Exception {
        // Polls rather than reads once, because the start's login check can finish after the
        // activity is set up.
        ShopRun.waitFor(() -> ShopRun.shown(act, R.id.textLogin));
        assertEquals(act.getString(R.string.login), hello(act));
        assertEquals("", Setting.customerGUID);
    }

    /**
     * Every item whose title equals the resource string is clicked. If no title matches, nothing
     * happens and no error is raised, so a wrong title shows up only in later assertions.
     */
    private static void menu(MainApp act, int title) {
        act.findViewById(R.id.linearMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(act.getString(title)))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    /**
     * Relies on the click showing its dialog at once, so the latest dialog is the login one.
     */
    private static Dialog loginDialog(MainApp act) {
        act.findViewById(R.id.linearLogin).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * `box` must be a `Dialog` or an `Activity`, and `id` must be an `EditText`; anything else
     * fails with a `ClassCastException`.
     */
    private static void set(Object box, int id, String text) {
        View v = box instanceof Dialog ? ((Dialog) box).findViewById(id) : ((Activity) box).findViewById(id);
        ((EditText) v).setText(text);
    }

    /** Does the action, then waits for the next message and checks it. */
    private static void expectMes(int id, Runnable action) throws Exception {
        // The count is taken before the action, so the wait ends only on a new toast. Checking the
        // latest text alone could match an older toast with the same text.
        int count = ShadowToast.shownToastCount();
        action.run();
        ShopRun.waitFor(() -> ShadowToast.shownToastCount() > count);
        assertEquals(Global.act.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A refused login never turns the line into a greeting, so this helper is only for credentials
     * that succeed.
     */
    private static void login(MainApp act, String user, String password, boolean save) throws Exception {
        Dialog d = loginDialog(act);
        set(d, R.id.editEmail, user);
        set(d, R.id.editPassword, password);
        // `performClick` toggles the box, so this assumes the box starts unchecked.
        if (save) d.findViewById(R.id.checkSave).performClick();
        // The wait below ends when the greeting prefix appears, not on any toast.
        d.findViewById(R.id.buttonLogin).performClick();
        ShopRun.waitFor(() -> hello(act).startsWith(act.getString(R.string.hello)));
    }

    /** Follows the Intent the main screen started to the Register screen. */
    private static Register register(MainApp act) {
        // `getNextStartedActivity` consumes the recorded Intent, so each call needs a fresh start
        // from the main screen.
        return Robolectric.buildActivity(Register.class, shadowOf(act).getNextStartedActivity()).setup().get();
    }

    /**
     * Password and confirmation are both "pass77" and the address is fixed. Callers overwrite
     * single fields afterwards to build each refusal case.
     */
    private static void fill(Register r, String first, String last, String email, String phone) {
        set(r, R.id.editFirstName, first);
        set(r, R.id.editLastName, last);
        set(r, R.id.editPassword, "pass77");
        set(r, R.id.editConfirmPassword, "pass77");
        set(r, R.id.editEmail, email);
        set(r, R.id.editPhone, phone);
        set(r, R.id.editAddress, "7 Mill Lane");
    }

    // ---------------------------------------------------------------- login
    @Test
    public void emailLoginIsKeptUntilLogout() throws Exception {
        // The login is saved, survives one restart, and is dropped by logout. A second restart
        // then proves nothing restores it.
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        assertEquals(act.getString(R.string.login), hello(act));
        login(act, "sam@example.com", "secret1", true);
        assertEquals("Hello Sam Carter", hello(act));

        // The restarted screen greets again only because "save" stored the credentials.
        MainApp again = restart(0);
        ShopRun.waitFor(() -> hello(again).equals("Hello Sam Carter"));
        assertEquals("secret1", Setting.getStr("Password", ""));

        menu(again, R.string.logout);
        // After logout the dialog keeps the e-mail but not the password, as checked below.
        ShopRun.waitFor(() -> hello(again).equals(again.getString(R.string.login)));
        Dialog d = loginDialog(again);
        assertEquals("sam@example.com", ((EditText) d.findViewById(R.id.editEmail)).getText().toString());
        assertEquals("", ((EditText) d.findViewById(R.id.editPassword)).getText().toString());
        d.dismiss();

        // Logout cleared whatever the first restart used to log in again.
        assertLoggedOut(restart(0));
    }

    @Test
    public void customerNoLongerActiveIsLoggedOutOnStart() throws Exception {
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        // Logs in with a phone number in the e-mail field, without saving.
        login(act, "5550102", "secret1", false);
        // With "x" as the default, the assertion passes only when an empty string comes back
        // instead of the fallback.
        assertEquals("", Setting.getStr("Password", "x"));
        ArbDbSQL db = ShopRun.shop1();
        try {
            // Deactivating the customer in the back end must make the next start log them out even
            // without a saved login. The `finally` block reactivates the row for other tests.
            db.execSQL("update customers set IsActive = 0 where Email = 'sam@example.com'");
            assertLoggedOut(restart(0));
        } finally {
            db.execSQL("update customers set IsActive = 1 where Email = 'sam@example.com'");
        }
    }

    @Test
    public void loginRefusalsShowTheirMessages() throws Exception {
        // Each refusal is tied to its own message: a blank password " " counts as incomplete,
        // "wrong" gives the incorrect-credentials message, and the pending account for lina gives
        // the approval message.
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        Dialog d = loginDialog(act);
        // this device has no fingerprint sensor
        assertEquals(View.GONE, d.findViewById(R.id.layoutFingerprint).getVisibility());
        View button = d.findViewById(R.id.buttonLogin);
        set(d, R.id.editEmail, "sam@example.com");
        set(d, R.id.editPassword, " ");
        expectMes(R.string.please_complete_the_fields, button::performClick);
        set(d, R.id.editPassword, "wrong");
        expectMes(R.string.the_username_or_password_you_entered_is_incorrect, button::performClick);
        set(d, R.id.editEmail, "lina@example.com");
        set(d, R.id.editPassword, "secret2");
        expectMes(R.string.please_wait_for_management_approval, button::performClick);
        // No refused attempt may set the customer GUID.
        assertEquals("", Setting.customerGUID);
    }

    // ---------------------------------------------------------------- fingerprint
    @Test
    public void registerWithFingerprintThenLoginByFingerprint() throws Exception {
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        // Reports hardware and one enrolled fingerprint, which is what makes the dialog show its
        // fingerprint layout.
        ShadowFingerprintManager finger = Shadow.extract(act.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        ArbDbSQL db = ShopRun.shop1();
        try {
            Dialog d = loginDialog(act);
            assertEquals(View.VISIBLE, d.findViewById(R.id.layoutFingerprint).getVisibility());
            d.findViewById(R.id.textRegister).performClick();
            // Must be set before the Register screen is built. With one city, the second address
            // is "Homs", which the stored row must hold.
            TypeApp.typeCompany.itemsCity = new String[] {"Homs"}; // the second address is a city picked from the list
            Register r = register(act);
            // Succeeds the fingerprint prompt the Register screen opened, so the device's print is
            // attached to the registration.
            finger.authenticationSucceeds();
            fill(r, "Nora", "Fadel", "nora@example.com", "5550301");
            expectMes(R.string.register_was_successful, r.findViewById(R.id.buttonRegister)::performClick);
            String print = Global.getIMEIFingerprint(r);
            // The row must carry the same print that `Global.getIMEIFingerprint` computes for this
            // device.
            assertEquals(1, db.getCount("register", "Email = 'nora@example.com' and Fingerprint = '" + print + "' and Address2 = 'Homs'"));

            // The login dialog `d` is still open, so its register link can be clicked again for a
            // second person.
            d.findViewById(R.id.textRegister).performClick(); // another person on the same device
            Register second = register(act);
            finger.authenticationSucceeds();
            fill(second, "Rami", "Fadel", "rami@example.com", "5550302");
            // The second registration carries the same device print as Nora's pending row, so it
            // is refused.
            expectMes(R.string.device_fingerprint_already_registered, second.findViewById(R.id.buttonRegister)::performClick);

            d.dismiss();
            // Reopening the dialog starts a new fingerprint prompt. While the print is only in
            // `register`, a match still means waiting for approval.
            loginDialog(act); // asks for the finger again
            expectMes(R.string.please_wait_for_management_approval, finger::authenticationSucceeds);
            // the shop approves the registration
            db.execSQL("insert into customers (GUID, Number, Name, LatinName, Address, Email, Phone, Mobile, Password,"
                    + " Fingerprint, DefPrice, IsActive) select 'F0000000-0000-4000-8000-000000000031', 31,"
                    + " FirstName || ' ' || LastName, FirstName || ' ' || LastName, Address, Email, Phone, Mobile,"
                    + " Password, Fingerprint, 0, 1 from register where Email = 'nora@example.com'");
            db.execSQL("delete from register where Email = 'nora@example.com'");
            // The print now matches an active customer, so it logs in as Nora and sets the
            // fingerprint-login flag.
            finger.authenticationSucceeds();
            ShopRun.waitFor(() -> hello(act).equals("Hello Nora Fadel"));
            assertTrue(Setting.isLoginFingerprint);
        } finally {
            // Removes both the pending and the approved row, whichever exist, so the print and
            // e-mail are free for the next run.
            db.execSQL("delete from register where Email = 'nora@example.com'");
            db.execSQL("delete from customers where Email = 'nora@example.com'");
        }
    }

    // ---------------------------------------------------------------- register
    @Test
    public void registerRefusalsShowTheirOwnMessages() throws Exception {
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        menu(act, R.string.register);
        Register r = register(act);
        View button = r.findViewById(R.id.buttonRegister);
        ArbDbSQL db = ShopRun.shop1();
        // The table's row count beforehand; every case below must be refused without adding a row.
        int rows = db.getCount("register", "");
        // first, last, e-mail, phone, address; then the confirmation that differs
        String[][] cases = {
                {"Ada", "Lee", "ada@example.com", "5550501", "7 Mill Lane", "other"},
                {"Ada", "Lee", "ada@example.com", "", "7 Mill Lane", ""},
                {"Ada", "", "ada@example.com", "5550501", "7 Mill Lane", ""},
                {"Ada", "Lee", "", "5550501", "7 Mill Lane", ""},
                {"Ada", "Lee", "ada@example.com", "5550501", "", ""},
                {"Ada", "Lee", "ada@example.com", "555050", "7 Mill Lane", ""},
                {"Ada", "Lee", "lina@example.com", "5550501", "7 Mill Lane", ""},
                {"Ada", "Lee", "sam@example.com", "5550501", "7 Mill Lane", ""},
                {"Lina", "Haddad", "ada@example.com", "5550501", "7 Mill Lane", ""},
                {"Sam", "Carter", "ada@example.com", "5550501", "7 Mill Lane", ""},
                {"Ada", "Lee", "ada@example.com", "5550202", "7 Mill Lane", ""},
                {"Ada", "Lee", "ada@example.com", "5550101", "7 Mill Lane", ""}};
        // Each message pairs with the case at the same index. For example, case 0's confirmation
        // "other" differs from "pass77" and gives the password message. Case 5's six-digit phone
        // "555050" is reported as incorrect. The names Lina Haddad and Sam Carter, and the phones
        // 5550202 and 5550101, are already taken.
        int[] mes = {R.string.please_make_sure_your_password, R.string.please_make_sure_your_phone,
                R.string.please_make_sure_your_name, R.string.please_make_sure_your_email,
                R.string.please_make_sure_your_address, R.string.phone_number_incorrect,
                R.string.please_wait_for_management_approval, R.string.e_mail_is_already_registered,
                R.string.name_is_already_registered, R.string.name_is_already_registered,
                R.string.phone_is_already_registered, R.string.phone_is_already_registered};
        for (int i = 0; i < cases.length; i++) {
            // Refilling every field per case keeps an earlier case's values from leaking into the
            // next one.
            fill(r, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            set(r, R.id.editAddress, cases[i][4]);
            // An empty sixth column keeps the matching "pass77" confirmation that `fill` set.
            if (!cases[i][5].equals("")) set(r, R.id.editConfirmPassword, cases[i][5]);
            expectMes(mes[i], button::performClick);
        }
        // A refusal must leave the screen open.
        assertFalse(r.isFinishing());
        assertEquals(rows, db.getCount("register", ""));
    }

    @Test
    public void profileUpdateAndPasswordRecovery() throws Exception {
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        ArbDbSQL db = ShopRun.shop1();
        try {
            login(act, "sam@example.com", "secret1", false);
            // The profile entry opens the Register screen filled from the logged-in customer, with
            // the phone locked.
            menu(act, R.string.profile_updated);
            Register profile = register(act);
            EditText phone = profile.findViewById(R.id.editPhone);
            assertEquals("5550102", phone.getText().toString());
            assertFalse(phone.isEnabled());
            assertEquals("Carter", ((EditText) profile.findViewById(R.id.editLastName)).getText().toString());
            set(profile, R.id.editPassword, "newpass1");
            set(profile, R.id.editConfirmPassword, "newpass1");
            // A profile change is not applied directly: it waits as a `register` row with
            // `IndexUpdate` 1 holding the new password.
            expectMes(R.string.please_wait_for_management_approval, profile.findViewById(R.id.buttonRegister)::performClick);
            assertEquals(1, db.getCount("register", "Email = 'sam@example.com' and IndexUpdate = 1 and Password = 'newpass1'"));

            menu(act, R.string.logout);
            // Recovery is reached while logged out, through the same Register screen.
            menu(act, R.string.password_recovery);
            Register recovery = register(act);
            View button = recovery.findViewById(R.id.buttonRegister);
            set(recovery, R.id.editPassword, "newpass2");
            set(recovery, R.id.editConfirmPassword, "newpass2");
            set(recovery, R.id.editPhone, "5550102");
            // The pending profile row for 5550102 makes recovery for that phone refused.
            expectMes(R.string.phone_is_already_registered, button::performClick);
            set(recovery, R.id.editPhone, "5550999");
            // A number that belongs to no customer gets its own message.
            expectMes(R.string.phone_number_not_registered, button::performClick);
            // Once the pending row is gone, recovery for the customer's phone goes through.
            db.execSQL("delete from register where Phone = '5550102'");
            set(recovery, R.id.editPhone, "5550102");
            expectMes(R.string.please_wait_for_management_approval, button::performClick);
            // A recovery waits for approval as a `register` row with `IndexUpdate` 2.
            assertEquals(1, db.getCount("register", "Phone = '5550102' and IndexUpdate = 2 and Password = 'newpass2'"));
        } finally {
            // Clears both the profile and the recovery rows for the phone.
            db.execSQL("delete from register where Phone = '5550102'");
        }
    }

    @Test
    public void closedRegisterScreenStopsLocationUpdates() throws Exception {
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        // Both location permissions are granted, so the screen can register for updates.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Resets the static so the Register screen starts location updates as it would in a new
        // process.
        Register.locationMain = null; // a new process
        menu(act, R.string.register);
        // The controller is kept so the test can drive the screen through pause, stop and destroy.
        ActivityController<Register> screen = Robolectric.buildActivity(Register.class, shadowOf(act).getNextStartedActivity()).setup();
        ShadowLocationManager gps = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
        // Exactly one listener must be registered while the screen is open, and none once it is
        // destroyed.
        assertEquals(1, gps.getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    // ---------------------------------------------------------------- phone activation
    private static String codeReceived(ArbDbSQL db, String phone) {
        // Returns the first six-digit run in the SMS text stored for the phone, or "" when there
        // is no row or no such run.
        Matcher m = Pattern.compile("[0-9]{6}").matcher(db.getValueStr("sms", "Text", "Phone = '" + phone + "'", ""));
        return m.find() ? m.group() : "";
    }

    @Test
    public void onlyTheCodeReceivedLetsRegistrationThrough() throws Exception {
        // Company 1 is the one whose registration goes through an SMS code.
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 1);
        ArbDbSQL db = ShopRun.shop1();
        try {
            menu(act, R.string.register);
            Register r = register(act);
            fill(r, "Omar", "Said", "omar@example.com", "5550401");
            View button = r.findViewById(R.id.buttonRegister);
            // The long press must not skip the code step, so the next click still asks for the
            // code.
            button.performLongClick(); // no developer switch in this build
            button.performClick();
            assertTrue(ShopRun.shown(r, R.id.layoutCode));
            // Waits until the code text appears in the back end's `sms` table.
            ShopRun.waitFor(() -> !codeReceived(db, "5550401").equals(""));
            String code = codeReceived(db, "5550401");
            set(r, R.id.editCode, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
            expectMes(R.string.please_check_activation_code, button::performClick);
            // A wrong code must not create the registration.
            assertEquals(0, db.getCount("register", "Email = 'omar@example.com'"));
            set(r, R.id.editCode, code);
            expectMes(R.string.register_was_successful, button::performClick);
            assertEquals(1, db.getCount("register", "Email = 'omar@example.com'"));

            menu(act, R.string.register);
            Register second = register(act);
            fill(second, "Huda", "Said", "huda@example.com", "5550402");
            second.findViewById(R.id.buttonRegister).performClick();
            ShopRun.waitFor(() -> !codeReceived(db, "5550402").equals(""));
            set(second, R.id.editPhone, "5550405"); // the code does not register another number
            set(second, R.id.editCode, codeReceived(db, "5550402"));
            // A code sent to 5550402 does not register a different number. The attempt is refused
            // with this message and no row.
            expectMes(R.string.can_not_send_message_during_day, second.findViewById(R.id.buttonRegister)::performClick);
            assertEquals(0, db.getCount("register", "Email = 'huda@example.com'"));

            menu(act, R.string.register);
            Register third = register(act);
            fill(third, "Zaid", "Said", "zaid@example.com", "5550403");
            // The third registration is refused before sending: no code layout is shown and no SMS
            // row is written for 5550403.
            expectMes(R.string.can_not_send_message_during_day, third.findViewById(R.id.buttonRegister)::performClick);
            assertFalse(ShopRun.shown(third, R.id.layoutCode));
            assertEquals(0, db.getCount("sms", "Phone = '5550403'"));
        } finally {
            // Only these two could have been inserted; zaid's registration is refused before any
            // row.
            db.execSQL("delete from register where Email in ('omar@example.com', 'huda@example.com')");
        }
    }
}
