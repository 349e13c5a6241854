/*
 * Tests the home screen's chat tab with two accounts, and holds static helpers that other test
 * classes import. home() logs in and opens Home. rows() and add() reach the fake server's store by
 * reflection and hold its monitor for each call, and shown() lists a chat screen's messages. The
 * first test has the designer send a message, then checks the company side's unread dot and the
 * stored is_read flag before and after opening the chat. The second seeds 44 chats and checks that
 * the 5-second poll keeps the list at the 20 rows shown after one round, and that the talk and
 * back buttons work.
 */
package com.mivara.homemerchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.*;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.*;
import com.mivara.homemerchant.adapter.ChatMessageAdapter;
import com.mivara.homemerchant.data.ChatMessageData.ChatItemData;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The chat tab with two accounts chatting; also the helpers the other chat tests share. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * A fresh TestServer per test, so rows seeded with add() and messages sent do not carry over.
     */
    @Rule
    public TestServer server = new TestServer();

    /** Logs in (role radio first: the designer radio reloads the name field) and opens Home. */
    public static HomeActivity home(String name, String password, boolean company) throws Exception {
        // The role radio is set before the name, as the method's comment requires.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(company ? R.id.login_role_team : R.id.login_role_designer)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Login answers asynchronously; peek leaves the intent queued so the next line can take
        // it.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The server's collection name, read from its Store; add(...) adds a row to it. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> rows(TestServer server, String name) throws Exception {
        // Calls the store's private list(String) while holding the store's monitor, which add()
        // also takes.
        Object store = store(server);
        synchronized (store) {
            return (List<JsonObject>) store(server, "list", String.class).invoke(store, name);
        }
    }

    /**
     * Reads the private field "store" of the TestServer's inner server object.
     */
    private static Object store(TestServer server) throws Exception {
        java.lang.reflect.Field field = server.server.getClass().getDeclaredField("store");
        field.setAccessible(true);
        return field.get(server.server);
    }

    /**
     * getDeclaredMethod finds only methods declared on the store's own class, matched by name and
     * exact parameter types.
     */
    private static java.lang.reflect.Method store(TestServer server, String method, Class<?>... types) throws Exception {
        java.lang.reflect.Method m = store(server).getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m;
    }

    public static void add(TestServer server, String name, String json) throws Exception {
        Object store = store(server);
        synchronized (store) {
            // JsonParser.parse is lenient, which lets callers seed rows with single quotes and
            // unquoted keys.
            store(server, "add", String.class, JsonObject.class).invoke(store, name, new JsonParser().parse(json).getAsJsonObject());
        }
    }

    public static List<ChatItemData> shown(ChatMessageActivity chat) {
        // The items come straight from the chat screen's RecyclerView adapter.
        return ((ChatMessageAdapter) ((PullToRefreshRecycleView) chat.findViewById(R.id.listview)).getRefreshableView().getAdapter()).getItems();
    }

    private static ListView chatTab(HomeActivity home) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        TestServer.await(() -> home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.chat)) != null);
        View root = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.chat)).getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.listview)).getListView();
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int index) {
        // Builds a fresh row view through getView with no recycled view, at the adapter position
        // past any list headers, instead of reading an on-screen child.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    private static ChatMessageActivity open(HomeActivity home, ListView list, int index) {
        // The click position must include the header count or the wrong chat opens; the id passed
        // is 0.
        list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
    }

    @Test
    public void aMessageSentByOneRaisesTheOthersDotUntilRead() throws Exception {
        HomeActivity designerHome = home("lin_design", "design123", false);
        ListView designerChats = chatTab(designerHome);
        ChatMessageActivity designerChat = open(designerHome, designerChats, 0);
        TestServer.await(() -> shown(designerChat).size() == 1);

        ((EditText) designerChat.findViewById(R.id.edit_content)).setText("周六上午来看现场");
        designerChat.findViewById(R.id.btn_send).performClick();
        // Main-looper tasks run one at a time so the pending row can be caught while its state is
        // still 1, before the server answers and sets it to 0.
        while (shown(designerChat).size() == 1) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ChatItemData placeholder = shown(designerChat).get(1);
        assertEquals(1, placeholder.getState());
        TestServer.await(() -> placeholder.getState() == 0);
        // The sent message is the fourth row of the server's messages collection.
        JsonObject sent = rows(server, "messages").get(3);
        assertEquals("周六上午来看现场", sent.get("msg").getAsString());
        assertEquals("0", sent.get("is_read").getAsString());

        HomeActivity companyHome = home("mivara_deco", "deco123", true);
        ListView companyChats = chatTab(companyHome);
        assertEquals("lin_design", ((TextView) row(companyChats, 0).findViewById(R.id.name)).getText().toString());
        // The dot is visible before the chat opens, matching the unread flag.
        assertEquals(View.VISIBLE, row(companyChats, 0).findViewById(R.id.dot).getVisibility());
        ChatMessageActivity companyChat = open(companyHome, companyChats, 0);
        TestServer.await(() -> shown(companyChat).size() == 2);
        assertEquals("周六上午来看现场", shown(companyChat).get(1).getMsg());
        // The row read before the company opened the chat is checked again, now with is_read "1".
        assertEquals("1", sent.get("is_read").getAsString());
        assertEquals(View.GONE, row(companyChats, 0).findViewById(R.id.dot).getVisibility());
        // the 5 s poll reads the list again: the server reports the chat read
        companyChat.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestServer.await(() -> true);
        assertEquals(View.GONE, row(companyChats, 0).findViewById(R.id.dot).getVisibility());
    }

    @Test
    public void eachPollAsksForThePagesShownSoFarOnlyAndTalkAndBackWork() throws Exception {
        for (int i = 0; i < 44; i++) {
            // Each seeded chat has a distinct uid_b from 3000 to 3043, so 44 separate rows reach
            // the list.
            add(server, "chats", "{uid_a:'101',roleid_a:'3',uid_b:'" + (3000 + i) + "',roleid_b:'1',last_message:'你好',"
                    + "update_time:'2024-01-01 10:00:00',is_deleted:'0',status:'1'}");
        }
        HomeActivity home = home("mivara_deco", "deco123", true);
        ListView chats = chatTab(home);
        // Only the first page of 10 rows is shown after opening.
        assertEquals(10, chats.getAdapter().getCount());
        for (int poll = 0; poll < 3; poll++) {
            // Each round advances the main looper 5 s to fire the poll, sleeps briefly for the
            // request thread, then waits for the count to reach 20; three rounds show it stays
            // there and does not keep growing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(300);
            TestServer.await(() -> chats.getAdapter().getCount() == 20);
        }
        View root = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.chat)).getView();
        root.findViewById(R.id.talk).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.back).performClick();
        // Back returns Home to tab 0.
        assertEquals(0, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
