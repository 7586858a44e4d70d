/*
 * Shares one AsyncHttpClient with a 15-second timeout across the app through static helpers. The
 * three post overloads send a UTF-8 JSON body, form fields from a LoginRequest.RequestParam, or a
 * JSON-typed post with no body. All of them pass the application instance as the request context
 * and report results to a JsonHttpResponseHandler.
 */
package com.valvalio.ec.unitdesk.utils;

import android.content.Context;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpUtil {

    // Each request gets its own context over the shared one (cookies stay shared), so requests
    // running at once don't read each other's connection.
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built over a parent reads any attribute it lacks from the parent,
            // while its own writes stay local.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    static {
        // In milliseconds, applied to both connecting and reading.
        client.setTimeout(15000);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * 放弃所有任务
     */
    public static void cancelAllRequests(boolean flag) {
        // The flag is passed through as whether requests already running may be interrupted.
        client.cancelAllRequests(flag);
    }

    public static void cancleRequests(Context context) {
        // Cancels only requests started with this context; the post helpers here all use the
        // application instance.
        client.cancelRequests(context, true);
    }

    /**
     * A null param, or an encoding error, leaves the entity null, so the request goes out with no
     * body but still with the JSON content type.
     */
    public static void post(String url, JSONObject param, JsonHttpResponseHandler responseHandler) {
        StringEntity entity = null;
        if (param != null) {
            try {
                if (!(param instanceof JSONObject)) {
                    entity = new StringEntity(param.toString(), "UTF-8");
                } else {
                    // Serialized through the instrumentation helper and sent as UTF-8.
                    entity = new StringEntity(JSONObjectInstrumentation.toString(param), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        client.post(CommonApplication.getInstance(), url, entity, "application/json", responseHandler);
    }

    /**
     * Sent as form fields rather than JSON, one per map entry; a null param posts an empty set of
     * fields.
     */
    public static void post(String url, LoginRequest.RequestParam param, JsonHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        if (param != null) {
            Map<String, String> map = param.getParam();
            for (Map.Entry<String, String> entity : map.entrySet()) {
                params.put(entity.getKey(), entity.getValue());
            }
        }
        client.post(CommonApplication.getInstance(), url, params, responseHandler);
    }

    public static void post(String url, JsonHttpResponseHandler responseHandler) {
        client.post(CommonApplication.getInstance(), url, null, "application/json", responseHandler);
    }
}
