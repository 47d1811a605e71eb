/*
 * Builds a grid of material cells for a list view by querying the Materials table once in the
 * constructor, filtered by group, search text, barcode or a GUID list, and copying each row into a
 * flat array of cells. Each list row shows matsColumn consecutive cells, so getView maps list
 * position to a slice of that array and SetBoxInfo fills each cell's views. Materials whose image
 * is flagged but missing locally are fetched later on a background thread, which then asks the
 * list to redraw on the UI thread. Clicks on a cell open its detail screen, and clicks on its
 * price add it to the cart. destroy releases the cached bitmaps.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFormat;

/**
 * Adapter whose list rows each hold up to eight material cells side by side. The act field used
 * throughout comes from BaseAdapterShop and is set in the constructor.
 */
public class AdapterMats  extends BaseAdapterShop {
	
	/**
	 * Number of list rows, not materials; getCount returns it.
	 */
	private int rowCount = 0;
	/**
	 * Cells per list row, from Setting or overridden by the group; getView and GetBoxMats both
	 * branch on it.
	 */
	private int matsColumn = 0;
	/**
	 * Flat cell array of size rowCount * matsColumn, with cell index = listRow * matsColumn +
	 * column; trailing cells past the last material stay null.
	 */
	private AppClass.TMatRow row[];
	private int colorDefault = 0;
	private int colorBord = 0;
	/**
	 * True when any loaded material has a non-zero offer, so every cell reserves the offer line
	 * and the cells stay aligned.
	 */
	private boolean isRowOffer = false;
	/**
	 * True when any loaded material has a size text; same alignment role as isRowOffer for the
	 * size line.
	 */
	private boolean isRowSize = false;
	
