/*
 * Collects a first name, last name, email and message, validates them when send is tapped and
 * emails them through JavaMailUtils. Each tap first clears the old errors, then marks every bad
 * field, and focus goes to the last failing field checked. Only when every check passes is the
 * message built and handed to the send task, after which a toast is shown and the form is cleared.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetec.R;
import com.fenmetec.utilities.JavaMailUtils;

import java.io.UnsupportedEncodingException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;

public class ContactDetailsActivity extends Activity implements View.OnClickListener {

    EditText meFnm, meLnm, meEmail, meMsg;
    TextView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        init();
        setUpListners();
    }

    private void setUpListners() {
        send.setOnClickListener(this);
    }

    private void init() {
        meFnm = (EditText) findViewById(R.id.mefNm);
        meLnm = (EditText) findViewById(R.id.melNm);
        meEmail = (EditText) findViewById(R.id.meEmail);
        meMsg = (EditText) findViewById(R.id.meMsg);
        send = (TextView) findViewById(R.id.tvSend);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSend: {

                // Errors are cleared first so that a field fixed since the last tap no longer
                // shows its old message.
                meFnm.setError(null);
                meLnm.setError(null);
                meEmail.setError(null);
                meMsg.setError(null);

                String email = meEmail.getText().toString().trim();
                String frNm = meFnm.getText().toString().trim();
                String lNm = meLnm.getText().toString().trim();
                String msg = meMsg.getText().toString().trim();

                // cancel turns true on any failure, and each later failure overwrites focusView;
                // with an empty first name and an empty message, focus lands on the message field.
                boolean cancel = false;
                View focusView = null;

                if (TextUtils.isEmpty(frNm)) {
                    meFnm.setError(getString(R.string.error_field_required));
                    focusView = meFnm;
                    cancel = true;
                }

                if (TextUtils.isEmpty(lNm)) {
                    meLnm.setError(getString(R.string.error_field_required));
                    focusView = meLnm;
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

                if (TextUtils.isEmpty(msg)) {
                    meMsg.setError(getString(R.string.error_field_required));
                    focusView = meMsg;
                    cancel = true;
                }

                if (cancel) {
                    // focusView cannot be null here, because every branch that sets cancel also
                    // sets it.
                    focusView.requestFocus();
                } else {
                    // "Contact" is passed as the subject; the names and email go along so that
                    // createMessage can place them in the message.
                    sendEmail("Contact", frNm, lNm, email, msg);
                }
                break;
            }
        }

    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Builds a session and a message through the JavaMailUtils singleton and passes the message to
     * its sending task; the toast and the clearing run once executeTaskOfSendingEmail returns
     * without throwing.
     */
    private void sendEmail(String subject, String firstName, String secondName, String email, String body) {
        JavaMailUtils javaMailUtils = JavaMailUtils.getInstance(ContactDetailsActivity.this);
        Session session = javaMailUtils.createSessionObject();
        try {
            Message message = javaMailUtils.createMessage(session, subject, firstName, secondName, email, body);
            javaMailUtils.executeTaskOfSendingEmail(message);
            Toast.makeText(this, getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            clearFields();
        } catch (AddressException e) {
            // Each of the three exceptions only prints its trace; the fields stay filled and no
            // toast appears.
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void clearFields() {
        meFnm.setText("");
        meEmail.setText("");
        meLnm.setText("");
        meMsg.setText("");
    }
}
