/*
 * Prints what a start activity shows and saves a picture of its window, as a manual run rather
 * than a check. It starts the chosen app's Main through ShopRun, either up to the company list or
 * into one company's main screen, and lets the looper run for 3 s. It then walks the visible view
 * tree, printing each non-empty text including every list item, and draws the window at 480×800
 * into a PNG.
 */
package com.taldavik.shoplibs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the back-end stand-in, then a start activity
 * (-Dapp=shop|lezzet|grandmanar), optionally picks a company (-Dcompany=row), and prints what is
 * on screen, with a PNG of the window in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String app = System.getProperty("app", "shop");
        // The app's Main class is found from the app property, and asSubclass throws if that class
        // is not a MainApp.
        Class<? extends MainApp> main = Class.forName("com.taldavik." + app + ".Main").asSubclass(MainApp.class);
        String company = System.getProperty("company", "");
        // An empty company property stops at the company list; otherwise the value is parsed as
        // the list row to open.
        MainApp act = company.isEmpty() ? ShopRun.startCompanies(main)
                : ShopRun.openCompany(main, Integer.parseInt(company));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // lets the LED line scroll in
        View root = act.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("=== " + main.getName() + " shows:\n" + text);
        // The decor view is measured and laid out at exactly 480×800 before drawing, so the bitmap
        // gets the same size every time.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // For example, -Dapp=lezzet -Dcompany=1 writes target/screen-lezzet-1.png, and -Dapp=shop
        // alone writes target/screen-shop.png.
        String file = "target/screen-" + app + (company.isEmpty() ? "" : "-" + company) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== window picture: " + file);
    }

    private static void collect(View v, StringBuilder text) {
        // A hidden view returns at once, so nothing inside it is printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            text.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            // Items come from the adapter rather than from the attached children, so rows that are
            // scrolled off screen are printed too.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                collect(list.getAdapter().getView(i, null, list), text);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
