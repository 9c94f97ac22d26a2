/*
 * Sends app requests through a shared Volley queue and handles their failures. Each submit wraps
 * the call in a CustomeRequest, optionally behind a loading dialog. It tags the request with the
 * Fragment if one was given, or else the Context, and hands results to the listener supplied at
 * construction. Unless another ErrorListener is set, this object handles errors itself by showing
 * a Toast chosen by error type.
 */
package com.elvelin.yhj.network;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.view.ProgressWheel;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 发送请求的方法
 */
public class Requester implements Response.ErrorListener {

    private Context context;
    private Fragment fragment;
    //提供给用户的监听
    private Response.Listener<ResponseEntity> listener;
    //提供给用户的错误监听
    private Response.ErrorListener errorListener;
    private String msgWhenWaiting;
    private LocalBroadcastManager localBroadcastManager;

    public Requester(Context context, Response.Listener<ResponseEntity> listener) {
        this.context = context;
        this.listener = listener;
        // Errors are handled by this class's onErrorResponse by default; setErrorListener replaces
        // it, and then none of its Toasts or the no-connection broadcast happen.
        this.errorListener = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public Requester(Context context, Fragment fragment,
                     Response.Listener<ResponseEntity> listener) {
        this(context, listener);
        this.fragment = fragment;
    }

    /**
     * Read when submit builds the dialog, so it must be set before submitting; null keeps the
     * layout's own text.
     */
    public void setMsgWhenWaiting(String msg) {
        msgWhenWaiting = msg;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void submitPost(String url, Map<String, String> requestParams) {
        // The overloads without the flag show the loading dialog.
        submit(true, Request.Method.POST, url, requestParams, null);
    }

    public void submitPost(boolean isShowDialog, String url,
                           Map<String, String> requestParams) {
        submit(isShowDialog, Request.Method.POST, url, requestParams, null);
    }

    public void submitPost(boolean isShowDialog, String url, Map<String, String> requestParams, Object extraTag) {
        submit(isShowDialog, Request.Method.POST, url, requestParams, extraTag);
    }

    public void submitGet(String url, Map<String, String> requestParams) {
        submit(true, Request.Method.GET, url, requestParams, null);
    }

    public void submit(boolean isShowDialog, int requestMethod, String url,
                       Map<String, String> requestParams, Object extraTag) {

        CustomeRequest request = null;
        if (isShowDialog) {
            request = new CustomeRequest(showLoadingDialog(msgWhenWaiting),
                    requestMethod, url,
                    requestParams, listener, errorListener, context);
        } else {
            request = new CustomeRequest(requestMethod, url,
                    requestParams, listener, errorListener, context);
            // The start broadcast is sent only here, for requests without a dialog, while
            // CustomeRequest sends ".network.no_request" when any request finishes, with or
            // without a dialog.
            localBroadcastManager.sendBroadcast(new Intent(".network.request"));
        }

        if (fragment == null) {
            // A Context or Fragment is not a String, so this resolves to Volley's setTag(Object),
            // the tag the queue matches when cancelling by tag; CustomeRequest's own tag field
            // stays the url.
            request.setTag(context);
        } else {
            request.setTag(fragment);
        }

        request.setExtraTag(extraTag);
        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }

    private Dialog showLoadingDialog(String msgWhenWaiting) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_requesting, null);
        ProgressWheel wheel = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        if (msgWhenWaiting != null) {
            wheel.setText(msgWhenWaiting);
        }
        Dialog waitDialog = new Dialog(context, R.style.dialog);
        wheel.spin();
        waitDialog.setContentView(view);
        waitDialog.show();
        // The request takes over this dialog: it dismisses it on completion and cancels itself if
        // the dialog is cancelled.
        return waitDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it must be
        // tested before the NetworkError branch to get its own message and broadcast.
        if (error instanceof NoConnectionError) {
            show(R.string.noConnectionError);
            localBroadcastManager.sendBroadcast(new Intent(".network.no_connection"));
        } else if (error instanceof TimeoutError) {
            show(R.string.timeoutError);
        } else if (error instanceof NetworkError) {
            show(R.string.networkError);
        } else if (error instanceof ServerError) {
            show(R.string.serverError);
        } else {
            show(R.string.volleyError);
        }
    }

    public void show(int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
