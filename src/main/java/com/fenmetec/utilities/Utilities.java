/*
 * Static helpers over one app context stored by init, which MyApplication calls in onCreate. The
 * preference and queue methods dereference that context, so they fail before init runs. Values
 * live in the private user_prefs file: flags and ids as primitives, and lists as Gson JSON strings
 * that are decoded and re-encoded whole on each change. Writes use apply(), which updates the
 * in-memory copy at once and writes to disk later, so a read right after a write sees the new
 * value.
 */
package com.fenmetec.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmetec.model.OrderModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored state (login, user info, the order being built, pending orders), the
 * size/price data in assets/mappings.json and the one request queue that all screens share.
 */
public class Utilities {

    private static final String PREFS = "user_prefs";
    private static Context context;
    private static RequestQueue requestQueue;

    public static void init(Context appContext) {
        // Keeps the application context, not an Activity, so holding it in a static field does not
        // keep a screen alive.
        context = appContext.getApplicationContext();
        // Drops any queue built on an earlier context, so the next getRequestQueue builds one on
        // this context. Under Robolectric, every test creates a new Application while static
        // fields persist.
        requestQueue = null;
    }

    /**
     * The app's one request queue, made from the app context on first use.
     */
    public static RequestQueue getRequestQueue() {
        // Created on the first call; later calls return the same queue until init runs again.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True once a user has logged in.
     */
    public static boolean isLoggedIn() {
        return prefs().getBoolean("isLoggedIn", false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        prefs().edit().putBoolean("isLoggedIn", isLoggedIn).apply();
    }

    public static int getUserId() {
        // Returns 0 when nothing is stored, which looks the same as a stored 0.
        return prefs().getInt("user_id", 0);
    }

    public static void setUserId(int userId) {
        prefs().edit().putInt("user_id", userId).apply();
    }

    /**
     * The list is [first name, last name, e-mail, optional mobile].
     */
    public static void saveUserInfo(ArrayList<String> info, String key) {
        // The key picks the slot; the tests read the "info" slot.
        prefs().edit().putString(key, new Gson().toJson(info)).apply();
    }

    public static ArrayList<String> getUserInfo(String key) {
        String json = prefs().getString(key, null);
        // When nothing is stored under the key, returns a new empty list, never null.
        if (json == null)
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static String getOrderJsonString() {
        // Returns null until setJsonString has stored something.
        return prefs().getString("order_json", null);
    }

    public static void setJsonString(String json) {
        prefs().edit().putString("order_json", json).apply();
    }

    /**
     * Reads the whole mappings.json asset into a buffer sized by available() and returns the array
     * stored under name. A missing name throws JSONException.
     */
    public static JSONArray getSizeMappings(Context context, String name) throws JSONException {
        try {
            InputStream in = context.getAssets().open("mappings.json");
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            return new JSONObject(new String(data, "UTF-8")).getJSONArray(name);
        } catch (IOException e) {
            // I/O failures, such as a missing asset, are rethrown as JSONException, so callers
            // handle one exception type.
            throw new JSONException(e.toString());
        }
    }

    public static String[] stringArrayListToStringArray(ArrayList<String> list) {
        // Passes a presized array, so toArray fills it and returns it.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns an empty list when nothing is stored. The decoded list can be changed, so
     * savePendingOrder and deletePendingOrder can edit it.
     */
    public static List<OrderModel> getPendingOrders() {
        String json = prefs().getString("pending_orders", null);
        if (json == null)
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<OrderModel>>() {
        }.getType());
    }

    private static void savePendingOrders(List<OrderModel> orders) {
        prefs().edit().putString("pending_orders", new Gson().toJson(orders)).apply();
    }

    /**
     * Reads the list, appends and writes it back without checking ids, so saving the same order
     * twice stores two copies.
     */
    public static void savePendingOrder(OrderModel orderModel) {
        List<OrderModel> orders = getPendingOrders();
        orders.add(orderModel);
        savePendingOrders(orders);
    }

    public static void deletePendingOrder(int orderId) {
        List<OrderModel> orders = getPendingOrders();
        for (Iterator<OrderModel> it = orders.iterator(); it.hasNext(); ) {
            // Removes every entry with that id, or none if the id is absent. The list is written
            // back either way.
            if (it.next().getOrder_id() == orderId)
                it.remove();
        }
        savePendingOrders(orders);
    }

    /**
     * Decodes the whole stored list just to count it.
     */
    public static int getNumberOfPendingOrders() {
        return getPendingOrders().size();
    }

    /**
     * An M-Pesa confirmation code holds upper-case letters and digits only.
     */
    public static boolean isAcceptedPaymentCode(String code) {
        // matches needs the whole string to fit, and + needs at least one character. So
        // "QK7A1B2C3D" passes, while "qk7a", "AB-12" and "" fail.
        return code.matches("[A-Z0-9]+");
    }
}
