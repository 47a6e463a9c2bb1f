/*
 * Sends every request made through these methods through one static AsyncHttpClient, so all
 * callers share its thread pool and the ten-second timeout set once when the class loads. The
 * Context overloads tie a request to its caller, and cancelAllRequests uses that tie to find the
 * request.
 */
package conn.owner.yi_qizhuang.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one HTTP client of the app.
 */
public class HttpUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Runs once, when the class loads, before any method below can send a request; the value
        // is in milliseconds.
        client.setTimeout(10 * 1000);
    }

    /**
     * No Context is given here, so the request is not tied to one, and cancelAllRequests for a
     * context does not reach it.
     */
    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(context, url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(context, url, params, handler);
    }

    /**
     * Cancels the requests that were sent with this context, running ones included.
     */
    public static void cancelAllRequests(Context context) {
        client.cancelRequests(context, true);
    }
}
