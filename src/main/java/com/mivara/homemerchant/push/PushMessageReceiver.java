/*
 * Turns push broadcasts into system notifications, first letting the screen in front handle a
 * message itself when it shows matching content. onReceive parses the JSON payload into PushData
 * and decides which extras, if any, go to showNotification, together with the background flag from
 * PushService. showNotification maps the push type to a title, a notification id and an Intent
 * stack. It calls into the top Activity or fragment for in-place refreshes, then builds and posts
 * the notification. buildIntentsWithExtras and buildActivityStack place HomeActivity as a fresh
 * task root under the target screen when it is not already on top, so Back leads home.
 */
package com.mivara.homemerchant.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.ArticleActivity;
import com.mivara.homemerchant.activity.ChatMessageActivity;
import com.mivara.homemerchant.activity.FundActivity;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.MessageActivity;
import com.mivara.homemerchant.activity.PushTransActivity;
import com.mivara.homemerchant.fragment.ChatFragment;
import com.mivara.homemerchant.fragment.OrderListFragment;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.ImageHelper;
import com.mivara.homemerchant.util.InputValidator;
import com.mivara.homemerchant.util.JsonUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Push type codes, matched against PushExtra.getPushType.
     */
    public static final int TYPE_BILL = 1;
    public static final int TYPE_ANNOUNCE = 2;
    public static final int TYPE_DYNAMIC = 3;
    public static final int TYPE_CHAT = 4;
    public static final int TYPE_FRIEND_ACCEPTED = 5;
    public static final int TYPE_NEW_FRIEND = 6;
    public static final int TYPE_COMPLETION = 7;
    public static final int TYPE_UPGRADE = 8;
    /**
     * Fixed per-type notification ids. Each one also becomes the PendingIntent request code and
     * part of the channel id, so every type gets its own channel.
     */
    public static final int NOTIFY_ID_BILL = 11;
    public static final int NOTIFY_ID_ANNOUNCE = 22;
    public static final int NOTIFY_ID_DYNAMIC = 33;
    /**
     * Chat uses five rotating ids, 40 to 44, so up to five chat notifications can be visible
     * before the oldest one is replaced.
     */
    public static final int NOTIFY_ID_CHAT_0 = 40;
    public static final int NOTIFY_ID_CHAT_1 = 41;
    public static final int NOTIFY_ID_CHAT_2 = 42;
    public static final int NOTIFY_ID_CHAT_3 = 43;
    public static final int NOTIFY_ID_CHAT_4 = 44;
    public static final int NOTIFY_ID_COMPLETION = 55;
    public static final int NOTIFY_ID_UPGRADE = 66;
    /**
     * Static, so the rotation continues across receiver instances.
     */
    private static int nextChatNotifyId = NOTIFY_ID_CHAT_0;

    private NotificationManager notificationManager;

    private Notification secondaryNotification;
    private Notification lastNotification;

    private int defaultNotifyId = 110;
    private int defaultNotifyIdB = 119;

    private void showNotification(Context context, PushData.PushExtra extras,
                                  final boolean background) {
        PushData.PushContent pushContent = null;
        String ticker;// 标题
        int notifyId;
        Intent[] intents = null;
        // With no extras, the message is posted under the generic title with id 0 and opens
        // HomeActivity.
        if (extras == null) {
            ticker = "你有一个新消息";
            notifyId = 0;
            intents = new Intent[]{new Intent(context, HomeActivity.class)};
        } else {
            // 推送的消息主体
            pushContent = extras.getPushContent();
            ActivityStack stack = ActivityStack.getInstance();
            // Decides whether the target screen needs HomeActivity placed under it in the intent
            // stack.
            boolean homeActivityTop = ActivityStack.getInstance()
                    .isTopActivity(HomeActivity.class);
            // 当前页面已处理消息时，仍以默认通知提示
            switch (extras.getPushType()) {
                case TYPE_BILL:// 账单
                    ticker = "账单提醒";
                    notifyId = NOTIFY_ID_BILL;
                    // The fund refresh mark is set for every bill push, in the foreground and the
                    // background alike.
                    App.settings.markFundRefresh();
                    if (!background) {
                        // In the foreground, an open FundActivity refreshes itself. Otherwise
                        // notices are fetched in the background with argument 1, and the
                        // notification opens FundActivity.
                        if (stack.isTopActivity(FundActivity.class)) {
                            ((FundActivity) stack.getTopActivity()).refreshSilently();
                            ticker = "你有一个新消息";
                            notifyId = 0;
                            break;
                        } else {
                            HomeActivity.fetchNoticeInBackground(context, 1);
                        }
                        intents = buildIntents(context, FundActivity.class,
                                homeActivityTop);
                    } else {// 后台消息
                        // In the background, the notification opens HomeActivity with refresh 1,
                        // the same number the foreground path passes to fetchNoticeInBackground.
                        intents = new Intent[]{new Intent(context,
                                HomeActivity.class)};
                        intents[0].putExtra("refresh", 1);
                    }
                    break;
                case TYPE_ANNOUNCE:// 公告
                    ticker = "公告提醒";
                    notifyId = NOTIFY_ID_ANNOUNCE;
                    if (!background) {
                        // Announcement notices are fetched with argument 0 in the foreground, and
                        // an open ArticleActivity then opens the announcement directly.
                        HomeActivity.fetchNoticeInBackground(context, 0);
                        if (stack.isTopActivity(ArticleActivity.class)) {
                            ((ArticleActivity)
                                    stack.getTopActivity()).openArticle(pushContent
                                    .getAnnounceid());
                            ticker = "你有一个新消息";
                            notifyId = 0;
                            break;
                        }
                    }
                    // Announcements always open ArticleActivity over a restarted HomeActivity
                    // task, with the announcement id as push_data, whether or not home is on top.
                    intents = buildActivityStack(context,
                            ArticleActivity.class, pushContent.getAnnounceid());
                    break;
                case TYPE_DYNAMIC:// 动态
                    ticker = "动态提醒";
                    notifyId = NOTIFY_ID_DYNAMIC;
                    if (!background) {
                        // Dynamic messages follow the bill pattern: an open MessageActivity
                        // reloads in place, otherwise notices are fetched with 3, and the
                        // background path opens home with refresh 3.
                        if (stack.isTopActivity(MessageActivity.class)) {
                            ((MessageActivity) stack.getTopActivity()).requestNotifyList();
                            ticker = "你有一个新消息";
                            notifyId = 0;
                            break;
                        } else {
                            HomeActivity.fetchNoticeInBackground(context, 3);
                        }
                        intents = buildIntents(context, MessageActivity.class,
                                homeActivityTop);
                    } else {// 后台消息
                        intents = new Intent[]{new Intent(context,
                                HomeActivity.class)};
                        intents[0].putExtra("refresh", 3);
                    }
                    break;
                case TYPE_CHAT:// 聊天
                    ticker = "聊天提醒";
                    if (!background) {
                        // An open chat refreshes in place only when it shows the same role id and
                        // uid as the push; a different chat on top still gets a notification.
                        if (stack.isTopActivity(ChatMessageActivity.class)) {
                            if (pushContent.getRoleid().equals(
                                    ChatMessageActivity.currentChatRoleId) && pushContent.getUid().equals(ChatMessageActivity.currentChatUid)) {
                                ((ChatMessageActivity) stack
                                        .getTopActivity()).loadMessages(false);
                                ticker = "你有一个新消息";
                                notifyId = 0;
                                break;
                            }
                        } else {
                            // Outside a chat screen, notices are fetched with argument 2, and the
                            // chat fragment, found by the chat string's tag, reloads if visible.
                            // When HomeActivity is on top with its chat tab selected, no chat
                            // notification is built.
                            HomeActivity.fetchNoticeInBackground(context, 2);
                            ChatFragment cf = (ChatFragment) HomeActivity
                                    .getInstance().getSupportFragmentManager()
                                    .findFragmentByTag(context.getString(R.string.chat));
                            // 主动刷新好友列表
                            if (cf != null && cf.isVisible()) {
                                cf.refresh(false);
                            }
                            if (stack.isTopActivity(HomeActivity.class)) {
                                if (HomeActivity.getInstance()
                                        .isChatTabSelected()) {// 已在【chat】页面
                                    ticker = "你有一个新消息";
                                    notifyId = 0;
                                    break;
                                }
                            }
                        }
                    }
                    // Chat notifications carry uid and roleid extras for ChatMessageActivity.
                    intents = buildChatIntents(context,
                            ChatMessageActivity.class, pushContent.getUid(), pushContent.getRoleid(), homeActivityTop);
                    // Wraps before use: once 44 has been handed out the counter reads 45, so the
                    // next chat gets 40 again.
                    if (nextChatNotifyId > NOTIFY_ID_CHAT_4) {
                        nextChatNotifyId = NOTIFY_ID_CHAT_0;
                    }
                    notifyId = nextChatNotifyId++;
                    break;
                case TYPE_COMPLETION:
                    // In the foreground, a completion push only acts when HomeActivity is on top:
                    // it refreshes the visible order list on the detail tab or switches to that
                    // tab. In every foreground case it then falls back to the generic
                    // notification.
                    if (!background) {
                        if (stack.isTopActivity(HomeActivity.class)) {
                            // 刷新页面（orderList）
                            if (HomeActivity.getInstance().isDetailTabSelected()) {
                                OrderListFragment of = (OrderListFragment)
                                        HomeActivity.getInstance().getSupportFragmentManager()
                                                .findFragmentByTag(context.getString(R.string.detail));
                                if (of != null && of.isVisible()) {
                                    of.refreshAllOrders();
                                }
                            } else {// 选中【detail】Tab
                                ((HomeActivity) stack.getTopActivity()).selectDetailTab();
                            }
                        }
                        ticker = "你有一个新消息";
                        notifyId = 0;
                        break;
                    }
                    // 后台消息
                    notifyId = NOTIFY_ID_COMPLETION;
                    ticker = "竣工提醒";
                    intents = new Intent[]{new Intent(context,
                            HomeActivity.class)};
                    intents[0].putExtra(
                            "push_data", "");
                    break;
                case TYPE_UPGRADE:// 升级
                    ticker = "新版本升级提醒";
                    notifyId = NOTIFY_ID_UPGRADE;
                    // Upgrade pushes open PushTransActivity with the download link, in the
                    // foreground and background alike.
                    intents = new Intent[]{new Intent(context,
                            PushTransActivity.class)};
                    intents[0]
                            .putExtra(PushTransActivity.downloadUrlKey,
                                    extras.getDownload_link());
                    break;
                default:// 其他
                    ticker = "你有一个新消息";
                    notifyId = 0;
                    break;
            }
        }
        // Every case that left intents unset, including the ones handled in place, falls back to
        // opening HomeActivity.
        if (intents == null) {
            intents = new Intent[]{new Intent(context, HomeActivity.class)};
        }
        if (intents != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android OS 8.0
                // On Android 8.0 and later, a channel is created per notify id, so id 41 uses
                // channel sampleChannel41 and all generic messages share sampleChannel0.
                String channelId = "sampleChannel" + notifyId;
                NotificationChannel chan1 = new NotificationChannel(
                        channelId, "示例应用", NotificationManager
                        .IMPORTANCE_HIGH);
                chan1.enableLights(false);
                chan1.enableVibration(false);
                notificationManager.createNotificationChannel(chan1);
            }
            // notifyId also serves as the request code, and FLAG_CANCEL_CURRENT replaces an older
            // PendingIntent with the same code, so a newer push of the same type opens the newer
            // target.
            PendingIntent piAction = PendingIntent.getActivities(context,
                    notifyId, intents, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android OS 8.0
                // above (系统)
                builder = new NotificationCompat.Builder(context, "sampleChannel" + notifyId);
            } else {// 8.0以下
                builder = new NotificationCompat.Builder(context);
            }
            builder.setSmallIcon(R.drawable.logo);
            builder.setContentTitle(ticker);
            builder.setTicker(ticker);
            // 消息内容
            if (pushContent != null) {
                // The content text is derived from the title. The prefix runs up to and including
                // the first colon, and the body starts two characters after that colon. For "Ann:
                // hello" this gives "Ann:" and "hello". With no colon, the prefix is empty and the
                // body starts at index 1.
                String title = pushContent.getTitle();
                String title_left = title.substring(0, title.indexOf(":") + 1);
                String msg_body = title.substring(Math.min(title.indexOf(":") + 2,
                        title.length()), title.length());
                // 解析【聊天记录】
                String[] media = AppUtil.parseChatLinkParts(msg_body, false);
                // A body that is not a chat link keeps the full title, unless it contains images,
                // in which case it becomes the prefix plus "[图片]".
                if (media == null) {
                    // 图片
                    int count_photo = ImageHelper.countImages(msg_body);
                    if (count_photo > 0) {
                        title = title_left + "[图片]";
                    }
                } else {
                    String next = media[1];
                    // When the link's first part is not a URL, it is shown as a location using the
                    // second comma-separated field of the second part. A URL first part is shown
                    // as a share followed by the second part.
                    if (!InputValidator.isUrl(media[0])) {
                        // 位置
                        msg_body = AppUtil.splitComma(next)[1];
                        title = title_left + "[位置]" + msg_body;
                    } else {// 分享
                        title = title_left + "[分享]" + next;
                    }
                }
                builder.setContentText(title);
            }
            builder.setChannelId("sampleChannel" + notifyId);
            builder.setAutoCancel(true);
            builder.setContentIntent(piAction);// 启动程序的PendingIntent
            Notification notification = builder.build();
            // 默认声音、震动、灯光
            notification.defaults = notification.defaults | Notification.DEFAULT_ALL;
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
            // Posting with an existing id replaces the earlier notification of that type, and id 0
            // is shared by all generic messages.
            notificationManager.notify(notifyId, notification);
        }
    }

    /**
     * Puts HomeActivity as a restarted task root under the target. A null param adds no extra to
     * the target.
     */
    private Intent[] buildActivityStack(Context context, Class<?> cls, String param) {
        Intent[] intents = new Intent[]{
                Intent.makeRestartActivityTask(new ComponentName(
                        context, HomeActivity.class)),
                new Intent(context, cls)};
        if (param != null) {
            intents[1].putExtra("push_data", param);
        }
        return intents;
    }

    private Intent[] buildIntents(Context context, Class<?> sub,
                                  boolean homeActivityTop) {
        // Passes a null array, so no extras are added.
        return buildIntentsWithExtras(context, sub, homeActivityTop, (String[]) null);
    }

    private Intent[] buildIntentsWithExtras(Context context, Class<?> sub,
                                            boolean homeActivityTop, String... param) {
        System.out.println("isHomeActivityTop=" + homeActivityTop + ",sub=" + sub);
        Intent[] intents;
        // With HomeActivity already on top, only the target is launched over it; otherwise
        // HomeActivity restarts the task beneath the target.
        if (homeActivityTop) {
            intents = new Intent[]{new Intent(context, sub)};
            if (param != null) {
                // Two or more values are read as uid and then roleid. A single value is stored
                // under push_data as a String array.
                if (param.length > 1) {
                    intents[0].putExtra("uid", param[0]);
                    intents[0].putExtra("roleid", param[1]);
                } else {
                    intents[0].putExtra("push_data", param);
                }
            }
        } else {
            intents = new Intent[]{
                    Intent
                            .makeRestartActivityTask(new ComponentName(context,
                                    HomeActivity.class)),
                    new Intent(context, sub)};
            if (param != null) {
                if (param.length > 1) {
                    intents[1].putExtra("uid", param[0]);
                    intents[1].putExtra("roleid", param[1]);
                } else {
                    intents[1].putExtra("push_data", param);
                }
            }
        }
        return intents;
    }

    private Intent[] buildChatIntents(Context context, Class<ChatMessageActivity> chatMessageActivityClass, String param0, String param1, boolean isHomeActivityTop) {
        // Passes the chat ids as two varargs so that they land in the uid and roleid extras.
        return buildIntentsWithExtras(context, chatMessageActivityClass,
                isHomeActivityTop, param0, param1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The raw JSON arrives from PushService in the pushMessage extra.
        String body = intent.getStringExtra("pushMessage");
        try {
            String str = body;
            PushData pushData = (PushData) JsonUtils.fromJson(str, new com.google.gson.reflect.TypeToken<PushData>() {}.getType());
            PushData.PushBody body2 = pushData.getBody();
            // Without custom content but with extra data, a non-empty download link turns the push
            // into an upgrade notification. An extra without a link gets the generic notification,
            // with the background flag forced to false.
            if (body2.getCustom() == null && pushData.getExtra() != null) {
                PushData.PushExtra extra = pushData.getExtra();
                if (extra != null) {
                    String url = extra.getDownload_link();
                    if (!TextUtils.isEmpty(url)) {
                        extra = new PushData.PushExtra();
                        extra.setPushType(TYPE_UPGRADE);
                        extra.setDownload_link(url);
                        showNotification(context, extra, intent
                                .getBooleanExtra("isBackground", false));
                    } else {
                        showNotification(context, null, false);
                    }
                }
            } else {
                // Otherwise the custom extras drive the notification, together with the background
                // flag from the broadcast.
                showNotification(context, body2.getCustom().getExtras(), intent.getBooleanExtra
                        ("isBackground", false));
            }
        } catch (Exception e) {
            // Any exception while parsing or dispatching still ends in the generic notification.
            e.printStackTrace();
            showNotification(context, null, false);
        } finally {
            try {
                // The raw body is reported to the push SDK's tracker after each attempt, whether
                // or not a typed notification was built.
                UTrack.getInstance(context).trackMsgClick(new UMessage(new JSONObject(body)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
