/*
 * Sends account and order requests to the server through a Volley RequestQueue supplied by the
 * caller, and reports each outcome through a WebserviceCallback. Every method builds a map of
 * string fields and wraps it in a CustomRequestJSONObject POST to a URL from Constants. It then
 * sets a 15-second initial timeout and queues the request, and the listeners read the integer
 * "success" field of the JSON reply. Most methods show a ProgressDialog on the stored Context
 * until a reply or error arrives, but the SMS-code and new-password calls run without one. The
 * update, order and order-history calls read stored data through Utilities, and login writes the
 * returned profile back through it.
 */
package com.fenmetec.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmetec.model.LoginModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    /**
     * Used only to build ProgressDialogs, so it must be a context that can display a dialog while
     * requests are pending.
     */
    private Context context;

    private WebService(Context context) {
        this.context = context;
    }

    private static WebService instance;

    /**
     * Returns the instance field when it is non-null; otherwise it constructs a new WebService
     * bound to the context passed in, so the caller's context decides where progress dialogs
     * appear.
     */
    public static WebService getInstance(Context context) {
        return instance == null ? new WebService(context) : instance;
    }

    /**
     * Posts email and password to Constants.LOGIN. On a non-zero success value it stores the
     * returned profile and hands both success and user_id to the callback; otherwise the
     * callback's onFailed runs.
     */
    public void loginToServer(RequestQueue requestQueue, LoginModel loginModel, final WebserviceCallback webserviceCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Logging..");
        progressDialog.show();

        Map<String, String> mappedData = new HashMap<>();
        mappedData.put("email", loginModel.getEmail());
        mappedData.put("password", loginModel.getPassword());

        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(
                Request.Method.POST,
                Constants.LOGIN,
                mappedData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so the dialog is gone before any callback path runs,
                        // including the JSON-error path.
                        progressDialog.dismiss();
                        try {
                            // Any non-zero value counts as success here, for example 1 or 2,
                            // unlike the SMS-code and new-password calls, which require exactly 1.
                            // A missing or non-integer field throws JSONException and ends in
                            // onFailed.
                            if (response.getInt("success") != 0) {
                                // The list holds first name, last name and email, then the mobile
                                // number only when the reply has a non-null mobile_no. It
                                // therefore has 3 or 4 entries, and readers must not assume index
                                // 3 exists.
                                ArrayList<String> info = new ArrayList<>();
                                info.add(response.getString("first_name"));
                                info.add(response.getString("last_name"));
                                info.add(response.getString("email"));
                                if (!response.isNull("mobile_no")) {
                                    info.add(response.getString("mobile_no"));
                                }
                                Utilities.saveUserInfo(info, "info");
                                // user_id is read after the profile is saved, so a reply without
                                // it leaves the profile stored but still reports onFailed through
                                // the catch below.
                                webserviceCallback.onSuccess(response.getInt("success"), response.getInt("user_id"));

                            } else {
                                webserviceCallback.onFailed();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                            webserviceCallback.onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        // On a network or HTTP error the callback runs before the dialog is
                        // dismissed, the reverse of the order on the success path.
                        webserviceCallback.onFailed();
                        progressDialog.dismiss();
                    }
                }
        );
        // 15000 ms initial timeout with Volley's default retry count and backoff multiplier.
        // Because Volley resends on timeout, the same POST may be sent more than once before the
        // error listener runs.
        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);

    }

    /**
     * Posts name, mobile number, password and email to Constants.SIGN_UP. On a non-zero success
     * value it passes success and user_id to the callback, without storing any profile locally as
     * login does.
     */
    public void signupToServer(RequestQueue requestQueue, LoginModel loginModel, final WebserviceCallback webserviceCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Signing up..");
        progressDialog.show();
        Map<String, String> mappedData = new HashMap<>();
        mappedData.put("first_name", loginModel.getFirst_name());
        mappedData.put("last_name", loginModel.getLast_name());
        mappedData.put("mobile_no", loginModel.getMobile_no() + "");
        mappedData.put("password", loginModel.getPassword());
        mappedData.put("email", loginModel.getEmail());

        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(
                Request.Method.POST,
                Constants.SIGN_UP,
                mappedData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.getInt("success") != 0) {
                                webserviceCallback.onSuccess(response.getInt("success"), response.getInt("user_id"));

                            } else {
                                webserviceCallback.onFailed();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                            webserviceCallback.onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        progressDialog.dismiss();
                        webserviceCallback.onFailed();
                    }
                }
        );
        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);

    }

    /**
     * Sends the id returned by Utilities together with name, mobile number and password to
     * Constants.UPDATE_DETAILS. Email is not part of this request, and success is reported through
     * the single-int overload.
     */
    public void updateToServer(RequestQueue requestQueue, LoginModel loginModel, final WebserviceCallback webserviceCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Updating..");
        progressDialog.show();
        Map<String, String> mappedData = new HashMap<>();
        // The id comes from Utilities rather than loginModel, so the account addressed is whatever
        // id Utilities currently returns.
        mappedData.put("user_id", Utilities.getUserId() + "");
        mappedData.put("first_name", loginModel.getFirst_name());
        mappedData.put("last_name", loginModel.getLast_name());
        mappedData.put("mobile_no", loginModel.getMobile_no());
        mappedData.put("password", loginModel.getPassword());

        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(
                Request.Method.POST,
                Constants.UPDATE_DETAILS,
                mappedData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.getInt("success") != 0) {
                                // Only the success value reaches the caller here; no user_id is
                                // read from the reply.
                                webserviceCallback.onSuccess(response.getInt("success"));

                            } else {
                                webserviceCallback.onFailed();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                            webserviceCallback.onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        progressDialog.dismiss();
                        webserviceCallback.onFailed();
                    }
                }
        );
        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);

    }

    /**
     * Posts the order held by Utilities as a single order_data field to Constants.ORDER and
     * reports success through the single-int overload.
     */
    public void orderToServer(RequestQueue requestQueue, final WebserviceCallback webserviceCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing..");
        progressDialog.show();
        Map<String, String> mappedData = new HashMap<>();
        try {
            // Parsing and then re-serializing the stored string requires it to be valid JSON. On a
            // parse failure the exception is only logged, and the request is still sent without an
            // order_data entry.
            mappedData.put("order_data", new JSONObject(Utilities.getOrderJsonString()).toString());
        } catch (JSONException e) {
            Log.d("exception", e.toString());
        }


        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(
                Request.Method.POST,
                Constants.ORDER,
                mappedData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.getInt("success") != 0) {
                                webserviceCallback.onSuccess(response.getInt("success"));

                            } else {
                                webserviceCallback.onFailed();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                            webserviceCallback.onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        progressDialog.dismiss();
                        webserviceCallback.onFailed();
                    }
                }
        );
        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);
    }


    /**
     * Fetches orders for the id returned by Utilities from Constants.GET_ORDER_HISTORY_URL. On a
     * non-zero success value it hands the whole JSON reply to the callback for the caller to
     * unpack.
     */
    public void getUsersOrderHistory(RequestQueue requestQueue, final WebserviceCallback webserviceCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Getting orders..");
        progressDialog.show();
        Map<String, String> mappedData = new HashMap<>();
        mappedData.put("user_id", Utilities.getUserId() + "");

        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(
                Request.Method.POST,
                Constants.GET_ORDER_HISTORY_URL,
                mappedData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.getInt("success") != 0) {
                                // The full response object is passed on, so the caller depends on
                                // the server's field layout for the order list.
                                webserviceCallback.onSuccess(response);

                            } else {
                                webserviceCallback.onFailed();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                            webserviceCallback.onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        progressDialog.dismiss();
                        webserviceCallback.onFailed();
                    }
                }
        );
        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);
    }

    /**
     * Requests a code for the given email from Constants.SEND_SMS_CODE_URL without a progress
     * dialog, so the caller must show any waiting state itself.
     */
    public void sendSMSCodeAPIRequest(RequestQueue requestQueue, String email, final WebserviceCallback webserviceCallback) {
        Map<String, String> mappedData = new HashMap<>();
        mappedData.put("email", email);

        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(Request.Method.POST,
                Constants.SEND_SMS_CODE_URL,
                mappedData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Only exactly 1 counts as success here. For example, a reply with success 2
                    // is logged and goes to onFailed, whereas login would accept it.
                    if (response.getInt("success") == 1) {

                        webserviceCallback.onSuccess(response);

                    } else {
                        Log.d("response", response.toString());
                        webserviceCallback.onFailed();
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    webserviceCallback.onFailed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no dialog to dismiss, the error path only logs and notifies the callback.
                Log.e("Error", error.toString());
                webserviceCallback.onFailed();
            }
        });

        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);
    }


    /**
     * Sends the email and new password to Constants.APPLY_NEW_PWD without a dialog, and reports
     * success only when the reply's value is exactly 1.
     */
    public void applyNewPwd(RequestQueue requestQueue, String email, String newPwd, final WebserviceCallback webserviceCallback) {
        Map<String, String> mappedData = new HashMap<>();
        mappedData.put("email", email);
        mappedData.put("new_password", newPwd);

        CustomRequestJSONObject customRequestJSONObject = new CustomRequestJSONObject(Request.Method.POST,
                Constants.APPLY_NEW_PWD,
                mappedData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getInt("success") == 1) {

                        // The constant 1 passed here equals the success value just checked, so
                        // callers see the same number the server sent.
                        webserviceCallback.onSuccess(1);

                    } else {
                        Log.d("response", response.toString());
                        webserviceCallback.onFailed();
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    webserviceCallback.onFailed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                webserviceCallback.onFailed();
            }
        });

        customRequestJSONObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(customRequestJSONObject);
    }


}
