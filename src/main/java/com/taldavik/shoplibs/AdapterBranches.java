/*
 * Reads the active branches from the database once, in the constructor, into an array of
 * TBranchRow, then serves them to a ListView as rows showing a name and an image. The constructor
 * also registers an item click listener on the list, which opens a dialog with the tapped branch's
 * details. The shared dialog field lets close_click, or the next ShowBranches call, cancel the
 * dialog currently shown. The maps button carries its row as the view tag, which maps_click reads
 * to open a map at the branch's coordinates. Failures are logged through Global.addError rather
 * than thrown, so a failed load leaves the list empty.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;

//**********************************************************************************************************************
public class AdapterBranches extends BaseAdapter {
//**********************************************************************************************************************

    private Activity Act;
    /**
     * Number of rows actually filled; it is set only after the whole cursor loop ends, so it stays
     * 0 if loading throws partway.
     */
    private int RowCount = 0;
    /**
     * One slot per active branch, sized from the query's row count.
     */
    private AppClass.TBranchRow Row[];
    /**
     * The branch detail dialog last created; kept so the close button or the next tap can cancel
     * it.
     */
    private Dialog dialog;

//----------------------------------------------------------------------------------------------------------------------
    public AdapterBranches(Activity Act, ListView list) {
//----------------------------------------------------------------------------------------------------------------------
        super();
        // Any failure in this block is logged and swallowed, leaving RowCount at 0 and, if loading
        // failed, no click listener on the list.
        try {
            this.Act = Act;

            // نقرأ المحلات والإدارات من قاعدة البيات
            //-------------------------------------------------------------------------------------------------------
            String sql =
                " select" +
                    " Branches.GUID," +
                    " Number," +
                    " " + Global.getFieldName1() + " as Name," +
                    " Address," +
                    " Email," +
                    " Phone," +
                    " Mobile," +
                    " Notes," +
                    " IsImage," +
                    " Latitude," +
                    " Longitude," +
                    " Images.Data" +
                " from Branches" +
                " left join Images on Images.GUID = Branches.GUID" +
                " where IsActive = 1" +
                " order by Ord, Number";

            // The left join keeps branches that have no Images row; only rows with IsActive = 1
            // are read, ordered by Ord and then Number.
            ArbDbCursor Rs = Global.con.rawQuery(sql);
            try {
                // The array is sized once from the cursor's row count, and the loop below fills
                // one slot per row it visits.
                Row = new AppClass.TBranchRow[Rs.getCountRow()];

                Rs.moveToFirst();
                // The index starts at -1 and is incremented before each use, so it ends on the
                // last filled index; for 3 rows i ends at 2, and the increment after the loop
                // makes RowCount 3.
                int i = -1;
                while(!Rs.isAfterLast()) {
                    i ++;
                    Row[i] = new AppClass.TBranchRow();
                    Row[i].Guid = Rs.getStr("GUID");
                    Row[i].Name = Rs.getStr("Name");
                    Row[i].Address = Rs.getStr("Address");
                    Row[i].Email = Rs.getStr("Email");
                    Row[i].Phone = Rs.getStr("Phone");
                    Row[i].Mobile = Rs.getStr("Mobile");
                    Row[i].Notes = Rs.getStr("Notes");
                    Row[i].Latitude = Rs.getDouble("Latitude");
                    Row[i].Longitude = Rs.getDouble("Longitude");
                    Row[i].IsImage = Rs.getBool("IsImage");
                    // The bitmap is decoded only when the row is flagged as having an image; a
                    // decode failure is logged and the flag cleared, so the views fall back to the
                    // default company drawable.
                    if(Row[i].IsImage) {
                        try {
                            Row[i].bmp = Rs.getBitmap("Data");
                        } catch (Exception ex) {
                            Global.addError("Error010", ex);
                            Row[i].IsImage = false;
                        }
                    }
                    Rs.moveToNext();
                }
                i ++;
                RowCount = i;
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                if (Rs != null) Rs.close();
            }

            // The click position indexes Row directly, which matches because getCount reports
            // RowCount.
            AdapterView.OnItemClickListener item_click = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShowBranches(Row[position]);
                }
            };
            list.setOnItemClickListener(item_click);

        } catch (Exception ex) {
            Global.addError("Error024", ex);
        }
    }

    @Override
    public int getCount() {
        return RowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the branch row; code that needs branch data must index
        // Row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater	inflater = null;
        LayoutView layoutView = null;
        try
        {
            inflater = Act.getLayoutInflater();
            // A new row view is inflated only when there is none to recycle; a recycled view's
            // holder comes back from its tag.
            if(convertView == null)
            {
                // نحمل المنتوى
                layoutView = new LayoutView();
                convertView = inflater.inflate(R.layout.box_branches, null);
                layoutView.textName = ((TextView) convertView.findViewById(R.id.textName));
                layoutView.imageView = ((ImageView) convertView.findViewById(R.id.imageView));

                // نستبدل قيمة الشكل
                convertView.setTag(layoutView);

            } else {
                // نحمل القيمة من المتغير
                layoutView = (LayoutView) convertView.getTag();
            }

            // The name and image are set on every call because a recycled view still shows the
            // previous row's content.
            layoutView.textName.setText(Row[position].Name);
            // The bitmap is shown only when the row is flagged and decoding succeeded; otherwise
            // the default drawable replaces whatever the recycled view held.
            if(Row[position].IsImage && Row[position].bmp != null) {
                layoutView.imageView.setImageBitmap(Row[position].bmp);
            } else {
                layoutView.imageView.setImageResource(R.drawable.company);
            }

        } catch (Exception ex) {
            // The error is logged and convertView is returned as it stands.
            Global.addError("Error000", ex);
        }
        return convertView;
    }

