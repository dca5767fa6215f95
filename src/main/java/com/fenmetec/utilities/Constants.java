/*
 * Fixed settings read by the networking, upload, mail and PayPal code. All seven request URLs are
 * BASE_URL plus a path, so changing BASE_URL moves them all together. Because these are static
 * final Strings built only from constants, Java inlines them into the classes that use them, so
 * those classes must be recompiled after an edit.
 */
package com.fenmetec.utilities;

import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * Settings: every address here points at a stand-in on this machine (see README.md).
 */
public class Constants {

    /**
     * Ends with a slash, so each path below is appended without one.
     */
    public static final String BASE_URL = "http://127.0.0.1:8090/api/";

    public static final String LOGIN = BASE_URL + "login";
    public static final String SIGN_UP = BASE_URL + "signup";
    public static final String UPDATE_DETAILS = BASE_URL + "update_details";
    public static final String ORDER = BASE_URL + "order";
    public static final String GET_ORDER_HISTORY_URL = BASE_URL + "order_history";
    public static final String SEND_SMS_CODE_URL = BASE_URL + "send_code";
    public static final String APPLY_NEW_PWD = BASE_URL + "new_password";

    /**
     * Read by AmazonUtils.getTransferUtility for the S3 client's endpoint and credentials.
     */
    public static final String S3_ENDPOINT = "http://127.0.0.1:4569";
    public static final String S3_ACCESS_KEY = "S3RVER";
    public static final String S3_SECRET_KEY = "S3RVER";

    /**
     * JavaMailUtils.createSessionObject puts host and port into mail.smtp.host and mail.smtp.port.
     */
    public static final String SMTP_HOST = "127.0.0.1";
    public static final String SMTP_PORT = "3025";
    /**
     * Used by JavaMailUtils.createMessage as both the From and the To address.
     */
    public static final String CONTACT_EMAIL = "contact@localhost";

    public static final String PAYPAL_CLIENT_ID = "sandbox-client-id-placeholder";

    /**
     * Built once when the class loads, in the sandbox environment.
     */
    public static final PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
            .clientId(PAYPAL_CLIENT_ID);
}
