/*
 * A LinearLayout that inflates arb_include_menu into itself and slides its inner menu panel in and
 * out with animations. toggleMenu and HideMenu decide by the panel's visibility, with GONE meaning
 * hidden.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ArbRibbonMenu extends LinearLayout
{
    private LinearLayout menu;

    public ArbRibbonMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        try
        {
            // attachToRoot true places the inflated views inside this layout, so the findViewById
            // calls below search them.
            LayoutInflater.from(this.getContext()).inflate(R.layout.arb_include_menu, this, true);
        }
        catch (Exception ex)
        {

        }

        menu = (LinearLayout) findViewById(R.id.menu);
    }

    public void showMenu()
    {
        menu.setVisibility(View.VISIBLE);
        menu.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.arb_ribbon_menu_from));
    }

    public void hideMenu()
    {
        // The visibility is set to GONE before the exit animation starts.
        menu.setVisibility(View.GONE);
        menu.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.arb_ribbon_menu_to));
    }

    public void toggleMenu()
    {
        if (menu.getVisibility() == View.GONE)
        {
            showMenu();
        }
        else
        {
            hideMenu();
        }
    }

    /**
     * Returns true only when the panel was open and is now being hidden, and false when it was
     * already hidden, so a caller can tell whether anything changed.
     */
    public boolean HideMenu()
    {
        if (menu.getVisibility() == View.GONE)
        {
            return false;
        }
        else
        {
            hideMenu();
            return true;
        }
    }

    public ListView GetList()
    {
        // Looked up on each call rather than cached.
        return (ListView) findViewById(R.id.list_menu);
    }
}
