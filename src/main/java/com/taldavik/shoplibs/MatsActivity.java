/*
 * Lists the items of one group, optionally filtered by a search text, a barcode or the favourites
 * flag, all taken from the intent extras. getMat syncs these items from the network on a
 * background thread behind a progress dialog. It then rebuilds the list on the UI thread through
 * reloadMat. Without a network it builds the list straight away from what is stored. Each rebuild
 * makes a new AdapterMats, and onDestroy releases the latest one.
 */
package com.taldavik.shoplibs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbInternet;

public class MatsActivity extends MainSearch {
    private AdapterMats adapter;
    /**
     * serachWord is the text handed to the adapter. It takes searchMat always when offline, but in
     * the network path only when searchMat is non-empty.
     */
    private String groupGuid = "", searchMat = "", serachWord = "", barcode = "", fav = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.mats);

            // Each extra is read with getString, so a key the caller leaves out becomes null. A
            // missing extras bundle throws and is logged as Mes054.
            String title = getIntent().getExtras().getString("Title");
            groupGuid = getIntent().getExtras().getString("GroupGUID");
            searchMat = getIntent().getExtras().getString("SearchMat");
            barcode = getIntent().getExtras().getString("Barcode");
            fav = getIntent().getExtras().getString("Fav");

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(title);

            LinearLayout linearMenu = findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new MatsActivity.menu_click());

            // The search bar is reset and the load starts before the cart is reloaded. The list
            // fills later, from the background thread (at once without a network).
            reloadSearch();
            getMat();

            isShowProgram = true;
            reloadCart();

            findViewById(R.id.textTitle).setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            reloadStyleTitle();

        } catch (Exception err) {
            Global.addError(Message.Mes054, err);
        }
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                MatsActivity.this.finish();
            } catch (Exception err) {
                Global.addError(Message.Mes043, err);
            }
        }
    }

    public void getMat() {

        try {
            // With no network the sync is skipped and the list is built from the local data.
            if (!ArbInternet.isNetworkAvailable(this)) {
                serachWord = searchMat;
                reloadMat();
                return;
            }

            final ProgressDialog progressDialog = ProgressDialog.show(MatsActivity.this, "", getString(R.string.sync_wait), true);
            Thread t = new Thread() {

                public void run() {
                    try {
                        // Any one of the three filters selects the filtered sync. With all three
                        // empty, only the group is synced.
                        if (!searchMat.equals("") || !barcode.equals("") || !fav.equals("")) {
                            if (!searchMat.equals(""))
                                serachWord = searchMat;
                            Sync.network.syncMaterials(groupGuid, searchMat, barcode, fav);
                        } else
                            Sync.network.syncMaterials(groupGuid);

                        // The adapter and list view are touched only on the UI thread. If the sync
                        // throws, the list is not rebuilt.
                        MatsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                reloadMat();
                            }

                        });
                    } catch (Exception err) {
                        Global.addError(Message.Mes051, err);
                    }
                    finally {
                        // The dialog is cancelled whether the sync succeeds or fails.
                        progressDialog.cancel();
                    }
                }
            };
            t.start();

        } catch (Exception err) {
            Global.addError(Message.Mes047, err);
        }
    }

    public void reloadMat() {
        try {
            // A new adapter replaces the old one on each rebuild, and only the latest one is
            // destroyed in onDestroy.
            adapter = new AdapterMats(MatsActivity.this, groupGuid, serachWord, barcode, fav);
            ListView listMat = findViewById(R.id.listMats);
            listMat.setAdapter(adapter);

        } catch (Exception err) {
            Global.addError(Message.Mes048, err);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors while releasing the adapter are swallowed, so super.onDestroy is always
            // reached.
            if (adapter != null)
                adapter.destroy();

        } catch (Exception err) {
        }
        super.onDestroy();
    }
}
