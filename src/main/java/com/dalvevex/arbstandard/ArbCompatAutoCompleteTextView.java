/*
 * Pass-through subclass of AppCompatAutoCompleteTextView that forwards its three standard
 * constructors and adds nothing else.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class ArbCompatAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public ArbCompatAutoCompleteTextView(Context context) {
        super(context);
    }

    public ArbCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ArbCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