//----------------------------------------------------------------------------------------------------------------------
    private class LayoutView {
//----------------------------------------------------------------------------------------------------------------------
        TextView textName;
        /**
         * View holder that caches the child lookups; it is stored as the row view's tag so
         * recycling skips findViewById.
         */
        ImageView imageView;
    }

//----------------------------------------------------------------------------------------------------------------------
    public class close_click implements View.OnClickListener {
//----------------------------------------------------------------------------------------------------------------------
        @Override
        public void onClick(View v) {
            // Does nothing when no dialog has been created or it is already hidden.
            try {

                // إغلاق ملبس التجهيز إذا كان هناك واحد ظاهر من قبل
                if(dialog != null && dialog.isShowing()) dialog.cancel();

            } catch (Exception ex) {
                Global.addError("Error000", ex);
            }


        }
    }
//----------------------------------------------------------------------------------------------------------------------
    public class maps_click implements View.OnClickListener {
//----------------------------------------------------------------------------------------------------------------------
        @Override
        public void onClick(View v) {
            try {
                // The row comes from the tag ShowBranches puts on the maps button.
                AppClass.TBranchRow row = (AppClass.TBranchRow) v.getTag();
                // Coordinates go straight into the query; for example, latitude 24.5 and longitude
                // 46.7 give q=loc:24.5,46.7. The intent is started from Global.act rather than
                // from Act.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:" + Double.toString(row.Latitude) + "," + Double.toString(row.Longitude)));
                Global.act.startActivity(i);
            } catch (Exception ex) {
                Global.addError("Error029", ex);
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    private void ShowBranches(AppClass.TBranchRow row) {
//----------------------------------------------------------------------------------------------------------------------
        try {
            // إذا كان الشاشة ظاهرة من قبل
            if(dialog != null && dialog.isShowing()) dialog.cancel();

            // الشاشة الحوارية
            dialog = new Dialog(Act);
            // A fresh dialog is built on each tap, after any earlier one is cancelled, so fields
            // hidden with GONE for one branch do not carry over to the next.
            dialog.setContentView(R.layout.branches_info);
            dialog.setTitle(row.Name);

            // عنوان الإدارة
            TextView textView = (TextView) dialog.findViewById(R.id.textName);
            textView.setText(row.Name);

            // العنوان
            textView = (TextView) dialog.findViewById(R.id.textAddress);
            textView.setText(Act.getString(R.string.address) + ": " + row.Address);
            // The label prefix is set before the check, but the check tests the raw field, so an
            // empty value hides the whole line, label included; the same pattern repeats for each
            // field below.
            if(row.Address.equals(""))
                textView.setVisibility(View.GONE);

            // البريد الإلكترويي
            textView = (TextView) dialog.findViewById(R.id.textEmail);
            textView.setText(Act.getString(R.string.email) + ": " + row.Email);
            if(row.Email.equals(""))
                textView.setVisibility(View.GONE);

            // الهاتف
            textView = (TextView) dialog.findViewById(R.id.textPhone);
            textView.setText(Act.getString(R.string.phone) + ": " + row.Phone);
            if(row.Phone.equals(""))
                textView.setVisibility(View.GONE);

            // النقال
            textView = (TextView) dialog.findViewById(R.id.textMobile);
            textView.setText(Act.getString(R.string.mobile) + ": " + row.Mobile);
            if(row.Mobile.equals(""))
                textView.setVisibility(View.GONE);

            // ملاحظات
            textView = (TextView) dialog.findViewById(R.id.textNotes);
            textView.setText(Act.getString(R.string.notes) + ": " + row.Notes);
            if(row.Notes.equals(""))
                textView.setVisibility(View.GONE);

            // الصورة
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
            // The same rule as in the list applies: the bitmap is used only when it is both
            // flagged and decoded.
            if(row.IsImage && row.bmp != null)
                imageView.setImageBitmap(row.bmp);
            else
                imageView.setImageResource(R.drawable.company);

            // زر الإغلاق
            ImageView closeImage = (ImageView) dialog.findViewById(R.id.imageClose);
            // Cancels the shared dialog field, which at this point refers to this dialog.
            closeImage.setOnClickListener(new close_click());

            // زر الخريطة
            ImageView mapsImage = (ImageView) dialog.findViewById(R.id.imageMaps);
            // maps_click reads this tag to find the coordinates.
            mapsImage.setTag(row);
            mapsImage.setOnClickListener(new maps_click());
            // The maps section is hidden when either coordinate is exactly 0; for example,
            // latitude 0 with longitude 46.7 still hides it. The single | evaluates both sides,
            // which changes nothing here.
            if(row.Latitude == 0 | row.Longitude == 0)
            {
                // ربما أن الإدارة أو المحل لا يستخدم الخرائط
                dialog.findViewById(R.id.linearMaps).setVisibility(View.GONE);
            }

            // نقوم بإظهار الشاشة الحوارية
            dialog.setCanceledOnTouchOutside(true);
            // Touching outside the dialog also cancels it, in addition to the close button.
            dialog.show();

        } catch (Exception ex) {
            Global.addError("Error000", ex);
        }

    }


}
