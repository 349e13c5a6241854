package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.rows;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.AppUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * ChatMessageActivity as ContactListActivity opens it (roleid, uid of the partner), signed in as the company.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActivityTest {
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void signIn() throws Exception {
        home("mivara_deco", "deco123", true);
    }

    private static ChatMessageActivity open(String roleid, String uid, int shownCount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageActivity.class)
                .putExtra("roleid", roleid).putExtra("uid", uid);
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        TestServer.await(() -> shown(chat).size() == shownCount);
        return chat;
    }

    /** Sends a chat message straight to the server, as the other party's app would. */
    static void pull(String fromUid, String fromRole, String toUid, String toRole, String msg) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("homemerchant.api.base") + "/apiv1/chat/pull").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("from_uid=" + fromUid + "&from_roleid=" + fromRole + "&to_uid=" + toUid + "&to_roleid=" + toRole
                    + "&msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    private List<JsonObject> messagesTo(String uid) throws Exception {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : rows(server, "messages")) if (m.get("to_uid").getAsString().equals(uid)) result.add(m);
        return result;
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ChatMessageActivity chat = open("1", "201", 2);
        ((EditText) chat.findViewById(R.id.edit_content)).setText("");
        chat.findViewById(R.id.btn_send).performClick();
        TestServer.await(() -> true);
        assertEquals(2, shown(chat).size());
        assertEquals(1, messagesTo("201").size());
    }

    @Test
    public void olderMessagesLoadByPullingFromTheTop() throws Exception {
        for (int i = 1; i <= 12; i++) pull("202", "1", "101", "3", "第" + i + "条");
        ChatMessageActivity chat = open("1", "202", 10);
        assertEquals("第3条", shown(chat).get(0).getMsg());
        assertEquals("第12条", shown(chat).get(9).getMsg());
        ((PullToRefreshRecycleView) chat.findViewById(R.id.listview)).setRefreshing(true);
        TestServer.await(() -> shown(chat).size() == 12);
        assertEquals("第1条", shown(chat).get(0).getMsg());
        assertEquals("第12条", shown(chat).get(11).getMsg());
    }

    @Test
    public void chosenPhotosAreUploadedThenSentAsTheirUrl() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        ChatMessageActivity chat = open("1", "201", 2);
        chat.findViewById(R.id.btn_photo).performClick();
        TestServer.await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoChooseActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PhotoChooseData> chosen = new ArrayList<>();
        chosen.add(new PhotoChooseData(photo.getPath()));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imgList", chosen));
        TestServer.await(() -> messagesTo("201").size() == 2);
        String url = messagesTo("201").get(1).get("msg").getAsString();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/uploads/"));
        TestServer.await(() -> shown(chat).get(2).getState() == 0);
        assertEquals(url, shown(chat).get(2).getMsg());
    }

    @Test
    public void aPickedLocationIsSentAsText() throws Exception {
        ChatMessageActivity chat = open("1", "201", 2);
        chat.findViewById(R.id.btn_location).performClick();
        Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // MapActivity's result: the chosen place as a chat link, result code 48
        String location = AppUtil.buildChatLinkFull("120.1237,30.2871", "翠苑小区,文三路与古翠路交叉口", null, 3, false);
        shadowOf(chat).receiveResult(map, 48, new Intent().putExtra("amap_location", location));
        TestServer.await(() -> messagesTo("201").size() == 2);
        assertEquals(location, messagesTo("201").get(1).get("msg").getAsString());
        assertEquals(location, shown(chat).get(2).getMsg());
    }

    @Test
    public void reportOpensTheReportScreen() throws Exception {
        ChatMessageActivity chat = open("1", "201", 2);
        chat.findViewById(R.id.save).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
