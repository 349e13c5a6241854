/*
 * Static helpers behind the trend feed. Signed POST requests read, praise, unpraise, comment on or
 * delete a stream and list its comments, and most of them send the current role id and uid from
 * App.settings; in the action calls a body of "[0]" means refusal and anything else means success.
 * buildTrendItems and commentsToTrends flatten stream entities into rows of kind 0 (header), 1
 * (image), 2 (praise) and 3 (comment), and the list helpers edit those rows in place by probing
 * with id and kind. Results come back through ItemActionListener by row position, or through
 * RequestCallback. The remaining helpers open web pages, copy text and animate views.
 */
package com.mivara.homemerchant.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.WebViewActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.PraiseData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.widget.ActionSheet;
import com.mivara.homemerchant.widget.ListViewExt;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

public class TrendActions {

    /**
     * Holds the views of one trend row; doPraise and doCancelPraise only touch its praiseButton.
     */
    public static class TrendViewHolder {
        public ImageView avatarView;
        public ImageView imageView;
        public ImageView arrowImage;
        public ImageView deleteImage;
        public Button moreButton;
        public Button praiseButton;
        public Button commentButton;
        public TextView userNameView;
        public TextView timeView;
        public TextView commentCountView;
        public TextView supportCountView;
        public TextView contentView;
        public TextView replyView;
        public TextView titleView;
        public TextView dateView;
        public TextView statusView;
        public TextView priceView;
        public TextView digestView;
        public TextView tagView;
        public ImageView shareImageView;
        public ListViewExt commentList;
        public int itemKind;
        public TextPaint textPaint;
        public TextView topicView;
        public View divider;
    }

    /**
     * Callback for the async actions. convertResult maps the raw outcome (a Boolean, CommentData
     * or row list) to the object later given to onSuccess. Wherever this class calls onFinish at
     * all, it does so from a request's onStart, as the request begins.
     */
    public interface RequestCallback<T> {
        void onSuccess(Object param);
        void onFinish();
        void onError(HttpResponse response, String error);
        Object convertResult(T param);
    }

    /**
     * Used only by fetchLocations, which calls onPrepare when the request fails and onSuccess with
     * the parsed list; this class never calls onFinish.
     */
    public interface ActionCallback {
        void onPrepare();
        void onSuccess(Object param);
        void onFinish();
    }

    /**
     * Row-level listener. onRefresh follows a failure, and onItemUpdated receives the rebuilt item
     * for a position, or null after deleteStream or a failed StreamReadHandler parse.
     */
    public interface ItemActionListener {

        void onRefresh();

        void onItemUpdated(TrendData trendData, int position);
    }

    /**
     * The current time in milliseconds, as a decimal string.
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Same as openWebViewWithFlags with is_from_chat_list false.
     */
    public static void openWebView(Context context, String url, String title, String type, boolean onlyShare, boolean onlyJump) {
        openWebViewWithFlags(context, url, title, type, onlyShare, onlyJump, false);
    }

