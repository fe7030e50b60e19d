package com.evsaza.solar.solarcharger.network;

import org.json.JSONObject;

/**
 * Receives the outcome of one Tools request, on the thread that made it.
 */
public interface MyHttpCallback {
    void OnBefore();

    void OnAfter();

    void OnSuccess(JSONObject response);

    void OnFailure();
}
