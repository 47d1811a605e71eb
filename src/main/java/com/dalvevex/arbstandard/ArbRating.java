/*
 * Creating an ArbRating at once shows a yes/cancel dialog asking whether the user wants to rate
 * the app; OK hands off to ArbInternet.reatingApp.
 */
package com.dalvevex.arbstandard;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvevex.arbactivity.ArbCompatActivity;

public class ArbRating
{
    public ArbRating(final ArbCompatActivity act)
    {
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(act);
            dialog.setMessage(R.string.arb_do_you_want_rating_program);
            // Not cancelable, so the back button and outside taps do not close it; only the two
            // buttons do.
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.arb_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    ArbInternet.reatingApp(act);
                }
            });
            // The handler is empty because AlertDialog buttons dismiss the dialog themselves, so
            // Cancel just closes it.
            dialog.setNeutralButton(R.string.arb_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {

                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard008", ex);
        }
    }
}
