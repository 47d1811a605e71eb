/*
 * Smaller ArbMenu with four fixed rows: rate app, share app, about and exit. It does no login or
 * data checks, and clickMenu handles only those four IDs, opening a fixed web address for about
 * and calling closeAll for exit.
 */
package com.taldavik.shoplibs;

import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuCompany extends ArbMenu {
    /**
     * These IDs use the same numbers as the matching rows in AppMenu.
     */
    private final int aboutID =1;
    private final int exitID =2;
    private final int ratingAppID =4;
    private final int shareAppID =5;
    public AppMenuCompany() {
        super();
    }
    @Override
    public void startMenu() {
        addRow(ratingAppID, Global.act.getString(R.string.rating_app));
        addRow(shareAppID, Global.act.getString(R.string.share_app));
        addRow(aboutID, Global.act.getString(R.string.about));
        addRow(exitID, Global.act.getString(R.string.exit));
    }

    @Override
    public void clickMenu(int id) {
        if (id ==ratingAppID) ArbInternet.reatingApp(Global.act);
        else if (id ==shareAppID) ArbInternet.shareApp(Global.act);
        else if (id ==aboutID){
            ArbInternet.openURL(Global.act, "http://vendor-site.example/");
        }
        else if (id ==exitID){
            Global.act.closeAll();
        }
    }


}
