/*
 * Adds a search bar and barcode entry. reloadSearch wires the views. The first tap on the search
 * icon swaps the title row for the search box; a second tap, or the keyboard's search action, runs
 * the search, restores the title and hides the keyboard. Typed searches and barcode scan results
 * both open the materials screen through Global.showMatsActivity.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainSearch extends BaseActivity {
	/**
	 * True while the search box is showing; it decides whether the search icon opens the box or
	 * runs the search.
	 */
	private boolean isViewSearch = false;
	private EditText editSearch;
	
	/**
	 * Must run before any search click, because search_click and searchWord use the editSearch
	 * assigned here.
	 */
	public void reloadSearch() {
		try {
	    	editSearch = (EditText) findViewById(R.id.editSearch);
	    	editSearch.setOnEditorActionListener(new edit_search());
	    	
	    	ImageView imageSearch = (ImageView) findViewById(R.id.imageSearch);
	    	imageSearch.setOnClickListener(new search_click());

	    	ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
	    	imageBarcode.setOnClickListener(new barcode_click());
		} catch (Exception e) {
			Global.addError("Error062", e);
		}
	}

	private class barcode_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				showBacrode();
			} catch (Exception e) {
				Global.addError("Error064", e);
			}
		}
	}
	
	private class search_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				if (isViewSearch) {
					searchWord();
				} else {
					findViewById(R.id.linearTitle).setVisibility(View.GONE);
					if (TypeApp.typeCompany.isBarcode) findViewById(R.id.linearBarcode).setVisibility(View.GONE);
					findViewById(R.id.linearSearch).setVisibility(View.VISIBLE);
					editSearch.setText("");
					editSearch.requestFocus();
					
					// toggleSoftInput followed by showSoftInput with SHOW_FORCED asks for the
					// keyboard for the newly focused box.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (imm != null) { 
				    	   imm.toggleSoftInput(0, 0);  
				    	   imm.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
				    }
					
					isViewSearch = true;
				}
			} catch (Exception e) {
				Global.addError("Error063", e);
			}
		}
	}

	private class edit_search implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    // Only the keyboard's search action is consumed; any other action returns false and is
		    // left to default handling.
		    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		    	try {
					searchWord();
					return true;
		    	} catch (Exception e) {
		    		Global.addError("Error118", e);
		    		return false;
		        }
		    }
		    return false;
		}
	}
	
	private void searchWord() {
		try {
			// Cleared first, so the next icon tap opens the box again even if a later step throws.
			isViewSearch = false;

			findViewById(R.id.linearTitle).setVisibility(View.VISIBLE);
			if (TypeApp.typeCompany.isBarcode) findViewById(R.id.linearBarcode).setVisibility(View.VISIBLE);
			findViewById(R.id.linearSearch).setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
			
			String search = editSearch.getText().toString();
			// An empty query only closes the bar and does not open the materials screen.
			if (!search.equals(""))
				Global.showMatsActivity(this, search, "", search, "", "");
		} catch (Exception e) {
    		Global.addError("Error109", e);
        }
	}
	
	/**
	 * Empty in this class; barcode_click calls it.
	 */
	public void showBacrode() {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // Only request code 2 is handled. On success the SCAN_RESULT extra is passed as both the
	  // first and the fourth text argument to showMatsActivity.
	  if(requestCode == 2) {
		  try {
			  if (resultCode == RESULT_OK) {
				  String barcode = intent.getStringExtra("SCAN_RESULT");
				  Global.showMatsActivity(this, barcode, "", "", barcode, "");
			  } else if(resultCode == RESULT_CANCELED) Toast.makeText(this, "Barcode Cancel", Toast.LENGTH_SHORT).show();
		  } catch (Exception e) {
				  Global.addError("Error117", e);
		  }
	  }
	}  
}
