/*
 * Defines a Volley request whose result is a ResponseEntity filled from a JSON response body. A
 * caller may attach a dialog: cancelling it cancels the request, and it is dismissed once a
 * response is parsed or an error is delivered. Both completion paths send the local broadcast
 * ".network.no_request". The tag field (the url unless replaced) and the extra tag are copied onto
 * each parsed entity, so a shared listener can tell which call answered.
 */
package com.elvelin.yhj.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvelin.yhj.entity.ResponseEntity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Request类
 * 作用:
 * 1.可以定制超时时间
 * 2.可以携带两个标签
 * 3.可以取消特定网络请求（非dialog的）
 */
public class CustomeRequest extends Request<ResponseEntity> {

    /**
     * Feeds the retry policy below: one attempt with a 15000 ms socket timeout, since retries are
     * 0 and the backoff multiplier is 1. Field initializers run right after super(), so the value
     * is set by the time the policy is built.
     */
    private int SOCKET_TIMEOUT = 15000;
    private Dialog mDialog;
    private final Response.Listener<ResponseEntity> mListener;
    private Map<String, String> mRequestParams;
    private String tag;
    private Object extraTag;
    private LocalBroadcastManager localBroadcastManager;

    public CustomeRequest(Dialog mDialog, int method, String url,
                          Map<String, String> params,
                          Response.Listener<ResponseEntity> listener,
                          Response.ErrorListener errorListener, Context context) {
        super(method, url, errorListener);
        // Separate from Volley's own request tag, which is set through setTag(Object); only the
        // String overload below changes this field.
        this.tag = url;
        mListener = listener;
        this.mDialog = mDialog;
        mRequestParams = params;
        // 定制超时，最大重连次数和补偿系数
        setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1f));
        // 有dialog时，取消dialog即取消请求
        if (this.mDialog != null) {
            // When the user cancels the dialog, the request is marked cancelled, so Volley does
            // not deliver its response.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public CustomeRequest(int method, String url,
                          Map<String, String> params, Response.Listener<ResponseEntity> listener,
                          Response.ErrorListener errorListener, Context context) {
        this(null, method, url, params, listener, errorListener, context);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mRequestParams;
    }

    @Override
    protected Response<ResponseEntity> parseNetworkResponse(NetworkResponse response) {
        Response<ResponseEntity> result = null;
        try {
            // Dismissed before parsing, so the dialog closes even when the body is not valid JSON.
            if (mDialog != null) {
                mDialog.dismiss();
            }

            localBroadcastManager.sendBroadcast(new Intent(".network.no_request"));
            // The charset comes from the response's Content-Type header; an unsupported one falls
            // to the first catch.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);
            ResponseEntity responseEntity = new ResponseEntity();
            responseEntity.getResponseEntity(obj);
            responseEntity.tag = tag;
            responseEntity.extraTag = extraTag;
            result = Response.success(responseEntity, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Volley routes a ParseError result to deliverError, which dismisses the dialog again
            // and sends ".network.no_request" a second time for this response.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }


    @Override
    public void deliverError(VolleyError error) {
        // The error listener runs first; the dialog and the broadcast are handled after it
        // returns.
        super.deliverError(error);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        localBroadcastManager.sendBroadcast(new Intent(".network.no_request"));
    }

    @Override
    protected void deliverResponse(ResponseEntity response) {
        mListener.onResponse(response);
    }

    public Object getExtraTag() {
        return extraTag;
    }

    public void setExtraTag(Object extraTag) {
        this.extraTag = extraTag;
    }


}
