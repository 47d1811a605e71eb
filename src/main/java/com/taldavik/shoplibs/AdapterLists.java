/*
 * Loads the items of the shopping list (ShopItems) or of the last bill (HistoryItems), joined with
 * their material and image, and shows one item per list row. Each item's price, wholesale price,
 * unit name and unit factor are picked by its Unity value. The remove, minus and plus buttons on a
 * row change ShopItems directly. Plus and minus also update the loaded quantity and call refresh,
 * which reloads the activity's totals and redraws the list. Remove hands the index to
 * ListsActivity.reloadList. getTotal and getTotalQty sum over the loaded rows.
 */
package com.taldavik.shoplibs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbFormat;

public class AdapterLists extends BaseAdapter {
	
	public int rowCount = 0;
	private int colorDefault = 0;
	private AppClass.TListRow row[];
	private ListsActivity act;
	private int selectRow = -1;
	/**
	 * When true, rows come from HistoryItems and the edit buttons are hidden.
	 */
	private boolean isLastBill = false;
	
	
	public AdapterLists(ListsActivity activity, ListView list, boolean isLastBill) {
		try {
	        colorDefault = activity.getResources().getColor(R.color.background);
			int n;
			String sql;
			this.isLastBill = isLastBill;
			act = activity;
			// The material name column comes from Global.getFieldName1() and is aliased Name. Each
			// case picks the column for the item's unit. For example, Unity 2 gives Consumer3,
			// Wholesale3, Unit3 and Unit3Fact, and any value outside 1 to 4 gives the base columns
			// with factor 1.
			sql = " select" +
				" it.Number, it.GUID, MaterialGUID, Materials." + Global.getFieldName1() + " as Name, it.Qty, it.Notes " +
				" ,case it.Unity " +
	            " 	When 1 then Materials.Consumer2" +
	            " 	When 2 then Materials.Consumer3" +
	            " 	When 3 then Materials.Consumer4" +
	            " 	When 4 then Materials.Consumer5" +
	            " 	else Materials.Consumer " +
	         	" end as Price " +
	            
				" ,case it.Unity " +
	            " 	When 1 then Materials.Wholesale2" +
	            " 	When 2 then Materials.Wholesale3" +
	            " 	When 3 then Materials.Wholesale4" +
	            " 	When 4 then Materials.Wholesale5" +
	            " 	else Materials.Wholesale " +
	         	" end as Wholesale " + 
	           
	            " ,case it.Unity " +
	            " 	When 1 then Materials.Unit2" +
	            " 	When 2 then Materials.Unit3" +
	            " 	When 3 then Materials.Unit4" +
	            " 	When 4 then Materials.Unit5" +
	            " 	else Materials.Unity " +
	    	  	" end as UnityName " +
	    	  	
	         	" ,case it.Unity " +
	            " 	When 1 then Materials.Unit2Fact" +
	            " 	When 2 then Materials.Unit3Fact" +
	            " 	When 3 then Materials.Unit4Fact" +
	            " 	When 4 then Materials.Unit5Fact" +
	            " 	else 1 " +
	    	  	" end as Fact , Materials.IsImage " +
	    	  	", Images.Data ";
	        if (isLastBill)
	        	sql += " from HistoryItems as it ";
	        else
	        	sql += " from ShopItems as it ";

	        // The inner join drops items whose material is missing, and the left join keeps
	        // materials without an image.
	        sql += " inner join Materials on Materials.GUID = MaterialGUID " +
        			" left join Images on Images.GUID = Materials.GUID " +
	        		" order by it.Number";
	        ArbDbCursor cur = Global.con.rawQuery(sql);
	        try {
				n = -1; 
				rowCount = cur.getCountRow();
				row = new AppClass.TListRow[rowCount];
		        cur.moveToFirst();
		        while (!cur.isAfterLast()) {
					n ++;
					row[n] = new AppClass.TListRow();
					row[n].num = cur.getInt("Number");
					row[n].GUID = cur.getStr("GUID");
					row[n].MatGUID = cur.getStr("MaterialGUID");
					row[n].name = cur.getStr("Name");
					row[n].qty = cur.getDouble("Qty");
					// Users whose defPrice is 1 see the wholesale price; everyone else sees the
					// consumer price.
					if (Global.userInfo.defPrice == 1)
						row[n].price = cur.getDouble("Wholesale");
					else
						row[n].price = cur.getDouble("Price");
					
					row[n].unity = cur.getStr("UnityName");
					row[n].fact = cur.getDouble("Fact");
					row[n].notes = cur.getStr("Notes");
					row[n].isImage = cur.getBool("IsImage");
					
					// With no customer set and prices hidden by the company type, the price is
					// zeroed, so getTotal yields 0 and getView shows "?".
					if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
						row[n].price = 0;
					
					
					if (row[n].isImage)
					{
						try {
							row[n].bmp = cur.getBitmap("Data");
						} catch (Exception err) {
							Global.addError("Error010", err);
							row[n].isImage = false;	
						}
					}
		    		cur.moveToNext();
		        }
	        } finally {
	        	if (cur != null) cur.close();
	        }
		} catch (Exception e) {
			Global.addError("Error007", e);
		}
		
		// Registered outside the try, so row clicks still record selectRow and redraw even if
		// loading failed.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectRow = position;
				notifyDataSetChanged(); 
			}
		});
	
	}
	
	
	public int getCount() {
		return rowCount;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

 	private class LayoutView {
		TextView textName;
		TextView textQty;
		TextView textPrice;
		TextView textTotal;
		TextView textUnity;
		TextView textNotes;
		ImageView imageView;
		ImageView imageRemove;
		ImageView imageDecreased;
		ImageView imagePlus;
	}
 	
 	/**
 	 * The inner catch logs the error and still returns the view. The outer catch returns null.
 	 */
 	public View getView(int pos, View convertView, ViewGroup parent) {
 		try {
			LayoutInflater inflater = act.getLayoutInflater();
		
			LayoutView holder;
	
		    try {
			   if (convertView == null) {
			    holder = new LayoutView();
			    convertView = inflater.inflate(R.layout.box_list, null);
			    
			    holder.textName = (TextView)convertView.findViewById(R.id.textName);
			    holder.textQty = (TextView)convertView.findViewById(R.id.textQty);
			    holder.textPrice = (TextView)convertView.findViewById(R.id.textPrice);
			    holder.textTotal = (TextView)convertView.findViewById(R.id.textTotal);
			    holder.textUnity = (TextView)convertView.findViewById(R.id.textUnity);
			    holder.textNotes = (TextView)convertView.findViewById(R.id.textNotes);
			    holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			    holder.imageRemove = (ImageView)convertView.findViewById(R.id.imageRemove);
			    holder.imageDecreased = (ImageView)convertView.findViewById(R.id.imageDecreased);
			    holder.imagePlus = (ImageView)convertView.findViewById(R.id.imagePlus);
			    
			    // imageRemove is shown only when a row view is created, and the isLastBill branch
			    // below may hide it. isLastBill is fixed per adapter, so a recycled row never
			    // needs it shown again.
			    holder.imageRemove.setVisibility(View.VISIBLE);
			    
			    convertView.setTag(holder);
			   } else {
			        holder = (LayoutView) convertView.getTag();
			   }
					
		       holder.textName.setText(row[pos].name);
		       holder.textQty.setText(ArbFormat.Qty(row[pos].qty));
		       
		       if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
		       {
		        	holder.textPrice.setText(TypeApp.typeCompany.priceCode + " ?");
		        	holder.textTotal.setText(TypeApp.typeCompany.priceCode + " ?");
		       } else {
		    	   holder.textPrice.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(row[pos].price));
			       // Line total is price times quantity. For example, price 2.5 and quantity 4
			       // give 10 before formatting.
			       holder.textTotal.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price( row[pos].price * row[pos].qty));
		       }

		       holder.textNotes.setText(row[pos].notes);
		       // Both branches set visibility, because a recycled row may carry the previous row's
		       // setting.
		       if (row[pos].notes.equals(""))
		       	holder.textNotes.setVisibility(View.GONE);
				else
					holder.textNotes.setVisibility(View.VISIBLE);
		        
		        // A unit with factor other than 1 shows its name followed by the formatted factor
		        // in parentheses. Factor 1 hides the unit line.
		        if (row[pos].fact != 1)
		        {
		            holder.textUnity.setText(row[pos].unity + " (" + ArbFormat.Qty(row[pos].fact) + ")");
		            holder.textUnity.setVisibility(View.VISIBLE);
		        } else
		        	holder.textUnity.setVisibility(View.GONE);
		        
		        // Each button's tag is the row index that its click handler reads back.
		        holder.imageRemove.setTag(pos);
		        holder.imageRemove.setOnClickListener(new remove_click());
		        
		        holder.imageDecreased.setTag(pos);
				holder.imageDecreased.setOnClickListener(new decreased_click());
				
				holder.imagePlus.setTag(pos);
				holder.imagePlus.setOnClickListener(new plus_click());
		        
				if (isLastBill)
				{
					holder.imageRemove.setVisibility(View.GONE);
					holder.imageDecreased.setVisibility(View.GONE);
					holder.imagePlus.setVisibility(View.GONE);
				}
					
			    
			    if (row[pos].isImage && row[pos].bmp != null)
			    {
			    	holder.imageView.setImageBitmap(row[pos].bmp);
			    }
			    else
			    	holder.imageView.setImageResource(R.drawable.cart);
		       
		    } catch (Exception e) {
		    	Global.addError("Error008", e);
		    }
 		} catch (Exception e) {
 			Global.addError("Error045", e);
 			return null;
		} 	
	    return convertView;
 	}
 	
 	/**
 	 * Deletes the item from ShopItems by GUID and passes the index to act.reloadList; the loaded
 	 * array here is not changed.
 	 */
 	private class remove_click implements View.OnClickListener {
        public void onClick(View v) {
        	try {
				String sql;
	        	int index =  (Integer)v.getTag();
				if (index >= 0 && row[index] != null)
				{

					sql = " delete from ShopItems where GUID = '"  + row[index].GUID + "'";
					Global.con.execute(sql);
					act.reloadList(index);
				}
        	} catch (Exception e) {
	        	Global.addError("Error046", e);
	        }	
        }
	}
 	
 	/**
 	 * Updates the database and the loaded quantity together, so the shown quantity and the totals
 	 * match without querying again.
 	 */
 	private class plus_click implements View.OnClickListener {
        public void onClick(View v) {
        	try {
				String sql;
	        	int index =  (Integer)v.getTag();
				if (index >= 0 && row[index] != null)
				{

					sql = " update ShopItems set Qty = Qty + 1 " +
							" where GUID = '"  + row[index].GUID + "'";
					Global.con.execSQL(sql);
					row[index].qty += 1;
					refresh();
				}
        	} catch (Exception e) {
	        	Global.addError("Error046", e);
	        }	
        }
	}
 	
 	private class decreased_click implements View.OnClickListener {
        public void onClick(View v) {
        	try {
				String sql;
	        	int index =  (Integer)v.getTag();
				// Runs only while the quantity is above 1, so this button never takes an item
				// below 1. At quantity 1 the row is left as it is.
				if (index >= 0 && row[index] != null && row[index].qty > 1)
				{

					sql = " update ShopItems set Qty = Qty - 1 " +
							" where GUID = '"  + row[index].GUID + "'";
					Global.con.execSQL(sql);
					row[index].qty -= 1;
					refresh();
				}
        	} catch (Exception e) {
	        	Global.addError("Error046", e);
	        }	
        }
	}
 	
 	/**
 	 * Returns 0 when no rows are loaded.
 	 */
 	public double getTotalQty()
 	{
 		double res = 0;
 		try {
 			for (int i = 0; i < rowCount; i++)
 	 			res = res + row[i].qty;
 		} catch (Exception e) {
        	Global.addError("Error046", e);
        }	
 		return res;
 	}
 	
 	/**
 	 * Sums price * qty over the loaded rows. For example, rows of 2.0 × 3 and 1.5 × 2 give 9.0.
 	 * Hidden prices are zero here.
 	 */
 	public double getTotal()
 	{
 		double res = 0;
 		try {
 			for (int i = 0; i < rowCount; i++)
 	 			res = res + (row[i].price * row[i].qty);
 		} catch (Exception e) {
        	Global.addError("Error046", e);
        }	
 		return res;
 	}
 	
 	/**
 	 * The totals are reloaded before the list is redrawn, both on the UI thread, so refresh can be
 	 * called from any thread.
 	 */
 	public void refresh()
 	{
 		act.runOnUiThread(new Runnable() {
	  		public void run()
	  		{
	  			try {
					act.reloadTotal();
		 			notifyDataSetChanged();
				} catch (Exception e) {
			        Global.addError("Error046", e);
				}
	  		}
	  	});
 	}
 	
 	/**
 	 * Frees each loaded bitmap and clears it; a row drawn afterwards shows the default cart
 	 * picture.
 	 */
 	public void destroy()
	{
		try {
			for (int i = 0; i < row.length; i++) 
			{
				if (row[i] != null)
				{
					if (row[i].isImage && row[i].bmp != null)
					{
						Global.freeBitmap(row[i].bmp);
						row[i].bmp = null;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Error055", e);
		}
	}
 	
}
