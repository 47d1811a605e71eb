/*
 * Pass-through subclass of AppCompatSpinner that forwards only the context and
 * context-plus-attributes constructors.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class ArbCompatSpinner extends AppCompatSpinner {
    public ArbCompatSpinner(Context context) {
        super(context);
    }

    public ArbCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
