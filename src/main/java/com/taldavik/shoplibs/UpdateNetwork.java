/*
 * Copies catalog data from a remote web database into the local database and writes orders,
 * payments, registrations and login lookups back to it. The constructor opens the remote
 * connection `conExport` straight away, and every remote read and write below goes through it.
 * Local writes go to the `con` passed in, or to `Global.con` for the cart and the image reset.
 * `syncStart` runs the options, gallery, groups and branches syncs in that order on a worker
 * thread, then reloads the main screen and rechecks the login on the UI thread. Materials are
 * fetched on demand by `syncMaterials`. The send methods show a progress dialog, do the remote
 * work on a worker thread, and finish the calling activity only on success.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

public class UpdateNetwork {
    /**
     * Local database. The sync methods empty and refill its Gallery, Groups and Branches tables,
     * and `syncMaterials` replaces Materials rows one GUID at a time.
     */
    public ArbDbSQL con;
    /**
     * Remote connection built by `openConnectionShop` from the constructor. Every remote query and
     * insert in this class uses it, so it must be set before any other method runs.
     */
    private ArbDbSQL conExport;

    /**
     * Activity used to create the remote connection and the sync wait dialog. It is assigned
     * before `openConnectionShop` runs because that method passes it to `ArbDbSQL`.
     */
    private ArbCompatActivity act;

    /**
     * Builds a Web-type connection description from the `TypeApp.typeCompany` web settings,
     * passing the stored password through `Global.encrypt`. It replaces `conExport` and tries to
     * open it. A success or failure message is shown, and the connection is stored and returned
     * either way.
     */
    public ArbDbSQL openConnectionShop() {
        ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(0);
        con.type = ArbSQLClass.TypeSQL.Web;
        con.server = TypeApp.typeCompany.serverWeb;
        con.database = TypeApp.typeCompany.databaseWeb;
        con.username = TypeApp.typeCompany.usernameWeb;
        con.password = Global.encrypt(TypeApp.typeCompany.passwordWeb);

        conExport = new ArbDbSQL(act, con, true);
        if (conExport.open()) {
            Global.showMes(R.string.successful_connection_to_the_server);
        } else {
            Global.showMes(R.string.no_connection_to_the_server);
        }
        return conExport;
    }

    /**
     * Keeps the activity and local connection, then opens the remote connection. The order
     * matters: `openConnectionShop` reads `act`, so `act` must be assigned first.
     */
    public UpdateNetwork(ArbCompatActivity a, ArbDbSQL con) {
        act = a;
        this.con = con;

        openConnectionShop();
    }

    /**
     * Delegates to the remote connection, so the value comes from the web database rather than the
     * local one.
     */
    public int getVersion() {
        return conExport.getVersion();
    }

    /**
     * Asks the remote connection to update images for the gallery, groups and mats tables, one
     * call each, always with the flag set to true.
     */
    public void updateImages() {
        conExport.updateImages("gallery", true);
        conExport.updateImages("groups", true);
        conExport.updateImages("mats", true);
    }

    /**
     * Shows an indeterminate wait dialog on the calling thread, then does all network work on a
     * new thread. `syncOptions` goes first because it may call `restartSettingAll`, which empties
     * Gallery and Groups. The gallery and groups syncs that follow then refill them. Each sync
     * method catches its own exceptions, so a failure in one still lets the later ones run.
     */
    public void syncStart() {
        // DialogWait
        final ProgressDialog dialog_wait = ProgressDialog.show(act, "", act.getString(R.string.login_wait), true);

        // Start Sync
        new Thread() {
            public void run() {
                try {
                    syncOptions();
                    syncGallery();
                    syncGroups();
                    syncBranches();

                    // `loadGallery` runs on the worker thread after the local tables are refilled.
                    // Only `reloadMain` and `checkLogin` are posted to the UI thread, and
                    // `checkLogin` then starts its own thread for the remote customer lookup.
                    Global.act.loadGallery();
                    Global.act.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Global.act.reloadMain();
                                checkLogin(Global.act, true);
                            } catch (Exception ex) {
                                Global.addError("Error019", ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Reached only if something outside the four sync methods throws, since each
                    // of them logs its own errors.
                    Global.addError("Error019", ex);
                } finally {
                    // Runs whether or not the sync threw. The posted `reloadMain` runnable has
                    // only been queued at this point, so the dialog can close before the main
                    // screen reloads.
                    dialog_wait.cancel();
                }
            }
        }.start();
    }

    /**
     * Copies every remote options row into `Setting` as a KeyName/Name pair, then has `Setting`
     * reload its web values. If the remote image GUID now differs from the locally stored one, the
     * local image tables are cleared. For example, a stored "A" against a remote "B" triggers
     * `restartSettingAll`. Once the stored value matches "B", later syncs skip the reset.
     */
    private void syncOptions() {
        try {
            String sql = "select KeyName, Name from options";
            ArbDbCursor crs = conExport.rawQuery(sql);
            // The loop reads the current row before moving on. It therefore relies on `rawQuery`
            // returning a cursor already on its first row; an empty result is after-last at once
            // and copies nothing.
            while (!crs.isAfterLast()) {
                Setting.setStr(crs.getStr("KeyName"), crs.getStr("Name"));
                crs.moveToNext();
            }
            crs.close();

            // restart Setting
            Setting.reloadSettingWeb();
            Global.addMes("webUpdateImageGUID: " + Setting.webUpdateImageGUID);
            Global.addMes("getUpdateImageGUID: " + Setting.getUpdateImageGUID());
            if (!Setting.webUpdateImageGUID.equals(Setting.getUpdateImageGUID())) {
                Global.addMes("******************restartSettingAll");
                restartSettingAll();
            }
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Static and uses `Global.con` rather than the instance connection, so it can run without an
     * `UpdateNetwork`. If any delete throws, `setUpdateImageGUID` is never reached, and the GUID
     * comparison in `syncOptions` will request the reset again on the next sync.
     */
    public static void restartSettingAll() {
        try {
            Global.con.execute("delete from Gallery");
            Global.con.execute("delete from Groups");
            Global.con.execute("delete from Images");
            // SaveToSettings
            Setting.setUpdateImageGUID();
            Global.addMes("Restart Images");
        } catch (Exception e) {
            Global.addError("Error134", e);
        }
    }

    /**
     * Empties the local Gallery table first, then inserts every remote gallery row with IsView = 1
     * in Number order and requests its image. The delete happens before the query, so an error
     * partway through leaves the local table holding only the rows copied so far.
     */
    private void syncGallery() {
        try {
            con.execute(" delete from Gallery");

            String sql = " select * from gallery ";
            sql += " where (IsView = 1) ";
            sql += " order by Number ";

            ArbDbCursor crs = conExport.rawQuery(sql);
            while (!crs.isAfterLast()) {
                String guid = crs.getGuid("GUID");
                int number = crs.getInt("Number");
                String name = crs.getStr("Name");
                String latinName = crs.getStr("LatinName");
                String matGUID = crs.getGuid("MaterialGUID");
                int ord = crs.getInt("Ord");
                boolean isView = crs.getBool("IsView");
                boolean isImage = crs.getBool("IsImage");

                // The statement is compiled for each row. The eight bind indexes below follow the
                // column list order, not the order the values were read.
                ArbDbStatement stmInsert = con.compileStatement(" insert into Gallery " +
                        " (GUID, Number, Name, LatinName, MaterialGUID, Ord, IsView, IsImage) " +
                        "values " +
                        "(?, ?, ?, ?, ?, ?, ?, ?) ");
                stmInsert.bindStr(1, guid);
                stmInsert.bindInt(2, number);
                stmInsert.bindStr(3, name);
                stmInsert.bindStr(4, latinName);
                stmInsert.bindStr(5, matGUID);
                stmInsert.bindInt(6, ord);
                stmInsert.bindBool(7, isView);
                stmInsert.bindBool(8, isImage);
                stmInsert.executeInsert();

                // دریافت عکس مرتبط با کالاهای فعال
                Global.downloadImage(guid, false);

                // Advances only after the insert and the image request, so each visible gallery
                // row gets exactly one insert.
                crs.moveToNext();
            }
            crs.close();
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Same pattern as the gallery sync: clear local Groups, then copy the viewable remote groups
     * in Number order. Unlike the gallery, an image is downloaded only for groups whose IsImage
     * flag is set.
     */
    private void syncGroups() {
        Global.addMes("*********SyncGroups");
        try {
            con.execute(" delete from Groups");

            String sql = " select * from groups ";
            sql += " where (IsView = 1) ";
            sql += " order by Number ";

            ArbDbCursor crs = conExport.rawQuery(sql);
            while (!crs.isAfterLast()) {
                String guid = crs.getGuid("GUID");
                int number = crs.getInt("Number");
                String name = crs.getStr("Name");
                String latinName = crs.getStr("LatinName");
                String parent = crs.getGuid("ParentGUID");
                int ord = crs.getInt("Ord");
                int cells = crs.getInt("MaterialsCells");
                boolean isView = crs.getBool("IsView");
                boolean isImage = crs.getBool("IsImage");

                // MaterialsCells is fifth in the column list, ahead of ParentGUID, so `cells` is
                // bound at 5 and `parent` at 6 even though they were read in the opposite order.
                ArbDbStatement stmInsert = con.compileStatement(" insert into Groups " +
                        " (GUID, Number, Name, LatinName, MaterialsCells, ParentGUID, Ord, IsView, IsImage) " +
                        "values " +
                        "(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                stmInsert.bindStr(1, guid);
                stmInsert.bindInt(2, number);
                stmInsert.bindStr(3, name);
                stmInsert.bindStr(4, latinName);
                stmInsert.bindInt(5, cells);
                stmInsert.bindStr(6, parent);
                stmInsert.bindInt(7, ord);
                stmInsert.bindBool(8, isView);
                stmInsert.bindBool(9, isImage);
                stmInsert.executeInsert();

                // دریافت عکس مرتبط با گروه‌های فعال
                if (isImage) {
                    Global.downloadImage(guid, false);
                }

                crs.moveToNext();
            }
            crs.close();
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Clears local Branches and copies only remote branches with IsActive = 1, in Number order.
     * Values are read from the cursor straight into the bind calls, and an image is requested only
     * when IsImage is set.
     */
    private void syncBranches() {
        try {
            con.execute(" delete from Branches");

            ArbDbCursor crs = conExport.rawQuery(" select * from branches where (IsActive = 1) order by Number ");
            while (!crs.isAfterLast()) {
                String guid = crs.getGuid("GUID");
                boolean isImage = crs.getBool("IsImage");

                ArbDbStatement stmInsert = con.compileStatement(" insert into Branches " +
                        " (GUID, Number, Name, LatinName, Address, Email, Phone, Mobile, Notes, Latitude, Longitude, Ord, IsActive, IsImage) " +
                        "values " +
                        "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                stmInsert.bindStr(1, guid);
                stmInsert.bindInt(2, crs.getInt("Number"));
                stmInsert.bindStr(3, crs.getStr("Name"));
                stmInsert.bindStr(4, crs.getStr("LatinName"));
                stmInsert.bindStr(5, crs.getStr("Address"));
                stmInsert.bindStr(6, crs.getStr("Email"));
                stmInsert.bindStr(7, crs.getStr("Phone"));
                stmInsert.bindStr(8, crs.getStr("Mobile"));
                stmInsert.bindStr(9, crs.getStr("Notes"));
                stmInsert.bindDouble(10, crs.getDouble("Latitude"));
                stmInsert.bindDouble(11, crs.getDouble("Longitude"));
                stmInsert.bindInt(12, crs.getInt("Ord"));
                // Bound as constant true because the query returns only active branches, so every
                // copied row is active.
                stmInsert.bindBool(13, true);
                stmInsert.bindBool(14, isImage);
                stmInsert.executeInsert();

                if (isImage) {
                    Global.downloadImage(guid, false);
                }

                crs.moveToNext();
            }
            crs.close();
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Fetches all viewable materials of one group with no search, barcode or GUID filter.
     */
    public void syncMaterials(String groupGUID) {
        syncMaterials(groupGUID, "", "", "");
    }

    /**
     * Builds a remote materials query from the optional filters and upserts each result into local
     * Materials. The table is never emptied here: each row first deletes any local row with the
     * same GUID, so calls for different groups accumulate. Every filter is skipped when its
     * argument is the empty string. A search term or barcode also caps the result at 50 rows.
     */
    public void syncMaterials(String groupGUID, String search, String barcode, String matGUIDIn) {
        try {
            // The left join keeps materials without a description. Coalesce turns a missing
            // description ID into 0, so `isDesc` below is true only when a description row exists.
            // For example, ID 7 gives true and no row gives false.
            String sql = " select mats.*, Coalesce(description.ID, 0) as descriptionID from mats ";
            sql += " left join description on description.MatGUID = mats.GUID ";
            sql += " where (IsView = 1) ";
            // An empty group GUID or the all-zero GUID means "any group", so no group condition is
            // added.
            if (!groupGUID.equals("") && !groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (GroupGUID = '" + quoteSql(groupGUID) + "') ";
            }
            if (!barcode.equals("")) {
                String barcodeSql = quoteSql(barcode);
                // The same quoted barcode is compared against all five barcode columns; a match in
                // any one of them selects the material.
                sql += " and (Barcode = '" + barcodeSql + "' or Barcode2 = '" + barcodeSql + "' or Barcode3 = '" + barcodeSql + "' or Barcode4 = '" + barcodeSql + "' or Barcode5 = '" + barcodeSql + "') ";
            }
            if (!matGUIDIn.equals("")) {
                // `matGUIDIn` is placed between the parentheses unchanged, so the caller must pass
                // an already quoted, comma-separated list such as 'g1','g2'.
                sql += " and (GUID in (" + matGUIDIn + "))";
            }

            if (!search.equals("")) {
                String searchSql = quoteSql(search);
                sql += " and ((Name like '%" + searchSql + "%') or (LatinName like '%"
                        + searchSql + "%')) ";
            }

            // Sorts by Ord ascending, then by Number descending within equal Ord. The LIMIT must
            // come after ORDER BY, so it is appended last.
            sql += " order by ord, Number DESC";

            // -------------------------------LIMIT-----------------------------
            if (!search.equals("") || !barcode.equals("")) {
                sql += " LIMIT 50 ";
            }

            ArbDbCursor crs = conExport.rawQuery(sql);
            while (!crs.isAfterLast()) {
                String guid = crs.getGuid("GUID");
                int number = crs.getInt("Number");
                String name = crs.getStr("Name");
                String latinName = crs.getStr("LatinName");

                int defUnit = crs.getInt("DefUnit");
                double consumer = crs.getDouble("Price");
                double consumer2 = crs.getDouble("Price2");
                double consumer3 = crs.getDouble("Price3");
                double consumer4 = crs.getDouble("Price4");
                double consumer5 = crs.getDouble("Price5");
                double offer = crs.getDouble("Offer");
                double offer2 = crs.getDouble("Offer2");
                double offer3 = crs.getDouble("Offer3");
                double offer4 = crs.getDouble("Offer4");
                double offer5 = crs.getDouble("Offer5");
                double wholesale = crs.getDouble("Wholesale");
                double wholesale2 = crs.getDouble("Wholesale2");
                double wholesale3 = crs.getDouble("Wholesale3");
                double wholesale4 = crs.getDouble("Wholesale4");
                double wholesale5 = crs.getDouble("Wholesale5");
                String bC = crs.getStr("Barcode");
                String bC2 = crs.getStr("Barcode2");
                String bC3 = crs.getStr("Barcode3");
                String bC4 = crs.getStr("Barcode4");
                String bC5 = crs.getStr("Barcode5");

                // The first unit's name comes from the Unity column; units 2 to 5 have their own
                // name and factor columns. The first unit has no factor column because it is the
                // base unit.
                String unit = crs.getStr("Unity");
                String unit2 = crs.getStr("Unit2");
                String unit3 = crs.getStr("Unit3");
                String unit4 = crs.getStr("Unit4");
                String unit5 = crs.getStr("Unit5");
                double fact2 = crs.getDouble("Unit2Fact");
                double fact3 = crs.getDouble("Unit3Fact");
                double fact4 = crs.getDouble("Unit4Fact");
                double fact5 = crs.getDouble("Unit5Fact");

                String size = crs.getStr("Size");

                String groupGUID2 = crs.getGuid("GroupGUID");
                String notes = crs.getStr("Notes");
                boolean isDesc = crs.getInt("DescriptionID") > 0;
                int ord = crs.getInt("Ord");
                boolean isView = crs.getBool("IsView");
                boolean isImage = crs.getBool("IsImage");

                // Compiled per row with 41 placeholders. Each bind index below must match the
                // position of its column in this list.
                ArbDbStatement stmInsert = con.compileStatement(" insert into Materials " +
                        " (GUID, Number, Name, LatinName, DefUnit, Consumer, Consumer2, Consumer3, Consumer4, Consumer5, Offer, Offer2, Offer3, Offer4, Offer5, Wholesale, Wholesale2, Wholesale3, Wholesale4, Wholesale5, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Size, GroupGUID, Notes, Ord, IsView, IsDesc, IsImage) " +
                        "values " +
                        "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                // پاک کردن رکوردهای تکراری
                con.execSQL(" delete from Materials Where GUID = '" + quoteSql(guid) + "'");

                // اضافه کردن رکورد جدید
                stmInsert.bindStr(1, guid);
                stmInsert.bindInt(2, number);
                stmInsert.bindStr(3, name);
                stmInsert.bindStr(4, latinName);
                stmInsert.bindInt(5, defUnit);
                stmInsert.bindDouble(6, consumer);
                stmInsert.bindDouble(7, consumer2);
                stmInsert.bindDouble(8, consumer3);
                stmInsert.bindDouble(9, consumer4);
                stmInsert.bindDouble(10, consumer5);
                stmInsert.bindDouble(11, offer);
                stmInsert.bindDouble(12, offer2);
                stmInsert.bindDouble(13, offer3);
                stmInsert.bindDouble(14, offer4);
                stmInsert.bindDouble(15, offer5);
                stmInsert.bindDouble(16, wholesale);
                stmInsert.bindDouble(17, wholesale2);
                stmInsert.bindDouble(18, wholesale3);
                stmInsert.bindDouble(19, wholesale4);
                stmInsert.bindDouble(20, wholesale5);
                stmInsert.bindStr(21, bC);
                stmInsert.bindStr(22, bC2);
                stmInsert.bindStr(23, bC3);
                stmInsert.bindStr(24, bC4);
                stmInsert.bindStr(25, bC5);
                stmInsert.bindStr(26, unit);
                stmInsert.bindStr(27, unit2);
                stmInsert.bindStr(28, unit3);
                stmInsert.bindStr(29, unit4);
                stmInsert.bindStr(30, unit5);
                stmInsert.bindDouble(31, fact2);
                stmInsert.bindDouble(32, fact3);
                stmInsert.bindDouble(33, fact4);
                stmInsert.bindDouble(34, fact5);
                stmInsert.bindStr(35, size);
                stmInsert.bindStr(36, groupGUID2);
                stmInsert.bindStr(37, notes);
                stmInsert.bindInt(38, ord);
                stmInsert.bindBool(39, isView);
                // IsDesc comes from the description join rather than from a column of mats.
                stmInsert.bindBool(40, isDesc);
                stmInsert.bindBool(41, isImage);
                stmInsert.executeInsert();

                crs.moveToNext();
            }
            crs.close();
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Runs the customer check on a new thread. An empty or all-zero stored customer GUID logs out
     * at once, without touching the network. Otherwise it loads the active remote customer with
     * that GUID and passes the details to `setLogin`. If no active row exists, it calls
     * `clickLogout` instead. Both callbacks are invoked from this worker thread.
     */
    public void checkLogin(final MainApp act, final boolean isStart) {
        new Thread() {
            public void run() {
                try {
                    if (Setting.customerGUID.equals("00000000-0000-0000-0000-000000000000") ||
                            Setting.customerGUID.equals("")) {
                        act.clickLogout(isStart);
                        return;
                    }

                    final String sql = " select * from customers " +
                            " where (GUID = '" + quoteSql(Setting.customerGUID)
                            + "') and (IsActive = 1) ";

                    final ArbDbCursor crs = conExport.rawQuery(sql);
                    if (!crs.isAfterLast()) {
                        AppClass.TUserInfo userInfo = new AppClass.TUserInfo();
                        userInfo.name = crs.getStr("Name");
                        userInfo.latinName = crs.getStr("LatinName");
                        userInfo.address1 = crs.getStr("Address");
                        userInfo.address2 = crs.getStr("Address2");
                        userInfo.phone = crs.getStr("Mobile");
                        // Mobile is preferred as the contact phone; the Phone column is used only
                        // when Mobile is empty.
                        if (userInfo.phone.equals(""))
                            userInfo.phone = crs.getStr("Phone");
                        userInfo.email = crs.getStr("Email");

                        // DefPrice is read only for companies using wholesale prices; otherwise
                        // `defPrice` keeps the value `TUserInfo` starts with. A value of 1 later
                        // makes `sendOrderLive` price items at wholesale.
                        if (TypeApp.typeCompany.isPriceWholesale) {
                            userInfo.defPrice = crs.getInt("DefPrice");
                        }
                        Global.addMes("DefPrice: " + Integer.toString(userInfo.defPrice));
                        act.setLogin(userInfo);
                    } else {
                        // خروج از حساب کاربری
                        act.clickLogout(isStart);
                    }
                    crs.close();
                } catch (Exception ex) {
                    Global.addError("Error028", ex);
                }
            }
        }.start();
    }

    /**
     * Shows a wait dialog, sends the cart as an order on a worker thread, and on success shows a
     * message and finishes the activity on the UI thread. A failed send shows nothing here;
     * `sendOrderLive` has already logged it.
     */
    public void sendOrder(final Activity a, final String custGUID, final String billGUID, final String notes,
                          final int indexAddress, final int payType) {
        // DialogResult
        final ProgressDialog dialog_result = ProgressDialog.show(a, "", a.getString(R.string.send_wait), true);
        new Thread() {
            public void run() {
                try {
                    boolean success = sendOrderLive(custGUID, billGUID, notes, indexAddress, payType);
                    if (success) {
                        a.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Global.showMes(R.string.send_successfully);
                                    a.finish();
                                } catch (Exception ex) {
                                    Global.addError("Error021", ex);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    Global.addError("Error021", ex);
                } finally {
                    // Runs on both success and failure, so the dialog never outlives the attempt.
                    dialog_result.cancel();
                }
            }
        }.start();
    }

    /**
     * Records the payment first and sends the order only if that insert succeeded. This order
     * matters because `sendOrderLive` looks up the payment's reference for the same customer and
     * bill. If the order then fails, the payment row stays on the server and the activity is not
     * finished.
     */
    public void sendPayment(final Activity a, final String custGUID, final String billGUID, final String reference,
                            final double money, final String notes, final int indexAddress, final int payType) {
        // DialogResult
        final ProgressDialog dialog_result = ProgressDialog.show(a, "", a.getString(R.string.login_wait), true);
        new Thread() {
            public void run() {
                try {
                    if (sendPaymentLive(custGUID, billGUID, reference, money)) {
                        if (sendOrderLive(custGUID, billGUID, notes, indexAddress, payType)) {
                            a.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        Global.showMes(R.string.send_successfully);
                                        a.finish();
                                    } catch (Exception ex) {
                                        Global.addError("Error021", ex);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    Global.addError("Error021", ex);
                } finally {
                    dialog_result.cancel();
                }
            }
        }.start();
    }

    /**
     * Inserts a disabled order header on the server, then finds its ID as the highest orders ID
     * for this customer and bill. It writes one orderitems row per local cart line, moves the cart
     * to local history, and only then enables the order. Because IsEnable is set to 1 last, an
     * exception at any earlier step leaves the remote order disabled and returns false.
     */
    private boolean sendOrderLive(String custGUID, String billGUID, String notes, int indexAddress, int payType) {
        try {
            String condBill = " CustGUID = '" + quoteSql(custGUID) + "' and BillGUID = '" + quoteSql(billGUID) + "' ";
            String reference = conExport.getValueStr("payments", "Reference", condBill, "");
            // A recorded payment reference forces PayType 2 and is appended to the notes. Notes
            // "Ring bell" with reference "R1" become "Ring bell / R1"; empty notes become just
            // "R1".
            if (!reference.equals("")) {
                payType = 2;
                notes = notes.equals("") ? reference : notes + " / " + reference;
            }

            String sql = " insert into orders ";
            sql += " (CustGUID, Date, Notes, BillGUID, PayType, AddressID, IsEnable) ";
            sql += " values ";
            sql += " ('" + quoteSql(custGUID) + "', '" + ArbSQLGlobal.getDateTimeNow() + "', '" + quoteSql(notes) + "', '" + quoteSql(billGUID) + "', " + Integer.toString(payType)
                    + ", " + Integer.toString(indexAddress) + ", 0) ";
            conExport.execSQL(sql);

            int orderID = conExport.getValueMax("orders", "ID", condBill);
            // Zero is treated as the header not being found, so no items are written.
            if (orderID == 0) {
                return false;
            }
            sql = " select ShopItems.Number, ShopItems.GUID, MaterialGUID, Materials." + Global.getFieldName1() + " as Name, ShopItems.Qty, ShopItems.Notes ";
            sql += " , ShopItems.Unity as UnityID ";
            // ShopItems.Unity is a zero-based unit index. 1 to 4 pick the second to fifth unit's
            // price, and any other value, including 0, picks the base Consumer price. The
            // following CASE blocks pick wholesale price, unit name and factor the same way.
            sql += " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Consumer2 " +
                    "   When 2 then Materials.Consumer3 " +
                    "   When 3 then Materials.Consumer4 " +
                    "   When 4 then Materials.Consumer5 " +
                    "   else Materials.Consumer " +
                    " end as Price ";
            sql += " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Wholesale2 " +
                    "   When 2 then Materials.Wholesale3 " +
                    "   When 3 then Materials.Wholesale4 " +
                    "   When 4 then Materials.Wholesale5 " +
                    "   else Materials.Wholesale " +
                    " end as Wholesale ";
            sql += " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end as UnityName ";
            // The base unit has factor 1, so its quantity passes through unchanged.
            sql += " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact ";
            sql += " from ShopItems ";
            sql += " inner join Materials on Materials.GUID = MaterialGUID ";
            sql += " order by ShopItems.Number";
            ArbDbCursor cs = Global.con.rawQuery(sql);
            try {
                // This local cursor is moved to its first row explicitly before the loop.
                cs.moveToFirst();
                while (!cs.isAfterLast()) {
                    String matGUID = cs.getGuid("MaterialGUID");
                    // Quantities are sent in base units. For example, Unity 1 with Qty 3 and
                    // Unit2Fact 12 sends 36.
                    double qty = cs.getDouble("Qty") * cs.getDouble("Fact");
                    // The price is the unit's own price, not multiplied by the factor. In the
                    // Unity 1 example it is Wholesale2 when `defPrice` is 1, otherwise Consumer2.
                    double price = Global.userInfo.defPrice == 1 ? cs.getDouble("Wholesale") : cs.getDouble("Price");
                    int unity = cs.getInt("UnityID");
                    String notesItem = cs.getStr("Notes");

                    sql = " insert into orderitems ";
                    sql += " (OrderID, MatGUID, Qty, Price, Unity, Notes) ";
                    sql += " values ";
                    sql += " (" + Integer.toString(orderID) + ", '" + quoteSql(matGUID)
                            + "', " + Double.toString(qty) + ", " + Double.toString(price)
                            + ", " + Integer.toString(unity) + ", '" + quoteSql(notesItem) + "')";
                    conExport.execSQL(sql);

                    cs.moveToNext();
                }
            } finally {
                // Closes the local cursor even if an item insert throws, before the outer catch
                // returns false.
                if (cs != null) {
                    cs.close();
                }
            }

            // تغییر bill GUID
            sql = " update ShopItems set";
            // No WHERE clause, so every cart line is stamped with this bill GUID before being
            // copied to history.
            sql += " BillGUID = '" + quoteSql(billGUID) + "' ";
            Global.con.execSQL(sql);

            // انتقال به سبد سفارش قبلی
            Global.con.execSQL(" delete from HistoryItems ");
            // The previous history is deleted first, so HistoryItems always holds only the most
            // recently sent cart.
            Global.con.execSQL(" insert into HistoryItems " +
                    " (Number, MaterialGUID, Qty, Unity, Notes, BillGUID, GUID) " +
                    " select Number, MaterialGUID, Qty, Unity, Notes, BillGUID, GUID from ShopItems  ");
            // کل سفارش انتخاب شده را پاک می‌کند
            Global.con.execSQL(" delete from ShopItems ");

            // فعال کردن سفارش در وب‌سایت
            conExport.execSQL("update orders set IsEnable = 1 where ID = " + Integer.toString(orderID));

            return true;
        } catch (Exception ex) {
            Global.addError("Error013", ex);
            return false;
        }
    }

    /**
     * Reads the first statebill row for the bill. With no row, or on an error, the returned object
     * keeps the defaults of a new `TStateWeb`, so callers always get a non-null result.
     */
    public AppClass.TStateWeb checkStateBill(String billGUID) {
        AppClass.TStateWeb sw = new AppClass.TStateWeb();
        try {
            String sq = " select State, Notes from statebill ";
            sq += " where BillGUID = '" + quoteSql(billGUID) + "' ";

            ArbDbCursor crs = conExport.rawQuery(sq);
            if (!crs.isAfterLast()) {
                sw.state = crs.getInt("State");
                sw.notes = crs.getStr("Notes");
            }
            crs.close();
        } catch (Exception ex) {
            Global.addError("Error028", ex);
        }
        return sw;
    }

    // Doubles single quotes so an entered value stays inside its quoted SQL literal
    private static String quoteSql(String value) {
        // Null passes through as null. For example, O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the customer GUID when an active customer matches the identifier in any of Email,
     * Name, LatinName, Phone or Mobile together with the password. Otherwise it returns "1" when a
     * register row matches the identifier, without checking the password, and "2" when nothing
     * matches or the lookup throws.
     */
    public String loginLive(String email, String password) {
        try {
            email = quoteSql(email);
            password = quoteSql(password);

            /// IsActive
            String cond = "(Email = '" + email + "' or Name = '" + email + "' or LatinName  = '" + email + "' or Phone = '" + email + "' or Mobile = '" + email + "') ";
            cond += "and (Password = '" + password + "') and (IsActive = 1) ";
            String guid = conExport.getValueGuid("customers", "GUID", cond);
            // `getValueGuid` yields the all-zero GUID when nothing matches; any other value is a
            // real customer.
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                return guid;
            }

            cond = "(Email = '" + email + "' or FirstName = '" + email + "' or LastName = '" + email + "' or Phone = '" + email + "' or Mobile = '" + email + "')";
            int cnt = conExport.getCount("register", cond);
            if (cnt > 0) {
                return "1";
            } else {
                return "2";
            }
        } catch (Exception ex) {
            Global.addError("Error028", ex);
            return "2";
        }
    }

    /**
     * Same two-step lookup as `loginLive` but keyed on the fingerprint alone. It returns the
     * customer GUID, "1" for a register match, or "3" for no match or an error.
     */
    public String loginFingerprint(String fingerprint) {
        try {
            fingerprint = quoteSql(fingerprint);

            /// IsActive
            String cond = "(Fingerprint = '" + fingerprint + "') ";
            cond += "and (IsActive = 1) ";
            String guid = conExport.getValueGuid("customers", "GUID", cond);
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                return guid;
            }

            cond = "(Fingerprint = '" + fingerprint + "')";
            int cnt = conExport.getCount("register", cond);
            if (cnt > 0) {
                return "1";
            } else {
                return "3";
            }
        } catch (Exception ex) {
            Global.addError("Error028", ex);
            return "3";
        }
    }

    /**
     * Inserts one payment row with the current date and returns true unless `execSQL` throws.
     * Money is written as a quoted `Double.toString` value, for example 12.5 becomes '12.5'.
     */
    private boolean sendPaymentLive(String custGUID, String billGUID, final String reference, final double money) {
        try {
            String sql = "insert into payments ";
            sql += " (CustGUID, BillGUID, Reference, Date, Money) ";
            sql += " values ";
            sql += " ('" + quoteSql(custGUID) + "', '" + quoteSql(billGUID) + "', '" + quoteSql(reference)
                    + "', '" + ArbSQLGlobal.getDateTimeNow() + "', '" + Double.toString(money) + "')";
            conExport.execSQL(sql);

            return true;
        } catch (Exception ex) {
            Global.addError("Error028", ex);
            return false;
        }
    }

    /**
     * Validates and inserts a registration request, returning a status code. `indexUpdate` 0 or 1
     * requires first name, last name, password, email, phone, mobile and address; 2 requires only
     * phone and mobile; a missing field returns 0. The duplicate checks then run in order and the
     * first hit wins: 1 email in register (0/1); 2 email in customers (0); 3 name in register
     * (0/1); 4 full name in customers (0); 10 phone in register; 6 phone in customers (0); 7
     * fingerprint in register; 8 fingerprint in customers (0); 9 phone unknown to customers (1/2).
     * Success returns 5, and exceptions return 0.
     */
    public int sendRegisterLive(String firstName, String lastName, String password,
                                 String email, String phone, String mobile, String address, String address2,
                                 String latitude, String longitude, String fingerprint, final int indexUpdate) {
        try {
            if ((indexUpdate == 0 || indexUpdate == 1) && (firstName.equals("") || lastName.equals("")
                    || password.equals("") || email.equals("") || phone.equals("") || mobile.equals("") || address.equals(""))) {
                return 0;
            }
            if ((indexUpdate == 2) && (phone.equals("") || mobile.equals(""))) {
                return 0;
            }

            // Quoting happens after the empty-field checks, so those checks see the raw input. The
            // values are quoted before any of them go into the conditions below.
            firstName = quoteSql(firstName);
            lastName = quoteSql(lastName);
            password = quoteSql(password);
            email = quoteSql(email);
            phone = quoteSql(phone);
            mobile = quoteSql(mobile);
            address = quoteSql(address);
            address2 = quoteSql(address2);
            latitude = quoteSql(latitude);
            longitude = quoteSql(longitude);
            fingerprint = quoteSql(fingerprint);

            if ((indexUpdate == 0 || indexUpdate == 1) && conExport.getCount("register", "Email = '" + email + "'") > 0) {
                return 1;
            }

            if ((indexUpdate == 0) && conExport.getCount("customers", "Email = '" + email + "'") > 0) {
                return 2;
            }
            if ((indexUpdate == 0 || indexUpdate == 1) && conExport.getCount("register", "FirstName = '" + firstName + "' and LastName = '" + lastName + "'") > 0) {
                return 3;
            }
            // First and last name are joined with one space, so "Sara" and "Lee" are compared with
            // the customer Name or LatinName 'Sara Lee'.
            if ((indexUpdate == 0) && conExport.getCount("customers", "Name = '" + firstName + " " + lastName + "' or LatinName = '" + firstName + " " + lastName + "'") > 0) {
                return 4;
            }

            // Either entered number matches either stored column, so a mobile saved as Phone still
            // counts as a duplicate. This check applies to every `indexUpdate` value.
            if (conExport.getCount("register", "Mobile = '" + mobile + "' or Mobile = '" + phone + "' or Phone = '" + mobile + "' or Phone = '" + phone + "'") > 0) {
                return 10;
            }
            if ((indexUpdate == 0) && conExport.getCount("customers", "Mobile = '" + mobile + "' or Mobile = '" + phone + "' or Phone = '" + mobile + "' or Phone = '" + phone + "'") > 0) {
                return 6;
            }

            if (!"".equals(fingerprint) && conExport.getCount("register", "Fingerprint = '" + fingerprint + "'") > 0) {
                return 7;
            }
            if ((indexUpdate == 0) && !"".equals(fingerprint) && conExport.getCount("customers", "Fingerprint = '" + fingerprint + "'") > 0) {
                return 8;
            }

            // تغییر شماره موبایل یا کلمه عبور خواستار
            if ((indexUpdate == 1 || indexUpdate == 2) && conExport.getCount("customers", "Mobile = '" + mobile + "' or Mobile = '" + phone + "' or Phone = '" + mobile + "' or Phone = '" + phone + "'") == 0) {
                return 9;
            }

            String sql = " insert into register ";
            sql += " (Number, FirstName, LastName, Password, Address, Address2, Latitude, Longitude, Fingerprint, Email, Phone, Mobile, IndexUpdate) ";
            sql += " values ";
            // The request Number is one more than the current highest in register, for example 41
            // becomes 42. `indexUpdate` is stored with the row.
            sql += " (" + Integer.toString(1 + conExport.getValueMax("register", "Number", "")) + ", '" + firstName + "', '" + lastName + "', '" + password + "', '" + address + "', '" + address2 + "', '" + latitude + "', '" + longitude + "', '" + fingerprint + "', '"
                    + email + "', '" + phone + "', '" + mobile + "', " + Integer.toString(indexUpdate) + ")";
            conExport.execSQL(sql);

            return 5;
        } catch (Exception ex) {
            Global.addError("Error028", ex);
            return 0;
        }
    }

    /**
     * Runs `sendRegisterLive` on a worker thread and maps its code to a message on the UI thread.
     * Codes 3 and 4 share one message, as do 10 and 6, and 7 and 8. Only code 5 finishes the
     * activity.
     */
    public void sendRegister(final Activity a, final String firstName, final String lastName, final String password,
                             final String email, final String phone, final String mobile, final String address, final String address2,
                             final String latitude, final String longitude, final String fingerprint, final int indexUpdate) {
        // DialogResult
        final ProgressDialog dialog_result = ProgressDialog.show(a, "", a.getString(R.string.regiser_wait), true);
        new Thread() {
            public void run() {
                try {
                    final int code = sendRegisterLive(firstName, lastName, password, email, phone, mobile, address, address2, latitude, longitude, fingerprint, indexUpdate);
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Covers 0, meaning missing fields or an exception during
                                // registration.
                                if (code <= 0) {
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                } else if (code == 1) {
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                } else if (code == 2) {
                                    Global.showMes(R.string.e_mail_is_already_registered);
                                } else if (code == 3) {
                                    Global.showMes(R.string.name_is_already_registered);
                                } else if (code == 4) {
                                    Global.showMes(R.string.name_is_already_registered);
                                } else if (code == 10) {
                                    Global.showMes(R.string.phone_is_already_registered);
                                } else if (code == 6) {
                                    Global.showMes(R.string.phone_is_already_registered);
                                } else if (code == 5) {
                                    // For `indexUpdate` 1 or 2 the request awaits approval, so the
                                    // approval message is shown instead of the registration
                                    // success message.
                                    if (indexUpdate == 2) {
                                        Global.showMes(R.string.please_wait_for_management_approval);
                                    } else if (indexUpdate == 1) {
                                        Global.showMes(R.string.please_wait_for_management_approval);
                                    } else {
                                        Global.showMes(R.string.register_was_successful);
                                    }
                                    a.finish();
                                } else if (code == 7 || code == 8) {
                                    Global.showMes(R.string.device_fingerprint_already_registered);
                                } else if (code == 9) {
                                    Global.showMes(R.string.phone_number_not_registered);
                                }
                            } catch (Exception ex) {
                                Global.addError("Error028", ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Global.addError("Error028", ex);
                } finally {
                    // Closes the wait dialog whatever code came back, including when registration
                    // threw.
                    dialog_result.cancel();
                }
            }
        }.start();
    }
}
