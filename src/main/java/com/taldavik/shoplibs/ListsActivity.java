/*
 * Shows either the current shopping list (ShopItems) or the last sent bill (HistoryItems), with a
 * total, and lets the user send the order or pay through the inherited PayPal flow. onCreate picks
 * the mode, wires the views and buttons, then calls reloadList(-1). That call syncs material data
 * on a worker thread and rebuilds the adapter and totals on the UI thread. In last-bill mode the
 * bill state is fetched and drawn as a five-step delivery tracker, and a one-shot timer chain
 * re-polls it every 60 seconds while isEnableOrderState is true. Sending an order passes
 * checkSendOrder and then checkBeforeSend; it records the bill through Sync and Setting before
 * handing off to the superclass.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbFormat;
import com.dalvevex.arbstandard.ArbInternet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on members inherited from PaypalActivity: paypalClientID, priceCode, paymentAmount and
 * referenceBill are filled in or read here, and startPayment, sendPayment, sendOrder and
 * confirmationPayment belong to the payment flow.
 */
public class ListsActivity extends PaypalActivity {

    /**
     * Assigned only inside reloadList's UI-thread callback, so checkSendOrder and reloadTotal
     * depend on a reload having finished; onDestroy checks it for null.
     */
    private AdapterLists adapter;
    private Dialog dialogPay;
    private TextView textStateDelivery, textTotal, textDeliveryCosts, textQty, textDelivery02;
    private   ImageView imageDelivery00, imageDelivery01, imageDelivery02, imageDelivery03, imageDelivery04;
    private   EditText editNotes;
    private   RadioButton radioAddress1, radioAddress2;
    /**
     * isLastBill switches every query and the adapter from ShopItems to HistoryItems;
     * isEnableOrderState gates each poll tick and is cleared in finish.
     */
    private   boolean isLastBill = false, isEnableOrderState=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.lists);
        try {

            Bundle extras = getIntent().getExtras();
            // getBoolean yields false when the key is absent, so a plain launch opens the editable
            // shopping list.
            isLastBill = extras.getBoolean("isLastBill");

            // With an empty cart but a non-empty history, the screen falls back to showing the
            // last bill rather than an empty list.
            if (!isLastBill) {
                if (Global.con.getCount("ShopItems", "")==0 && Global.con.getCount("HistoryItems", "")>0) {
                    isLastBill=true;
                }
            }

            // These inherited fields are set before startPayment runs below.
            paypalClientID = TypeApp.typeCompany.paypalClientID;
            priceCode=TypeApp.typeCompany.priceCode;


            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.procurement_list);
            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            findViewById(R.id.linearSearch2).setVisibility(View.GONE);
            findViewById(R.id.linearBarcode).setVisibility(View.GONE);

            textTotal= findViewById(R.id.textTotal);
            textQty= findViewById(R.id.textQty);
            textDeliveryCosts= findViewById(R.id.textDeliveryCosts);
            imageDelivery00= findViewById(R.id.imageDelivery00);
            imageDelivery01= findViewById(R.id.imageDelivery01);
            imageDelivery02= findViewById(R.id.imageDelivery02);
            imageDelivery03= findViewById(R.id.imageDelivery03);
            imageDelivery04= findViewById(R.id.imageDelivery04);
            textDelivery02= findViewById(R.id.textDelivery02);
            textStateDelivery= findViewById(R.id.textStateDelivery);
            radioAddress1= findViewById(R.id.radioAddress1);
            radioAddress2= findViewById(R.id.radioAddress2);

            radioAddress1.setText(Global.userInfo.address1);
            radioAddress2.setText(Global.userInfo.address2);
            // The choice between addresses is shown only when both addresses are non-empty;
            // otherwise sendOrder reads index 0 unless radioAddress2 was already checked.
            if (Global.userInfo.address1.equals("") || Global.userInfo.address2.equals("")) findViewById(R.id.radioAddress).setVisibility(View.GONE);

            editNotes=  findViewById(R.id.editNotes);

            LinearLayout layoutBack= findViewById(R.id.linearMenu);
            layoutBack.setOnClickListener(new menu_click());

            Button butSend =  findViewById(R.id.butSend);
            butSend.setOnClickListener(new send_click());

            Button butCheckout=  findViewById(R.id.butCheckout);
            butCheckout.setOnClickListener(new checkout_click());


            setStyleButton(butCheckout);
            setStyleButton(butSend);

            // Last-bill mode is read-only: sending is hidden, the saved notes and address are
            // shown, and the cart button becomes a refresh button.
            if (isLastBill) {
                butCheckout.setVisibility(View.GONE);
                butSend.setVisibility(View.GONE);

                textTitle.setText(R.string.last_invoice_sent);

                TextView textReference   =  findViewById(R.id.textReference);
                textReference.setText(getString(R.string.reference)+": "+Setting.referenceBill);

                // Index 1 means the second address, the same encoding sendOrder and
                // confirmationPayment use when they save it.
                if (Setting.indexAddress==1) {
                    radioAddress1.setChecked(false);
                    radioAddress2.setChecked(true);
                }

                findViewById(R.id.layoutDelivery00).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDelivery01).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDelivery02).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDelivery03).setVisibility(View.VISIBLE);

                // Removing the key listener stops the notes from being edited while still showing
                // the saved text.
                editNotes.setKeyListener(null);
                editNotes.setText(Setting.paymentNotes);

                if (!Setting.referenceBill.equals("")) {
                    textReference.setVisibility(View.VISIBLE);
                }

                // The flag must be set before checkOrderState, which returns at once when it is
                // false; the first poll comes 60000 ms (one minute) later.
                isEnableOrderState=true;
                checkOrderState(60000);

                findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
                LinearLayout butCart =   findViewById(R.id.linearCart);
                butCart.setOnClickListener(new ListsActivity.refresh_click());

                ImageView imageCart = findViewById(R.id.imageCart);
                imageCart.setImageResource(R.drawable.refresh);

            }  else {

                // Without a PayPal client id the checkout button is hidden, leaving only the plain
                // send.
                if (TypeApp.typeCompany.paypalClientID.equals("")) butCheckout.setVisibility(View.GONE);

                findViewById(R.id.layoutDelivery00).setVisibility(View.GONE);
                findViewById(R.id.layoutDelivery01).setVisibility(View.GONE);
                findViewById(R.id.layoutDelivery02).setVisibility(View.GONE);
                findViewById(R.id.layoutDelivery03).setVisibility(View.GONE);

                // The history button is offered only when a previous bill exists; it opens this
                // activity again in last-bill mode.
                if (Global.con.getCount("HistoryItems", "")>0) {
                    findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
                    LinearLayout butCart =   findViewById(R.id.linearCart);
                    butCart.setOnClickListener(new ListsActivity.last_click());

                    ImageView imageCart = findViewById(R.id.imageCart);
                    imageCart.setImageResource(R.drawable.last_title);
                }

            }

            if (TypeApp.typeCompany.isShowNote){
                findViewById(R.id.layoutNotes).setVisibility(View.VISIBLE);
            }

            // -1 requests a full reload with material sync (and bill state in last-bill mode) and
            // selects no row.
            reloadList(-1);

            startPayment();
            reloadStyleTitle();

        }catch (Exception e) {
            Global.addError("Error104",e);
        }

    }

    public class checkout_click implements View.OnClickListener {
        public void onClick(View v) {
            if (!Setting.isWebReceive) {
                Global.showMes(R.string.mes_not_send_request_now);
                return;
            }
            clickPayment();
        }
    }

    /**
     * Gate for the send button. For example, with minimumOrderShop 50 and an item total of 42, the
     * minimum message is shown and false is returned. The total compared is adapter.getTotal(),
     * which excludes shipping.
     */
    private boolean checkSendOrder() throws Exception {

        if (!Setting.isWebReceive) {
            Global.showMes(R.string.mes_not_send_request_now);
            return false;
        }

        if (adapter.getTotal()<Setting.minimumOrderShop) {
            showMes(getString(R.string.mes_minimum_order_is) + " " + ArbFormat.Price(Setting.minimumOrderShop));
            return false;
        }

        return true;
    }

    public class send_click implements View.OnClickListener {
        public void onClick(View v) {
            try {

                if (!checkSendOrder()) return;

                // When pay types are offered, a dialog lets the user pick cash (0) or card (2).
                // Otherwise the company default is used. Either way a fresh GUID names the bill.
                if (TypeApp.typeCompany.isShowPayType) {
                    showPayType(Global.newGuid());
                } else {
                    sendOrder(Global.newGuid(), TypeApp.typeCompany.payTypeDef);
                }

            } catch (Exception e) {
                Global.addError("Error024",e);
            }
        }
    }

    /**
     * Shared by sendOrder and clickPayment. An empty cart or a missing customer GUID returns
     * false; the latter first opens AppLogin. Any exception is logged and also returns false.
     */
    public boolean checkBeforeSend() {
        try {

            if (Global.con.getCount("ShopItems", "")==0) {
                Global.showMes(R.string.there_are_no_material);
                return false;
            }

            if (Setting.customerGUID.equals("")) {
                new AppLogin(this);
                return false;
            }

        }catch (Exception e) {
            Global.addError("Error058",e);
            return false;
        }
        return true;
    }

    /**
     * The camera permission request comes before the checks. The result is false only when
     * checkBeforeSend fails; a logged exception still returns true.
     */
    public boolean clickPayment() {
        try {

            permissionCAMERA();

            if (!checkBeforeSend()) return false;

            sendPayment();

        }catch (Exception e) {
            Global.addError("Error059",e);
        }
        return true;
    }

    /**
     * Notes and address index are read from the views at send time. The bill is sent through Sync,
     * then Setting.setPayment stores the GUID, notes and address with empty reference, details and
     * amount, before the superclass sendOrder runs.
     */
    public boolean sendOrder(String billGUID,int payType) {
        try {

            if (!checkBeforeSend()) return false;

            String paymentNotes=editNotes.getText().toString();
            int indexAddress=0;
            if (radioAddress2.isChecked()) indexAddress=1;

            Sync.sendBill(this,billGUID, paymentNotes,indexAddress,payType);
            Setting.setPayment(billGUID,"","", "", paymentNotes,indexAddress);

            super.sendOrder(billGUID, payType);

        }catch (Exception e) {
            Global.addError("Error105",e);
        }
        return true;
    }

    /**
     * Builds a comma-separated list of quoted GUIDs from the active table, which reloadList passes
     * to syncMaterials. For rows A and B the result is 'A','B'. An empty table, or an exception,
     * gives an empty string.
     */
    public String getListGUID() {
        try {

            String sql = " select MaterialGUID from ShopItems ";
            if (isLastBill) sql = " select MaterialGUID from HistoryItems ";

            String fldMaterialGUID="";

            ArbDbCursor cur = Global.con.rawQuery(sql);
            try {
                cur.moveToFirst();
                while(!cur.isAfterLast()) {
                    // The separator is added before every item except the first, so there is no
                    // leading or trailing comma.
                    if (!fldMaterialGUID.equals("")) fldMaterialGUID+=",";
                    fldMaterialGUID += "'" + cur.getStr(cur.getColumnIndex("MaterialGUID")) + "'";
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)  cur.close();
            }

            return fldMaterialGUID;

        }catch (Exception e) {
            Global.addError("Error106",e);
            return "";
        }

    }

    /**
     * Does nothing without a network connection. Otherwise a blocking progress dialog is shown
     * while a worker thread does the network calls. Only indexRow -1 triggers the sync and the
     * bill-state fetch; any other value just rebuilds the adapter and restores that row's scroll
     * position.
     */
    public void reloadList(final int indexRow) {
        try {

            if (ArbInternet.isNetworkAvailable(ListsActivity.this)) {
                final ProgressDialog progress = ProgressDialog.show(ListsActivity.this, "", getString(R.string.login_wait), true);
                new Thread() {
                    public void run() {
                        try {

                            // Stays at its default unless the bill state is fetched below; it is
                            // drawn only in last-bill mode.
                            AppClass.TStateWeb stateBill = new AppClass.TStateWeb();

                            if (indexRow == -1) {
                                String fldMaterialGUID = getListGUID();
                                // An empty list skips the sync but still gets its (empty) adapter,
                                // which the send and checkout checks read.
                                if (!fldMaterialGUID.equals("")) Sync.network.syncMaterials("","","", fldMaterialGUID);

                                if (isLastBill) {
                                    stateBill = Sync.network.checkStateBill(Setting.paymentBill);
                                }

                            }

                            // A final copy is needed so the anonymous Runnable can capture the
                            // value.
                            final AppClass.TStateWeb finalStateBill = stateBill;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {

                                        if (isLastBill) {
                                            stateBill(finalStateBill);
                                        }

                                        final ListView list = (ListView) ListsActivity.this.findViewById(R.id.listLists);
                                        adapter = new AdapterLists(ListsActivity.this, list,isLastBill);
                                        list.setAdapter(adapter);

                                        // Selection is restored only for a row that exists; -1
                                        // fails the second test.
                                        if (adapter.rowCount > indexRow &&  indexRow >= 0) {
                                            list.setSelection(indexRow);
                                        }

                                        reloadTotal();

                                    } catch (Exception e) {
                                        Global.addError("Error047", e);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Global.addError("Error051", e);
                        } finally {
                            progress.cancel();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            Global.addError("Error047",e);
        }
    }

    /**
     * paymentAmount is set to the item total alone, and confirmationPayment records that amount.
     * Shipping is added only to the displayed total: items 100 and shipping 15 show priceCode
     * followed by the formatted 115.
     */
    public void reloadTotal() {
        try {

            paymentAmount = adapter.getTotal();
            double dblTotalQty = adapter.getTotalQty();

            // The delivery-cost row is made visible when shipping is non-zero and is never hidden
            // again here.
            if (Setting.shippingAmountShop!=0) {
                findViewById(R.id.layoutDeliveryCosts).setVisibility(View.VISIBLE);
                textDeliveryCosts.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(Setting.shippingAmountShop));
            }

            // A guest who is not logged in sees "?" in place of the total when the company hides
            // prices.
            if (Setting.customerGUID.equals("") && TypeApp.typeCompany.isHidePrice) {
                textTotal.setText(TypeApp.typeCompany.priceCode + " " + "?");
            } else {
                textTotal.setText(TypeApp.typeCompany.priceCode + " " + ArbFormat.Price(paymentAmount+Setting.shippingAmountShop));
            }


            // Produces a label such as the total string followed by "(3 items)", with the quantity
            // formatted by ArbFormat.Qty.
            textQty.setText(getString(R.string.total) + " (" + ArbFormat.Qty(dblTotalQty) + " " + getString(R.string.items).toLowerCase() + ")");

        }catch (Exception e) {
            Global.addError("Error060",e);
        }
    }

    public void permissionCAMERA(){
        try {
            Global.act.checkPermission( Manifest.permission.CAMERA);
        }catch (Exception e) {
            Global.addError("Error107",e);
        }
    }

    /**
     * State -1 is a cancellation: the first two steps are shown done, step 2 shows a cancel icon
     * and the rest are off. Otherwise step 0 is always on and each step n is on when state >= n;
     * for state 2, images 00 to 02 are on, 03 and 04 are off, and the text reads approved.
     * Non-empty server notes replace the status text in both branches.
     */
    public void stateBill(AppClass.TStateWeb stateBill) {
        try {
            if (stateBill.state==-1) {

                imageDelivery00.setImageResource(R.drawable.delivery_00_true);
                imageDelivery01.setImageResource(R.drawable.delivery_01_true);
                imageDelivery02.setImageResource(R.drawable.delivery_cancel);
                imageDelivery03.setImageResource(R.drawable.delivery_03_false);
                imageDelivery04.setImageResource(R.drawable.delivery_04_false);

                textDelivery02.setText(R.string.cancelling_order);
                textStateDelivery.setText( R.string.request_canceled_administration);

                if (!stateBill.notes.equals("")) textStateDelivery.setText(stateBill.notes);

                return;
            }

            imageDelivery00.setImageResource(R.drawable.delivery_00_true);

            if (stateBill.state >=1) imageDelivery01.setImageResource(R.drawable.delivery_01_true); else imageDelivery01.setImageResource(R.drawable.delivery_01_false);
            if (stateBill.state >=2) imageDelivery02.setImageResource(R.drawable.delivery_02_true); else imageDelivery02.setImageResource(R.drawable.delivery_02_false);
            if (stateBill.state >=3) imageDelivery03.setImageResource(R.drawable.delivery_03_true); else imageDelivery03.setImageResource(R.drawable.delivery_03_false);
            if (stateBill.state >=4) imageDelivery04.setImageResource(R.drawable.delivery_04_true); else imageDelivery04.setImageResource(R.drawable.delivery_04_false);

            if (stateBill.state == 0) {
                textStateDelivery.setText(R.string.pending_management_approval);
            }

            if (stateBill.state == 1) {
                textStateDelivery.setText(R.string.receipt_request);
            }

            if (stateBill.state == 2) {
                textStateDelivery.setText(R.string.approved_under_processing);
            }

            if (stateBill.state == 3) {
                textStateDelivery.setText(R.string.request_under_processing_delivery);
            }

            if (stateBill.state == 4) {
                textStateDelivery.setText(R.string.successfully_delivered);
            }

            // Resets the step-2 caption, which the cancellation branch overwrites.
            textDelivery02.setText(R.string.preparation);
            if (!stateBill.notes.equals("")) textStateDelivery.setText(stateBill.notes);

        }catch (Exception e) {
            Global.addError("Error061",e);
        }
    }

    /**
     * Schedules one tick after the given delay on a fresh Timer. The Handler is created on the
     * calling thread (the UI thread from onCreate or refreshOrder's callback), so refreshOrder
     * starts there. The flag is checked again when the tick fires, so a finish in between stops
     * the chain.
     */
    private void checkOrderState(final int time) {
        if (!isEnableOrderState) return;

        final Handler handler = new Handler();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEnableOrderState) {
                            refreshOrder();
                        }
                    }
                });
            }
        }, time);
    }

    /**
     * The state is read on a worker thread; the view update and the next tick run on the UI
     * thread.
     */
    private void refreshOrder() {
        new Thread() {
            public void run() {
                try {

                    // Setting.paymentBill identifies the bill whose state is tracked. If this call
                    // throws, the error is logged and no next tick is scheduled.
                    final AppClass.TStateWeb stateBill = Sync.network.checkStateBill(Setting.paymentBill);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                stateBill(stateBill);

                                // Each successful refresh schedules the next one, which keeps
                                // polling going about every minute.
                                checkOrderState(60000);
                            } catch (Exception e) {
                                Global.addError("Error047", e);
                            }
                        }
                    });

                }catch (Exception e) {
                    Global.addError("Error047",e);
                }
            }
        }.start();
    }

    private class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                // A manual refresh runs the same fetch-and-redraw, which also schedules a further
                // tick.
                refreshOrder();
            } catch (Exception e) {
                Global.addError("Error024",e);
            }
        }
    }

    public void finish() {
        // Clearing the flag first makes any pending timer tick skip its refresh.
        isEnableOrderState=false;
        super.finish();
    }

    /**
     * Called when a PayPal payment succeeds. It stores the payment locally under a new GUID, with
     * the amount as a string, and sends it with pay type 2, the same code the card option uses in
     * showPayType.
     */
    public void confirmationPayment(String paymentDetails) {
        try {

            String guid= Global.newGuid();

            Global.showMes(R.string.mes_purchased_successfully);
            // This local view shadows the field and looks up the same view id.
            EditText editNotes= ListsActivity.this.findViewById(R.id.editNotes);
            String paymentNotes = editNotes.getText().toString();
            int indexAddress=0;
            if (radioAddress2.isChecked()) indexAddress=1;

            Setting.setPayment(guid,referenceBill, paymentDetails,Double.toString(paymentAmount), paymentNotes, indexAddress);
            Sync.sendPayment(this,guid,referenceBill, paymentAmount, paymentNotes, indexAddress,2);

            super.confirmationPayment(paymentDetails);

        } catch (Exception e) {
            Global.addError("Error047",e);
        }
    }

    /**
     * Starts a new instance of this activity in last-bill mode through Global.act; the current
     * screen stays on the stack.
     */
    private class last_click implements View.OnClickListener {
        public void onClick(View v) {
            try {

                    Intent intent = new Intent(ListsActivity.this, ListsActivity.class);
                    intent.putExtra("isLastBill",true);
                    Global.act.startActivity(intent);

            } catch (Exception e) {
                Global.addError("Error024",e);
            }
        }
    }

    private class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            ListsActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from the adapter's cleanup are swallowed so super.onDestroy always runs.
            if (adapter!=null) adapter.destroy();
        }catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Both choices share the same bill GUID: cash sends pay type 0 and card sends 2. Tapping
     * outside cancels the dialog without sending.
     */
    private void showPayType(final String billGUID) {
        try{
            dialogPay = new Dialog(this);
            // Android needs window features requested before setContentView adds the content.
            dialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPay.setContentView(R.layout.pay_type);
            dialogPay.setTitle(R.string.payment_method);
            Global.reloadStyleTitle(dialogPay);

            ImageView imageCash = (ImageView) dialogPay.findViewById(R.id.imageCash);
            ImageView imageCard = (ImageView) dialogPay.findViewById(R.id.imageCard);

            imageCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOrder(billGUID,0);
                }
            });

            imageCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOrder(billGUID,2);
                }
            });

            dialogPay.setCanceledOnTouchOutside(true);
            dialogPay.show();
        }catch (Exception e) {
            Global.addError("Error035",e);
        }
    }
}
