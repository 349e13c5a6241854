package com.mivara.homemerchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.ChatMessageActivity;
import com.mivara.homemerchant.activity.ContactListActivity;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.LoginActivity;
import com.mivara.homemerchant.adapter.ChatMessageAdapter;
import com.mivara.homemerchant.data.ChatMessageData.ChatItemData;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The chat tab (ChatFragment) with two accounts chatting through ChatMessageActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    @Rule
    public TestServer server = new TestServer();

    /** Logs in on LoginActivity (role radio first: the designer radio reloads the name field) and opens Home. */
    public static HomeActivity home(String name, String password, boolean company) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(company ? R.id.login_role_team : R.id.login_role_designer)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The server's collection name, read from its Store. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> rows(TestServer server, String name) throws Exception {
        java.lang.reflect.Field field = server.server.getClass().getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server.server);
        java.lang.reflect.Method list = store.getClass().getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        synchronized (store) {
            return (List<JsonObject>) list.invoke(store, name);
        }
    }

    /** The messages ChatMessageActivity shows. */
    public static List<ChatItemData> shown(ChatMessageActivity chat) {
        PullToRefreshRecycleView list = chat.findViewById(R.id.listview);
        return ((ChatMessageAdapter) list.getRefreshableView().getAdapter()).getItems();
    }

    private static ListView chatTab(HomeActivity home) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        TestServer.await(() -> home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.chat)) != null);
        View root = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.chat)).getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.listview)).getListView();
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }

    private static ChatMessageActivity open(HomeActivity home, ListView list, int index) throws Exception {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(list, index), position, position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
    }

    @Test
    public void aMessageSentByOneRaisesTheOthersDotUntilRead() throws Exception {
        HomeActivity designerHome = home("lin_design", "design123", false);
        ListView designerChats = chatTab(designerHome);
        assertEquals("mivara_deco", ((TextView) row(designerChats, 0).findViewById(R.id.name)).getText().toString());
        ChatMessageActivity designerChat = open(designerHome, designerChats, 0);
        TestServer.await(() -> shown(designerChat).size() == 1);

        ((EditText) designerChat.findViewById(R.id.edit_content)).setText("周六上午来看现场");
        designerChat.findViewById(R.id.btn_send).performClick();
        while (shown(designerChat).size() == 1) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ChatItemData placeholder = shown(designerChat).get(1);
        assertEquals(1, placeholder.getState());
        assertEquals("", ((EditText) designerChat.findViewById(R.id.edit_content)).getText().toString());
        TestServer.await(() -> placeholder.getState() == 0);
        JsonObject sent = rows(server, "messages").get(rows(server, "messages").size() - 1);
        assertEquals("周六上午来看现场", sent.get("msg").getAsString());
        assertEquals("101", sent.get("to_uid").getAsString());
        assertEquals("0", sent.get("is_read").getAsString());

        HomeActivity companyHome = home("mivara_deco", "deco123", true);
        ListView companyChats = chatTab(companyHome);
        View unread = row(companyChats, 0);
        assertEquals("lin_design", ((TextView) unread.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, unread.findViewById(R.id.dot).getVisibility());
        ChatMessageActivity companyChat = open(companyHome, companyChats, 0);
        TestServer.await(() -> shown(companyChat).size() == 2);
        assertEquals("周六上午来看现场", shown(companyChat).get(1).getMsg());
        assertEquals("1", sent.get("is_read").getAsString());
        assertEquals(View.GONE, row(companyChats, 0).findViewById(R.id.dot).getVisibility());

        // the 5 s poll reads the list again: the server now reports the chat read
        companyChat.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestServer.await(() -> true);
        assertEquals(View.GONE, row(companyChats, 0).findViewById(R.id.dot).getVisibility());
        assertTrue(companyChats.getAdapter().getCount() >= 2);
    }

    @Test
    public void talkOpensTheContactListAndBackGoesToTheHomeTab() throws Exception {
        HomeActivity home = home("mivara_deco", "deco123", true);
        ListView chats = chatTab(home);
        View root = (View) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.chat)).getView();
        root.findViewById(R.id.talk).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.back).performClick();
        assertEquals(0, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
