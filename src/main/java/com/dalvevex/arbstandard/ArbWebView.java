package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for layouts; PageActivity sets it up and loads the page.
 */
public class ArbWebView extends WebView {

    public ArbWebView(Context context) {
        super(context);
    }

    public ArbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
