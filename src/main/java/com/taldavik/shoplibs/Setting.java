/*
 * Keeps the app's settings in static fields and loads and saves them as text rows through
 * ArbLangSetting; it also builds the settings screen. reloadSetting fills the login, user-side and
 * last-bill fields, then calls reloadSettingWeb for the back-end values. The user-side defaults
 * are read from TypeApp.typeCompany, so reloadSetting must run after the company is set. Each
 * setter changes the static field and writes its row in one call, which keeps the two in step. The
 * screen builds its check boxes and column spinners in code, and its save button writes the
 * choices back and reloads the main screen.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbLangSetting;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Settings kept as key/Name rows of the local options table (as ArbLangSetting keeps its own),
 * and the settings screen that AppMenu opens. The web values are the rows
 * UpdateNetwork.syncOptions copies from the back end's options table.
 */
public class Setting extends BaseActivity {
    // login (an e-mail login's customerGUID is kept; a fingerprint login holds the session only)
    public static String customerGUID = "";
    public static String customer = "";
    public static String password = "";
    public static boolean isLoginFingerprint = false;

    // user side
    public static boolean IsWifi = true;
    public static boolean isKeepScreen = false;
    /**
     * Column counts of the group and material grids; the settings screen offers 1 to 8.
     */
    public static int groupsColumn = 3;
    public static int matsColumn = 3;
    public static int companyColumn = 1;

    // from the back end
    public static boolean isWebReceive = true;
    /**
     * Held as numbers here but stored as text rows and parsed by reloadSettingWeb.
     */
    public static double minimumOrderShop = 0;
    public static double shippingAmountShop = 0;
    public static String webMessage0 = "";
    public static String webMessage1 = "";
    public static String webLatinMessage0 = "";
    public static String webLatinMessage1 = "";
    public static String webUrl = "";
    public static String webUpdateImageGUID = "";

    // last bill sent
    public static String paymentBill = "";
    public static String referenceBill = "";
    public static String paymentNotes = "";
    public static int indexAddress = 0;

    /**
     * A missing row gives the default passed to each getter. If a read throws, the fields after it
     * keep their old values and the error is logged as Error150.
     */
    public static void reloadSetting() {
        try {
            customerGUID = getStr("CustomerGUID", "");
            customer = getStr("Customer", "");
            password = getStr("Password", "");
            isLoginFingerprint = getBool("IsLoginFingerprint", false);

            IsWifi = getBool("IsWifi", true);
            // A user who never saved these settings gets the chosen company's defaults, so
            // typeCompany must already be set.
            isKeepScreen = getBool("IsKeepScreen", TypeApp.typeCompany.isKeepScreen);
            groupsColumn = getInt("GroupsColumn", TypeApp.typeCompany.groupsColumn);
            matsColumn = getInt("MatsColumn", TypeApp.typeCompany.matsColumn);

            paymentBill = getStr("PaymentBill", "");
            referenceBill = getStr("ReferenceBill", "");
            paymentNotes = getStr("PaymentNotes", "");
            indexAddress = getInt("IndexAddress", 0);

            // Runs last, so a full reload also refreshes the back-end values.
            reloadSettingWeb();
        } catch (Exception e) {
            Global.addError("Error150", e);
        }
    }

    /**
     * Keys here begin with a lower-case letter and must match the stored rows exactly as written.
     * The numbers are kept as text, so a missing row reads "0" and parses to 0.
     */
    public static void reloadSettingWeb() {
        try {
            isWebReceive = getBool("isWebReceive", true);
            minimumOrderShop = ArbConvert.StrToDouble(getStr("minimumOrderShop", "0"));
            shippingAmountShop = ArbConvert.StrToDouble(getStr("shippingAmountShop", "0"));
            webMessage0 = getStr("webMessage0", "");
            webMessage1 = getStr("webMessage1", "");
            webLatinMessage0 = getStr("webLatinMessage0", "");
            webLatinMessage1 = getStr("webLatinMessage1", "");
            webUrl = getStr("webUrl", "");
            webUpdateImageGUID = getStr("webUpdateImageGUID", "");
        } catch (Exception e) {
            Global.addError("Error151", e);
        }
    }

    /**
     * The LCD line: the Latin messages when the device reads the LatinName fields and they are set.
     */
    public static String webMessage() {
        // Example: with a non-Name field, webLatinMessage0 "Sale" and webLatinMessage1 "" gives
        // "Sale". If both Latin messages are blank, the code falls through to the ordinary
        // messages.
        if (!Global.getFieldName1().equals("Name") && !(webLatinMessage0 + webLatinMessage1).trim().equals("")) {
            return (webLatinMessage0 + " " + webLatinMessage1).trim();
        }
        return (webMessage0 + " " + webMessage1).trim();
    }

    // The options rows are the ones ArbLangSetting keeps: the same table and columns.
    public static String getStr(String key, String defaultValue) {
        return ArbLangSetting.getStr(key, defaultValue);
    }

    public static void setStr(String key, String value) {
        ArbLangSetting.setStr(key, value);
    }

    /**
     * The default is used twice: as the text returned for a missing row and as the value handed to
     * StrToInt. Example: with no GroupsColumn row and default 3, the text "3" converts to 3.
     */
    private static int getInt(String key, int defaultValue) {
        return ArbConvert.StrToInt(getStr(key, Integer.toString(defaultValue)), defaultValue);
    }

