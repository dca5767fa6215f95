package com.fenmetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenmetec.utilities.Constants;
import com.fenmetec.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Shared steps of the tests: starting screens, waiting for answers, and talking to the API stand-in.
 */
public final class Support {

    private Support() {
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the activity asked for, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String nextName(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** Posts form fields (name, value, ...) to the API stand-in, as the app does. */
    public static JSONObject api(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            return new JSONObject(data.toString("UTF-8"));
        }
    }

    /** A fresh e-mail with a multi-part domain, so that tests never meet each other's users on the shared server. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "@mail.example.co.ke";
    }

    /** Signs a new user up on the API stand-in and stores it as logged in, as LoginActivity does. */
    public static String loggedInUser() throws Exception {
        String email = newEmail();
        int userId = api("signup", "first_name", "Ann", "last_name", "Wanjiru", "mobile_no", "712345678",
                "password", "secret", "email", email).getInt("user_id");
        Utilities.setUserId(userId);
        Utilities.setLoggedIn(true);
        Utilities.saveUserInfo(new ArrayList<>(Arrays.asList("Ann", "Wanjiru", email, "712345678")), "info");
        return email;
    }
}
