/*
 * Drives MessageActivity against the TestServer rule, seeding and reading its tables through the
 * add and rows helpers statically imported from ChatFragmentTest. Each test first runs home with a
 * fixed account, then waits through shown until the list adapter holds the expected notifications
 * plus the two header rows. Clicks are checked both on the views and on the server rows they
 * should change, and one test replays the started intents into real AnnouceActivity and
 * ChatMessageActivity screens.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MessageActivity: system notifications under the announcement and fund header rows, as the company. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * A new TestServer instance per test, since JUnit builds the class anew for each test method.
     */
    @Rule
    public TestServer server = new TestServer();

    private MessageActivity messages;

    @Before
    public void signIn() throws Exception {
        // Runs before each test with the same account and the true flag, so every test starts from
        // the state home sets up.
        home("mivara_deco", "deco123", true);
    }

    private static ListView list(MessageActivity messages) {
        // The pull-to-refresh wrapper holds the real ListView; its adapter is what counts and
        // renders the rows.
        return ((PullToRefreshListView) messages.findViewById(R.id.listview)).getListView();
    }

    /** Opens the screen (or takes the one given) once it shows count notifications below its two header rows. */
    private static MessageActivity shown(MessageActivity messages, int count) throws Exception {
        MessageActivity screen = messages != null ? messages : Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The two extra entries are the header rows, so shown(null, 1) waits for three adapter
        // entries, and position 2 is then the first notification.
        TestServer.await(() -> list(screen).getAdapter().getCount() == count + 2);
        return screen;
    }

    private static View dot(MessageActivity messages) {
        // Renders position 2, the first notification, afresh each call, so the dot reflects the
        // adapter's current read state rather than an older view.
        return list(messages).getAdapter().getView(2, null, list(messages)).findViewById(R.id.dot);
    }

    @Test
    public void aNotificationOpensItsTrendMarkAllReadAndTheAnnouncementRow() throws Exception {
        messages = shown(null, 1);
        assertEquals(View.VISIBLE, dot(messages).getVisibility());
        // The click goes to position 2 with id 2; the intent it starts must carry stream id 502
        // and notification id 1001 to mark read, and the dot must hide at once.
        list(messages).performItemClick(list(messages).getAdapter().getView(2, null, list(messages)), 2, 2);
        Intent trend = shadowOf(messages).getNextStartedActivity();
        assertEquals(SingleTrendActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals("502", trend.getStringExtra("streamId"));
        assertEquals("1001", trend.getStringExtra("mark_read_id"));
        assertEquals(View.GONE, dot(messages).getVisibility());

        // The reading button; the test then polls the first notifies row on the server until its
        // is_read becomes "1".
        messages.findViewById(R.id.reading).performClick();
        JsonObject notify = rows(server, "notifies").get(0);
        TestServer.await(() -> "1".equals(notify.get("is_read").getAsString()));

        // Position 0 is the announcement header row; its started intent is fed into a real
        // AnnouceActivity, whose list must fill to three entries.
        list(messages).getAdapter().getView(0, null, list(messages)).findViewById(R.id.item_contain).performClick();
        AnnouceActivity announces = Robolectric.buildActivity(AnnouceActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        ListView announceList = ((PullToRefreshListView) announces.findViewById(R.id.listview)).getListView();
        TestServer.await(() -> announceList.getAdapter().getCount() == 3);
    }

    @Test
    public void eachResumeAsksForThePagesShownSoFarOnly() throws Exception {
        // Forty-four notifications are more than the twenty rows checked below, so the counts are
        // set by paging, not by running out of data.
        for (int i = 0; i < 44; i++) {
            add(server, "notifies", "{to_uid:'101',to_roleid:'3',kind:'stream',fromwhere:'502',title:'评论',content:['评论'],"
                    + "is_read:'0',is_deleted:'0',send_time:'2024-01-01 10:00:00'}");
        }
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        // The first load must show ten notifications, that is twelve adapter entries.
        shown(controller.get(), 10);
        for (int resume = 0; resume < 2; resume++) {
            controller.pause().resume();
            // Waiting for the load indicator to hide first keeps the second round from passing on
            // the twenty rows left over from the first, before its own reload has answered.
            TestServer.await(() -> controller.get().findViewById(R.id.load).getVisibility() == View.GONE);
            // Both rounds expect twenty, not thirty on the second, so a resume reloads what is
            // shown instead of adding another page.
            shown(controller.get(), 20);
        }
    }

    @Test
    public void clearAllEmptiesTheListOnceTheReloadAnswers() throws Exception {
        messages = shown(null, 1);
        // The delete button opens a confirmation dialog, and its exit button is the one that
        // confirms.
        messages.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        TestServer.await(() -> messages.findViewById(R.id.load).getVisibility() == View.GONE);   // the reload has answered
        // Only the two header rows are left.
        assertEquals(2, list(messages).getAdapter().getCount());
    }

    @Test
    public void withoutAPartnerTheChatGoesToTheServiceAccount() throws Exception {
        messages = shown(null, 1);
        // Request code 10 with result code 0, which is Activity.RESULT_CANCELED, and no data; the
        // screen must still start a chat.
        messages.onActivityResult(10, 0, null);
        Intent intent = shadowOf(messages).getNextStartedActivity();
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.edit_content)).setText("请问怎么提现？");
        chat.findViewById(R.id.btn_send).performClick();
        // The row at index 3 is taken as the one just sent; it must go to uid 5 with role 99.
        TestServer.await(() -> rows(server, "messages").size() == 4);
        assertEquals("5", rows(server, "messages").get(3).get("to_uid").getAsString());
        assertEquals("99", rows(server, "messages").get(3).get("to_roleid").getAsString());
    }
}
