/*
 * Main options menu built on ArbMenu: startMenu adds rows based on login state, stored data and
 * company flags, and clickMenu maps each row ID to an action. Login, register, recovery, profile
 * and logout are handed to Global.act. Refresh restarts update settings and then syncs, and the
 * remaining rows open settings, branches, the last bill, app rating or sharing, a web page, or
 * exit.
 */
package com.taldavik.shoplibs;

import android.content.Intent;

import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {
    /**
     * Row IDs only need to be unique within this menu; they tie each row added in startMenu to its
     * branch in clickMenu.
     */
    private final int refreshID =0;
    private final int aboutID =1;
    private final int exitID =2;
    private final int settingID =3;
    private final int ratingAppID =4;
    private final int shareAppID =5;
    private final int loginID =6;
    private final int branchesID =7;
    private final int registerID =8;
    private final int logoutID =9;
    private final int lastID =10;
    private final int profileID =11;
    private final int recoveryID =12;
    public AppMenu() {
        super();
    }
    @Override
    public void startMenu() {
        // An empty customerGUID means no one is logged in; login stores the GUID, and that is what
        // switches this menu to logout and profile.
        if (Setting.customerGUID.equals("")) {
            addRow(loginID, Global.act.getString(R.string.login));
            addRow(registerID, Global.act.getString(R.string.register));
            addRow(recoveryID, Global.act.getString(R.string.password_recovery));
        }
        else{
            addRow(logoutID, Global.act.getString(R.string.logout));
            addRow(profileID, Global.act.getString(R.string.profile_updated));
        }
        // The last-invoice row appears only when HistoryItems has at least one row.
        if (Global.con.getCount("HistoryItems", "") > 0){
            addRow(lastID, Global.act.getString(R.string.last_invoice_sent));
        }
        addRow(refreshID, Global.act.getString(R.string.refresh));
        if (TypeApp.typeCompany.isBranches == true) {
            addRow(branchesID, Global.act.getString(R.string.branches));
        }
        addRow(settingID, Global.act.getString(R.string.setting));
        addRow(ratingAppID, Global.act.getString(R.string.rating_app));
        addRow(shareAppID, Global.act.getString(R.string.share_app));

        if (TypeApp.typeCompany.isAbout == true){
            addRow(aboutID, Global.act.getString(R.string.about));
        }
        addRow(exitID, Global.act.getString(R.string.exit));
    }

    @Override
    public void clickMenu(int id) {
        // The register-screen actions differ only by the number passed: 0 register, 2 recovery, 1
        // profile.
        if (id==settingID) showSetting();
        else if (id ==loginID) Global.act.clickLogin();
        else if (id ==registerID) Global.act.clickRegister(0);
        else if (id ==recoveryID) Global.act.clickRegister(2);
        else if (id ==profileID) Global.act.clickRegister(1);
        else if (id ==logoutID) Global.act.clickLogout(false);
        else if (id ==branchesID) showBranches();
        else if (id ==refreshID){
            // Settings are reset before the sync starts.
            UpdateNetwork.restartSettingAll();
            Sync.syncAuto();
        }
        else if (id ==ratingAppID) ArbInternet.reatingApp(Global.act);
        else if (id ==shareAppID) ArbInternet.shareApp(Global.act);
        else if (id ==aboutID) ArbInternet.openURL(Global.act, "http://vendor-site.example/");
        else if (id ==exitID){
            Global.act.closeAll();
        }
        else if (id ==lastID){
            openLastBill();
        }
    }

    public void showSetting(){
        Global.act.startActivity(new Intent(Global.act, Setting.class));
    }

    public void showBranches(){
        try {
            // With no active branches nothing opens, and the tap gives no message.
            if (Global.con.getCount("Branches", "IsActive = 1") == 0)  return;
            Global.act.startActivity(new Intent(Global.act, Branches.class));
        }
        catch (Exception ex){
            Global.addError("Error134", ex);
        }
    }

    /**
     * Opens the list screen with the isLastBill extra set to true.
     */
    private void openLastBill(){
        try{
            Intent intent =new Intent(Global.act, ListsActivity.class);
            intent.putExtra("isLastBill", true);
            Global.act.startActivity(intent);
        }
        catch (Exception ex){
            Global.addError("Error024", ex);
        }
    }


}
