package com.mivara.homemerchant.util;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.widget.MessageToast;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * 动态详情的点赞、取消点赞、评论与删除请求。成功应答是 "[0]" 以外的任何内容。
 */
public class CommentSender {

    public interface Callback {
        void onSuccess(int position);

        /**
         * A failed request (an error or a "[0]" answer), after its undo and message.
         */
        default void onFailure() {
        }
    }

    /**
     * The caller has already switched the button to "supported"; a failure switches it back.
     */
    public static void addSupport(Context context, final Button button, String streamId, int position, Callback callback) {
        RequestParams params = userParams();
        params.add("uniform_loc", "stream/" + streamId);
        post(context, "https://api.service.example/apiv1/praise/create", params, position, callback, new Runnable() {
            @Override
            public void run() {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_nor, 0, 0, 0);
                button.setText("赞");
            }
        }, R.string.support_failed);
    }

    /**
     * praisedId names the praise to cancel. The caller has already switched the button to
     * "not supported"; a failure switches it back.
     */
    public static void cancelSupport(Context context, final Button button, String praisedId, String streamId, int position, Callback callback) {
        RequestParams params = userParams();
        params.add("id", praisedId);
        post(context, "https://api.service.example/apiv1/praise/cancel", params, position, callback, new Runnable() {
            @Override
            public void run() {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_sel, 0, 0, 0);
                button.setText("取消");
            }
        }, R.string.support_cancel_failed);
    }

    /**
     * Comments on the stream, or replies to the comment author replyToRoleId/replyToUid when
     * they are set. The input is cleared on success.
     */
    public static void sendComment(Context context, String streamId, int position, String replyToRoleId, String replyToUid,
                                   final EditText input, final Callback callback) {
        RequestParams params = userParams();
        if (replyToRoleId != null) {
            params.add("reply_to_roleid", replyToRoleId);
            if (replyToUid != null) {
                params.add("reply_to_uid", replyToUid);
            }
        }
        params.add("uniform_loc", "stream/" + streamId);
        params.add("content", input.getText().toString());
        post(context, "https://api.service.example/apiv1/comment/create", params, position, new Callback() {
            @Override
            public void onSuccess(int position) {
                input.setText("");
                callback.onSuccess(position);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, null, R.string.comment_failed);
    }

    /**
     * Deletes the stream; there is no screen to report a failure to. onSuccess gets -1.
     */
    public static void deleteTrend(String streamId, Callback callback) {
        RequestParams params = userParams();
        params.add("id", streamId);
        post(null, "https://api.service.example/apiv1/stream/delete", params, -1, callback, null, 0);
    }

    private static RequestParams userParams() {
        RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        return params;
    }

    /**
     * On failure (an error or a "[0]" answer) undo runs when given, failedText is shown when a
     * context is given, and then the callback's onFailure runs.
     */
    private static void post(final Context context, String url, RequestParams params, final int position,
                             final Callback callback, final Runnable undo, final int failedText) {
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse error, String msg) {
                fail();
            }

            @Override
            public void onResponse(ResponseInfo<String> info) {
                if (info.result.equals("[0]")) {
                    fail();
                } else {
                    callback.onSuccess(position);
                }
            }

            private void fail() {
                if (undo != null) {
                    undo.run();
                }
                if (context != null) {
                    new MessageToast(context, context.getString(failedText), Toast.LENGTH_SHORT);
                }
                callback.onFailure();
            }
        });
    }
}
