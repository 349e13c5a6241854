/*
 * Drives the contact list screen under Robolectric against the test server. Each test signs in,
 * opens the screen, waits for its recent contacts, then taps rows and reads the intent the screen
 * starts. The open, tap and search helpers are shared by both tests. search waits for the result
 * list, its count and its tag together, because the answer arrives asynchronously. The first test
 * follows a recent contact and a search hit into the chat, checking the role and uid each carries.
 * The second uses pick mode to send a shared link into the chosen chat and checks the stored
 * message.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.AppUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ContactListActivity: a recent contact or a search result opens the chat; pick mode shares a message there. */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
    /**
     * Runs the test server around each test; the message rows read at the end come from its store.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void signIn() throws Exception {
        // Every test starts signed in as the seeded company, through the chat fragment test's
        // shared helper.
        home("mivara_deco", "deco123", true);
    }

    private static ContactListActivity open(Intent intent) throws Exception {
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // Waits until the recent list holds exactly three rows; the row indexes tapped below
        // depend on this seed.
        TestServer.await(() -> ((ListView) contacts.findViewById(R.id.listview)).getAdapter().getCount() == 3);
        return contacts;
    }

    private static Intent tap(ContactListActivity contacts, int listId, int index) {
        ListView list = contacts.findViewById(listId);
        // Builds the row through the adapter and clicks it with position and id both set to index,
        // the form the screen's item listener receives.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Returns null when the tap started nothing, which the pick-mode test relies on.
        return shadowOf(contacts).getNextStartedActivity();
    }

    private static void search(ContactListActivity contacts, String key, String tag, int count) throws Exception {
        ((EditText) contacts.findViewById(R.id.content)).setText(key);
        contacts.findViewById(R.id.search).performClick();
        ListView results = contacts.findViewById(R.id.listview_search);
        // All three conditions must hold at once, so a tag left over from an earlier search cannot
        // satisfy the wait.
        TestServer.await(() -> results.isShown() && results.getAdapter().getCount() == count
                && tag.equals(((TextView) contacts.findViewById(R.id.tag)).getText().toString()));
    }

    @Test
    public void aRecentContactOrASearchResultOpensTheChat() throws Exception {
        ContactListActivity contacts = open(new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        Intent chat = tap(contacts, R.id.listview, 0);
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The first recent contact is seeded with role 2 and uid 102.
        assertEquals("2", chat.getStringExtra("roleid"));
        assertEquals("102", chat.getStringExtra("uid"));

        contacts.findViewById(R.id.search).performClick();   // an empty box searches nothing and blocks no later search
        // A miss must show zero rows with the empty-result tag, and the hit after it must still
        // find one row.
        search(contacts, "nobody", "无搜索结果", 0);
        search(contacts, "li_owner", "搜索结果", 1);
        chat = tap(contacts, R.id.listview_search, 0);
        // The search hit carries role 1, unlike the recent contact above.
        assertEquals("1", chat.getStringExtra("roleid"));
        assertEquals("202", chat.getStringExtra("uid"));
    }

    @Test
    public void pickModeSendsTheSharedMessageIntoTheChosenChat() throws Exception {
        // Builds the exact link text the chat is expected to store, so the last assertions compare
        // the whole message.
        String link = AppUtil.buildChatLinkFull("http://www.example.com/case/9", "北欧风案例", null, 1, false);
        ContactListActivity contacts = open(new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class).putExtra("select_type", "1")
                .putExtra("select_data", new SelectContactData("北欧风案例", "", null, "http://www.example.com/case/9", 1, link)));
        // In pick mode a tap only opens a confirm dialog, so no activity is started yet.
        assertNull(tap(contacts, R.id.listview, 1));
        // Confirming through the dialog's exit button starts the chat and finishes the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals("201", chat.getStringExtra("uid"));
        assertTrue(contacts.isFinishing());

        // Creating the chat screen from that intent sends the shared message, and the store grows
        // to four rows with the new one at index 3.
        Robolectric.buildActivity(ChatMessageActivity.class, chat).setup();
        TestServer.await(() -> rows(server, "messages").size() == 4);
        assertEquals(link, rows(server, "messages").get(3).get("msg").getAsString());
        assertEquals("201", rows(server, "messages").get(3).get("to_uid").getAsString());
    }
}
