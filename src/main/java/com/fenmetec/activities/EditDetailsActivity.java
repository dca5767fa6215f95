/*
 * Reuses the signup layout as a profile editor: it relabels the title, button and icon, locks the
 * email field and fills the fields from the stored user info list. Tapping update validates the
 * fields, builds a LoginModel with the password passed through Encryption.crypt and sends it with
 * WebService.updateToServer. A reply id of 1 rewrites the stored info list in the same order it
 * was read (first name, last name, email, then an optional mobile), so both ends depend on that
 * order.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fenmetec.R;
import com.fenmetec.model.LoginModel;
import com.fenmetec.utilities.Encryption;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditDetailsActivity extends Activity implements View.OnClickListener {

    MaterialEditText mefNm, melNm, meMobNo, mePwd, meEmail, mePwdCnfrm;
    TextView tvCreate, text;
    ImageView ivIamge;

    /**
     * Index 0 holds the first name, 1 the last name, 2 the email and 3 the mobile when present;
     * initViews expects at least three entries.
     */
    ArrayList<String> info = new ArrayList<>();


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
        ivIamge = (ImageView) findViewById(R.id.ivIamge);
        text = (TextView) findViewById(R.id.text);

        // The email is shown but cannot be edited, yet it is still validated and sent.
        meEmail.setEnabled(false);
        text.setText("Change Details");
        tvCreate.setText("UPDATE");
        ivIamge.setImageResource(R.drawable.ic_pencil_white_36dp);

        info = Utilities.getUserInfo("info");

        mefNm.setText(info.get(0));

        melNm.setText(info.get(1));

        meEmail.setText(info.get(2));

        // The mobile is optional in storage, so this field is filled only when a fourth entry
        // exists.
        if (info.size()>3)
            meMobNo.setText(info.get(3));
    }

    private void setUpListners() {
        tvCreate.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Any click lands here, and only tvCreate is registered.
        attemptUpdate();
    }


    private void attemptUpdate() {

        mefNm.setError(null);
        melNm.setError(null);
        meMobNo.setError(null);
        mePwd.setError(null);
        meEmail.setError(null);
        mePwdCnfrm.setError(null);

        final String email = meEmail.getText().toString().trim();
        // The password and its confirmation are required on every update, even when the user
        // changes only a name.
        String password = mePwd.getText().toString().trim();
        final String frNm = mefNm.getText().toString().trim();
        final String lNm = melNm.getText().toString().trim();
        // The mobile number is not validated, and an empty string is sent as it is.
        final String mobNo = meMobNo.getText().toString().trim();
        String cPwd = mePwdCnfrm.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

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

        if (TextUtils.isEmpty(cPwd)) {
            mePwdCnfrm.setError(getString(R.string.error_field_required));
            focusView = mePwdCnfrm;
            cancel = true;
        } else if (!password.equals(cPwd)) {
            mePwdCnfrm.setError("Password and confirm password should be same!");
            focusView = mePwdCnfrm;
            cancel = true;

        }

        // The email checks come last, so when the email fails, focus ends on it whatever failed
        // earlier.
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
            // Uses the shared request queue from Utilities.
            RequestQueue mRequestQueue = Utilities.getRequestQueue();

            LoginModel loginModel = new LoginModel();
            loginModel.setFirst_name(frNm);
            loginModel.setLast_name(lNm);
            loginModel.setMobile_no(mobNo);
            loginModel.setEmail(email);
            // The typed password is passed through Encryption.crypt before it goes into the model.
            loginModel.setPassword(Encryption.crypt(password));

            WebService.getInstance(EditDetailsActivity.this).updateToServer(mRequestQueue, loginModel, new WebserviceCallback() {
                @Override
                public void onSuccess(int id) {

                    // An id of 1 means the update succeeded; any other id is shown as an
                    // already-registered message.
                    if (id == 1) {

                        ArrayList<String> info = new ArrayList<String>();
                        info.add(frNm);
                        info.add(lNm);
                        info.add(email);
                        // mobNo comes from trim, so it is never null, and an empty mobile is still
                        // stored as a fourth entry.
                        if(mobNo!=null)
                            info.add(mobNo);

                        // Saved under the same "info" key that initViews reads, so the next visit
                        // shows the new values.
                        Utilities.saveUserInfo(info, "info");

                        Toast.makeText(EditDetailsActivity.this, "Your details are updated!!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditDetailsActivity.this, "User is already registered!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int code, int statusCode) {

                }

                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onFailed() {
                    Toast.makeText(EditDetailsActivity.this, "Something wrong happened!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


}
