/*
 * Shows one catalogue item from the static row field, lets the user step through its sale units
 * and quantity, and adds the choice to the cart. A caller must set row and act before starting
 * this activity, because onCreate reads row at once and a successful add calls act.reloadCart().
 * onCreate fills the views and wires the click handlers. The unit buttons change indexUnity, and
 * showUnity then redraws the unit name, factor and prices from it. The add button passes the
 * quantity text, indexUnity and the typed notes to Global.addMatList, and the screen closes only
 * when that call returns true.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbimagezoom.ArbImageZoom;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFormat;
import com.dalvevex.arbstandard.ArbInternet;

public class MaterialInfoActivity extends BaseActivity {
    /**
     * Screen that opened this one. Its cart is reloaded after a successful add, so it must be
     * non-null by then.
     */
    public static BaseActivity act;
    /**
     * Item being shown, handed over by the caller through this static field. The buttons carry the
     * same object in their tags, so the favourite handler's change to isFav is made on this row in
     * place.
     */
    public static AppClass.TMatRow row;
    private TextView textPriceOffer, textPrice;
    private ImageView imageFAV;
    private EditText editUnity, editNotes, editQty;
    /**
     * Selected unit. 0 is the base unit and 1 to 4 map to unit2 through unit5. onCreate starts it
     * at row.defUnit.
     */
    private int indexUnity = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mat_info);

        // Any exception in this block is logged as Mes035, for example a null size or notes string
        // on row. The views after the failing step are then left as the layout defines them.
        try {

            TextView textName = findViewById(R.id.textName);
            TextView textTitle = findViewById(R.id.textTitle);

            textName.setText(row.getName());
            textTitle.setText(row.getName());

            TextView textSize = findViewById(R.id.textSize);
            // An empty size hides the size line instead of leaving a blank one.
            if (row.size.equals(""))
                textSize.setVisibility(View.GONE);
            else {
                textSize.setText(row.size);
                textSize.setVisibility(View.VISIBLE);
            }

            textPrice = findViewById(R.id.textPrice);
            textPriceOffer = findViewById(R.id.textPriceOffer);

            if (TypeApp.typeCompany.isShowNote)
                findViewById(R.id.layoutNotes1).setVisibility(View.VISIBLE);

            ImageView img = findViewById(R.id.imageView);

            // Falls back to the cart drawable when the row has no image or its bitmap is not
            // loaded.
            if (row.isImage && row.bmp != null) {
                img.setImageBitmap(row.bmp);
            } else
                img.setImageResource(R.drawable.cart);

            img.setOnClickListener(new MaterialInfoActivity.zoom_click());

            ImageView imageShare = findViewById(R.id.imageShare);
            // The share, add and favourite buttons carry the row in their tags. Add and favourite
            // read it back from the tag, while share reads the static field.
            imageShare.setTag(row);
            imageShare.setOnClickListener(new MaterialInfoActivity.share_click());

            ImageView imageAdd = findViewById(R.id.imageAdd);
            imageAdd.setTag(row);
            imageAdd.setOnClickListener(new MaterialInfoActivity.add_click());

            imageFAV = findViewById(R.id.imageFAV);
            imageFAV.setTag(row);
            imageFAV.setOnClickListener(new MaterialInfoActivity.fav_click());

            ImageView imageDecQty = findViewById(R.id.imageDecQty);
            // The tag is the step. -1 and +1 share one qty_click handler, and the unit buttons
            // below use the same scheme with unity_click.
            imageDecQty.setTag(-1);
            imageDecQty.setOnClickListener(new MaterialInfoActivity.qty_click());

            ImageView imagePlusQty = findViewById(R.id.imagePlusQty);
            imagePlusQty.setTag(1);
            imagePlusQty.setOnClickListener(new MaterialInfoActivity.qty_click());

            ImageView imageDecUnity = findViewById(R.id.imageDecUnity);
            imageDecUnity.setTag(-1);
            imageDecUnity.setOnClickListener(new MaterialInfoActivity.unity_click());

            ImageView imagePlusUnity = findViewById(R.id.imagePlusUnity);
            imagePlusUnity.setTag(1);
            imagePlusUnity.setOnClickListener(new MaterialInfoActivity.unity_click());

            TextView textDetails = findViewById(R.id.textDetails);
            textDetails.setTag(row);
            textDetails.setOnClickListener(new MaterialInfoActivity.details_click());
            textDetails.setOnLongClickListener(new MaterialInfoActivity.details2_click());

            Global.addMes(row.notes);
            // The notes block appears only when the item has non-empty notes of its own.
            if (!row.notes.equals("")) {
                TextView textNotes = findViewById(R.id.textNotes);
                textNotes.setText(row.notes);
                findViewById(R.id.layoutNotes0).setVisibility(View.VISIBLE);
            }

            if (row.isFav)
                imageFAV.setImageResource(R.drawable.fav_enable);
            else
                imageFAV.setImageResource(R.drawable.fav_false);

            editQty = findViewById(R.id.editQty);
            editQty.setText("1");

            editUnity = findViewById(R.id.editUnity);
            editUnity.setText("");

            editNotes = findViewById(R.id.editNotes);
            editNotes.setText("");
            editNotes.setHint(R.string.notes);

            // defUnit is used unchecked as the starting index. showUnity maps any value outside 1
            // to 4 to the base unit.
            indexUnity = row.defUnit;

            // The unit selector is offered when at least one alternate unit has a positive factor
            // and the company enables units. For example, unit2Fact 0 with unit3Fact 6 still
            // counts.
            boolean isUnit = false;
            if (row.unit2Fact > 0)
                isUnit = true;
            else if (row.unit3Fact > 0)
                isUnit = true;
            else if (row.unit4Fact > 0)
                isUnit = true;
            else if (row.unit5Fact > 0)
                isUnit = true;

            if (isUnit && TypeApp.typeCompany.isUnity)
                findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.layoutUnity).setVisibility(View.GONE);

            if (row.isDesc)
                findViewById(R.id.layoutDetails).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.layoutDetails).setVisibility(View.GONE);

            LinearLayout linearMenu = findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new MaterialInfoActivity.menu_click());

            findViewById(R.id.linearSearch2).setVisibility(View.GONE);
            // Called last, so the unit text and prices use indexUnity and the views found above.
            showUnity();

        } catch (Exception err) {
            Global.addError(Message.Mes035, err);
        }
    }

    private class menu_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                MaterialInfoActivity.this.finish();
            } catch (Exception err) {
                Global.addError(Message.Mes035, err);
            }
        }
    }

    public class qty_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                // Example: "2" with the minus button gives 1, which is shown. "1" with minus gives
                // 0, which fails the positive test, so the field keeps 1.
                double qty = ArbConvert.StrToDouble(editQty.getText().toString());

                int tag_qty = (int) v.getTag();
                qty += tag_qty;
                if (!(qty > 0))
                    return;

                editQty.setText(ArbFormat.Qty(qty));

            } catch (Exception err) {
                Global.addError(Message.Mes034, err);
            }
        }
    }
    /**
     * Moves indexUnity by the button's tag and redraws. Going up advances one step only when the
     * next unit has a positive factor, so with unit2Fact 12 and unit3Fact 0 the index stops at 1
     * even if unit4Fact is set. Going down stops at 0.
     */
    public class unity_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                int tag_qty = (int) v.getTag();
                if (tag_qty > 0) {
                    if (indexUnity < 4) {
                        if (indexUnity == 0 && row.unit2Fact > 0)
                            indexUnity++;
                        else if (indexUnity == 1 && row.unit3Fact > 0)
                            indexUnity++;
                        else if (indexUnity == 2 && row.unit4Fact > 0)
                            indexUnity++;
                        else if (indexUnity == 3 && row.unit5Fact > 0)
                            indexUnity++;
                    }
                } else if (indexUnity > 0)
                    indexUnity--;

                showUnity();

            } catch (Exception err) {
                Global.addError(Message.Mes034, err);
            }
        }
    }

    /**
     * Opens PageActivity with the item's GUID and name as the "guid" and "title" extras.
     */
    public class details_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                Intent intentWeb = new Intent(MaterialInfoActivity.this, PageActivity.class);
                intentWeb.putExtra("guid", row.GUID);
                intentWeb.putExtra("title", row.getName());
                MaterialInfoActivity.this.startActivity(intentWeb);

            } catch (Exception err) {
                Global.addError(Message.Mes034, err);
            }
        }
    }

    /**
     * A long press opens the item's description page in a browser, at Global.getUrlWeb() plus the
     * GUID query. Returning true marks the long press as consumed, so no click follows it.
     */
    public class details2_click implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            try {
                String url = Global.getUrlWeb() + "description/?guid=" + row.GUID;
                ArbInternet.openURL(MaterialInfoActivity.this, url);

            } catch (Exception err) {
                Global.addError(Message.Mes034, err);
            }
            return true;
        }
    }

    public class fav_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                AppClass.TMatRow row = (AppClass.TMatRow) v.getTag();

                // Global.SetFAV runs first. The local flag and the icon flip only if that call
                // does not throw.
                Global.SetFAV(row.GUID);
                row.isFav = !row.isFav;

                if (row.isFav)
                    imageFAV.setImageResource(R.drawable.fav_enable);
                else
                    imageFAV.setImageResource(R.drawable.fav_false);

            } catch (Exception err) {
                Global.addError(Message.Mes033, err);
            }
        }
    }

    public class add_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                AppClass.TMatRow row = (AppClass.TMatRow) v.getTag();

                String notes = editNotes.getText().toString();
                double qty = ArbConvert.StrToDouble(editQty.getText().toString());

                // On success the calling screen's cart is refreshed and this screen closes. On
                // false the user stays here with their input intact.
                if (Global.addMatList(row, qty, indexUnity, notes)) {
                    MaterialInfoActivity.act.reloadCart();
                    finish();
                }
            } catch (Exception err) {
                Global.addError(Message.Mes032, err);
            }
        }
    }

    public class share_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                String app_url = "https://play.google.com/store/apps/details?id=" + getPackageName();

                String note = row.getName();

                if (!row.size.equals(""))
                    note += "\n" + getString(R.string.size) + ": " + row.size;

                if (!row.notes.equals(""))
                    note += "\n" + getString(R.string.notes) + ": " + row.notes;

                // The price line is included unless prices are hidden. Hiding needs both an empty
                // customer GUID and the company's isHidePrice flag, the same test showUnity uses
                // to print "?".
                if (!Setting.customerGUID.equals("") || !TypeApp.typeCompany.isHidePrice)
                    note += "\n" + getString(R.string.price) + ": " + ArbFormat.Price(row.price);

                note += "\n" +  app_url;

                // The shared text ends with the store link built from this app's package name.
                ArbInternet.shareText(MaterialInfoActivity.this, "", note, false);
            } catch (Exception err) {
                Global.addError(Message.Mes031, err);
            }
        }
    }

    public class zoom_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                ImageView img = findViewById(R.id.imageView);
                // The cast assumes the shown drawable is a BitmapDrawable. Any other kind raises
                // an exception that is logged as Mes031.
                Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();

                ArbImageZoom imagezoom = new ArbImageZoom();
                imagezoom.Execute(MaterialInfoActivity.this, bmp);

            } catch (Exception err) {
                Global.addError(Message.Mes031, err);
            }
        }
    }

    /**
     * Reads the unit name, price, offer and factor for indexUnity and writes them to the unit
     * field and the price labels. The base unit has no factor field and keeps the factor of 1.
     */
    private void showUnity() {

        try {
            String unity = "";
            double price = 0, offer = 0, unity_qty = 1;

            if (indexUnity == 1) {
                unity = row.unit2;
                price = row.price2;
                offer = row.offer2;
                unity_qty = row.unit2Fact;
            } else if (indexUnity == 2) {
                unity = row.unit3;
                price = row.price3;
                offer = row.offer3;
                unity_qty = row.unit3Fact;
            } else if (indexUnity == 3) {
                unity = row.unit4;
                price = row.price4;
                offer = row.offer4;
                unity_qty = row.unit4Fact;
            } else if (indexUnity == 4) {
                unity = row.unit5;
                price = row.price5;
                offer = row.offer5;
                unity_qty = row.unit5Fact;
            } else {
                unity = row.unity;
                price = row.price;
                offer = row.offer;
            }

            String unity_fact = "";
            // The factor is shown only when it is not 1. For example, unit2Fact 12 gives the unit
            // name followed by the formatted 12 in parentheses.
            if (unity_qty != 1)
                unity_fact = " (" + ArbFormat.Qty(unity_qty) + ") ";
            editUnity.setText(unity + unity_fact);

            // With no customer GUID and isHidePrice set, only the price code and "?" are shown.
            if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
                    textPrice.setText(TypeApp.typeCompany.priceCode + " ?");
            else
                textPrice.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(price));

            // The second label is shown, struck through, only when an offer exists and differs
            // from the price. An offer of 0, or one equal to the price, hides the label.
            if (offer != 0 && offer != price) {
                textPriceOffer.setPaintFlags(textPriceOffer.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                textPriceOffer.setVisibility(View.VISIBLE);

                if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice)
                    textPriceOffer.setText(TypeApp.typeCompany.priceCode + " ?");
                else
                    textPriceOffer.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(offer));
            } else
                textPriceOffer.setVisibility(View.GONE);

            // The default unit is drawn in the app colour and any other unit in black, so the user
            // can see when the selection has moved off the default.
            if (row.defUnit == indexUnity)
                editUnity.setTextColor(getResources().getColor(R.color.style_app));
            else
                editUnity.setTextColor(Color.BLACK);

        } catch (Exception err) {
            Global.addError(Message.Mes034, err);
        }
    }
}
