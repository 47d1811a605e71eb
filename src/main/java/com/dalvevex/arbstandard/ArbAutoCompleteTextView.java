/*
 * Specializes the button text field into a clear button: the icon shows only while there is text,
 * and tapping it empties the field through setStr, which also refreshes the icon. Overriding
 * isIconDelete to return false hides the icon and disables the clearing.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class  ArbAutoCompleteTextView extends ArbAutoCompleteTextViewBut {
    public ArbAutoCompleteTextView(Context context) {
        super(context);
    }

    public ArbAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArbAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getBitmap() {
        if (!isIconDelete()) {
            return null;
        }
        // An empty field returns no drawable, so setButton removes the icon.
        if (this.getText().toString().equals("")) {
            return null;
        } else {
            return this.bmpButton;
        }
    }

    public void clickButton() {
        if (isIconDelete() && !isReadOnly) {
            setStr("");
        }
    }

    public boolean isIconDelete() {
        return true;
    }

}
