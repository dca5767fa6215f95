/*
 * Validates a sign-up form and posts it to the server through WebService.signupToServer, using the
 * shared queue from Utilities.getRequestQueue. attemptSignUp checks the names, password,
 * confirmation and email, and then fills a LoginModel with the trimmed values. The mobile number
 * is sent as entered, with only trimming. The callback decides the next step: status 1 opens
 * LoginActivity and ends this screen, any other status reports the user as already registered, and
 * onFailed shows a generic error.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fenmetec.R;
import com.fenmetec.model.LoginModel;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {
    TextView tvCreate;
    MaterialEditText mefNm, melNm, meMobNo, mePwd, meEmail, mePwdCnfrm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initViews();
        setUpListners();
    }

    private void initViews() {
        mefNm = (MaterialEditText) findViewById(R.id.mefNm);
        melNm = (MaterialEditText) findViewById(R.id.melNm);
        meMobNo = (MaterialEditText) findViewById(R.id.meMobNo);
        mePwd = (MaterialEditText) findViewById(R.id.mePwd);
        meEmail = (MaterialEditText) findViewById(R.id.meEmail);
        tvCreate = (TextView) findViewById(R.id.tvCreate);
        mePwdCnfrm = (MaterialEditText) findViewById(R.id.mePwdCnfrm);
    }

    private void setUpListners() {
        tvCreate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        attemptSignUp();
    }

    private void attemptSignUp() {
        // Clears old errors so that only this attempt's failures remain.
        mefNm.setError(null);
        melNm.setError(null);
        meMobNo.setError(null);
        mePwd.setError(null);
        meEmail.setError(null);
        mePwdCnfrm.setError(null);
        String email = meEmail.getText().toString().trim();
        String password = mePwd.getText().toString().trim();
        String frNm = mefNm.getText().toString().trim();
        String lNm = melNm.getText().toString().trim();
        String mobNo = meMobNo.getText().toString().trim();
        String cPwd = mePwdCnfrm.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        // Later failing checks overwrite focusView, so focus goes to the last failing field in the
        // order first name, last name, password, confirm, email.
        if (TextUtils.isEmpty(frNm)) {
            mefNm.setError(getString(R.string.error_field_required));
            focusView = mefNm;
            cancel = true;
        }

        if (TextUtils.isEmpty(lNm)) {
            melNm.setError(getString(R.string.error_field_required));
            focusView = melNm;
            cancel = true;
        }


        if (TextUtils.isEmpty(password)) {
            mePwd.setError(getString(R.string.error_field_required));
            focusView = mePwd;
            cancel = true;
        }

        // The comparison uses both trimmed values, and it runs only when the confirmation is
        // non-empty. An empty password with a filled confirmation gets both the required error and
        // the mismatch error.
        if (TextUtils.isEmpty(cPwd)) {
            mePwdCnfrm.setError(getString(R.string.error_field_required));
            focusView = mePwdCnfrm;
            cancel = true;
        } else if (!password.equals(cPwd)) {
            mePwdCnfrm.setError("Password and confirm password should be same!");
            focusView = mePwdCnfrm;
            cancel = true;
        }


        if (TextUtils.isEmpty(email)) {
            meEmail.setError(getString(R.string.error_field_required));
            focusView = meEmail;
            cancel = true;
        } else if (!isEmailValid(email)) {
            meEmail.setError(getString(R.string.error_invalid_email));
            focusView = meEmail;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            RequestQueue requestQueue = Utilities.getRequestQueue();// Intialization of request queue
            LoginModel loginModel = new LoginModel();
            loginModel.setFirst_name(frNm);
            loginModel.setLast_name(lNm);
            loginModel.setMobile_no(mobNo);
            loginModel.setEmail(email);
            loginModel.setPassword(password);
            // Only the two-int onSuccess overload acts on the result; the other two overloads have
            // empty bodies here.
            WebService.getInstance(this).signupToServer(requestQueue, loginModel, new WebserviceCallback() {
                @Override
                public void onSuccess(int statusCode) {
                }

                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onSuccess(int statusCode, int userId) {
                    // Status 1 means the account was created; every other status is reported as an
                    // existing user.
                    if (statusCode == 1) {
                        Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // The toast is still shown because finish() only schedules the activity's
                        // teardown.
                        Toast.makeText(SignUpActivity.this, "Your account is successfully created!!", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(SignUpActivity.this, "User is already registered!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailed() {
                    // Called when the request itself fails; the form stays filled so the user can
                    // retry.
                    Toast.makeText(SignUpActivity.this, "Something wrong happened!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
