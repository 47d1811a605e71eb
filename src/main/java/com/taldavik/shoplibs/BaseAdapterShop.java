package com.taldavik.shoplibs;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the grid adapters (AdapterMats, AdapterGroups, AdapterCompany): the screen they draw on
 * and the company's button style.
 */
public abstract class BaseAdapterShop extends BaseAdapter {
    public BaseActivity act;

    public void setStyleButton(final View layout) {
        Global.setStyleButton(layout);
    }

    public void setStyleButton(final View layout, final int colorLCD) {
        Global.setStyleButton(layout, colorLCD);
    }
}