	/**
	 * Runs the whole query and fills the cell array up front. Any exception is logged as Error023
	 * and leaves the adapter with whatever it had built so far.
	 */
	public AdapterMats(MatsActivity a, String groupGUID, String serachWord, String barcode, String matGUID) {
		matsColumn = Setting.matsColumn;
		try{
			if (!(groupGUID.equals("") || groupGUID.equals("00000000-0000-0000-0000-000000000000"))){
			    // The group's MaterialsCells value replaces the global column count only when it
			    // is positive, so 0 keeps Setting.matsColumn.
			    int matsColumnGroup = Global.con.getValueInt("Groups", "MaterialsCells", "GUID = '" + groupGUID.replace("'", "''") + "'", 0);
			    if (matsColumnGroup > 0) matsColumn = matsColumnGroup;
			};
			
			colorDefault = a.getResources().getColor(R.color.background);
            colorBord = a.getResources().getColor(R.color.bord_button);

            act = a;
            
            // Base query used when no group is selected. The left join keeps materials without a
            // stored image, and COALESCE turns a missing image GUID into an empty string for the
            // check further down.
            String sql = " select Materials.GUID, Number, Name, LatinName, Notes, "
              +"DefUnit, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
              +"Consumer, Consumer2, Consumer3, Consumer4, Consumer5, "
              +"Offer, Offer2, Offer3, Offer4, Offer5, "
              +"Wholesale, Wholesale2, Wholesale3, Wholesale4, Wholesale5, "
              +"Unity, Unit2, Unit3, Unit4, Unit5, "
              +"Barcode, Barcode2, Barcode3, Barcode4, Barcode5, "
              +"Size, IsImage, IsDesc, Images.Data, COALESCE(Images.GUID, '') as ImagesGUID "
              +"from Materials "
              +" left join Images on Images.GUID = Materials.GUID  "
              +" where IsView = 1 ";
            
            // When groupGUID is neither of the two values tested, the whole query is rebuilt with
            // a GroupGUID filter; this must run before the search, barcode and GUID clauses are
            // appended.
            if (!(groupGUID.equals("") || groupGUID.equals("00000000-0000-0000-0000-000000000000"))){
            	sql = " select Materials.GUID, Number, Name, LatinName, Notes, "
                  +"DefUnit, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
                  +"Consumer, Consumer2, Consumer3, Consumer4, Consumer5, "
                  +"Offer, Offer2, Offer3, Offer4, Offer5, "
                  +"Wholesale, Wholesale2, Wholesale3, Wholesale4, Wholesale5, "
                  +"Unity, Unit2, Unit3, Unit4, Unit5, "
                  +"Barcode, Barcode2, Barcode3, Barcode4, Barcode5, "
                  +"Size, IsImage, IsDesc, Images.Data, COALESCE(Images.GUID, '') as ImagesGUID "
                  +"from Materials "
                  +" left join Images on Images.GUID = Materials.GUID  "
                  +" where IsView = 1 " 
                  +" and GroupGUID = '" + groupGUID.replace("'", "''") + "'";
            };
            
            if (!serachWord.equals("")) {
                // escape quotes so user text cannot break out of the SQL literal
                String word = serachWord.replace("'", "''");
                // The LIKE patterns match the word anywhere inside either the name or the Latin
                // name.
                sql += " and ((Name like '%" + word + "%') or (LatinName like '%" + word + "%')) ";
            }
            
            // The scanned barcode matches if it equals any of the five unit barcodes.
            if (!barcode.equals("")) sql += " and '" + barcode.replace("'", "''") + "' in (Barcode, Barcode2, Barcode3, Barcode4, Barcode5)";
            
            // matGUID is inserted into the IN list unchanged, so callers pass one or more
            // already-quoted GUIDs separated by commas.
            if (!matGUID.equals("")) sql += " and Materials.GUID in (" + matGUID + ")";
            
            // Ord, then Number, fixes the order in which cells fill the grid left to right, row by
            // row.
            sql += " order by Ord, Number ";
            
    		ArbDbCursor cur = Global.con.rawQuery(sql);
            int lastIdx = -1;
            boolean isDown = false;
			try{
				isRowOffer = false;
				isRowSize = false;
	            // rowCount comes from the cursor's row count and the column count; the array below
	            // is sized from it, so it must cover every material the loop writes.
	            rowCount = ArbConvert.GetCount(cur.getCountRow(), matsColumn);
	            
	            row = new AppClass.TMatRow[rowCount * matsColumn];
		    	for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()){
		    		lastIdx++;
		    		row[lastIdx] = new AppClass.TMatRow();
		    		row[lastIdx].GUID = cur.getGuid("GUID");
		    		row[lastIdx].name = cur.getStr("Name");
		    		row[lastIdx].latinName = cur.getStr("LatinName");
		    		row[lastIdx].defUnit = cur.getInt("DefUnit");
		    		
		    		// A user with defPrice 1 sees wholesale prices and the offer fields are not
		    		// read from the cursor; every other user gets consumer prices plus the five
		    		// offer prices.
		    		if (Global.userInfo.defPrice == 1){
		    			row[lastIdx].price = cur.getDouble("Wholesale");
			    		row[lastIdx].price2 = cur.getDouble("Wholesale2");
			    		row[lastIdx].price3 = cur.getDouble("Wholesale3");
			    		row[lastIdx].price4 = cur.getDouble("Wholesale4");
			    		row[lastIdx].price5 = cur.getDouble("Wholesale5");
		    		}else{
		    			row[lastIdx].price = cur.getDouble("Consumer");
			    		row[lastIdx].price2 = cur.getDouble("Consumer2");
			    		row[lastIdx].price3 = cur.getDouble("Consumer3");
			    		row[lastIdx].price4 = cur.getDouble("Consumer4");
			    		row[lastIdx].price5 = cur.getDouble("Consumer5");
			    		
			    		row[lastIdx].offer = cur.getDouble("Offer");
			    		row[lastIdx].offer2 = cur.getDouble("Offer2");
			    		row[lastIdx].offer3 = cur.getDouble("Offer3");
			    		row[lastIdx].offer4 = cur.getDouble("Offer4");
			    		row[lastIdx].offer5 = cur.getDouble("Offer5");
		    		};
		    		
		    		row[lastIdx].unit2Fact = cur.getDouble("Unit2Fact");
		    		row[lastIdx].unit3Fact = cur.getDouble("Unit3Fact");
		    		row[lastIdx].unit4Fact = cur.getDouble("Unit4Fact");
		    		row[lastIdx].unit5Fact = cur.getDouble("Unit5Fact");
		    		row[lastIdx].barcode = cur.getStr("Barcode");
		    		row[lastIdx].barcode2 = cur.getStr("Barcode2");
		    		row[lastIdx].barcode3 = cur.getStr("Barcode3");
		    		row[lastIdx].barcode4 = cur.getStr("Barcode4");
		    		row[lastIdx].barcode5 = cur.getStr("Barcode5");
		    		row[lastIdx].unity = cur.getStr("Unity");
		    		row[lastIdx].unit2 = cur.getStr("Unit2");
		    		row[lastIdx].unit3 = cur.getStr("Unit3");
		    		row[lastIdx].unit4 = cur.getStr("Unit4");
		    		row[lastIdx].unit5 = cur.getStr("Unit5");
		    		row[lastIdx].notes = cur.getStr("Notes");
		    		row[lastIdx].size = cur.getStr("Size");
		    		row[lastIdx].isImage = cur.getBool("IsImage");
		    		row[lastIdx].isDesc = cur.getBool("IsDesc");
		    		row[lastIdx].isFav = Global.IsFAV(row[lastIdx].GUID);
		    		
		    		// When the company type has isUnity off, every material falls back to its base
		    		// unit, so SetBoxInfo always takes the last branch.
		    		if (!TypeApp.typeCompany.isUnity) row[lastIdx].defUnit = 0;
		    		
		    		// One offer on any unit of any material is enough to turn on the offer line
		    		// for the whole grid.
		    		if ((row[lastIdx].offer != 0) || (row[lastIdx].offer2 != 0) || (row[lastIdx].offer3 != 0) || 
		    				(row[lastIdx].offer4 != 0) || (row[lastIdx].offer5 != 0)) isRowOffer = true;
		    		
		    		if (!row[lastIdx].size.equals("")) isRowSize = true;
		    		
		    		// An image that the left join found is decoded from the Data column now. A
		    		// flagged image with no local record is marked for download instead, and
		    		// isDown starts the fetch once the cursor is closed.
		    		if (row[lastIdx].isImage){
		    			try{
			    			if (!cur.getStr("ImagesGUID").equals("")){
			    				row[lastIdx].bmp = cur.getBitmap("Data");
			    			}else{
			    				isDown = true;
			    				row[lastIdx].isDownImage = true;
			    			};
			    		}catch(Exception ex){
			    			Global.addError("Error010", ex);
			    			// A failing decode clears isImage so the cell shows the default cart
			    			// picture instead of retrying.
			    			row[lastIdx].isImage = false;
			    		}
		    		}
		    	}
			}finally{
				// Closing happens even when reading a row throws, and before the background
				// download starts.
				if (cur != null) cur.close();
			};
			
			// pad the last row with empty cells
			while (lastIdx < (rowCount * matsColumn) - 1) {
				// Example: 7 materials in 3 columns leave lastIdx at 6; if the array holds 9
				// cells, cells 7 and 8 are set to null and later drawn as empty placeholders.
				lastIdx++;
				row[lastIdx] = null;
			};
			
			// Runs only when at least one material was marked for download.
			if (isDown) downloadImage();
            
		}catch(Exception e){
			Global.addError("Error023", e);
		};
	};
	
    /**
     * Returns list rows; each row holds matsColumn materials.
     */
    public int getCount() {
        return rowCount;
    };
    
    /**
     * Returns the position itself rather than a material; callers that need data read the row
     * array through view tags.
     */
    public Object getItem(int position) {
        return position;
    };
    
    public long getItemId(int position) {
        return position;
    };
    
	/**
	 * Inflates one cell's layout and caches its child views. A single column uses the horizontal
	 * cell layout and more columns use the vertical one. Returns null after logging Error039 if
	 * inflation fails.
	 */
	private BoxMats GetBoxMats(){
        try{
            BoxMats BoxMatsR = new BoxMats();
            
            LayoutInflater inflater = act.getLayoutInflater();
            View v;
            
            if (matsColumn == 1){
                v = inflater.inflate(R.layout.box_horizontal_mats, null);        
            }else{
                v = inflater.inflate(R.layout.box_vertical_mats, null);                 
            };
            
            BoxMatsR.linearMats = (LinearLayout) v.findViewById(R.id.linearMat);
            BoxMatsR.textName = (TextView) v.findViewById(R.id.textName);
            BoxMatsR.textSize = (TextView) v.findViewById(R.id.textSize);
            BoxMatsR.textPrice = (TextView) v.findViewById(R.id.textPrice);
            BoxMatsR.textPriceOffer = (TextView) v.findViewById(R.id.textPriceOffer);
            BoxMatsR.imageView = (ImageView) v.findViewById(R.id.imageView);
                    
        	return BoxMatsR;
        }catch(Exception e){
        	Global.addError("Error039", e);
        	return null;
        }
    };
    
    /**
     * Fills one cell from a material or, when the material is null, as a blank placeholder. The
     * same views are reused across list rows, so every visibility, tag and background is set on
     * both paths.
     */
    public void SetBoxInfo(BoxMats box, AppClass.TMatRow row, int position){
		try{
			// Null cells come from the padding at the end of the array; a material with the
			// all-zero GUID is drawn the same way.
			if ((row == null) || row.GUID.equals("00000000-0000-0000-0000-000000000000")){
                box.imageView.setImageResource(R.drawable.cart_null); 
                // Tag -1 makes mat_click ignore taps on empty cells.
                box.linearMats.setTag(-1);
                box.linearMats.setOnClickListener(new mat_click());
                box.linearMats.setBackgroundColor(colorDefault);
                box.linearBorder.setBackgroundColor(colorDefault);
                box.linearIn.setBackgroundColor(colorDefault);
                box.textName.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the line's space so empty cells match the height of filled ones;
                // GONE is used only when no cell in the grid shows that line.
                if (isRowSize) 
                	box.textSize.setVisibility(View.INVISIBLE);
                else
                	box.textSize.setVisibility(View.GONE);
                box.textPrice.setVisibility(View.INVISIBLE);
                if (isRowOffer) 
                	box.textPriceOffer.setVisibility(View.INVISIBLE);
                else
                	box.textPriceOffer.setVisibility(View.GONE);
			}else{
				// Tags hold the cell index into row, not the list position, so the click handlers
				// can look up the material directly.
				box.imageView.setTag(position);
				box.linearMats.setTag(position);
				box.linearMats.setOnClickListener(new mat_click());
				box.linearMats.setBackgroundResource(R.drawable.button); 
				box.linearBorder.setBackgroundColor(colorBord);
                    
                // A material flagged for an image whose bitmap is not yet downloaded shows the
                // default cart picture until the refresh after download.
                if (row.isImage && (row.bmp != null)){
                	box.imageView.setImageBitmap(row.bmp);
                }else{
                	box.imageView.setImageResource(R.drawable.cart);
                }
                    
                // A material without size text keeps the size line invisible when others have one,
                // so cells in the same row align.
                if (isRowSize){
                    if (!row.size.equals("")){
                    	box.textSize.setText(row.size);
                    	box.textSize.setVisibility(View.VISIBLE);
                    }else{
                    	box.textSize.setVisibility(View.INVISIBLE);
                    }
                }else{
                	box.textSize.setVisibility(View.GONE);
                }
                
                String sunit;
                double dprice;
                double dOffer;
                double dUnitFact;
                // defUnit picks which unit's name, price, offer and factor to show: 1 to 4 select
                // unit2 to unit5, and anything else uses the base unit with factor 1.
                if (row.defUnit == 1){
                    sunit = row.unit2;
                    dprice = row.price2;
                    dOffer= row.offer2;
                    dUnitFact = row.unit2Fact;
                }else if(row.defUnit == 2){
                	sunit = row.unit3;
                	dprice = row.price3;
                	dOffer= row.offer3;
                	dUnitFact = row.unit3Fact;
                }else if(row.defUnit == 3){
                	sunit = row.unit4;
                	dprice = row.price4;
                	dOffer= row.offer4;
                	dUnitFact = row.unit4Fact;
                }else if(row.defUnit == 4){
                	sunit = row.unit5;
                	dprice = row.price5;
                	dOffer= row.offer5;
                	dUnitFact = row.unit5Fact;
                }else{
                	sunit = row.unity;
                	dprice = row.price;
                	dOffer= row.offer;
                	dUnitFact = 1;
                };
                
                if (isRowOffer){
                    // The offer line appears only when an offer exists and differs from the
                    // displayed price; for example price 10 and offer 10 keeps the line invisible.
                    if ((dOffer != 0) && (dOffer != dprice)){
                        // Without a selected customer, a company set to hide prices shows the
                        // price code followed by a question mark instead of an amount.
                        if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice){
                            box.textPriceOffer.setText(TypeApp.typeCompany.priceCode + " ?");   
                        }else{
                        	box.textPriceOffer.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(dOffer));
                        };
                        // The flag is added with OR and not cleared, so on reused views it stays
                        // set; it only shows while the offer line is visible.
                        box.textPriceOffer.setPaintFlags(box.textPriceOffer.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
                        box.textPriceOffer.setVisibility(View.VISIBLE);
                    }else{
                    	box.textPriceOffer.setVisibility(View.INVISIBLE);
                    }
                }else{
                	box.textPriceOffer.setVisibility(View.GONE);
                }
                
                String mnoj = "";
                // A unit factor other than 1 prefixes the price with the factor in parentheses,
                // for example a factor of 12 gives " (12) " before the price code.
                if (dUnitFact != 1){
                    mnoj = " (" + ArbFormat.Qty(dUnitFact) + ") ";
                };
                
                if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
                	box.textPrice.setText(mnoj + TypeApp.typeCompany.priceCode + " ?");   
                else
                	box.textPrice.setText(mnoj + TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(dprice));
                
                // With a non-base unit the unit name is appended to the material name so the shown
                // price is tied to that unit.
                if (dUnitFact == 1){
                	box.textName.setText(row.getName());
                }else{
                	box.textName.setText(row.getName() + " / " + sunit);
                };
                
                box.textName.setVisibility(View.VISIBLE);
                
                // The price view carries the same cell index as the cell, so add_mat_click adds
                // this exact material.
                box.textPrice.setTag(position);
                box.textPrice.setOnClickListener(new add_mat_click());
                box.textPrice.setVisibility(View.VISIBLE);
                setStyleButton(box.textPrice);
			}
		}catch(Exception e){
			Global.addError("Error030",e);
		};	
	};

	/**
	 * For list position p, fills cells p*matsColumn to p*matsColumn+matsColumn-1. A new row view
	 * is built with one cell per column, while a recycled one reuses the cells stored in its tag.
	 * Errors are logged as Error037 and the view is returned as it is.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    try{
	    	LayoutInflater inflater = act.getLayoutInflater();
	    	
	        LayoutView v;            
	        // Cells are created only for new row views; a recycled view already holds matsColumn
	        // cells because matsColumn does not change after the constructor.
	        if (convertView == null) {
	        	v = new LayoutView();
	            convertView = inflater.inflate(R.layout.list_mats, null);
	            
	            v.BoxMats1 = GetBoxMats();
	            v.BoxMats1.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats1);
	            v.BoxMats1.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn1);
	            // The inflated cell is inserted into the row's slot container; linearBorder and
	            // linearIn come from the row layout, not from GetBoxMats.
	            v.BoxMats1.linearIn.addView(v.BoxMats1.linearMats);
	            
	            // Slots 2 to 8 are made visible only when the column count reaches them, so unused
	            // slots keep their state from the row layout.
	            if (matsColumn >= 2){
		            v.BoxMats2 = GetBoxMats();
		            v.BoxMats2.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats2);
		            v.BoxMats2.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn2); 
		            v.BoxMats2.linearIn.addView(v.BoxMats2.linearMats);
		            (convertView.findViewById(R.id.linearMats2)).setVisibility(View.VISIBLE);
		        };
		            
		        if (matsColumn >= 3){
		            v.BoxMats3 = GetBoxMats();
		            v.BoxMats3.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats3);
		            v.BoxMats3.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn3); 
		            v.BoxMats3.linearIn.addView(v.BoxMats3.linearMats);
		            (convertView.findViewById(R.id.linearMats3)).setVisibility(View.VISIBLE);
		        };
		            
		        if (matsColumn >= 4){
		            v.BoxMats4 = GetBoxMats();
		            v.BoxMats4.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats4);
		            v.BoxMats4.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn4); 
		            v.BoxMats4.linearIn.addView(v.BoxMats4.linearMats);
		            (convertView.findViewById(R.id.linearMats4)).setVisibility(View.VISIBLE);
		        };
		            
		        if (matsColumn >= 5){
		            v.BoxMats5 = GetBoxMats();
		            v.BoxMats5.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats5);
		            v.BoxMats5.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn5); 
		            v.BoxMats5.linearIn.addView(v.BoxMats5.linearMats);
		            (convertView.findViewById(R.id.linearMats5)).setVisibility(View.VISIBLE);
		        };

		        if (matsColumn >= 6){
		            v.BoxMats6 = GetBoxMats();
		            v.BoxMats6.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats6);
		            v.BoxMats6.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn6);
		            v.BoxMats6.linearIn.addView(v.BoxMats6.linearMats);
		            (convertView.findViewById(R.id.linearMats6)).setVisibility(View.VISIBLE);
		        };
		            
		        if (matsColumn >= 7){
		            v.BoxMats7 = GetBoxMats();
		            v.BoxMats7.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats7);
		            v.BoxMats7.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn7); 
		            v.BoxMats7.linearIn.addView(v.BoxMats7.linearMats);
		            (convertView.findViewById(R.id.linearMats7)).setVisibility(View.VISIBLE);
		        };
		            
		        if (matsColumn >= 8){
		            v.BoxMats8 = GetBoxMats();
		            v.BoxMats8.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearMats8);
		            v.BoxMats8.linearIn = (LinearLayout) convertView.findViewById(R.id.linearMatsIn8); 
		            v.BoxMats8.linearIn.addView(v.BoxMats8.linearMats);
		            (convertView.findViewById(R.id.linearMats8)).setVisibility(View.VISIBLE);
		        };
	                  
	            convertView.setTag(v);
	        }else{
	            // The tag set when the row was first built holds its cells.
	            v = (LayoutView) convertView.getTag();
	        };
	
	        // Example: list position 2 with 3 columns gives cells 6, 7 and 8.
	        int i = position * matsColumn;
	
	        SetBoxInfo(v.BoxMats1, row[i], i);
	
	        if (matsColumn >= 2){
	            i++;
	            SetBoxInfo(v.BoxMats2, row[i], i);
	        };
	            
	        if (matsColumn >= 3){
	            i++;
	            SetBoxInfo(v.BoxMats3, row[i], i);
	        };
	            
	        if (matsColumn >= 4){
	            i++;
	            SetBoxInfo(v.BoxMats4, row[i], i);
	        };
	            
	        if (matsColumn >= 5){
	            i++;
	            SetBoxInfo(v.BoxMats5, row[i], i);
	        };
	            
	        if (matsColumn >= 6){
	            i++;
	            SetBoxInfo(v.BoxMats6, row[i], i);
	        };
	            
	        if (matsColumn >= 7){
	            i++;
	            SetBoxInfo(v.BoxMats7, row[i], i);
	        };
	            
	        if (matsColumn >= 8){
	            i++;
	            SetBoxInfo(v.BoxMats8, row[i], i);
	        };
		      
	    }catch (Exception e){
	    	Global.addError("Error037", e);
	    };
	
	    return convertView;
	};
	
	/**
	 * Holder kept in a row view's tag with one cell per possible column; only the first matsColumn
	 * entries are set.
	 */
	private class LayoutView {
		BoxMats BoxMats1;
		BoxMats BoxMats2;
		BoxMats BoxMats3;
		BoxMats BoxMats4;
		BoxMats BoxMats5;
		BoxMats BoxMats6;
		BoxMats BoxMats7;
		BoxMats BoxMats8;
	};
	
	/**
	 * Views of one cell: the slot border and inner container from the row layout, plus the
	 * inflated cell and its image and texts.
	 */
	private class BoxMats {
	    LinearLayout linearBorder;
	    LinearLayout linearIn;
		LinearLayout linearMats;
		ImageView imageView;
		TextView textName;
		TextView textSize;
		TextView textPrice;
		TextView textPriceOffer;
	};
	
	
    /**
     * Price tap: adds one of the material in its default unit to the cart list, then asks the
     * activity to reload the cart.
     */
    private class add_mat_click implements View.OnClickListener{
		public void onClick(View v){
			try{
				// A negative tag means an empty cell and is ignored.
				int indx = (int) v.getTag();
				if (indx >= 0){
				    Global.addMatList(row[indx], 1, row[indx].defUnit, "");
				    act.reloadCart();
				};
			}catch(Exception e){
				Global.addError("Error038",e);
			}
        }
    };
    
    /**
     * Cell tap: opens the detail screen for the material, and does nothing for empty cells tagged
     * -1.
     */
    private class mat_click implements View.OnClickListener{
		public void onClick(View v){
			try{
				int indx = (int) v.getTag();
				if (indx >= 0) showMat(row[indx]);
			}catch(Exception e){
				Global.addError("Error038",e);
			}
        }
    };
	   
	/**
	 * Passes the material and the calling activity through static fields of MaterialInfoActivity
	 * before starting it, so both are set before the intent is sent.
	 */
	private void showMat(AppClass.TMatRow rowMat){
	    try{
	        MaterialInfoActivity.act = act;
	        MaterialInfoActivity.row = rowMat;
		    Intent intent = new Intent(act, MaterialInfoActivity.class);
	        act.startActivity(intent);
	    }catch(Exception e){
	    	Global.addError("Error038",e);
	    }
	};
	
	/**
	 * Frees every cached bitmap and drops the references; downloaded bitmaps are included because
	 * a download also sets isImage.
	 */
	public void destroy(){
		try{
			for (int i = 0; i < row.length; i++) {
		    	if (row[i] != null)
		    		if (row[i].isImage && (row[i].bmp != null)){
		    			Global.freeBitmap(row[i].bmp);
		    			row[i].bmp = null;
		    		}
			};	
		}catch(Exception e){
			Global.addError("Error056",e);
		}
	};
	
	/**
	 * Fetches marked images on a new thread so the network work stays off the UI thread. It scans
	 * the whole array and writes results into the shared cells.
	 */
	public void downloadImage(){
		Global.addMes("downloadImage");
    	new Thread() {
    	    public void run() {
    	        try{
    	        	boolean isRefresh = false;

	    	        for (int i = 0; i < row.length; i++) {
	    		    	if (row[i] != null)
	    		    		if (row[i].isDownImage){
	    		    			// A failed download returns null and leaves isDownImage set, so
	    		    			// the cell keeps the default picture.
	    		    			Bitmap bmp = Global.downloadImage(row[i].GUID, false);
	    		    			if (bmp != null){
	    		    				row[i].bmp = bmp;
	    		    				row[i].isDownImage = false;
	    		    				// Setting isImage lets SetBoxInfo show the bitmap and lets
	    		    				// destroy free it later.
	    		    				row[i].isImage = true;
	    		    				isRefresh = true;
	    		    			}
	    		    		}
	    	        };
	    	        
	    	        // The adapter is redrawn once after the loop, and only if at least one image
	    	        // arrived.
	    	        if (isRefresh){
	    	        	// Data-change notifications must run on the UI thread, so the refresh is
	    	        	// posted to the activity.
	    	        	act.runOnUiThread(new Runnable() {
		    	            public void run() {
	    	        			refresh();
		    	            };
	    	        	});
	    	        };
    	        }catch(Exception e){
	            	Global.addError("Error028", e);
    	        }
    	    };
    	}.start(); 
	};
	
	/**
	 * Asks the list to rebind visible rows so newly downloaded bitmaps appear; errors are logged
	 * as Error028.
	 */
	private void refresh(){
		try{
			notifyDataSetChanged();
		}catch(Exception e){
			Global.addError("Error028", e);
		}
	};
	
}
