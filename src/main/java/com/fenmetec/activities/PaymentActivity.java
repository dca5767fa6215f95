/*
 * Shows the amount and phone number of the order held as a JSON string by Utilities, then either
 * parks that order as pending or sends it with a payment code. init parses the string once into
 * jsonObject, and onClick needs that object non-null before either button acts. Pay later copies
 * the order into the pending list with a fresh id and clears the stored string. Complete checks
 * the code, writes it into the stored string and hands the send to WebService, whose callback
 * opens the success screen or returns to the dashboard.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.fenmetec.R;
import com.fenmetec.model.OrderModel;
import com.fenmetec.utilities.MyEditText;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity implements View.OnClickListener {

    MyEditText etPayment;
    TextView pay_later, complete, tvPayment, phoneNum;
    /**
     * Parsed order from init; stays null when the stored string does not parse, and gains
     * payment_code before a send.
     */
    JSONObject jsonObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        init();
        setUpListner();
    }


    private void setUpListner() {
        pay_later.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    private void init() {
        etPayment = (MyEditText) findViewById(R.id.etPayment);
        pay_later = (TextView) findViewById(R.id.pay_later);
        complete = (TextView) findViewById(R.id.complete);
        tvPayment = (TextView) findViewById(R.id.tvPayment);
        phoneNum = (TextView) findViewById(R.id.phoneNum);

        try {
            // If this constructor throws, jsonObject stays null; if only amount or mobile_no is
            // missing, jsonObject keeps the parsed order while a label stays unset.
            jsonObject = new JSONObject(Utilities.getOrderJsonString());
            tvPayment.setText(jsonObject.getInt("amount") + " ksh");
            phoneNum.setText(jsonObject.getString("mobile_no"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // An order string that did not parse in init is neither parked nor sent.
        if (jsonObject == null) {
            Toast.makeText(PaymentActivity.this, "Error occurred!", Toast.LENGTH_LONG).show();
            return;
        }
        switch (view.getId()) {
            case R.id.pay_later:
                // The pending copy is parsed again from the stored string rather than taken from
                // jsonObject.
                OrderModel orderModel = new Gson().fromJson(Utilities.getOrderJsonString(), OrderModel.class);
                // The order id is one above the highest pending id, so no two pending orders
                // share one.
                int orderId = 0;
                // For example, pending ids 0 and 3 give 4, and an empty list gives 0.
                for (OrderModel pending : Utilities.getPendingOrders())
                    orderId = Math.max(orderId, pending.getOrder_id() + 1);
                orderModel.setOrder_id(orderId);

                Utilities.savePendingOrder(orderModel);
                // Clearing the stored string after saving keeps the parked order from also being
                // the current order.
                Utilities.setJsonString("");

                startActivity(new Intent(PaymentActivity.this, DashBoardActivity.class));
                finish();
                break;
            case R.id.complete:
                String paymentStr = etPayment.getText().toString();
                if (TextUtils.isEmpty(paymentStr)) {
                    etPayment.setError(getString(R.string.error_field_required));
                    break;
                }
                // The code must be exactly ten characters long and must also pass
                // Utilities.isAcceptedPaymentCode; either failure marks the field and sends
                // nothing.
                if (paymentStr.length() != 10 || !Utilities.isAcceptedPaymentCode(paymentStr)) {
                    etPayment.setError("Invalid payment code!");
                    break;
                }
                //---Saving Payment Code in Json String---//
                try {
                    jsonObject.put("payment_code", paymentStr);
                    // The updated string is stored before the request, so the success callback,
                    // which reads it again, sees the same order with its payment code.
                    Utilities.setJsonString(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestQueue queue = Utilities.getRequestQueue();
                WebService.getInstance(PaymentActivity.this).orderToServer(queue, new WebserviceCallback() {
                    @Override
                    public void onSuccess(int successCode) {
                        // Only a sent order leaves the pending list. Any failure while removing
                        // it is printed and ignored.
                        try {
                            // The id removed is the order_id field of the stored string.
                            OrderModel paidOrder = new Gson().fromJson(Utilities.getOrderJsonString(), OrderModel.class);
                            Utilities.deletePendingOrder(paidOrder.getOrder_id());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Intent intentSuccess = new Intent(PaymentActivity.this, SuccessOrderActivity.class);
                        startActivity(intentSuccess);
                        finish();

                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }

                    // Left empty; for this request only onSuccess(int) and onFailed act.
                    @Override
                    public void onSuccess(int statusCode, int userId) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    @Override
                    public void onFailed() {
                        // On failure the stored string, payment code included, is left in place.
                        Intent intentDashboard = new Intent(PaymentActivity.this, DashBoardActivity.class);
                        startActivity(intentDashboard);
                        finish();
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                        Toast.makeText(PaymentActivity.this, "Error occurred!", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the payment type screen and closes this one, rather than popping the
        // back stack.
        Intent intent = new Intent(PaymentActivity.this, ChoosePaymentTypeActivity.class);
        startActivity(intent);
        finish();
    }
}
