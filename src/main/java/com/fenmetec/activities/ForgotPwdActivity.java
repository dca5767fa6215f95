/*
 * Runs a three-step password reset: request a code for a username, compare the typed code, then
 * submit a new password. Each step has its own layout (ll1, ll2, ll3), and the code switches which
 * one is visible as the steps advance. A successful code request stores securityCode and shows
 * ll2, a matching code shows ll3, and a successful change returns to LoginActivity. Server calls
 * go through the WebService instance with the shared Volley queue, and replies come back through
 * WebserviceCallback, where only the overload each request relies on has a body.
 */
package com.fenmetec.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fenmetec.R;
import com.fenmetec.utilities.MyTextView;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends AppCompatActivity implements View.OnClickListener {
    MaterialEditText etUsername, etSecurityCode, etNewPwd, etConfirmPwd;
    MyTextView bGetCodeOnSms, bVerifyCode, bChangePwd;
    LinearLayout ll1, ll2, ll3;

    /**
     * Set only from the "securityCode" field of the reply in getCodeOnEmail. The verify button
     * compares against it on the device, so verifying depends on that reply having arrived first.
     */
    String securityCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        initViews();
        setupListeners();
    }

    private void initViews(){
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        etUsername = (MaterialEditText) findViewById(R.id.etUsername);
        etSecurityCode = (MaterialEditText) findViewById(R.id.etSecurityCode);
        etNewPwd = (MaterialEditText) findViewById(R.id.etNewPassword);
        etConfirmPwd = (MaterialEditText) findViewById(R.id.etConfirmNewPassword);
        bGetCodeOnSms = (MyTextView) findViewById(R.id.bGetCodeOnSMS);
        bVerifyCode = (MyTextView) findViewById(R.id.bVerify);
        bChangePwd = (MyTextView) findViewById(R.id.bChangePwd);
    }

    private void setupListeners(){
        bGetCodeOnSms.setOnClickListener(this);
        bVerifyCode.setOnClickListener(this);
        bChangePwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bGetCodeOnSMS:
                getCodeOnEmail();
                break;
            case R.id.bVerify:
                // Exact, case-sensitive string comparison. A mismatch gives no retry on this
                // screen: it shows a toast, opens login and finishes, so the user starts the reset
                // again.
                if(securityCode.equals(etSecurityCode.getText().toString())){
                    ll1.setVisibility(View.GONE);
                    ll2.setVisibility(View.GONE);
                    ll3.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(ForgotPwdActivity.this, getString(R.string.wrong_security_code), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ForgotPwdActivity.this, LoginActivity.class));
                    finish();
                }
                break;
            case R.id.bChangePwd:
                changeToNewPwd();
                break;
        }
    }

    private void changeToNewPwd() {
        // The two entries are compared before any request is made. On a mismatch the confirm field
        // is marked and the method returns without contacting the server. Two empty entries count
        // as equal and pass.
        if (!etNewPwd.getText().toString().equals(etConfirmPwd.getText().toString())) {
            etConfirmPwd.setError("Password and confirm password should be same!");
            return;
        }
        RequestQueue requestQueue = Utilities.getRequestQueue();

        WebService webService = WebService.getInstance(ForgotPwdActivity.this);
        // Sends the username typed in step one together with the new password; only the
        // status-code onSuccess overload reacts to this request.
        webService.applyNewPwd(requestQueue, etUsername.getText().toString(), etNewPwd.getText().toString(),new WebserviceCallback() {
            @Override
            public void onSuccess(int statusCode) {
                // Finishing after opening login keeps Back from returning to the reset steps.
                Toast.makeText(ForgotPwdActivity.this, getString(R.string.password_changed_successfully), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ForgotPwdActivity.this, LoginActivity.class));
                finish();


            }

            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(int statusCode, int userId) {

            }

            @Override
            public void onFailed() {
                // A failure only shows a toast; step three stays visible with its fields filled,
                // so the user can tap again.
                Toast.makeText(ForgotPwdActivity.this, getString(R.string.something_wrong_happened), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server, through sendSMSCodeAPIRequest, to send a code for the typed username; the
     * reply is handled in the JSONObject overload.
     */
    private void getCodeOnEmail() {
        RequestQueue requestQueue = Utilities.getRequestQueue();

        WebService webService = WebService.getInstance(ForgotPwdActivity.this);
        webService.sendSMSCodeAPIRequest(requestQueue, etUsername.getText().toString(), new WebserviceCallback() {
            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If the key is missing, getString throws before the layouts change, so the
                    // user stays on step one and sees only the stack trace in the log.
                    securityCode = response.getString("securityCode");
                    ll1.setVisibility(View.GONE);
                    ll2.setVisibility(View.VISIBLE);
                    ll3.setVisibility(View.GONE);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, int userId) {

            }

            @Override
            public void onFailed() {
                // A failed request only shows a toast and leaves step one visible.
                Toast.makeText(ForgotPwdActivity.this, getString(R.string.something_wrong_happened), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
