/*
 * Base activity for the shop screens. On creation it can keep the screen on, and on every resume
 * it rebuilds the cart icon in the title bar. The icon is either a last-bill image or the cart
 * image with a badge showing the total cart quantity. A click on the cart area opens
 * ListsActivity. In multi-shop mode it also recolours the title bar, and it passes button styling
 * to Global.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvevex.arbactivity.ArbBaseActivity;

public class BaseActivity extends ArbBaseActivity {
    /**
     * When true, onCreate skips the keep-screen-on flag even if the setting asks for it.
     */
    public boolean isMainApp = false;
    /**
     * Not a text size: a share of the text's bound height that moves the baseline below the badge
     * centre in rectTextRight.
     */
    public final float fontSize = 0.4F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The flag is added only when the setting is on and this is not the main app.
            if (!Setting.isKeepScreen || isMainApp) return;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Global.addError("Error108", e);
        }
    }

    public void reloadStyleTitle() {
        // Outside multi-shop mode the title bar keeps its layout colour.
        if (!TypeApp.isMultiShop) return;

        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutTitle);
            layout.setBackgroundColor(TypeApp.typeCompany.colorLCD);

            Global.addMes("reloadStyle");
        } catch (Exception e) {
            Global.addError("Error073", e);
        }
    }

    public void reloadCart() {
        try {
            // isShowProgram is inherited; when it is false the cart area is left untouched, with
            // no listener and unchanged visibility.
            if (!isShowProgram) return;

            LinearLayout layout = (LinearLayout) findViewById(R.id.linearCart);
            layout.setOnClickListener(new cart_click());

            layout.setVisibility(View.VISIBLE);

            ImageView view = (ImageView) findViewById(R.id.imageCart);

            // An empty cart with past history shows the last-bill icon and no count badge.
            if (Global.con.getCount("ShopItems", "") == 0 && Global.con.getCount("HistoryItems", "") > 0) {
                view.setImageResource(R.drawable.last_title);
                return;
            }

            Bitmap bmpMain = BitmapFactory.decodeResource(getResources(), R.drawable.cart_title_default);
            Bitmap bmpTopic = BitmapFactory.decodeResource(getResources(), R.drawable.cart_title_back);

            // The composed icon has the size of the default cart image, and the badge is drawn on
            // a copy so the decoded resources stay unchanged.
            Bitmap resultBitmap = Bitmap.createBitmap(bmpMain.getWidth(), bmpMain.getHeight(), Bitmap.Config.ARGB_8888);

            Rect rectSrc = new Rect(0, 0, bmpMain.getWidth(), bmpMain.getHeight());
            Canvas canvas = new Canvas(resultBitmap);

            canvas.drawBitmap(bmpMain, null, rectSrc, null);

            // the item count badge goes into the top-right quarter
            Rect rectDst = new Rect(rectSrc);

            // With an 80x60 main image the badge box becomes (40,0)-(80,30).
            rectDst.left = rectSrc.right / 2;
            rectDst.bottom = rectSrc.bottom / 2;

            // rectSrc is reused as the source region, so only the top-left quarter of bmpTopic,
            // measured in main-image pixels, is stretched into the badge box.
            rectSrc.right = rectSrc.right / 2;
            rectSrc.bottom = rectSrc.bottom / 2;

            // Sums quantities across all cart rows with 0.0 as the default, and the cast drops
            // fractions, so a total of 2.5 shows "2".
            double qty = Global.con.getDoubleSQL("select Sum(Qty) as Qty from ShopItems", "Qty", 0.0);

            canvas.drawBitmap(bmpTopic, rectSrc, rectDst, null);
            rectTextRight(canvas, rectDst, Integer.toString((int) qty));

            view.setImageBitmap(resultBitmap);
        } catch (Exception e) {
            Global.addError("Error026", e);
        }
    }

    /**
     * Centres the text horizontally in rect and places the baseline at centerY plus 0.4 of the
     * text height: a box centred at y=15 with text 20 px high gives y=23.
     */
    public void rectTextRight(Canvas canvas, Rect rect, String mes) {
        try {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size comes from getFontSize, 100 px unless a subclass overrides it.
            paint.setTextSize(getFontSize());

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect boundsText = new Rect();
            paint.getTextBounds(mes, 0, mes.length(), boundsText);

            float y = rect.centerY() + (boundsText.height() * fontSize);

            Rect boundsText2 = new Rect();
            paint.getTextBounds(mes, 0, mes.length(), boundsText2);
            canvas.drawText(mes, rect.left + (rect.width() / 2), y, paint);
        } catch (Exception e) {
            Global.addError("Error050", e);
        }
    }

    /**
     * Opens the lists screen with isLastBill set to false.
     */
    public class cart_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(BaseActivity.this, ListsActivity.class);
                intent.putExtra("isLastBill", false);
                startActivity(intent);
            } catch (Exception e) {
                Global.addError("Error024", e);
            }
        }
    }

    /**
     * Badge text size in pixels; subclasses can override it to fit their icon.
     */
    public int getFontSize() {
        return 100;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Running on every resume lets the badge pick up cart changes made on other screens.
            reloadCart();
        } catch (Exception e) {
            Global.addError("Error050", e);
        }
    }

    public void setStyleButton(final View layout) {
        Global.setStyleButton(layout);
    }

    public void setStyleButton(final View layout, final int colorLCD) {
        Global.setStyleButton(layout, colorLCD);
    }
}
