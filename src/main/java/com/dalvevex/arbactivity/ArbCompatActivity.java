package com.dalvevex.arbactivity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbProcessMes;

/**
 * Base of every screen of the library and the app.
 */
public class ArbCompatActivity extends AppCompatActivity {

    /**
     * Long press listener (put on a title) that opens the developer messages dialog of the screen
     * the view belongs to.
     */
    public static class show_mes_dialog implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                Context context = v.getContext();
                while (!(context instanceof ArbCompatActivity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof ArbCompatActivity) {
                    new ArbProcessMes((ArbCompatActivity) context).execute();
                }
            } catch (Exception e) {
                ArbGlobal.addError("ArbActivity 010", e);
            }
            return true;
        }
    }

    /**
     * True when the permission is granted; otherwise asks the user for it and returns false.
     */
    public boolean checkPermission(String permission) {
        try {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
            requestPermissions(new String[]{permission}, 1);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 011", e);
        }
        return false;
    }

    // Closes this screen and every screen of the app under it.
    public void closeAll() {
        try {
            finishAffinity();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 012", e);
        }
    }

    public void showMes(int mes) {
        ArbGlobal.showMes(this, mes);
    }

    public void showMes(String mes) {
        ArbGlobal.showMes(this, mes);
    }
}
