/*
 * Tests ChatMessageActivity with the company signed in, opening a conversation by the partner's
 * roleid and uid and checking both the shown messages and the server's message rows. open waits
 * until the chat shows a given number of messages, and lastMessage waits until the server holds a
 * given number of rows and returns the newest text. The tests cover an empty send, loading older
 * messages by pulling from the top, and photos and a map location that come back as activity
 * results. The static pull helper posts a message straight to the server, as the other party's app
 * would.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.AppUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** ChatMessageActivity as ContactListActivity opens it (partner's roleid, uid), signed in as the company. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActivityTest {
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void signIn() throws Exception {
        home("mivara_deco", "deco123", true);
    }

    private static ChatMessageActivity open(String roleid, String uid, int count) throws Exception {
        // The Intent carries only the partner's roleid and uid, in the way ContactListActivity
        // opens this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageActivity.class).putExtra("roleid", roleid).putExtra("uid", uid);
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        TestServer.await(() -> shown(chat).size() == count);
        return chat;
    }

    /** Sends a chat message straight to the server, as the other party's app would. */
    static void pull(String fromUid, String fromRole, String toUid, String toRole, String msg) throws Exception {
        // The API base comes from the homemerchant.api.base system property, and the form body is
        // posted with a URL-encoded message.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("homemerchant.api.base") + "/apiv1/chat/pull").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("from_uid=" + fromUid + "&from_roleid=" + fromRole + "&to_uid=" + toUid + "&to_roleid=" + toRole
                + "&msg=" + java.net.URLEncoder.encode(msg, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    private String lastMessage(int count) throws Exception {
        TestServer.await(() -> rows(server, "messages").size() == count);
        return rows(server, "messages").get(count - 1).get("msg").getAsString();
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ChatMessageActivity chat = open("1", "201", 2);
        chat.findViewById(R.id.btn_send).performClick();
        // Lets pending work run once, so a send started by the tap would have had time to show
        // before the counts are checked.
        TestServer.await(() -> true);
        assertEquals(2, shown(chat).size());
        // The server still holds the same three message rows, so nothing was sent.
        assertEquals(3, rows(server, "messages").size());
    }

    @Test
    public void olderMessagesLoadByPullingFromTheTop() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Send times 10:11 to 10:22 keep the twelve added messages in order after the
            // conversation's two earlier ones.
            add(server, "messages", "{session_id:'1301',from_uid:'201',from_roleid:'1',to_uid:'101',to_roleid:'3',msg:'第" + i
                    + "条',send_time:'2024-03-20 10:" + (10 + i) + ":00',is_read:'0'}");
        }
        ChatMessageActivity chat = open("1", "201", 10);
        // The first page shows the newest ten of fourteen messages, so it starts at 第3条.
        assertEquals("第3条", shown(chat).get(0).getMsg());
        ((PullToRefreshRecycleView) chat.findViewById(R.id.listview)).setRefreshing(true);
        // Pulling from the top loads the remaining four, so the list grows to fourteen and starts
        // with the conversation's oldest message.
        TestServer.await(() -> shown(chat).size() == 14);
        assertEquals("水电什么时候验收？", shown(chat).get(0).getMsg());
        assertEquals("第12条", shown(chat).get(13).getMsg());
    }

    @Test
    public void chosenPhotosAreUploadedThenSentAsTheirUrl() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG is written so the upload has a readable file.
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
        // Result code -1 is Activity.RESULT_OK; the chosen photos come back under the imgList
        // extra.
        shadowOf(chat).receiveResult(picker, -1, new Intent().putExtra("imgList", chosen));
        String url = lastMessage(4);
        // The photo is uploaded first, and the message the server stores is the uploaded file's
        // URL.
        assertTrue(url, url.startsWith(System.getProperty("homemerchant.api.base") + "/uploads/"));
        // The shown message counts as delivered once its state is 0, and it then shows the same
        // URL.
        TestServer.await(() -> shown(chat).get(2).getState() == 0);
        assertEquals(url, shown(chat).get(2).getMsg());
    }

    @Test
    public void aPickedLocationIsSentAsText() throws Exception {
        ChatMessageActivity chat = open("1", "201", 2);
        chat.findViewById(R.id.btn_location).performClick();
        Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // MapActivity's result: the place as a chat link, result code 48
        String location = AppUtil.buildChatLinkFull("120.1237,30.2871", "翠苑小区,文三路与古翠路交叉口", null, 3, false);
        // MapActivity answers with result code 48 and the place as a chat link under
        // amap_location; the link is sent unchanged as the message text.
        shadowOf(chat).receiveResult(map, 48, new Intent().putExtra("amap_location", location));
        assertEquals(location, lastMessage(4));
        assertEquals(location, shown(chat).get(2).getMsg());
    }

    @Test
    public void reportOpensTheReportScreen() throws Exception {
        ChatMessageActivity chat = open("1", "201", 2);
        chat.findViewById(R.id.save).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
