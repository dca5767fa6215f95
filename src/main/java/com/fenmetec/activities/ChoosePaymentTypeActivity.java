/*
 * Lets the user pick between two payment routes for the order held by Utilities. Choosing PayPal
 * reads the stored order JSON, builds a USD sale from its amount field and opens the SDK payment
 * screen. onActivityResult then adds the payment id to that same JSON, saves it back and posts the
 * order through WebService, moving to the success or dashboard screen depending on the callback.
 * Choosing mpesa hands off to PaymentActivity. The PayPalService is started in onCreate and
 * stopped in onDestroy, so it runs for the activity's lifetime.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.fenmetec.R;
import com.fenmetec.utilities.Constants;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePaymentTypeActivity extends Activity implements View.OnClickListener {

    LinearLayout llPaypal, llMpesa;

    /**
     * Order JSON parsed on the PayPal click; onActivityResult writes the payment id into this
     * object, so it relies on that click having set it first in the same instance.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment_type);
        initViews();
        setupListeners();

        // The service is started with the shared configuration before any payment screen opens;
        // initiatePayment puts the same config on the payment intent as well.
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
                Constants.payPalConfig);
        startService(intent);
    }

    private void setupListeners() {
        llMpesa.setOnClickListener(this);
        llPaypal.setOnClickListener(this);
    }

    private void initViews() {

        llPaypal = (LinearLayout) findViewById(R.id.paypal);
        llMpesa = (LinearLayout) findViewById(R.id.mpesa);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paypal: {
                try {
                    // The order is reparsed on every click, so the latest saved order is used; a
                    // parse failure or a missing amount key only prints the trace, and no payment
                    // screen opens.
                    jsonObject = new JSONObject(Utilities.getOrderJsonString());
                    this.initiatePayment(jsonObject.getInt("amount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.mpesa: {
                Intent intent = new Intent(this, PaymentActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    public void initiatePayment(int totalAmount) {
        double amountUSD = totalAmount / 100;
        // A sale intent means the payment is captured at once rather than authorized for later;
        // "Photos" is the item description the SDK shows.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(amountUSD), "USD", "Photos",
                PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(this, com.paypal.android.sdk.payments.PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
                Constants.payPalConfig);
        intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT,
                thingToBuy);
        // onActivityResult does not check request code 0 and handles every result the same way.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK that carries a null confirmation falls through with nothing logged or sent.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm =
                    data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    Log.i("paypalPayment", confirm.toJSONObject().toString(4));

                    // Stores the PayPal payment id under payment_code and persists the whole order
                    // JSON so that orderToServer sends it.
                    jsonObject.put("payment_code", confirm.getProofOfPayment().getPaymentId());
                    Utilities.setJsonString(jsonObject.toString());

                    RequestQueue mRequestQueue = Volley.newRequestQueue(this);
                    // Only the single-int onSuccess and onFailed react; the other two callback
                    // overloads are left empty.
                    WebService.getInstance(this).orderToServer(mRequestQueue, new WebserviceCallback() {
                        @Override
                        public void onSuccess(int id) {

                            Intent intent = new Intent(ChoosePaymentTypeActivity.this, SuccessOrderActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so pressing back on the success screen
                            // does not return to payment.
                            finish();
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        }

                        @Override
                        public void onSuccess(int code, int statusCode) {

                        }

                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onFailed() {
                            // On failure the user is sent to the dashboard with a toast rather
                            // than left on this screen.
                            Intent intent = new Intent(ChoosePaymentTypeActivity.this, DashBoardActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            Toast.makeText(ChoosePaymentTypeActivity.this, "Error occurred!", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {
                    Log.e("paypalPayment", "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paypalPayment", "The user canceled.");
        } else if (resultCode == com.paypal.android.sdk.payments.PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i(
                    "paymentPayment",
                    "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
