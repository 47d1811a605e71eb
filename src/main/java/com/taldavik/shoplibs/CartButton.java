/*
 * Button that shows one drawable as a square compound icon: on the right when the layout is
 * auto-Arabic, otherwise on the left, with the other three compound drawables kept. setImage
 * stores the drawable id and the icon size from a dimension resource, then applies them.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbCompatButton;
import com.dalvevex.arbstandard.ArbInfo;

public class CartButton extends ArbCompatButton {

    public CartButton(Context context) {
        this(context, null);

        init();
    }

    public CartButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);

        init();
    }

    public CartButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Field initialisers run after super(...), so the constructor calls to init see id 0. Loading
     * that resource throws, the empty catch swallows it, and no icon appears until setImage is
     * called.
     */
    private int imageID = 0;
    /**
     * Side length of the square icon in pixels; setImage replaces this default of 36.
     */
    private int widthICO = 36;

    private void init() {
        try {
            Drawable d = getResources().getDrawable(imageID);
            d.setBounds(0, 0, widthICO, widthICO);

            // Slot 2 is the right drawable and slot 0 the left; the other slots are read back so
            // they are not lost.
            if (ArbInfo.isAutoArabic(Global.act)) {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], d, getCompoundDrawables()[3]);
            } else {
                setCompoundDrawables(d, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            }
        } catch (Exception ignored) {
        }
    }

    public void setImage(final ArbCompatActivity act, final int imageID) {
        try {
            this.imageID = imageID;
            // getDimension returns pixels as a float, and the cast truncates them.
            widthICO = (int) act.getResources().getDimension(R.dimen.button_main_icon);

            init();
        } catch (Exception ignored) {
        }
    }
}
