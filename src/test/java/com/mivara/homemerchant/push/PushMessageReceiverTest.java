/*
 * Drives push delivery under Robolectric against a TestServer. PushService.onMessage re-broadcasts
 * the raw body with action "com.mivara.homemerchant.push" and extra "pushMessage".
 * PushMessageReceiver.onReceive parses that body and either posts the notification for its type
 * or, for a chat whose conversation is open, reloads that conversation. Posted notifications are
 * read back from the shadow NotificationManager, and a tap is checked through the intents saved in
 * its content PendingIntent. The login and server-table helpers home, shown, add and rows come
 * from ChatFragmentTest.
 */
package com.mivara.homemerchant.push;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.*;
import com.mivara.homemerchant.manager.ActivityStack;
import com.umeng.message.PushAgent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** PushService re-broadcasts; PushMessageReceiver raises each type's notification or refreshes the open screen; PushHelper binds. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the nesting PushData reads, body.custom.extras with pushType and pushContent. The
     * content is pasted in as raw JSON, so callers must pass an object literal.
     */
    private static String push(int type, String content) {
        return "{\"body\":{\"custom\":{\"extras\":{\"pushType\":" + type + ",\"pushContent\":" + content + "}}}}";
    }

    /**
     * Calls the receiver directly with the two extras it reads, skipping the broadcast step that
     * the first test covers.
     */
    private void receive(String body, boolean background) {
        new PushMessageReceiver().onReceive(app, new Intent().putExtra("pushMessage", body).putExtra("isBackground", background));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The screens the notification's tap starts, in order. */
    private Intent[] tap(int id) {
        assertNotNull("notification " + id, notification(id));
        // Index 0 of the saved intents is the bottom screen, and later entries open on top of it.
        return shadowOf(notification(id).contentIntent).getSavedIntents();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void theServiceRebroadcastsAMessageThatTheReceiverRaises() {
        String body = push(5, "{\"title\":\"lin_design: 加个好友\"}");
        PushService service = Robolectric.buildService(PushService.class).create().get();
        service.onMessage(service, new Intent().putExtra("body", body));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.mivara.homemerchant.push", sent.get(sent.size() - 1).getAction());
        assertEquals(body, sent.get(sent.size() - 1).getStringExtra("pushMessage"));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // notification exists. The type 5 push is expected on id 0, and its tap opens
        // HomeActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), screen(tap(0)[0]));
    }

    @Test
    public void eachTypeRaisesItsNotificationWhoseTapOpensItsScreen() {
        // Empties the ActivityStack first, so every tap below is checked with no activity of the
        // app open.
        ActivityStack.getInstance().finishAll();
        // Types 1, 2, 3 and 7 and the upgrade push are expected on ids 11, 22, 33, 55 and 66. For
        // 1 to 3 the type's own screen is the second saved intent.
        receive(push(1, "{\"title\":\"账单: 业主已支付\"}"), false);
        assertEquals(FundActivity.class.getName(), screen(tap(11)[1]));
        receive(push(2, "{\"announceid\":\"1102\",\"title\":\"公告: 端午节客服安排\"}"), true);
        assertEquals(ArticleActivity.class.getName(), screen(tap(22)[1]));
        // The announcement id from pushContent reaches ArticleActivity as the "push_data" extra.
        assertEquals("1102", tap(22)[1].getStringExtra("push_data"));
        receive(push(3, "{\"title\":\"动态: zhang_owner评论了你的动态\"}"), false);
        assertEquals(MessageActivity.class.getName(), screen(tap(33)[1]));
        receive(push(7, "{\"title\":\"竣工: 张宅已竣工\"}"), true);
        assertEquals(HomeActivity.class.getName(), screen(tap(55)[0]));
        // A body without custom is the upgrade push, and its tap hands the download link to
        // PushTransActivity under downloadUrlKey.
        receive("{\"body\":{},\"extra\":{\"download_link\":\"http://127.0.0.1/app.apk\"}}", true);
        assertEquals("http://127.0.0.1/app.apk", tap(66)[0].getStringExtra(PushTransActivity.downloadUrlKey));

        receive(push(4, "{\"roleid\":\"2\",\"uid\":\"102\",\"title\":\"lin_design: 周六见\"}"), true);
        // The loop walks up from NOTIFY_ID_CHAT_0 while the next id is posted and keeps the last
        // one, so it finds the newest chat notification whatever the starting id.
        int chatId = PushMessageReceiver.NOTIFY_ID_CHAT_0;
        while (notification(chatId + 1) != null) chatId++;
        Intent chat = tap(chatId)[1];
        assertEquals(ChatMessageActivity.class.getName(), screen(chat));
        assertEquals("102", chat.getStringExtra("uid"));
        assertEquals("lin_design: 周六见", shadowOf(notification(chatId)).getContentText().toString());
    }

    @Test
    public void aChatPushForTheOpenConversationReloadsIt() throws Exception {
        // Logs in as the user who receives uid 201's messages, and the open conversation must show
        // its two server messages before the push arrives.
        home("mivara_deco", "deco123", true);
        Intent open = new Intent(app, ChatMessageActivity.class).putExtra("roleid", "1").putExtra("uid", "201");
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, open).setup().get();
        TestServer.await(() -> shown(chat).size() == 2);
        add(server, "messages", "{session_id:'1301',from_uid:'201',from_roleid:'1',to_uid:'101',to_roleid:'3',msg:'ok',send_time:'2024-03-20 10:00:00'}");
        // The third message exists only on the server when the push comes in, so it can appear
        // only through a reload. The null notification afterwards shows that an open conversation
        // gets no notification.
        receive(push(4, "{\"roleid\":\"1\",\"uid\":\"201\",\"title\":\"zhang_owner: ok\"}"), false);
        TestServer.await(() -> shown(chat).size() == 3);
        assertEquals("ok", shown(chat).get(2).getMsg());
        assertNull(notification(PushMessageReceiver.NOTIFY_ID_CHAT_0));
    }

    @Test
    public void theDeviceIsBoundWithTheUsersTags() throws Exception {
        home("lin_design", "design123", false);
        // Binding happens asynchronously, so the test waits for both a devices row on the server
        // and the token saved in App.settings.
        TestServer.await(() -> !rows(server, "devices").isEmpty() && App.settings.getDeviceToken() != null);
        JsonObject device = rows(server, "devices").get(0);
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), device.get("device_token").getAsString());
        // The expected tags for this login are role_2 and role_2_102, joined by a comma.
        assertEquals("role_2,role_2_102", device.get("device_tags").getAsString());
        assertEquals(device.get("device_token").getAsString(), App.settings.getDeviceToken());
    }
}
