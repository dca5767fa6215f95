/*
 * Sends a contact-form e-mail through the SMTP server set in Constants. Callers go in order:
 * createSessionObject, then createMessage with that session, then executeTaskOfSendingEmail with
 * the message. The last call returns at once and sends on its own thread.
 */
package com.fenmetec.utilities;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails the contact form to the app's contact address through the SMTP server in Constants.
 */
public class JavaMailUtils {

    /**
     * Returns a new instance on every call, and no state is kept between calls.
     */
    public static JavaMailUtils getInstance(Context context) {
        return new JavaMailUtils();
    }

    public Session createSessionObject() {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", Constants.SMTP_HOST);
        properties.put("mail.smtp.port", Constants.SMTP_PORT);
        // Session.getInstance builds a new session each time rather than sharing the default one.
        return Session.getInstance(properties);
    }

    public Message createMessage(Session session, String subject, String firstName, String secondName,
                                 String email, String body) throws MessagingException, UnsupportedEncodingException {
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(Constants.CONTACT_EMAIL));
        // Reply-To carries the user's address and name, so replies reach the user while From stays
        // the app's own address.
        message.setReplyTo(new Address[]{new InternetAddress(email, firstName + " " + secondName)});
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(Constants.CONTACT_EMAIL));
        message.setSubject(subject);
        // Example body: "Name: Ann Wanjiru", then an "E-mail:" line, a blank line and the message
        // text.
        message.setText("Name: " + firstName + " " + secondName + "\nE-mail: " + email + "\n\n" + body);
        return message;
    }

    /**
     * Transport.send blocks on network I/O, which Android does not allow on the main thread, so it
     * runs on a new thread.
     */
    public void executeTaskOfSendingEmail(final Message message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Transport.send(message);
                } catch (MessagingException e) {
                    // A failure is only logged; the caller is not told.
                    Log.e("JavaMailUtils", "sending failed", e);
                }
            }
        }).start();
    }
}
