package com.obvalia.network;

import org.json.JSONObject;

/**
 * A JSON POST whose finish listener gets the task itself; the result is also readable as
 * response.
 */
public class NetworkTask extends HttpTask {
    public interface OnTaskFinishListener {
        void onTaskFinish(NetworkTask task);
    }

    public NetworkTask(String url, HttpEngine engine, JSONObject body, final OnTaskFinishListener listener) {
        super(url, engine, body, listener == null ? null : task -> listener.onTaskFinish((NetworkTask) task));
    }

    @Override
    protected void performRequest() {
        result = engine.post(url, body, null);
    }

    public HttpEngine.Result getResponse() {
        return result;
    }
}