    private static boolean getBool(String key, boolean defaultValue) {
        // The default is turned into "true" or "false" text, so a missing row reads back as the
        // default.
        return ArbConvert.StrToBool(getStr(key, Boolean.toString(defaultValue)));
    }

    public static String getVersionName() {
        return getStr("VersionName", "");
    }

    public static void setVersionName(String value) {
        setStr("VersionName", value);
    }

    /**
     * Stored as text; 0 when the row is missing.
     */
    public static int getVersionUpdate() {
        return getInt("VersionUpdate", 0);
    }

    public static void setVersionUpdate(int value) {
        setStr("VersionUpdate", Integer.toString(value));
    }

    public static String getActivationPhone1() {
        return getStr("ActivationPhone1", "");
    }

    public static void setActivationPhone1(String value) {
        setStr("ActivationPhone1", value);
    }

    public static String getActivationPhone2() {
        return getStr("ActivationPhone2", "");
    }

    public static void setActivationPhone2(String value) {
        setStr("ActivationPhone2", value);
    }

    /**
     * The images GUID the local Images, Groups and Gallery were last rebuilt for.
     */
    public static String getUpdateImageGUID() {
        return getStr("LocalUpdateImageGUID", "");
    }

    /**
     * Stores the webUpdateImageGUID held in memory, so it records whatever reloadSettingWeb last
     * read.
     */
    public static void setUpdateImageGUID() {
        setStr("LocalUpdateImageGUID", webUpdateImageGUID);
    }

    /**
     * The CustomerGUID row is written from the static customerGUID field, not from a parameter, so
     * the caller sets that field before calling.
     */
    public static void setLoginInfo(String customer, String password) {
        Setting.customer = customer;
        Setting.password = password;
        setStr("CustomerGUID", customerGUID);
        setStr("Customer", customer);
        setStr("Password", password);
    }

    public static void setLoginFingerprint(boolean value) {
        isLoginFingerprint = value;
        setStr("IsLoginFingerprint", Boolean.toString(value));
    }

    /**
     * Details and amount are written only to the rows; no static field holds them.
     */
    public static void setPayment(String bill, String reference, String details, String amount, String notes, int address) {
        paymentBill = bill;
        referenceBill = reference;
        paymentNotes = notes;
        indexAddress = address;
        setStr("PaymentBill", bill);
        setStr("ReferenceBill", reference);
        setStr("PaymentDetails", details);
        setStr("PaymentAmount", amount);
        setStr("PaymentNotes", notes);
        setStr("IndexAddress", Integer.toString(address));
    }

    // ///////////////////////// Screen /////////////////////////

    private CheckBox checkWifi, checkKeepScreen, checkFingerprint;
    private Spinner spinnerGroups, spinnerMats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are made in code with no layout resource. If anything throws, the error is
        // logged as Error153 and the screen may stay empty.
        super.onCreate(savedInstanceState);
        try {
            setTitle(R.string.setting);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            checkWifi = addCheck(layout, R.string.setting_sync_auto, IsWifi);
            checkKeepScreen = addCheck(layout, R.string.setting_keep_screen, isKeepScreen);
            checkFingerprint = addCheck(layout, R.string.setting_login_fingerprint, isLoginFingerprint);
            spinnerGroups = addColumn(layout, R.string.setting_groups_column, groupsColumn);
            spinnerMats = addColumn(layout, R.string.setting_mats_column, matsColumn);

            Button button = new Button(this);
            button.setText(R.string.setting_save);
            button.setOnClickListener(new save_click());
            layout.addView(button);

            // The scroll view keeps the save button reachable on short screens.
            ScrollView scroll = new ScrollView(this);
            scroll.addView(layout);
            setContentView(scroll);
        } catch (Exception e) {
            Global.addError("Error153", e);
        }
    }

    private CheckBox addCheck(LinearLayout layout, int textID, boolean value) {
        CheckBox check = new CheckBox(this);
        check.setText(textID);
        check.setChecked(value);
        layout.addView(check);
        return check;
    }

    /**
     * The grid adapters draw 1 to 8 columns.
     */
    private Spinner addColumn(LinearLayout layout, int textID, int value) {
        TextView text = new TextView(this);
        text.setText(textID);
        layout.addView(text);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, new Integer[]{1, 2, 3, 4, 5, 6, 7, 8}));
        // Spinner positions are zero-based, so a value of 3 selects position 2, which shows 3.
        spinner.setSelection(value - 1);
        layout.addView(spinner);
        return spinner;
    }

    private class save_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                IsWifi = checkWifi.isChecked();
                isKeepScreen = checkKeepScreen.isChecked();
                // Converts back from position to count; position 0 is one column.
                groupsColumn = spinnerGroups.getSelectedItemPosition() + 1;
                matsColumn = spinnerMats.getSelectedItemPosition() + 1;
                setStr("IsWifi", Boolean.toString(IsWifi));
                setStr("IsKeepScreen", Boolean.toString(isKeepScreen));
                setStr("GroupsColumn", Integer.toString(groupsColumn));
                setStr("MatsColumn", Integer.toString(matsColumn));
                // Goes through setLoginFingerprint so the field and its row change together.
                setLoginFingerprint(checkFingerprint.isChecked());

                // Redraws the main screen with the new column counts before this screen closes.
                Global.act.reloadMain();
                finish();
            } catch (Exception e) {
                Global.addError("Error154", e);
            }
        }
    }
}