    public static void openWebViewWithFlags(Context context, String url, String title, String type, boolean onlyShare, boolean onlyJump,
                                            boolean isFromChatList) {
        // FLAG_ACTIVITY_NEW_TASK lets the launch itself work from any context. The transition call
        // after startActivity casts context to Activity, so a non-Activity context throws
        // ClassCastException after the page has already started.
        final Intent newIntent = new Intent(context, WebViewActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("is_only_share", onlyShare);
        newIntent.putExtra("url", url);
        newIntent.putExtra("jump_and_finish", onlyJump);
        newIntent.putExtra("title", title);
        newIntent.putExtra("is_from_chat_list", isFromChatList);
        newIntent.putExtra("type", type);
        // Token, device id and uid are read at call time, so the page gets the current session
        // values.
        newIntent.putExtra("token", App.settings.getDeviceToken());
        newIntent.putExtra("imri", App.deviceId);
        newIntent.putExtra("uid", App.settings.getUid());
        context.startActivity(newIntent);
        ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    /**
     * Shortcut with an empty type and onlyJump false.
     */
    public static void openWebViewSimple(Context context, String url, String title, boolean onlyShare) {
        openWebView(context, url, title, "", onlyShare, false);
    }

    /**
     * @param isFuckTheMall 为 true 时不检查是否为商城链接
     */
    public static boolean openLinkAndFinish(final Context context, String url, final boolean isFinish, final boolean isFuckTheMall) {
        // Unless the mall check is bypassed, only links that AppUtil.isMallLink accepts are
        // opened, and any other link returns false with no side effect. An exception from the
        // check or from opening also returns false and leaves the Activity running.
        try {
            if(!isFuckTheMall && !AppUtil.isMallLink(url)) {
                return false;
            }
            AppUtil.openLink(context, url);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        // Finishing happens only after a successful open, and it requires context to be an
        // Activity.
        if(isFinish) {
            ((Activity) context).finish();
        }
        return true;
    }

    // 重新获取指定 Stream 数据
    public static void reloadStreamItem(final Context context, final String streamId, final int position,
                                        final ItemActionListener listener, final int kind) {
        // The task is handed to AppUtil.updateViewCount as its listener. The re-read is posted
        // from the task's onComplete, and the rebuilt item reaches listener.onItemUpdated at
        // position.
        final AppUtil.ViewCountListener cacheCallback = new StreamReadTask(streamId, context, listener, kind, position);
        AppUtil.updateViewCount(context, "stream", streamId, cacheCallback);
    }

    /**
     * Re-reads one stream and returns its rows through callback.onSuccess. The JSON is decoded to
     * a TrendData, wrapped in a one-item list and flattened by buildTrendItems with kind: kind 2
     * yields just the praise row, and -2 yields the praise row plus one row per loaded comment.
     * The view count is updated afterwards, without a listener.
     */
    public static void readStream(final Context context, TrendData trend,
                                  final RequestCallback<ArrayList<TrendData>> callback,
                                  final int kind) {
        // 不在首页时标记需要刷新
        if(!(context instanceof HomeActivity)) {
            App.settings.setTrendsFresh(true);
        }

        final String streamId = trend.getId();
        RequestParams params = new RequestParams();
        params.add("id", streamId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/stream/read", params,
                new ResponseCallback<String>() {
                    // The caller is not told of a failure here; only a toast is shown. A null
                    // message, an unknown-host error or a timeout means no connection. Otherwise
                    // the error body is decoded as ErrorData and its message shown, and any
                    // decoding failure falls back to the generic JSON-error text.
                    @Override
                    public void onError(HttpResponse response, String error) {
                        // 探测到程序无网络给出提示
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        Type type = new com.google.gson.reflect.TypeToken<TrendData>() {}.getType();
                        ArrayList<TrendData> trendList = null;
                        try {
                            // The reply holds a single stream object, so it is wrapped in a list
                            // for buildTrendItems; any exception while decoding or flattening is
                            // swallowed and leaves the result null.
                            TrendData data = (TrendData) JsonUtils.fromJson(result.result, type);
                            if(data != null) {
                                ArrayList<TrendData> items = new ArrayList<>();
                                items.add(data);
                                trendList = TrendActions.buildTrendItems(context, items, kind);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return trendList;
                    }

                    @Override
                    public void onParsed(Object param) {
                        // onSuccess runs before the null check, so callers receive null on a bad
                        // reply and must handle it.
                        callback.onSuccess(param);
                        if(param == null) {
                            new MessageToast(context, context.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
                        }
                        // The view count is updated after every parsed reply, whether it was null
                        // or not.
                        AppUtil.updateViewCount(context, "stream", streamId, null);
                    }
                });
    }

    /**
     * Places one row into trendList using equality probes: a kind-0 TrendData with the item's id
     * locates the stream's header. If the header exists and the item is already present, kind 1
     * and 2 rows are replaced in place and kind 0 and 3 rows are left alone. If the item is
     * absent, it is appended when not merging; when merging, only a comment row is inserted.
     * Without a header, the item is appended only when not merging.
     */
    public static void updateTrendList(boolean isMergeList, ArrayList<TrendData> trendList, TrendData trendItem) {
        if(trendItem == null) return;
        TrendData tempTrend = new TrendData();

        tempTrend.setId(trendItem.getId());
        tempTrend.setDataKind(0);

        int currentIndex = trendList.indexOf(tempTrend);
        if(currentIndex >= 0) {
            // 如果当前获取的动态已经存在则原位替换
            int kind = trendItem.getDataKind();
            int indexOfTrendItem= trendList.indexOf(trendItem);
            if(indexOfTrendItem >= 0) {
                if(kind == 1 || kind == 2){
                    // Adding at the found index pushes the old row down one place, so removing
                    // index + 1 drops it. For example, with the old row at 5, the new row goes to
                    // 5, the old one moves to 6 and is removed.
                    trendList.add(indexOfTrendItem, trendItem);
                    trendList.remove(indexOfTrendItem + 1);
                }
            } else {
                if(!isMergeList) {
                    trendList.add(trendItem);
                }else {
                    // 评论插入到已有评论之后
                    if(kind == 3) {
                        // The insertion point skips the header and as many rows as the row after
                        // it reports loaded. For example, a header at 4 followed by a row
                        // reporting 3 gives index 8. There must be a row after the header, or get
                        // throws IndexOutOfBoundsException.
                        trendList.add(currentIndex + 1 + trendList.get(currentIndex + 1).getHasDownloadDataSize(), trendItem);
                    }
                }
            }
        } else {
            if(!isMergeList) {
                trendList.add(trendItem);
            }
        }
    }

    // 取消点赞
    public static void cancelPraiseStream(final Context context, String praisedId, final String streamId, final int index, final ItemActionListener listener) {
        // Cancels the praise without updating any view; on success the stream's row at index is
        // re-read as a praise row.
        doCancelPraise(context, null, null, praisedId, streamId, index, listener);
    }

    /**
     * Cancels the praise praiseId. If callback.convertResult returns non-null, that value is cast
     * to TrendData and re-read with kind 2, and the resulting rows go to callback.onSuccess.
     * convertResult receives true unless the body is "[0]", so the callback decides whether a
     * stream is re-read, and which one.
     */
    public static void cancelPraiseAsync(final Context context, final String praiseId, final RequestCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.add("id", praiseId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/praise/cancel",
                params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        // The caller's onError runs before the toast logic.
                        callback.onError(response, error);
                        // 探测到程序无网络给出提示
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // The caller's onFinish hook fires when the request starts.
                        callback.onFinish();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        // Only a body equal to "[0]" counts as refusal; convertResult receives
                        // false for it and true for anything else.
                        if(!result.result.equals("[0]")) {
                            return callback.convertResult(true);
                        } else {
                            return callback.convertResult(false);
                        }
                    }

                    @Override
                    public void onParsed(Object param) {
                        if(param != null) {
                            // convertResult must return a TrendData or null, or this cast throws
                            // ClassCastException. The follow-up read's errors are dropped by the
                            // empty callback, although readStream still shows its own toasts.
                            TrendActions.readStream(context, (TrendData) param, new TrendActions.RequestCallback<ArrayList<TrendData>>() {
                                @Override
                                public void onSuccess(Object result) {
                                    callback.onSuccess(result);
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(HttpResponse response, String error) {

                                }

                                @Override
                                public Object convertResult(ArrayList<TrendData> param) {
                                    return null;
                                }
                            }, 2);
                        }
                    }
                });
    }

    /**
     * Cancels the praise praisedId. On a non-"[0]" reply, the praise icon reverts to support_nor
     * on whichever of praiseButton and viewHolder is non-null, and the stream's row at index is
     * reloaded as kind 2. A "[0]" reply only shows a toast. A failed request neither resets the
     * icon nor calls listener.onRefresh.
     */
    private static void doCancelPraise(final Context context, final Button praiseButton, final TrendViewHolder viewHolder,
                                       String praisedId, final String streamId, final int index, final ItemActionListener listener) {
        RequestParams params = new RequestParams();
        params.add("id", praisedId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/praise/cancel",
                params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        // 探测到程序无网络给出提示
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onResponse(ResponseInfo<String> result) {
                        if(!result.result.equals("[0]")) {
                            if(praiseButton != null) {
                                // When both a button and a holder are given, both receive the same
                                // drawable.
                                praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_nor, 0, 0, 0);
                            }
                            if(viewHolder != null) {
                                viewHolder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_nor, 0, 0, 0);
                            }

                            // 重新读取所述的BlogList
                            TrendActions.reloadStreamItem(context, streamId, index, listener, 2);
                        } else {
                            new MessageToast(context, context.getResources().getString(R.string.support_cancel_failed),
                                        Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    // 点赞
    public static void praiseStreamFromButton(final Context context, final Button praiseButton, final String streamId,
                                              final int position, final ItemActionListener listener) {
        // Only the given button's icon changes on success; the row reload follows as in the other
        // entry points.
        doPraise(context, praiseButton, null, streamId, position, listener);
    }

    public static void praiseStreamFromHolder(final Context context, final TrendViewHolder viewHolder, final String streamId,
                                              final int position, final ItemActionListener listener) {
        // Only viewHolder.praiseButton changes, so the holder must have that field set.
        doPraise(context, null, viewHolder, streamId, position, listener);
    }

    public static void praiseStream(final Context context, final String streamId,
                                    final int position, final ItemActionListener listener) {
        // Praises without touching any view; only the row reload follows a success.
        doPraise(context, null, null, streamId, position, listener);
    }

    /**
     * Follows the same flow as cancelPraiseAsync, but creates a praise. The callback is raw, so
     * convertResult receives a Boolean, and its result is cast to TrendData for the kind-2
     * re-read.
     */
    public static void praiseAsync(final Context context, final String streamId, final RequestCallback callback) {
        RequestParams params = new RequestParams();
        // The target is addressed as "stream/" followed by the id, for example "stream/42".
        params.add("uniform_loc", "stream/" + streamId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/praise/create",
                params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        // The caller's onError runs first, then the connectivity or server-message
                        // toast.
                        callback.onError(response, error);
                        // 探测到程序无网络给出提示
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        callback.onFinish();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        if(!result.result.equals("[0]")) {
                            return callback.convertResult(true);
                        } else {
                            return callback.convertResult(false);
                        }
                    }

                    @Override
                    public void onParsed(Object param) {
                        // A null value from convertResult skips the re-read, and onSuccess is then
                        // never called.
                        if(param != null) {
                            TrendActions.readStream(context, (TrendData) param, new TrendActions.RequestCallback<ArrayList<TrendData>>() {
                                @Override
                                public void onSuccess(Object result) {
                                    callback.onSuccess(result);
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(HttpResponse response, String error) {

                                }

                                @Override
                                public Object convertResult(ArrayList<TrendData> param) {
                                    return null;
                                }
                            }, 2);
                        }

                    }
                });
    }

    // 长按弹出复制菜单
    public static void bindCopyOnLongClick(final Context context, final View view, final  String copyText) {
        // No menu is passed, so a fresh ActionSheet is built on every long press.
        bindCopyMenu(context, null, view, copyText);
    }

    /**
     * Installs a long-click listener that shows a single copy item. Choosing it puts copyText on
     * the clipboard as plain text labelled "copy" and dismisses the sheet. A supplied menu is
     * reused across presses, and a long press while it is showing is consumed without doing
     * anything.
     */
    public static void bindCopyMenu(final Context context, final ActionSheet menu, final View view, final  String copyText) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheet actionSheet = menu;
                if(actionSheet == null) {
                    actionSheet = new ActionSheet(context);
                }
                if(actionSheet.isShowing()) {
                    return true;
                }
                // The listener ignores which item was tapped; every tap copies copyText.
                actionSheet.setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, View item, String text) {
                        // 获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("copy", copyText);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        actionSheet.dismiss();
                    }
                });
                actionSheet.setCanceledOnTouchOutside(true);
                actionSheet.addItem(0, "复制");
                actionSheet.show();
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    // 删除动态
    public static void deleteStreamAsync(final Context context, final String streamId, final RequestCallback callback) {
        // Deletes the stream and reports through callback. The toast shown in onParsed depends
        // only on whether convertResult returned null: any non-null value shows the success text,
        // even one produced for a "[0]" reply.
        RequestParams params = new RequestParams();
        params.add("id", streamId);
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/stream/delete",
                params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        callback.onError(response, error);
                        // 探测到程序无网络给出提示
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        callback.onFinish();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        if(!result.result.equals("[0]")) {
                            // The fresh flag is set during parsing, before onParsed reports
                            // anything.
                            App.settings.setTrendsFresh(true);
                            return callback.convertResult(true);
                        } else {
                            return callback.convertResult(false);
                        }
                    }

                    @Override
                    public void onParsed(Object param) {
                        // onSuccess is called first, with the converted value or null.
                        callback.onSuccess(param);

                        if(param != null) {
                            new MessageToast(context, context.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                        } else {
                            new MessageToast(context, "删除动态成功，服务器信息错误", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Deletes the stream and reports to the listener by row. Success sets the fresh flag and calls
     * onItemUpdated(null, position). A "[0]" reply only shows the failure text, and a request
     * error calls onRefresh before its toast.
     */
    public static void deleteStream(final Context context, final String streamId,
                                    final int position, final ItemActionListener listener) {
        RequestParams params = new RequestParams();
        params.add("id", streamId);
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/stream/delete",
                                            params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                listener.onRefresh();
                // 探测到程序无网络给出提示
                if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> result) {
                if(!result.result.equals("[0]")) {
                    // 设置需要刷新
                    App.settings.setTrendsFresh(true);

                    // A null item at the row's position is the only removal signal the listener
                    // gets.
                    listener.onItemUpdated(null, position);

                    new MessageToast(context, context.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                } else {
                    new MessageToast(context, context.getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Removes count consecutive rows, starting at the stream's kind-0 header; if no header
     * matches, nothing happens. Each removal at the same index pulls the next row into place, so a
     * header at 2 with count 4 removes the original rows 2 to 5. A count that runs past the end of
     * the list makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    public static void removeTrendItems(ArrayList<TrendData> items,String streamId, int count) {
        TrendData keepItem = new TrendData();
        keepItem.setDataKind(0);
        keepItem.setId(streamId);

        int startIndex = items.indexOf(keepItem);
        if(startIndex >= 0) {
            for (int index = 0; index < count; ++index) {
                items.remove(startIndex);
            }
        }
    }

    /**
     * Deletes one comment row, found with a kind-3 probe carrying the stream id and comment id,
     * and adjusts the counters around it. The stream's praise row loses one from comment_num. Each
     * comment row from the removed position up to the first non-comment row loses one from its
     * loaded count, comment_num and imageIndex. Comment rows before the removed one keep their
     * values. If the comment is not found, the list is unchanged.
     */
    public static void removeCommentItem(ArrayList<TrendData> items, String streamId, String commentId) {
        TrendData commentItem = new TrendData();
        commentItem.setDataKind(3);
        commentItem.setId(streamId);
        commentItem.setCommentId(commentId);

        int commentIndex = items.indexOf(commentItem);
        if(commentIndex >= 0) {
            items.remove(commentIndex);

            // 更新PraiseItem中评论数目
            TrendData praiseItem = new TrendData();
            praiseItem.setDataKind(2);
            praiseItem.setId(streamId);
            int praiseIndex = items.indexOf(praiseItem);
            if(praiseIndex >= 0) {
                final TrendData commentData = items.get(praiseIndex);
                commentData.setComment_num(commentData.getComment_num() - 1);
            }

            // The loop starts at commentIndex because the removal shifted the following row there.
            // For example, with comments at imageIndex 0, 1 and 2, removing 1 leaves the old 2 at
            // that index, which becomes 1 while its loaded count drops from 3 to 2.
            for(int index = commentIndex; index < items.size(); ++index) {
                final TrendData commentData = items.get(index);
                if(commentData.getDataKind() != 3) {
                    break;
                }
                // 后续的评论项的评论总数减1
                commentData.setHasDownloadDataSize(commentData.getHasDownloadDataSize() - 1);
                commentData.setComment_num(commentData.getComment_num() - 1);

                // 每一个CommentItem的ImageIndex对应评论的顺序，所以要依次减1
                commentData.setImageIndex(commentData.getImageIndex() - 1);
            }
        }
    }

    // 加载评论
    public static void loadComments(final Context context, int perPage, String streamId, final int position,
                                                final ItemActionListener listener) {
        // Fetches the first page of comments for the stream. The decoded CommentData is wrapped in
        // a new TrendData through setComments and passed to onItemUpdated at position. A null
        // parse or a request error calls onRefresh and shows a toast.
        RequestParams params = new RequestParams();
        params.add("stream_id", streamId);
        params.add("page", "1");
        // Only page 1 is ever requested, so perPage sets how many comments are asked for.
        params.add("rpp", String.valueOf(perPage));

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/comment/list",params,
                new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                // listener.onRefresh runs before any toast, so the row can be reset even without a
                // message.
                listener.onRefresh();
                if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> result) {
                Type type = new com.google.gson.reflect.TypeToken<CommentData>() {}.getType();
                TrendData commentData = null;
                try {
                    // A decoding exception is swallowed and leaves the result null, which onParsed
                    // reports.
                    CommentData expandedData = (CommentData) JsonUtils.fromJson(result.result, type);
                    if(expandedData != null) {
                        commentData = new TrendData();
                        commentData.setComments(expandedData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return commentData;
            }

            @Override
            public void onParsed(Object param) {
                if(param == null) {
                    listener.onRefresh();
                    new MessageToast(context, "获取失败", Toast.LENGTH_SHORT);
                } else {
                    TrendData commentData = (TrendData) param;
                    listener.onItemUpdated(commentData, position);
                }
            }
        });
    }

    /**
     * Deletes comment commentId through the delete-for-me call. The Boolean outcome goes through
     * callback.convertResult to onSuccess. A null converted value adds a toast saying the deletion
     * succeeded but the server data was wrong.
     */
    public static void deleteCommentForMe(@androidx.annotation.NonNull final Context context, @androidx.annotation.NonNull String commentId,
                                          @androidx.annotation.NonNull final RequestCallback<Boolean> callback) {
        RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("id", commentId);

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/comment/delete-for-me", params,
                new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        callback.onError(response, error);
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        callback.onFinish();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        if(!result.result.equals("[0]")) {
                            return callback.convertResult(true);
                        } else {
                            return callback.convertResult(false);
                        }
                    }

                    @Override
                    public void onParsed(Object param) {
                        callback.onSuccess(param);

                        if(param == null) {
                            new MessageToast(context, "删除评论成功，服务器信息错误", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Fetches page 1 of perPage comments, with is_deleted set to 0. The decoded CommentData, or
     * null when decoding throws, goes to convertResult. onSuccess always receives the converted
     * value, and a null one adds the expand-failed toast.
     */
    public static void expandComments(@androidx.annotation.NonNull final Context context, @androidx.annotation.NonNull final int perPage,
                                      @androidx.annotation.NonNull final String streamId, @androidx.annotation.NonNull final RequestCallback<CommentData> callback) {
        RequestParams params = new RequestParams();
        params.add("stream_id", streamId);
        params.add("is_deleted", "0");
        params.add("page", "1");
        params.add("rpp", String.valueOf(perPage));

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/comment/list",params,
                new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        callback.onError(response, error);
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        callback.onFinish();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        Type type = new com.google.gson.reflect.TypeToken<CommentData>() {
                        }.getType();
                        CommentData comments = null;
                        try {
                            comments = (CommentData) JsonUtils.fromJson(result.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // convertResult runs even when decoding failed, and then receives null.
                        return callback.convertResult(comments);
                    }

                    @Override
                    public void onParsed(Object param) {
                        callback.onSuccess(param);
                        if(param == null) {
                            new MessageToast(context, "展开失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Posts a comment on the stream. It is sent as a reply only when both the reply-to role id and
     * uid are given. The text comes from inputView when one is present and from reply otherwise.
     * Success re-reads the row as kind 2 and, away from the home screen, marks the trends for
     * refresh. A "[0]" answer or a request error calls onRefresh and shows a toast.
     */
    private static void doReply(final Context context, final String streamId, final int position,
                                final String replyToRoleId, final String replyToUid,
                                final String reply, final EditText inputView,
                                final ItemActionListener listener) {

        RequestParams params = new RequestParams();
        if(replyToRoleId != null && replyToUid != null) {
            params.add("reply_to_roleid", replyToRoleId);
            params.add("reply_to_uid", replyToUid);
        }

        params.add("uniform_loc", "stream/" + streamId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        if(inputView != null) {
            params.add("content", inputView.getText().toString());
        } else {
            params.add("content", reply);
        }

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/comment/create",
                                            params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                listener.onRefresh();
                // 探测到程序无网络给出提示
                if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> result) {
                // The input is cleared before the result is checked, for success and "[0]" alike.
                if(inputView != null) {
                    inputView.setText("");
                }

                if(!result.result.equals("[0]")) {
                    // The re-read item reaches the listener as a kind-2 row with its images
                    // removed.
                    TrendActions.reloadStreamItem(context, streamId, position, listener, 2);
                    if(!(context instanceof HomeActivity)) {
                        App.settings.setTrendsFresh(true);
                    }
                } else {
                    listener.onRefresh();
                    new MessageToast(context, context.getResources().getString(R.string.comment_failed),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }


    /**
     * Always passes a null input view, so reply supplies the content.
     */
    public static void replyToComment(final Context context, final String streamId, final int position,
                                      final String replyToRoleId, final String replyToUid,
                                      final String reply, final ItemActionListener listener) {
        doReply(context, streamId, position, replyToRoleId, replyToUid, reply, null, listener);
    }

    /**
     * Slides a visible view down by depth pixels over 100 ms; a view that is not shown is not
     * animated. A TranslateAnimation only moves the drawing, and without fillAfter the view snaps
     * back to its place when it ends.
     */
    public static void slideOutToBelow(final View moreView, float depth, Animation.AnimationListener listener) {
        if(moreView.isShown()) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, depth);
            ta.setAnimationListener(listener);
            ta.setDuration(100);
            moreView.startAnimation(ta);
        }
    }

    /**
     * Runs only for a view that is not currently shown. The view is drawn starting depth above its
     * place and moves down into it over 500 ms, so depth 200 starts 200 px higher.
     */
    public static void slideInFromAbove(final View moreView, float depth, Animation.AnimationListener listener) {
        if(!moreView.isShown()) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0.0f - depth, 0);
            ta.setAnimationListener(listener);
            ta.setDuration(500);
            moreView.startAnimation(ta);
        }
    }

    /**
     * Runs only for a visible view, which moves up by depth over 100 ms.
     */
    public static void slideOutToAbove(final View moreView, float depth, Animation.AnimationListener listener) {
        if(moreView.isShown()) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -depth);
            ta.setAnimationListener(listener);
            ta.setDuration(100);
            moreView.startAnimation(ta);
        }
    }

    /**
     * Runs only for a view that is not shown. It starts depth below its place (above it for a
     * negative depth) and returns over 200 ms.
     */
    public static void slideInFromOffset(final View moreView, float depth, Animation.AnimationListener listener) {
        if(!moreView.isShown()) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, depth, 0);
            ta.setAnimationListener(listener);
            ta.setDuration(200);
            moreView.startAnimation(ta);
        }
    }

    /**
     * Creates a praise for "stream/" plus the id. A non-"[0]" reply sets support_sel on whichever
     * of praiseButton and viewHolder is given and reloads the row at position as kind 2. A "[0]"
     * reply shows the support_failed toast. Request errors only show a toast and do not notify the
     * listener.
     */
    private static void doPraise(final Context context, final Button praiseButton, final TrendViewHolder viewHolder,
                                 final String streamId, final int position, final ItemActionListener listener) {
        RequestParams params = new RequestParams();
        params.add("uniform_loc", "stream/" + streamId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/praise/create",
                params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                // 探测到程序无网络给出提示
                if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }

                }
            }

            @Override
            public void onResponse(ResponseInfo<String> result) {
                if(!result.result.equals("[0]")) {
                    if(praiseButton != null) {
                        praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_sel, 0, 0, 0);
                    }
                    if(viewHolder != null) {
                        viewHolder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_sel, 0, 0, 0);
                    }
                    // 重新读取所述的BlogList
                    TrendActions.reloadStreamItem(context, streamId, position, listener, 2);
                } else {
                    new MessageToast(context, context.getResources().getString(R.string.support_failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // 发表评论或回复评论
    public static void postComment(final Context context, final String streamId,
                                   final String replyToRoleId, final String replyToUid,
                                   final String replyUnionId, String content,
                                   final RequestCallback<Boolean> callback) {
        // Reply fields are sent only when replyToRoleId is non-null, and within that branch uid
        // and union id are each sent only when non-null. So a null role id drops all three, even
        // if uid is set.
        RequestParams params = new RequestParams();
        if(replyToRoleId != null) {
            params.add("reply_to_roleid", replyToRoleId);
            if(replyToUid != null) {
                params.add("reply_to_uid", replyToUid);
            }
            if(replyUnionId != null) {
                params.add("reply_union_id", replyUnionId);
            }
        }
        params.add("uniform_loc", "stream/" + streamId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("content", content);

        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/comment/create", params,
                new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        callback.onError(response, error);
                        // 探测到程序无网络给出提示
                        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                            new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                                new MessageToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        callback.onFinish();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        // On "[0]", convertResult still runs, but its value is discarded and null
                        // is returned, so onParsed skips the re-read and onSuccess is not called.
                        if(!result.result.equals("[0]")) {
                            return callback.convertResult(true);
                        } else {
                            callback.convertResult(false);
                        }
                        return null;
                    }

                    @Override
                    public void onParsed(Object param) {
                        if(param != null) {
                            // On success the converted TrendData is re-read with kind -2, so
                            // onSuccess receives the praise row followed by one row per loaded
                            // comment.
                            TrendActions.readStream(context, (TrendData) param, new TrendActions.RequestCallback<ArrayList<TrendData>>() {
                                @Override
                                public void onSuccess(Object result) {
                                    callback.onSuccess(result);
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(HttpResponse response, String error) {

                                }

                                @Override
                                public Object convertResult(ArrayList<TrendData> param) {
                                    return null;
                                }
                            }, -2);
                        }
                    }
                });
    }

    /**
     * Posts params to the given url and reports through ActionCallback. A request error calls only
     * onPrepare and shows no toast. Otherwise onSuccess receives the list from
     * JsonUtils.parseLocations, or null when parsing throws.
     */
    public static void fetchLocations(Context context, final ActionCallback callback, RequestParams params, String url) {
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, url, params,
                new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String error) {
                        callback.onPrepare();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> result) {
                        ArrayList<AMapLocationBean> locationList;
                        try {
                            locationList = JsonUtils.parseLocations(result.result);
                        } catch(Exception e) {
                            e.printStackTrace();
                            locationList = null;
                        }
                        return locationList;
                    }

                    @Override
                    public void onParsed(Object param) {

                        // onSuccess receives null when parsing failed; this method adds no message
                        // of its own.
                        callback.onSuccess(param);
                    }
                });
    }

    // trendKind: 0 顶部, 1 图片, 2 点赞, 3 评论, -1 全部, -2 点赞和评论
    public static ArrayList<TrendData> buildTrendItems(final Context context, ArrayList<TrendData> data, int trendKind) {
        // Flattens each stream entity into display rows chosen by trendKind. Per entity, the order
        // is a kind-0 header, one kind-1 row per image, a kind-2 praise row, then kind-3 comment
        // rows. Each entity's derived fields are filled in place first. For example, one entity
        // with two images and three loaded comments yields 7 rows for -1, 4 for -2 and 1 for 2.
        // Null or empty input returns null, not an empty list.
        if(data == null || data.isEmpty()) return null;

        final ArrayList<TrendData> trendList = new ArrayList<>();

        TrendData trend;
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // One buffer is reused for both the praiser string and the content of every entity, so it
        // is emptied between uses.
        StringBuffer mStringBuffer = new StringBuffer();
        Date date = null;
        final int trendSize = data.size();
        for(TrendData entity: data) {
            trend = null;

            if(entity.getSupports_num() > 0) {
                // Names are joined with "、" and the last separator removed, so u1 and u2 give
                // "u1、u2". A positive supports_num with no praises makes deleteCharAt(-1) throw
                // out of this method.
                for (PraiseData supportsBean : entity.getPraises()) {
                    mStringBuffer.append(supportsBean.getUsername());
                    mStringBuffer.append("、");
                }
                mStringBuffer.deleteCharAt(mStringBuffer.length() - 1);
                entity.setSupportsString(mStringBuffer.toString());
            }

            if(mStringBuffer.length() > 0) {
                mStringBuffer.delete(0, mStringBuffer.length());
            }
            final String roleId = entity.getRoleid();
            final String uid = entity.getUid();
            final String avatarUrl = entity.getAvatar_url();

            // A non-numeric roleid throws NumberFormatException out of this method.
            if (Integer.valueOf(roleId) == DisplayUtils.ROLE_WORKER) {
                mStringBuffer.append(entity.getDeploy_order_progress());
                mStringBuffer.append(entity.getContent());
            } else {
                mStringBuffer.append(entity.getDesign_order_progress());
                mStringBuffer.append(entity.getContent());
            }

            entity.setDealContent(mStringBuffer.toString());

            // date is reset for each entity, so a create_time that fails to parse sends null to
            // formatRelative instead of the previous entity's date.
            date = null;
            try {
                date = simpleDateFormat.parse(entity.getCreate_time());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            entity.setDealCreateTime(DateTimeUtils.formatRelative(date, context));

            final String streamId = entity.getId();
            if(trendKind == 0 || trendKind == -1) {
                trend = new TrendData();
                trend.setDataKind(0);
                // The header's loaded count is the number of entities in this batch, not the
                // number of rows.
                trend.setHasDownloadDataSize(trendSize);
                trend.setId(streamId);
                trend.setCreate_time(entity.getCreate_time());
                trend.setRoleid(roleId);
                trend.setUid(uid);
                trend.setSigned_order(entity.getSigned_order());
                trend.setUsergroup(entity.getUsergroup());
                trend.setIs_digest(entity.getIs_digest());
                trend.setIs_top(entity.getIs_top());
                trend.setUsername(entity.getUsername());
                trend.setAvatar_url(avatarUrl);
                trend.setDealContent(entity.getDealContent());
                trend.setTags_text(entity.getTags_text());

                trendList.add(trend);
                trend = null;
            }

            if(trendKind == 1 || trendKind == -1) {
                ArrayList<String> imageList = entity.getImages();
                int imageTotal = 0;
                if(!imageList.isEmpty()) {
                    imageTotal =  imageList.size();
                }
                final String designOrderId = entity.getDesign_order_id();
                final String deployOrderId = entity.getDeploy_order_id();
                final String parentUid = entity.getUser_uid();
                // Every image row shares the full image list and carries its own position plus the
                // total. For example, three images give rows with imageIndex 0, 1 and 2, each with
                // a total of 3.
                int imageIndex = 0;
                for (String image : imageList) {
                    trend = new TrendData();
                    trend.setDataKind(1);
                    trend.setImages(imageList);
                    trend.setItemImage(image);
                    trend.setAvatar_url(avatarUrl);
                    trend.setUid(uid);
                    trend.setRoleid(roleId);
                    trend.setDesign_order_id(designOrderId);
                    trend.setDeploy_order_id(deployOrderId);
                    trend.setUser_uid(parentUid);
                    trend.setImageIndex(imageIndex);
                    trend.setHasDownloadDataSize(imageTotal);
                    trend.setDealContent(entity.getDealContent());
                    trend.setUsername(entity.getUsername());
                    trend.setId(streamId);

                    trendList.add(trend);
                    trend = null;

                    ++imageIndex;
                }
            }

            // The server's comment total is read for every entity, whatever trendKind is, and
            // becomes comment_num on the praise row and the comment rows.
            final int commentsSize = entity.getComment().getTotal_nums();
            if(trendKind == 2 || trendKind == -1 || trendKind == -2) {
                trend = new TrendData();

                trend.setDataKind(2);
                trend.setId(streamId);
                trend.setPraised_id(entity.getPraised_id());
                trend.setPraises(entity.getPraise());
                trend.setRoleid(roleId);
                trend.setUid(uid);
                trend.setPraise_num(entity.getPraises_num());
                trend.setComment_num(commentsSize);
                trend.setIs_praised(entity.getIs_praised());
                trend.setSupports_num(entity.getSupports_num());
                trend.setSupportsString(entity.getSupportsString());

                trend.setDeploy_order_id(entity.getDeploy_order_id());
                trend.setDesign_order_id(entity.getDesign_order_id());
                trend.setTopic_id(entity.getTopic_id());
                trend.setTopic_text(entity.getTopic_text());
                trendList.add(trend);
                trend = null;
            }

            if(trendKind == 3 || trendKind == -1 || trendKind == -2) {
                // Comment rows start numbering at 0 and carry the total read above.
                trendList.addAll(commentsToTrends(0, commentsSize, entity.getComments(), streamId));
            }

            // The buffer still holds this entity's content, so it is emptied before the next
            // entity starts.
            if(mStringBuffer.length() > 0) {
                mStringBuffer.delete(0, mStringBuffer.length());
            }
        }
        return trendList;
    }

    /**
     * Turns each comment into a kind-3 row for streamId, in list order. Each row carries the size
     * of this list as its loaded count, commentSize as the server total, and consecutive
     * imageIndex values from the given start. For example, start 0 with three comments gives 0, 1
     * and 2, each with a loaded count of 3.
     */
    public static ArrayList<TrendData> commentsToTrends(int imageIndex, int commentSize, @androidx.annotation.NonNull ArrayList<CommentData> commentDatas, String streamId) {
        int commentTotal = commentDatas.size();
        ArrayList<TrendData> trendDataList = new ArrayList<>();

        TrendData trend;
        for(CommentData comment: commentDatas) {
            trend = new TrendData();
            trend.setDataKind(3);
            trend.setHasDownloadDataSize(commentTotal);
            trend.setComment_num(commentSize);
            trend.setImageIndex(imageIndex++);
            trend.setId(streamId);
            trend.setCommentId(comment.getId());
            trend.setReply_to_uid(comment.getReply_to_uid());
            trend.setReply_to_roleid(comment.getReply_to_roleid());

            trend.setUsername(comment.getUsername());
            trend.setReply_to_username(comment.getReply_to_username());
            trend.setContent(comment.getContent());
            trend.setRoleid(comment.getRoleid());
            trend.setUid(comment.getUid());

            trend.union_id = comment.union_id;
            trend.reply_to_unionid = comment.reply_to_unionid;
            trendDataList.add(trend);
        }
        return trendDataList;
    }

    /**
     * Appends the fresh rows at the end without checking for duplicates; null or empty input
     * leaves trendList unchanged.
     */
    public static void appendTrends(ArrayList<TrendData> trendList, List<TrendData> freshTrendData) {
        if(freshTrendData == null) return;

        int suffixSize = freshTrendData.size();
        if (suffixSize == 0) {
            return;
        }

        ArrayList<TrendData> appendTrendData = new ArrayList<TrendData>(freshTrendData);

        trendList.addAll(appendTrendData);
    }

    /**
     * Merges fresh rows. If the list is empty they are all added. Otherwise each row goes through
     * updateTrendList outside merge mode: present kind 1 and 2 rows are replaced, present kind 0
     * and 3 rows are kept, and absent rows are appended at the end.
     */
    public static void mergeTrends(ArrayList<TrendData> trendList, List<TrendData> freshTrendData) {
        if(freshTrendData == null) return;

        int deltaSize = freshTrendData.size();
        if (deltaSize == 0) {
            return;
        }

        // 拷贝一份新拉到的动态数据
        final ArrayList<TrendData> freshTrends = new ArrayList<TrendData>(freshTrendData);
        if (trendList.size() == 0) {
            trendList.addAll(freshTrends);
        } else {
            for (TrendData newItem : freshTrends) {
                updateTrendList(false, trendList,newItem);
            }
        }
    }

    /**
     * 显示文字渐变
     */
    public static void showEmphasisText(TextView view, String number) {
        // Sets the text, then over one second scales it 0.8, 1.3, 0.8, 1.0 and fades alpha 0.5, 1,
        // 0.5, 1, ending at normal size and full opacity.
        view.setText(number);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.3f, 0.8f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.3f, 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f, 0.5f, 1.0f));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000).start();
    }

    /**
     * Same as showEmphasisText, except the scale peaks at 1.0 instead of growing past normal size.
     */
    public static void showPulseText(TextView view, String number) {
        view.setText(number);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f, 0.8f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f, 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f, 0.5f, 1.0f));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000).start();
    }
}
