/*
 * Shows a full-screen diagnostic dialog built from the shared message buffers in ArbGlobal, and
 * lets the user clear them, share them, open the more-apps screen or edit the ArbDeveloper flags.
 * execute first appends a block of run information to the main buffer, including database counters
 * from ArbGlobal.con when there is SQL output. It then calls the addMes hook, and only after that
 * copies the buffers into the dialog's text views. Sections whose buffer is empty or holds only
 * its label text are hidden. The Setting button works in two presses: the first fills and reveals
 * the checkboxes, the second saves them and closes the dialog.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbads.ArbMoreOnline;

public class ArbProcessMes
{
    private ArbCompatActivity act;
    private Dialog dialogMessage;
    /**
     * Chooses the Setting button's role: false means the next press loads the flags into the
     * checkboxes, true means it saves them.
     */
    private boolean isViewSetting = false;

    public ArbProcessMes(ArbCompatActivity act)
    {
        this.act = act;
    }

    public void execute()
    {
        try
        {
            dialogMessage = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialogMessage.setTitle("Message");
            dialogMessage.setContentView(R.layout.arb_dialog_message);

            // Ten blank lines and a dashed line set the new block apart from earlier text in the
            // main buffer.
            for (int row = 0; row < 10; row++)
            {
                ArbGlobal.addMes("");
            }
            ArbGlobal.addMes("---------------------------------------------");
            ArbGlobal.addMes("indexRunApp: " + ArbGlobal.indexRunApp);
            ArbGlobal.addMes("Version: " + ArbSystem.getVersionName(act));
            ArbGlobal.addMes("System SDK: " + Build.VERSION.SDK_INT);
            // Counters are listed only when a connection exists and the SQL buffer holds more than
            // its "SQL" label, the same test that hides the SQL section further down.
            if (ArbGlobal.con != null && !ArbGlobal.messageSQL.equals("") && !ArbGlobal.messageSQL.equals("SQL"))
            {
                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(ArbGlobal.con.getTotalProcessor()));
                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(ArbGlobal.con.indexProcessorSelect));
                ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(ArbGlobal.con.indexProcessorExecute));
                ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(ArbGlobal.con.indexProcessorQuery));
                ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(ArbGlobal.con.indexProcessorSelect));
                ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(ArbGlobal.con.indexProcessorStatement));

                ArbGlobal.addMes("TransactionBegin: " + Integer.toString(ArbGlobal.con.indexTransactionBegin));
                ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(ArbGlobal.con.indexTransactionSuccessful));
                ArbGlobal.addMes("TransactionRollback: " + Integer.toString(ArbGlobal.con.indexTransactionRollback));
            }
            // addMes runs before the text views are filled, so any lines it appends appear in this
            // dialog.
            addMes();

            ((TextView)dialogMessage.findViewById(R.id.textMessageApp)).setText(ArbGlobal.messageMain);
            ((TextView)dialogMessage.findViewById(R.id.textMessageProcess)).setText(ArbGlobal.messageProcess);
            ((TextView)dialogMessage.findViewById(R.id.textMessageDraw)).setText(ArbGlobal.messageDraw);
            ((TextView)dialogMessage.findViewById(R.id.textMessageError)).setText(ArbGlobal.messageError);
            ((TextView)dialogMessage.findViewById(R.id.textMessageSQL)).setText(ArbGlobal.messageSQL);

            // A buffer holding only its label ("Process" or "Draw") counts as empty and its
            // section is hidden.
            if (ArbGlobal.messageProcess.equals("") || ArbGlobal.messageProcess.equals("Process"))
            {
                dialogMessage.findViewById(R.id.layoutMessageProcess).setVisibility(View.GONE);
            }

            if (ArbGlobal.messageDraw.equals("") || ArbGlobal.messageDraw.equals("Draw"))
            {
                dialogMessage.findViewById(R.id.layoutMessageDraw).setVisibility(View.GONE);
            }

            // The error section has no label text to match, so it is hidden only when its buffer
            // is empty.
            if (ArbGlobal.messageError.equals(""))
            {
                dialogMessage.findViewById(R.id.layoutMessageError).setVisibility(View.GONE);
            }

            if (ArbGlobal.messageSQL.equals("") || ArbGlobal.messageSQL.equals("SQL"))
            {
                dialogMessage.findViewById(R.id.layoutMessageSQL).setVisibility(View.GONE);
            }

            Button buttonClear = (Button) dialogMessage.findViewById(R.id.buttonClear);
            buttonClear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clearing comes before dismissal, so the next execute starts from empty
                    // buffers and zeroed counters plus its own new info block.
                    clearMes();
                    dialogMessage.dismiss();
                }
            });

            Button buttonMoreApps = (Button) dialogMessage.findViewById(R.id.buttonMoreApps);
            buttonMoreApps.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new ArbMoreOnline(act);
                }
            });

            Button buttonShare = (Button) dialogMessage.findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Main and process text go out as two separate share requests; the second is
                    // sent only when the process buffer holds more than its label.
                    ArbInternet.shareText(act, "Share", ArbGlobal.messageMain);
                    if (!ArbGlobal.messageProcess.equals("Process") && !ArbGlobal.messageProcess.equals(""))
                    {
                        ArbInternet.shareText(act, "Share", ArbGlobal.messageProcess);
                    }
                }
            });

            Button buttonClose = (Button) dialogMessage.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogMessage.dismiss();
                }
            });

            Button buttonSetting = (Button) dialogMessage.findViewById(R.id.buttonSetting);
            buttonSetting.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CheckBox dvApp = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperApp);
                    CheckBox dvDraw = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperDraw);
                    CheckBox dvAds = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperAds);
                    CheckBox dvOther = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperOther);
                    CheckBox dvMes = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperMes);
                    CheckBox dvSql = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperSql);
                    CheckBox dvViewMes = (CheckBox) dialogMessage.findViewById(R.id.checkDeveloperViewMes);

                    // First press: copy the current ArbDeveloper flags into the checkboxes and
                    // reveal the settings panel without closing the dialog.
                    if (!isViewSetting)
                    {
                        isViewSetting = true;
                        dvViewMes.setChecked(ArbDeveloper.isViewMes);
                        dvApp.setChecked(ArbDeveloper.isApp);
                        dvDraw.setChecked(ArbDeveloper.isDraw);
                        dvAds.setChecked(ArbDeveloper.isAds);
                        dvOther.setChecked(ArbDeveloper.isOther);
                        dvMes.setChecked(ArbDeveloper.isMes);
                        dvSql.setChecked(ArbDeveloper.isSql);
                        // A non-empty getTextOther result replaces the label of the Other
                        // checkbox; an empty one keeps the layout's label.
                        if (!getTextOther().equals(""))
                        {
                            dvOther.setText(getTextOther());
                        }
                        dialogMessage.findViewById(R.id.layoutSetting).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Second press: copy the checkbox states back, persist them with
                        // writeDeveloperOption, then close the dialog.
                        ArbDeveloper.isViewMes = dvViewMes.isChecked();
                        ArbDeveloper.isApp = dvApp.isChecked();
                        ArbDeveloper.isDraw = dvDraw.isChecked();
                        ArbDeveloper.isAds = dvAds.isChecked();
                        ArbDeveloper.isOther = dvOther.isChecked();
                        ArbDeveloper.isMes = dvMes.isChecked();
                        ArbDeveloper.isSql = dvSql.isChecked();
                        ArbDeveloper.writeDeveloperOption(act);
                        dialogMessage.dismiss();
                    }
                }
            });

            dialogMessage.show();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard001", ex);
        }
    }

    private void clearMes()
    {
        try
        {
            ArbGlobal.messageMain = "";
            ArbGlobal.messageProcess = "";
            ArbGlobal.messageDraw = "";
            ArbGlobal.messageError = "";
            ArbGlobal.messageSQL = "";
            // The counters live on the connection object, so they are zeroed only when a
            // connection exists; the text buffers are cleared either way.
            if (ArbGlobal.con != null)
            {
                ArbGlobal.con.mesSQL = "";
                ArbGlobal.con.indexProcessorTotal = 0;
                ArbGlobal.con.indexProcessorExecute = 0;
                ArbGlobal.con.indexProcessorQuery = 0;
                ArbGlobal.con.indexProcessorSelect = 0;
                ArbGlobal.con.indexProcessorStatement = 0;
                ArbGlobal.con.indexTransactionBegin = 0;
                ArbGlobal.con.indexTransactionSuccessful = 0;
                ArbGlobal.con.indexTransactionRollback = 0;
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard001", ex);
        }
    }

    /**
     * Called by execute just before the text views are filled; does nothing here, and an override
     * can append lines with ArbGlobal.addMes.
     */
    public void addMes()
    {

    }

    /**
     * Returning a non-empty string relabels the Other checkbox in the settings panel.
     */
    public String getTextOther()
    {
        return "";
    }
}
