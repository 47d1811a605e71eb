package com.dalvevex.arbstandard;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the library's list adapters.
 */
public abstract class ArbBaseAdapter extends BaseAdapter {

    /**
     * Called at the end of getView. With the developer "Draw" option on, each drawn row is written
     * to the draw log that ArbProcessMes shows.
     */
    public void refreshSystem(Context act) {
        if (!ArbDeveloper.isDraw) return;
        synchronized (ArbGlobal.class) {
            ArbGlobal.messageDraw = ArbGlobal.messageDraw + "\n" + getClass().getSimpleName() + ".getView";
        }
    }
}
