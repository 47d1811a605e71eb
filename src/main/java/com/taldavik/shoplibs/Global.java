/*
 * Static application-wide helpers built on ArbGlobal. openConnection opens the shared local
 * database connection con and creates or updates its schema; the favourite, view, cart, group-path
 * and image-cache helpers all use con, so it must succeed before them. Other helpers choose the
 * localised name column, wrap AES, and style views with the company colour. Most methods catch
 * exceptions, log them with an error code and return a neutral value such as false, "" or null.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvevex.arbactivity.ArbBaseActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class Global extends ArbGlobal {
    /**
     * Main activity used as the context for the database, resources, messages and language checks.
     */
    public static MainApp act;

    public final static AppClass.TUserInfo userInfo = new AppClass.TUserInfo();

    public static boolean openConnection() {
        try {
            addMes("openConnectionShop: OK");

            con = new ArbDbSQL(act, TypeApp.typeCompany.dataBase, true);

            if (con.open()) {
                addMes(TypeApp.typeCompany.dataBase);
            } else {
                return false;
            }

            String versionName = "";
            int versionUpdate = 0;

            // Without the options table the stored name stays empty, so it cannot match and the
            // table script runs.
            if (con.checkOptionsExists()) {
                versionName = Setting.getVersionName();
                versionUpdate = Setting.getVersionUpdate();
            }

            // The stored version name holds the database name. A mismatch runs the full tables
            // script and stamps both values. If the names match but the stored code is lower, only
            // the code is raised: stored 5 with app version 7 logs "Update 5" and stores 7.
            if (!versionName.equals(TypeApp.typeCompany.dataBase)) {
                showMes(R.string.arb_start_setting);

                con.executeFile(R.raw.tables, ArbSQLClass.ConvertFile.None);

                Setting.setVersionName(TypeApp.typeCompany.dataBase);
                Setting.setVersionUpdate(ArbGlobal.getVersionCode(act));
            } else {
                if (versionUpdate < ArbGlobal.getVersionCode(act)) {
                    addMes("Update " + Integer.toString(versionUpdate));

                    Setting.setVersionUpdate(ArbGlobal.getVersionCode(act));
                }
            }

            return true;
        } catch (Exception e) {
            addError("Error134", e);
            return false;
        }
    }

    public static String newGuid() {
        // Random UUID in upper case, 36 characters with hyphens.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Quotes a value as an SQL string literal and doubles inner quotes: O'Neil becomes 'O''Neil'.
     * String.valueOf turns null into the text 'null'.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Errors also return false, so a failed lookup counts as "not favourite".
     */
    public static boolean IsFAV(String GUID) {
        try {
            return con.getCount("fav", "GUID = " + sqlLiteral(GUID)) > 0;
        } catch (Exception e) {
            addError("Error011", e);
            return false;
        }
    }

    /**
     * Toggles the favourite: an existing GUID row is deleted, otherwise one is inserted through a
     * bound parameter.
     */
    public static void SetFAV(String GUID) {
        try {
            String sql = "";
            if (IsFAV(GUID)) {
                sql = " delete from fav where GUID = " + sqlLiteral(GUID);
                con.execute(sql);
            } else {
                sql = " insert into fav (GUID) values (?)";
                ArbDbStatement statement = con.compileStatement(sql);
                statement.bindStr(1, GUID);
                statement.executeInsert();
            }
        } catch (Exception e) {
            addError("Error011", e);
        }
    }

    public static void SetView(int MatID) {
        try {
            // The lookup defaults to 0, so an unseen MatID 12 gives 0 != 12 and is inserted once.
            // A MatID of 0 matches the default and is never inserted.
            if (con.getValueInt("view", "ID", "ID = " + Integer.toString(MatID), 0) != MatID) {
                String sql = " insert into view (ID) values (" + Integer.toString(MatID) + ")";
                con.execute(sql);
            }
        } catch (Exception e) {
            addError("Error012", e);
        }
    }

    public static boolean isCheckMesLatin() {
        // If the localised column is not "Name" and either Latin web message is non-blank, the
        // result is the opposite of isUseRightAutoLang; otherwise it is that flag.
        return !getFieldName1().equals("Name") && !(Setting.webLatinMessage0 + Setting.webLatinMessage1).trim().equals("") ? !TypeApp.typeCompany.isUseRightAutoLang : TypeApp.typeCompany.isUseRightAutoLang;
    }

    /**
     * Picks the name column: when the device language matches the company default it uses "Name",
     * otherwise "LatinName". Errors fall back to "Name".
     */
    public static String getFieldName1() {
        try {
            if (TypeApp.typeCompany.isArabicDefault) {
                return ArbInfo.isAutoArabic(act) ? "Name" : "LatinName";
            } else {
                return ArbInfo.isAutoArabic(act) ? "LatinName" : "Name";
            }
        } catch (Exception e) {
            addError("Error119", e);
            return "Name";
        }
    }

    /**
     * Walks up the visible parents of a group and prepends each name with "/". For C under B under
     * A it returns "A/B/", without C itself. The walk stops at a missing or hidden parent, and an
     * empty guid returns "".
     */
    public static String getGroupsName(String guid) {
        try {
            String mes = "";

            while (!guid.equals("")) {
                String sql = " select GUID, " + getFieldName1() + " as Name from Groups  where (IsView = 1) and GUID = (select ParentGUID from Groups where GUID = " + sqlLiteral(guid) + ")";
                // The same query runs twice per level, once for the name and once for the parent
                // GUID that drives the next step.
                String name = con.getValueSQL(sql, "Name", "");

                if (!name.equals("")) {
                    mes = name + "/" + mes;
                    guid = con.getValueSQL(sql, "GUID", "");
                } else {
                    guid = "";
                }
            }

            return mes;
        } catch (Exception e) {
            addError("Error133", e);
            return "";
        }
    }

    public static void showMes(int msg_id) {
        showMes(act, msg_id);
    }

    /**
     * Adds to the cart. It refuses when web receiving is off or qty <= 0. A row with the same
     * material, unity and notes has qty added to it, so 2 plus 1.5 gives 3.5; otherwise a new row
     * is inserted.
     */
    public static boolean addMatList(AppClass.TMatRow row, double qty, int unity, String notes) {
        try {
            if (!Setting.isWebReceive) {
                showMes(R.string.mes_you_can_not_send_purchase);
                return false;
            }

            if (qty <= 0) {
                showMes(R.string.please_confirm_the_quantity);
                return false;
            }

            // quotes in user notes are doubled so they stay inside the SQL literal
            String safeNotes = notes == null ? null : notes.replace("'", "''");

            String sql = "";
            if (con.getCount("ShopItems", "MaterialGUID = " + sqlLiteral(row.GUID) + " and Unity = " + Integer.toString(unity) + " and Notes = '" + safeNotes + "'") > 0) {
                sql = " update ShopItems ";
                sql = sql + " set  Qty = Qty + " + Double.toString(qty);
                sql = sql + " where MaterialGUID = " + sqlLiteral(row.GUID) + " and Unity = " + Integer.toString(unity) + " and Notes = '" + safeNotes + "'";
            } else {
                // The new row takes the next Number after the current maximum in ShopItems.
                int number = con.getValueMax("ShopItems", "Number", "") + 1;

                sql = "insert into ShopItems ";
                sql = sql + " (GUID, Number, MaterialGUID, Qty, Unity, Notes, BillGUID) ";
                sql = sql + " values ";
                sql = sql + " ('" + newGuid() + "', " + Integer.toString(number) + ", " + sqlLiteral(row.GUID) + ", " + Double.toString(qty) + ", " + Integer.toString(unity) + ", '" + safeNotes + "', '" + Global.nullGUID + "')";
            }

            con.execSQL(sql);

            showMes(R.string.successfully_added);

            return true;
        } catch (Exception e) {
            addError("Error036", e);
            return false;
        }
    }

    /**
     * Opens the materials screen, passing every filter as an extra under its own key.
     */
    public static void showMatsActivity(ArbBaseActivity act, String Title, String GroupGUID, String SearchMat, String Barcode, String Fav) {
        try {
            Intent intent = new Intent(act, MatsActivity.class);
            intent.putExtra("Title", Title);
            intent.putExtra("GroupGUID", GroupGUID);
            intent.putExtra("SearchMat", SearchMat);
            intent.putExtra("Barcode", Barcode);
            intent.putExtra("Fav", Fav);
            act.startActivity(intent);
        } catch (Exception e) {
            addError("Error024", e);
        }
    }

    public static String currectString(String n) {
        return ArbGlobal.currectString(n);
    }

    public static String restoreCurrect(String n) {
        return ArbGlobal.restoreCurrect(n);
    }

    /**
     * encrypt and decrypt use the same constant key string, so decrypt reverses encrypt; any
     * failure gives "".
     */
    public static String encrypt(String Input) {
        try {
            ArbAES m = new ArbAES();
            return m.encrypt(Input, "AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String Input) {
        try {
            ArbAES m = new ArbAES();
            return m.decrypt(Input, "AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Device fingerprint: "Shop" plus the IMEI, encrypted, with surrounding space and any line
     * breaks removed from the encoded text.
     */
    public static String getIMEIFingerprint(Activity act) {
        return encrypt("Shop" + ArbSecurity.getIMEI(act)).trim().replace("\n", "");
    }

    public final static String nullGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * The server host comes from the company settings and is addressed over plain http.
     */
    public static String getUrlWeb() {
        return "http://" + TypeApp.typeCompany.serverWeb + "/";
    }

    /**
     * Downloads and caches an image by GUID. isDelete removes the cached row so the image is
     * fetched again. Without it, an image already cached returns null rather than the bitmap, and
     * callers must read the Images table. A decode failure or any error also returns null.
     */
    public static Bitmap downloadImage(String GUID, boolean isDelete) {
        try {
            if (isDelete) {
                String sql = " delete from Images where GUID = " + sqlLiteral(GUID);
                con.execute(sql);
            } else {
                int count = con.getCount("Images", "GUID = " + sqlLiteral(GUID));

                if (count > 0) {
                    return null;
                }
            }

            // URL pattern: <server>/images/<GUID><company file extension>.
            String path = getUrlWeb() + "images/" + GUID + TypeApp.typeCompany.typeFileWeb;

            URL imageURL = new URL(path);

            URLConnection connection = imageURL.openConnection();
            InputStream input = connection.getInputStream();

            Bitmap bmp = BitmapFactory.decodeStream(input);
            input.close();
            if (bmp == null) {
                addMes("downloadImage: " + "Null" + "_" + GUID);

                return null;
            }

            String sql = " insert into Images  (GUID, Data) values (?, ?) ";
            ArbDbStatement statement = con.compileStatement(sql);
            statement.bindStr(1, GUID);
            statement.bindBitmap(2, bmp);

            statement.executeInsert();

            return bmp;
        } catch (Exception e) {
            addError("Error011", e);
            return null;
        }
    }

    /**
     * Recycles a bitmap; null or already recycled images are ignored.
     */
    public static void freeBitmap(Bitmap image) {
        try {
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog version of BaseActivity.reloadStyleTitle, applying the company colour to the dialog's
     * title layout.
     */
    public static void reloadStyleTitle(Dialog dlg) {
        if (!TypeApp.isMultiShop) return;

        try {
            LinearLayout layout = (LinearLayout) dlg.findViewById(R.id.layoutTitle);
            layout.setBackgroundColor(TypeApp.typeCompany.colorLCD);
        } catch (Exception e) {
            addError("Error073", e);
        }
    }

    public static void setStyleButton(final View layout) {
        Global.setStyleButton(layout, TypeApp.typeCompany.colorLCD);
    }

    /**
     * A StateListDrawable uses the first state that matches. Pressed must be added before enabled:
     * a pressed button is also enabled, so the other order would never show the pressed colour.
     */
    public static void setStyleButton(final View layout, final int colorLCD) {
        if (!TypeApp.isMultiShop) return;

        try {
            StateListDrawable states = new StateListDrawable();

            int[] attrsSelected = new int[]{android.R.attr.state_pressed};
            int[] attrsEnabled = new int[]{android.R.attr.state_enabled};

            final GradientDrawable shapeSelected = new GradientDrawable();
            shapeSelected.setColor(act.getResources().getColor(R.color.button_pressed));

            final GradientDrawable shapeEnabled = new GradientDrawable();
            shapeEnabled.setColor(colorLCD);

            states.addState(attrsSelected, shapeSelected);
            states.addState(attrsEnabled, shapeEnabled);

            layout.setBackground(states);
        } catch (Exception e) {
            addError("Error049", e);
        }
    }
}
