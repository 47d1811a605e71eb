/*
 * Loads the stored ads for other apps from the local Ads table and shows them as a ListView grid,
 * where each list position is one grid row of up to four ad cells. The constructor fills rows and
 * pads it so that every one of the rowCount*columnCount cells exists. It also fixes columnCount,
 * which getView, setBoxInfo and destroy all index by: cell i of list position p is
 * rows[p*columnCount + i]. A click on a cell reads the array index kept in the cell's tag and
 * opens that ad's package. destroy frees the ad bitmaps once the list is done.
 */
package com.dalvevex.arbads;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.R;

public class ArbAdapterOnline extends BaseAdapter  {
	/**
	 * Supplies the package name, the language choice, the layout inflater and the drawable lookup,
	 * and is passed to openApp on click.
	 */
	private ArbCompatActivity act;
	
	/**
	 * Cells per list row, 1 to 4 after getOrientation. It is fixed for the adapter's life, so
	 * every recycled row view was built with the same number of boxes.
	 */
	private int columnCount = 0;
	/**
	 * Number of list rows, the ceiling of the ad count divided by columnCount, and the value
	 * getCount reports.
	 */
	private int rowCount = 0;
	
	/**
	 * Sized at construction for the stored ads plus the repeated filler cells (fewer than the four
	 * columns of a grid row). Filler cells share the TRowMore object of an earlier ad.
	 */
	private TRowMore[] rows = new TRowMore[100];   
	
	public ArbAdapterOnline(ArbDbSQL con, ArbCompatActivity actW) {
		try {
			//get others data
			act = actW;							
			String packName = act.getPackageName();
			int ii = -1;
			
			//get Data
			ArbDbCursor cur = con.rawQuery(" select NameEn, NameAr, Package, ImageName, Image from Ads");
			// The four extra slots hold the filler cells, which are always fewer than columnCount.
			// The count includes rows later skipped as this app's own package, so the array can be
			// larger than needed.
			rows = new TRowMore[cur.getCountRow() + 4];
			try {
				for(cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
					// Ads for the running app itself are skipped, so ii counts only the other
					// apps' ads.
					if (!cur.getStr("Package").equals(packName)) {
						ii++;
						rows[ii] = new TRowMore();
						
						if (ArbInfo.isAutoArabic(act)) {
							rows[ii].name = cur.getStr("NameAr"); 	
						}
						else {
							rows[ii].name = cur.getStr("NameEn");
						}
						
						rows[ii].packageName = cur.getStr("Package");
						
						rows[ii].imageName = cur.getStr("ImageName");
						// A drawable bundled under the same name takes precedence over the stored
						// bitmap in setBoxInfo; 0 means there is none.
						rows[ii].imageID = ArbFile.getDrawableID(act, cur.getStr("ImageName"));
						rows[ii].bmp = cur.getBitmap("Image");
					}
				}
			} finally {
				cur.close();
			}
			
			//init parameters
			int iSize = ii + 1;
			
			getOrientation(actW, iSize);
			
			// Example: 5 ads in landscape give columnCount 3; 5/3 = 1 and 3*1 < 5, so rowCount
			// becomes 2, which is 6 cells.
			rowCount = iSize / columnCount; 
			if (columnCount * rowCount < iSize) rowCount++; 
			
			// fill the remaining cells by repeating items from the start
			for(ii=-1;rowCount * columnCount > iSize;iSize++) {
				ii++;
				rows[iSize] = rows[ii];
			}						
		} catch (Exception e) {
			ArbGlobal.addError("ArbAdapterOnline00", e);
		}
	}

