package com.taldavik.shoplibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvevex.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * Main screen gallery: shows the pictures of the visible rows of the local Gallery table (their
 * images are in the Images table under the gallery row's GUID) one after another on a timer.
 * getHold gives the material GUID of the picture on show.
 */
public class ArbViewGallery extends ImageView {
    private static final int timeShow = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppClass.GalleryRow[] rows = new AppClass.GalleryRow[0];
    private int index = -1;
    private boolean isRunning = false;

    private final Runnable showNext = new Runnable() {
        public void run() {
            try {
                if (rows.length == 0) return;
                index = (index + 1) % rows.length;
                setImageBitmap(rows[index].bmp);
                handler.postDelayed(this, timeShow);
            } catch (Exception e) {
                Global.addError("Error140", e);
            }
        }
    };

    public ArbViewGallery(Context context) {
        super(context);
    }

    public ArbViewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the gallery rows and their pictures. Touches no view, so it may run off the UI thread.
     */
    public void reload() {
        try {
            ArrayList<AppClass.GalleryRow> list = new ArrayList<AppClass.GalleryRow>();
            String sql = " select Gallery.GUID, MaterialGUID, Images.Data from Gallery " +
                    " inner join Images on Images.GUID = Gallery.GUID " +
                    " where IsView = 1 " +
                    " order by Ord, Number";
            ArbDbCursor cur = Global.con.rawQuery(sql);
            try {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    AppClass.GalleryRow row = new AppClass.GalleryRow();
                    row.guid = cur.getGuid("GUID");
                    row.materialGUID = cur.getGuid("MaterialGUID");
                    row.bmp = cur.getBitmap("Data");
                    if (row.bmp != null) list.add(row);
                    cur.moveToNext();
                }
            } finally {
                cur.close();
            }
            rows = list.toArray(new AppClass.GalleryRow[0]);
        } catch (Exception e) {
            Global.addError("Error141", e);
        }
    }

    public void restart() {
        handler.removeCallbacks(showNext);
        index = -1;
        isRunning = true;
        showNext.run();
    }

    public void pause() {
        handler.removeCallbacks(showNext);
    }

    public void resume() {
        handler.removeCallbacks(showNext);
        if (isRunning) handler.postDelayed(showNext, timeShow);
    }

    public void destroy() {
        isRunning = false;
        handler.removeCallbacks(showNext);
        setImageDrawable(null);
        for (AppClass.GalleryRow row : rows) Global.freeBitmap(row.bmp);
        rows = new AppClass.GalleryRow[0];
        index = -1;
    }

    /**
     * Material GUID of the picture on show, "" when none is shown.
     */
    public String getHold() {
        if (index < 0 || index >= rows.length) return "";
        return rows[index].materialGUID;
    }
}
