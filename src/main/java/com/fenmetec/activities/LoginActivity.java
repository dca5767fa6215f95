/*
 * Logs a user in from an email and password form. onCreate inflates the layout, finds the views
 * and only then sets the listeners, because setUpListners calls methods on the views that
 * initViews looked up. When Login is tapped, both fields are checked locally. If they pass, a
 * LoginModel goes to WebService.loginToServer on the shared Volley queue. The callback then either
 * stores the user in Utilities and replaces this screen with the dashboard, or shows a toast and
 * leaves the form as it is.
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
import com.fenmetec.utilities.MyTextView;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Every id looked up in initViews must exist in activity_login. If one is missing,
     * findViewById returns null and setUpListners throws.
     */
    MaterialEditText meEmail, mePwd;
    MyTextView tvLogin;
    TextView tvSignUp, tvForgotPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        setUpListners();
    }

    private void initViews() {
        meEmail = (MaterialEditText) findViewById(R.id.meEmail);
        mePwd = (MaterialEditText) findViewById(R.id.mePwd);
        tvLogin = (MyTextView) findViewById(R.id.tvLogin);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvForgotPwd = (TextView) findViewById(R.id.tvForgotPwd);
    }

    private void setUpListners() {
        tvLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgotPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Chooses the action by the tapped view's id; any other id does nothing.
        switch (view.getId()) {
            case R.id.tvLogin:
                attemptLogin();
                break;
            case R.id.tvSignUp:
                // Sign-up and forgot-password open on top of this screen without finish(), so Back
                // returns to the login form.
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                break;
            case R.id.tvForgotPwd:
                startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
                break;
        }
    }

    /**
     * The password is checked before the email. When both fail, both fields show an error, but the
     * email field gets focus because focusView is overwritten last.
     */
    private void attemptLogin() {
        // Clears errors left from an earlier attempt, so a corrected field does not keep a stale
        // message.
        meEmail.setError(null);
        mePwd.setError(null);
        // Input is trimmed, so a password made only of spaces counts as empty and is refused.
        String email = meEmail.getText().toString().trim();
        String password = mePwd.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mePwd.setError(getString(R.string.error_field_required));
            focusView = mePwd;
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
        // cancel is only ever set together with focusView, so focusView is never null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Needs Utilities.init to have run already, which MyApplication.onCreate does.
            RequestQueue requestQueue = Utilities.getRequestQueue();
            LoginModel loginModel = new LoginModel();
            loginModel.setEmail(email);
            loginModel.setPassword(password);
            // Of the four callbacks, only onSuccess(statusCode, userId) and onFailed change
            // anything on this screen.
            WebService.getInstance(this).loginToServer(requestQueue, loginModel, new WebserviceCallback() {
                @Override
                public void onSuccess(int statusCode) {
                }

                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onSuccess(int statusCode, int userId) {
                    // The id and the logged-in flag are saved before the dashboard starts, so it
                    // can read the new user at once.
                    Utilities.setUserId(userId);
                    Utilities.setLoggedIn(true);
                    startActivity(new Intent(LoginActivity.this, DashBoardActivity.class));
                    // finish() takes login off the back stack, so Back from the dashboard does not
                    // return to this form.
                    finish();
                }

                @Override
                public void onFailed() {
                    // On failure the typed values stay in the fields and the screen stays open for
                    // another try.
                    Toast.makeText(LoginActivity.this, "Invalid email or password!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean isEmailValid(String email) {
        // Android's address pattern needs at least one dot after the @, so an address with only a
        // bare host name after the @ fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
