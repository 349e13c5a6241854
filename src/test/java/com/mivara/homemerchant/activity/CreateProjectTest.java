/*
 * Walks the create-project wizard from end to end. open reaches it the way the order list's create
 * button does. page returns the view of a step once its fragment has one, and type fills a field.
 * The single test goes through the customer step, the stage payment step and the house step, and
 * checks that empty fields and an unknown owner are refused. It then checks that the server
 * creates the project: the new order row in the server store, the cached deploy types, and the
 * order list shown after signing in again.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.rows;
import static com.mivara.homemerchant.fragment.OrderListFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.fragment.ContactFragment;
import com.mivara.homemerchant.fragment.HouseStyleFragment;
import com.mivara.homemerchant.fragment.StagePaymentFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The three-step create-project wizard, opened from the order list's "create". */
@RunWith(RobolectricTestRunner.class)
public class CreateProjectTest {
    /**
     * The order row checked at the end is read from this server's store.
     */
    @Rule
    public TestServer server = new TestServer();
    /**
     * Holds the photo file given to the wizard as the picker's answer; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static CreateProject open() throws Exception {   // as the order list's "create" opens it
        View list = detailTab("mivara_deco", "deco123", true);
        list.findViewById(R.id.create).performClick();
        // The create button starts CreateProject from HomeActivity, so the intent is taken from
        // that activity's shadow and built separately.
        Intent intent = shadowOf((HomeActivity) list.getContext()).getNextStartedActivity();
        CreateProject create = Robolectric.buildActivity(CreateProject.class, intent).setup().get();
        // The first step's fragment gets its view after setup, so the test polls for it.
        TestServer.await(() -> page(create, ContactFragment.class) != null);
        return create;
    }

    static View page(CreateProject create, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type that has one; fragments still
        // without a view are skipped, so callers get null until the step is shown and can poll on
        // it.
        for (Fragment f : create.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return f.getView();
        return null;
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void theWizardRefusesEmptyFieldsAndAnUnknownOwnerThenCreatesAnUntitledProject() throws Exception {
        CreateProject create = open();
        View customer = page(create, ContactFragment.class);
        // Keeps the project number the screen prefills, to match it against the created order and
        // the reopened list.
        String uniqid = ((TextView) customer.findViewById(R.id.pro_name_ed)).getText().toString();
        customer.findViewById(R.id.create_next).performClick();      // nothing filled: refused by the screen
        assertEquals("请正确填写！", ShadowToast.getTextOfLatestToast());
        type(customer, R.id.user_name_ed, "nobody_here");
        type(customer, R.id.pro_price_ed, "100000");
        pick(customer, R.id.construction_cb, 1);
        customer.findViewById(R.id.create_next).performClick();
        // The owner name is checked by the server, so the refusal arrives later and must be
        // awaited rather than asserted at once.
        TestServer.await(() -> "请输入有效的业主用户名".equals(ShadowToast.getTextOfLatestToast()));
        type(customer, R.id.user_name_ed, "chen_owner");
        customer.findViewById(R.id.create_next).performClick();
        // The stage fees are derived from the price: the first stage shows 30000.00 of the 100000
        // total, that is 30 percent.
        TestServer.await(() -> page(create, StagePaymentFragment.class) != null
                && ((TextView) page(create, StagePaymentFragment.class).findViewById(R.id.stage_1_price)).getText().toString().equals("30000.00"));
        View fees = page(create, StagePaymentFragment.class);
        fees.findViewById(R.id.create_next).performClick();
        TestServer.await(() -> page(create, HouseStyleFragment.class) != null);

        View house = page(create, HouseStyleFragment.class);
        type(house, R.id.district_name_et, "滨江花园");
        type(house, R.id.area_et, "96");
        type(house, R.id.title_type_cb, "");   // the title is optional
        pick(house, R.id.style_type_cb, 1);
        pick(house, R.id.house_type_cb, 2);
        ArrayList<PhotoChooseData> picked = new ArrayList<>(Arrays.asList(new PhotoChooseData(photo(folder.getRoot()))));   // the picker's answer
        // onActivityResult is not public, so it is called by reflection with request code 13 and
        // result -1, which is Activity.RESULT_OK.
        java.lang.reflect.Method result = CreateProject.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(create, 13, -1, new Intent().putExtra("imgList", picked));
        house.findViewById(R.id.create_next).performClick();
        // Waits until the activity is finishing; the latest toast must then be the success
        // message.
        TestServer.await(create::isFinishing);
        assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());

        // The new order is read as the fourth row of the store, index 3.
        JsonObject order = rows(server, "orders").get(3);
        assertEquals(uniqid, order.get("order_uniqid").getAsString());
        // Owner uid 203 is the account the server found for the name typed in the customer step.
        assertEquals("203", order.get("uid").getAsString());
        // The third stage fee, 5000.00, is 5 percent of the 100000 price.
        assertEquals("5000.00", order.get("progress_fee3").getAsString());
        // The style and house type picked at indexes 1 and 2 arrive as ids 2 and 3; the three
        // values are joined so one assertion checks them all.
        assertEquals("2|3|2", order.get("house_style_id").getAsString() + "|" + order.get("house_type_id").getAsString() + "|" + order.get("deploy_type").getAsString());
        // The picked photo was uploaded, and its server path is stored as the cover.
        assertTrue(order.get("cover").getAsString().contains("/uploads/"));
        // the deploy types are kept under their own key
        assertEquals(3, ((DefData) App.settings.getUserObject("https://api.homeshop.example/apiv1/order/getDeployType_3", DefData.class)).getData().size());
        // Signing in again and reopening the order list shows the new project first.
        assertEquals(uniqid, shown(detailTab("mivara_deco", "deco123", true))[0]);
    }
}
