/*
 * Tests contact picking on SelectContactActivity while signed in as the company account. choose
 * clears the activity stack, signs in, searches for "owner", waits for three results and taps the
 * given rows in order. Each test then reads the commit button, the latest dialog, or the started
 * or result intent. The limit comes from the "maxContactNum" extra, and the count text shows 5
 * when that extra is absent.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.data.SelectContactData;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** SelectContactActivity: choose up to the limit, then return the choice or, with a limit of one, chat. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /** Opens the screen, searches "owner" (three owners) and taps the rows given. */
    private static SelectContactActivity choose(Intent intent, int... rows) throws Exception {
        // Finishing every tracked activity first keeps screens from an earlier test out of
        // ActivityStack, so home starts from an empty stack.
        ActivityStack.getInstance().finishAll();
        home("mivara_deco", "deco123", true);
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        ((EditText) select.findViewById(R.id.content)).setText("owner");
        select.findViewById(R.id.search).performClick();
        ListView results = select.findViewById(R.id.result_listview);
        // Search results arrive asynchronously from TestServer, so rows are tapped only once the
        // adapter holds all three.
        TestServer.await(() -> results.getAdapter().getCount() == 3);
        for (int row : rows) {
            // getView builds a row view for the position, and passing row as both position and id
            // makes the click look like a real tap on that row.
            results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
        }
        return select;
    }

    @Test
    public void withALimitOfOneTheChosenContactOpensTheChat() throws Exception {
        // With a limit of one, the second tap (row 1) goes past the limit and raises the dialog,
        // so commit opens the chat for the row 0 contact (uid 201, role 1).
        SelectContactActivity select = choose(new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra("maxContactNum", 1), 0, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        select.findViewById(R.id.commit).performClick();
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("roleid"));
        assertEquals("201", chat.getStringExtra("uid"));
    }

    @Test
    public void aChosenContactTappedAgainIsDropped() throws Exception {
        SelectContactActivity select = choose(new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class), 0, 0);
        // Tapping row 0 twice toggles it off again, so the button falls back to the bare commit
        // text with no count suffix.
        assertEquals(select.getString(R.string.commit), ((TextView) select.findViewById(R.id.commit)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChosenContactsGoBackToTheCaller() throws Exception {
        // No maxContactNum is given here, so the default limit applies and the count suffix shows
        // 5.
        SelectContactActivity select = choose(new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra("selectedList", new ArrayList<SelectContactData>()), 0, 2);
        // Worked example: rows 0 and 2 chosen against a limit of 5 append "(2/5)" to the commit
        // text.
        assertEquals(select.getString(R.string.commit) + "(2/5)", ((TextView) select.findViewById(R.id.commit)).getText().toString());
        ((RadioButton) select.findViewById(R.id.right_radio)).setChecked(true);
        assertEquals(2, ((ListView) select.findViewById(R.id.selected_listview)).getAdapter().getCount());
        select.findViewById(R.id.commit).performClick();
        // The screen finishes with code 0 (the value of RESULT_CANCELED) yet still carries the
        // chosen list under "contactList".
        assertEquals(0, shadowOf(select).getResultCode());
        ArrayList<SelectContactData> chosen = (ArrayList<SelectContactData>) shadowOf(select).getResultIntent().getSerializableExtra("contactList");
        // The returned order follows tap order: rows 0 then 2, so index 1 is row 2's contact, uid
        // 203.
        assertEquals("203", chosen.get(1).getUid());
    }
}
