/*
 * Receives the outcome of a WebService request; implementers must supply all three onSuccess forms
 * and onFailed.
 */
package com.fenmetec.utilities;

import org.json.JSONObject;

public interface WebserviceCallback {
    public void onSuccess(int success);
    public void onSuccess(JSONObject response);
    public void onSuccess(int success, int userId);
    public void onFailed();
}