	/**
	 * Sets columnCount to the ceiling of iSize divided by 2 in landscape or by 3 in portrait, at
	 * most the four cells a grid row has. Landscape with 5 ads: 5/2 = 2, and 2*2 < 5, so the result
	 * is 3; portrait with 13 ads gives 4, and rowCount grows instead.
	 */
	private void getOrientation(ArbCompatActivity actW, int iSize) {
		//columnCount
		try {
			int iColumnCount;
			if (actW.getResources().getDisplayMetrics().widthPixels > actW.getResources().getDisplayMetrics().heightPixels) {
				iColumnCount = 2;
			} else {
				iColumnCount = 3;
			}  
			
			columnCount = iSize / iColumnCount;
			if (iColumnCount * columnCount < iSize) columnCount++;
			if (columnCount > 4) columnCount = 4;
		} catch (Exception e) {
			ArbGlobal.addError("ArbAdapterOnline", e);
		}
		// Zero arises when iSize is 0 or the metrics lookup threw; falling back to 3 keeps the
		// constructor's iSize / columnCount from dividing by zero.
		if (columnCount == 0) columnCount = 3;					
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned; the adapter keeps no per-row item objects.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View holder kept in a row view's tag. ads2 to ads4 stay null unless columnCount reaches 2, 3
	 * or 4, and getView touches them only under the same tests.
	 */
	private class RowAds {
		BoxAds ads1;
    	BoxAds ads2;
    	BoxAds ads3;
    	BoxAds ads4;
	}
	
	/**
	 * linearIn is left unset here because it belongs to the row view the caller places this cell
	 * into.
	 */
	private BoxAds getBoxAds() {
		BoxAds res = new BoxAds();
		
		// inflate our item layout
		LayoutInflater li = act.getLayoutInflater();
		View convertView = li.inflate(R.layout.arb_row_more, null);
		
		res.linearLayout = convertView.findViewById(R.id.linearLayout);
	    res.textName = (TextView)convertView.findViewById(R.id.textName);
	    res.imageView= (ImageView)convertView.findViewById(R.id.imageIco);
				
		return res;
	}
	
	private class BoxAds {
		LinearLayout linearLayout;
		LinearLayout linearIn;
		ImageView imageView;
		TextView textName;
	}
		
	/**
	 * Fills one cell from the ad at array index pos. With an ad, the tag holds pos for ads_click,
	 * and the image comes from the bundled drawable when imageID is nonzero, otherwise from the
	 * stored bitmap. A null row blanks the cell, shows the default icon and tags it -1, so a click
	 * on it does nothing.
	 */
	public void setBoxInfo(BoxAds ads, TRowMore row, int pos) {
		try {
			if (row != null) {
				ads.textName.setText(row.name);
				
				ads.linearLayout.setTag(Integer.valueOf(pos));
				ads.linearLayout.setOnClickListener(new ads_click());
				ads.linearLayout.setBackgroundResource(R.drawable.arb_but_more);
								
				if (rows[pos].imageID != 0) {
					ads.imageView.setImageResource(rows[pos].imageID);				
				} else if (rows[pos].bmp != null) {					
				    ads.imageView.setImageBitmap(rows[pos].bmp);
				}
			} else {
				ads.textName.setText("");
				ads.imageView.setImageResource(R.drawable.ico);						
				
				ads.linearLayout.setTag(Integer.valueOf(-1));
				ads.linearLayout.setOnClickListener(new ads_click());
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbAdapterOnline", e);
		}
	}	

	public static class TRowMore {
		public String packageName = "";
		public String name = "";
		public Bitmap bmp;
		
		public String imageName = "";
		public int imageID = 0;
	}
	
	/**
	 * On first use a row view is inflated with columnCount cells, the hidden slots 2 to 4 are made
	 * visible as needed, and the holder is saved in the view's tag. Recycled views reuse that
	 * holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			RowAds rowAds;
			
			LayoutInflater li = act.getLayoutInflater();
			// check if the view already exists
		    // if so, no need to inflate and findViewById again!
		    if (convertView == null) {		                		    
			    rowAds = new RowAds();
		    	// inflate our item layout
			    convertView = li.inflate(R.layout.arb_box_more, null);  
			    
				rowAds.ads1 = getBoxAds();
			    rowAds.ads1.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn1);
				rowAds.ads1.linearIn.addView(rowAds.ads1.linearLayout);  
					
				// A grid row has four cells; getOrientation keeps columnCount at most 4.
				if (columnCount >= 2) {
					rowAds.ads2 = getBoxAds();
				    rowAds.ads2.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn2);
					rowAds.ads2.linearIn.addView(rowAds.ads2.linearLayout);
					
					convertView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
				}
				if (columnCount >= 3) {
					rowAds.ads3 = getBoxAds();
				    rowAds.ads3.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn3);
					rowAds.ads3.linearIn.addView(rowAds.ads3.linearLayout);
					
					convertView.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
				}
				if (columnCount >= 4) {
					rowAds.ads4 = getBoxAds();
				    rowAds.ads4.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn4);
					rowAds.ads4.linearIn.addView(rowAds.ads4.linearLayout);
					
					convertView.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
				}		
				
			   // save row
		        convertView.setTag(rowAds);
		    } else {
      		    // get row holder back...much faster than inflate
		    	rowAds = (RowAds)convertView.getTag();
		    }
		        
	        // Example: with columnCount 3, position 1 fills its cells from rows[3], rows[4] and
	        // rows[5].
	        int index = (position * columnCount); 
			setBoxInfo(rowAds.ads1, rows[index], index);
				
			if (columnCount >= 2) {
				index++;
				setBoxInfo(rowAds.ads2, rows[index], index);
			}
			if (columnCount >= 3) {
				index++;
				setBoxInfo(rowAds.ads3, rows[index], index);
			}
			
			if (columnCount >= 4) {
				index++;
				setBoxInfo(rowAds.ads4, rows[index], index);
			}			
		} catch (Exception e) {
			ArbGlobal.addError("ArbAdapterOnline", e);
		}	
        return convertView;
	}
		
	private class ads_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The tag set in setBoxInfo is the array index, or -1 for an empty cell.
				int index = ((Integer)v.getTag()).intValue();
				if (index >= 0) {
					ArbInternet.openApp(act, rows[index].packageName);
				} 
			} catch (Exception e) {
				ArbGlobal.addError("ArbAdapterOnline", e);
			}			
		}
    }

	/**
	 * Walks every grid cell. Filler cells share TRowMore objects with earlier ads, and setting bmp
	 * to null right after freeing it means each shared bitmap is freed only once.
	 */
	protected void destroy() {
		try {
			int index;
			
			for(index=0;index < rowCount * columnCount;index++) {			
				if ((rows[index] != null) && (rows[index].bmp != null)) {
					ArbImage.freeBitmap(rows[index].bmp);
					rows[index].bmp = null;
				}
			}		
			
			ArbGlobal.addMes("destroy: " + "ArbAdapterOnline");
		} catch (Exception e) {
		}
	}			
}
