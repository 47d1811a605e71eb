/*
 * Shows one item's description page in a web view, with the title passed in by the caller.
 * onCreate reads the "guid" and "title" extras, sets the title, hides the second search bar and
 * builds the page address from Global.getUrlWeb(). It then loads that address with JavaScript on
 * and shows a short wait toast. The menu bar closes the screen, and each failure is logged through
 * Global.addError under a fixed code.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbactivity.ArbBaseActivity;
import com.dalvevex.arbstandard.ArbWebView;

public class PageActivity extends ArbBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		setContentView(R.layout.page);
		// getExtras() must not be null; a launch without extras throws here, and the catch logs
		// Error034 with the empty layout already showing.
		String guid = getIntent().getExtras().getString("guid");
		String title = getIntent().getExtras().getString("title");
		((TextView)findViewById(R.id.textTitle)).setText(title);
		findViewById(R.id.linearSearch2).setVisibility(View.GONE);
		findViewById(R.id.linearMenu).setOnClickListener(new menu_click()); 
		
		// The guid is joined by plain string concatenation, so guid abc gives the base address
		// followed by description/?guid=abc.
		String url = Global.getUrlWeb()+"description/?guid="+guid;
    	ArbWebView webView = (ArbWebView)findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient(){
   		 public void onProgressChanged(WebView view, int progress) {

	              }
	          });
        
		// Links tapped inside the page load in this same web view instead of being passed to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false; 
			}
		});
		webView.loadUrl(url);
		Toast.makeText(this, getString(R.string.arb_please_wait),Toast.LENGTH_SHORT).show();
		
		} catch (Exception e) {
			Global.addError("Error034",e);
		}
	}
	
	/**
	 * Tapping the menu bar finishes this activity, which returns to the screen below it.
	 */
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
			PageActivity.this.finish();
			} catch (Exception e) {
				Global.addError("Error043",e);
			}
		}
	}
	
    /**
     * Opens the URL in another app through an ACTION_VIEW intent started from the view's context.
     * A failure such as no app handling the URL is logged, and true is still returned.
     */
    @SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	try {
        view.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	} catch (Exception e) {
			Global.addError("Error034",e);
		}
        return true;
    }
    
}
