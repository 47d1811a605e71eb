/*
 * Loads the visible child groups of one parent group, with their images, and shows them as a grid
 * inside a list. Each list row holds Setting.groupsColumn cells (one to eight). The constructor
 * fills the flat rows array in query order and pads the trailing cells with null. getView maps
 * list row pos to cells pos * groupsColumn onward, and setBoxInfo draws each cell. A click on a
 * cell either opens the materials screen for a leaf group or opens another GroupsActivity one
 * level down. destroy frees the loaded bitmaps.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class AdapterGroups extends BaseAdapterShop {

	/**
	 * Number of list rows, not of groups; getCount returns it, and the rows array holds rowCount *
	 * groupsColumn cells.
	 */
	private int rowCount = 0;
	private int colorDefault = 0;
	private int colorBord = 0;
	/**
	 * Flat cell array indexed by list row * groupsColumn + column; null entries are empty grid
	 * cells.
	 */
	private AppClass.TGroupRow rows[];

	public AdapterGroups(BaseActivity activity, String parentGUID)
	{
		try {
			int n;
			// Both colors are read once here; setBoxInfo reuses them for every bound cell.
			colorDefault = activity.getResources().getColor(R.color.background);
			colorBord = activity.getResources().getColor(R.color.bord_button);
			act = activity;
			String sql;
	        // Only groups with IsView = 1 under the given parent are loaded, ordered by Ord and
	        // then Number. The left join keeps groups that have no Images record.
	        sql = " select Groups.GUID, Number, Name, LatinName, IsImage, Images.Data from Groups " +
					" left join Images on Images.GUID = Groups.GUID " +
	        		" where IsView = 1 and ParentGUID = '" + parentGUID + "'" +
	        		" order by Ord, Number";
	        ArbDbCursor cur = Global.con.rawQuery(sql);
	        try {
				n = -1; 
				// The array length below is derived from this value, and the fill loop writes one
				// cell per cursor record into it.
				rowCount = ArbConvert.GetCount(cur.getCountRow(), Setting.groupsColumn);
				rows = new AppClass.TGroupRow[rowCount * Setting.groupsColumn];
		        cur.moveToFirst();
		        while (!cur.isAfterLast()) {
					n ++;
					rows[n] = new AppClass.TGroupRow();
					rows[n].GUID = cur.getStr("GUID");
					rows[n].name = cur.getStr("Name");
					rows[n].latinName = cur.getStr("LatinName");
					rows[n].isImage = cur.getBool("IsImage");
					if (rows[n].isImage)
					{
						try {
							// If the image cannot be read, the error is logged and isImage is
							// cleared, so setBoxInfo falls back to the default cart picture.
							rows[n].bmp = cur.getBitmap("Data");
						} catch (Exception err) {
							Global.addError("Error010", err);
							rows[n].isImage = false;	
						}
					}
		    		cur.moveToNext();
		        }
	        } finally {
	        	// The cursor is closed even when reading a record throws, before the padding loop
	        	// runs.
	        	if (cur != null) cur.close();
	        }
	        // empty cells fill the last row of the grid
	        while ((n + 1) < (rowCount * Setting.groupsColumn) )
	        {
	        	n += 1;
	        	rows[n] = null;
	        }
		} catch (Exception e) {
			Global.addError("Error002", e);
		}
	}
	
	public int getCount() {
		return rowCount;
	}

	/**
	 * Returns the position itself rather than a row object, and getItemId does the same.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Views for one grid cell. GetBoxGroups fills the views from box_groups; getView sets
	 * linearBorder and linearIn from the row layout, and setBoxInfo needs all of them.
	 */
	private class BoxGroups {
		LinearLayout linearGroups;
		LinearLayout linearBorder;
		LinearLayout linearIn;
		TextView textName;
		TextView textDetails;
		ImageView imageView;
	}
	
	/**
	 * Row holder with one box per column; boxes past Setting.groupsColumn stay null.
	 */
	private class LayoutView {
		BoxGroups BoxGroups1;
		BoxGroups BoxGroups2;
		BoxGroups BoxGroups3;
		BoxGroups BoxGroups4;
		BoxGroups BoxGroups5;
		BoxGroups BoxGroups6;
		BoxGroups BoxGroups7;
		BoxGroups BoxGroups8;
	}

	private BoxGroups GetBoxGroups()
	{
		try {
			View view;
			BoxGroups box;
			// Each cell gets its own inflated box_groups view; getView adds its linearGroups into
			// the column container.
			view = act.getLayoutInflater().inflate(R.layout.box_groups, null);
			box = new BoxGroups();
			box.linearGroups = (LinearLayout)view.findViewById(R.id.linearGroup);
			box.textName = (TextView)view.findViewById(R.id.textName);
			box.imageView = (ImageView)view.findViewById(R.id.imageView);
			box.textDetails = (TextView)view.findViewById(R.id.textDetails);
			return box;
		} catch (Exception e) {
			Global.addError("Error040", e);
			return null;
		}
	}
	
	
	/**
	 * A recycled view keeps the look of the last cell drawn in it, so each branch sets the text,
	 * image, click tag, colors and details visibility again. The tag pos is the index into rows
	 * that group_click reads back.
	 */
	public void setBoxInfo(BoxGroups box, AppClass.TGroupRow row, int pos)
	{
		try {
			if (row != null)
			{
 				box.textName.setText(row.getName());
				box.linearGroups.setTag(pos);
				box.linearGroups.setOnClickListener(new group_click());
				box.textDetails.setTag(pos);
				box.textDetails.setOnClickListener(new group_click());
				
				box.linearGroups.setBackgroundResource(R.drawable.button);
				box.linearBorder.setBackgroundColor(colorBord);
				if (row.isImage && row.bmp != null)
				{
					box.imageView.setImageBitmap(row.bmp);
				} else 
					box.imageView.setImageResource(R.drawable.cart); 
				
				box.textDetails.setVisibility(View.VISIBLE);
				setStyleButton(box.textDetails);
				
			} else {
				box.textName.setText("");
				box.imageView.setImageResource(R.drawable.cart_null); 
				// Tag -1 makes group_click ignore clicks on an empty cell.
				box.linearGroups.setTag(-1);
				box.linearGroups.setOnClickListener(new group_click());
				box.linearGroups.setBackgroundColor(colorDefault);
				box.linearBorder.setBackgroundColor(colorDefault);
				box.linearIn.setBackgroundColor(colorDefault);
				box.textDetails.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Global.addError("Error049", e);
		}
		
	}
	
	/**
	 * New rows are built once and kept in the view tag. A recycled row keeps the boxes it was
	 * built with, and the same groupsColumn thresholds decide which boxes are filled. Any
	 * exception is logged, and convertView is still returned.
	 */
	public View getView(int pos, View convertView, ViewGroup parent) {
		try {
			LayoutInflater inflater = act.getLayoutInflater();
			LayoutView holder;
		    if (convertView == null) {
		    	holder = new LayoutView();
		    	convertView = inflater.inflate(R.layout.list_groups, null);
		    	holder.BoxGroups1 = GetBoxGroups();
		    	// Column 1 is always present. Columns 2 to 8 are created and made VISIBLE only
		    	// when groupsColumn reaches them.
		    	holder.BoxGroups1.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups1);
				holder.BoxGroups1.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn1);
		    	holder.BoxGroups1.linearIn.addView(holder.BoxGroups1.linearGroups);

		    	if (Setting.groupsColumn >= 2)
		    	{
			    	holder.BoxGroups2 = GetBoxGroups();
			    	holder.BoxGroups2.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups2);
					holder.BoxGroups2.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn2);
			    	holder.BoxGroups2.linearIn.addView(holder.BoxGroups2.linearGroups);
					((convertView.findViewById(R.id.linearGroups2))).setVisibility(View.VISIBLE);
		    	}

		    	if (Setting.groupsColumn >= 3)
		    	{
					holder.BoxGroups3 = GetBoxGroups();
					holder.BoxGroups3.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups3);
					holder.BoxGroups3.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn3);
			    	holder.BoxGroups3.linearIn.addView(holder.BoxGroups3.linearGroups);
					((convertView.findViewById(R.id.linearGroups3))).setVisibility(View.VISIBLE);
		    	}

		    	if (Setting.groupsColumn >= 4)
		    	{
			    	holder.BoxGroups4 = GetBoxGroups();
			    	holder.BoxGroups4.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups4);
					holder.BoxGroups4.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn4);
			    	holder.BoxGroups4.linearIn.addView(holder.BoxGroups4.linearGroups);
					((convertView.findViewById(R.id.linearGroups4))).setVisibility(View.VISIBLE);
		    	}

		    	if (Setting.groupsColumn >= 5)
		    	{
			    	holder.BoxGroups5 = GetBoxGroups();
			    	holder.BoxGroups5.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups5);
					holder.BoxGroups5.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn5);
			    	holder.BoxGroups5.linearIn.addView(holder.BoxGroups5.linearGroups);
					((convertView.findViewById(R.id.linearGroups5))).setVisibility(View.VISIBLE);
		    	}

		    	if (Setting.groupsColumn >= 6)
		    	{
			    	holder.BoxGroups6 = GetBoxGroups();
			    	holder.BoxGroups6.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups6);
					holder.BoxGroups6.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn6);
			    	holder.BoxGroups6.linearIn.addView(holder.BoxGroups6.linearGroups);
					((convertView.findViewById(R.id.linearGroups6))).setVisibility(View.VISIBLE);
		    	}

		    	if (Setting.groupsColumn >= 7)
		    	{
			    	holder.BoxGroups7 = GetBoxGroups();
			    	holder.BoxGroups7.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups7);
					holder.BoxGroups7.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn7);
			    	holder.BoxGroups7.linearIn.addView(holder.BoxGroups7.linearGroups);
					((convertView.findViewById(R.id.linearGroups7))).setVisibility(View.VISIBLE);
		    	}

		    	if (Setting.groupsColumn >= 8)
		    	{
			    	holder.BoxGroups8 = GetBoxGroups();
			    	holder.BoxGroups8.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearGroups8);
					holder.BoxGroups8.linearIn = (LinearLayout)convertView.findViewById(R.id.linearGroupsIn8);
			    	holder.BoxGroups8.linearIn.addView(holder.BoxGroups8.linearGroups);
					((convertView.findViewById(R.id.linearGroups8))).setVisibility(View.VISIBLE);
		    	}
		    	convertView.setTag(holder);
		    } else {
		        holder = (LayoutView)convertView.getTag();
		    }

	        // First cell of this list row. For example, with groupsColumn 4 and pos 1, the cells
	        // are 4, 5, 6 and 7. The last row ends at rowCount * groupsColumn - 1, which is the
	        // last index of the array.
	        int i = pos * Setting.groupsColumn;
	        setBoxInfo(holder.BoxGroups1, rows[i], i);
	        
	    	if (Setting.groupsColumn >= 2)
	    	{
		        i += 1;
		        setBoxInfo(holder.BoxGroups2, rows[i], i);
	    	}
	        
	    	if (Setting.groupsColumn >= 3)
	    	{
				i += 1;
				setBoxInfo(holder.BoxGroups3, rows[i], i);
	    	}        
	        
	    	if (Setting.groupsColumn >= 4)
	    	{
		        i += 1;
		        setBoxInfo(holder.BoxGroups4, rows[i], i);
	    	}

	    	if (Setting.groupsColumn >= 5)
	    	{
		        i += 1;
		        setBoxInfo(holder.BoxGroups5, rows[i], i);
	    	}

	    	if (Setting.groupsColumn >= 6)
	    	{
		        i += 1;
		        setBoxInfo(holder.BoxGroups6, rows[i], i);
	    	}

	    	if (Setting.groupsColumn >= 7)
	    	{
		        i += 1;
		        setBoxInfo(holder.BoxGroups7, rows[i], i);
	    	}

	    	if (Setting.groupsColumn >= 8)
	    	{
		        i += 1;
		        setBoxInfo(holder.BoxGroups8, rows[i], i);
	    	}

	    	
		} catch (Exception e) {
			Global.addError("Error052", e);
		}
		return convertView;
	}
	
	/**
	 * Opens the clicked group. If no groups list it as their ParentGUID, it counts as a leaf and
	 * the materials screen opens for it. Otherwise the row is stored in the static
	 * GroupsActivity.Parent before GroupsActivity is started.
	 */
	private class group_click implements View.OnClickListener {
        public void onClick(View v) {
        	try {
    			int index =  (Integer)v.getTag();
    			if (index >= 0 && rows[index] != null)
    			{
    				// Cells whose GUID is blank or all zeros do nothing when clicked.
    				if (!rows[index].GUID.equals("") &&
    						!rows[index].GUID.equals("00000000-0000-0000-0000-000000000000"))
    				{
		        		if (Global.con.getCount("groups", "ParentGUID = '" + rows[index].GUID + "'") == 0)
		        		{
		        			Global.showMatsActivity(act, rows[index].getName(), rows[index].GUID, 
		        					"", "", "");
		        		} else {
		        			GroupsActivity.Parent = rows[index];
			        		act.startActivity(new Intent(act, GroupsActivity.class));
		        		}
    				}
    			}	
        	} catch (Exception e) {
	        	Global.addError("Error043", e);
	        }	
        }
	}
	
	/**
	 * Frees each loaded bitmap and clears the reference. If getView draws a cell after this, it
	 * finds bmp null and shows the default cart picture.
	 */
	public void destroy()
	{
		try {
			for (int i = 0; i < rows.length; i++) 
			{
				if (rows[i] != null)
				{
					if (rows[i].isImage && rows[i].bmp != null)
					{
						Global.freeBitmap(rows[i].bmp);
						rows[i].bmp = null;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Error055", e);
		}
	}

}
