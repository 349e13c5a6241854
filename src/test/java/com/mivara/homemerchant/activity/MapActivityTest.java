/*
 * Covers MapActivity as the chat's location button opens it, and LocationSearchActivity as the
 * map's search bar opens it. Positions come from a simulated GPS fix through Robolectric's shadow
 * LocationManager. The static helpers locate, map, assertAt, list, names and row are shared with
 * LocationInfoActivityTest. Lists are measured and laid out by hand each time they are read, so
 * view holders exist for the rows the tests touch. Results are passed between activities by hand
 * with receiveResult, and the chat's sent message is read back from the server's "messages" rows.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.adapter.LocationSearchAdapter;
import com.mivara.homemerchant.data.AMapLocationBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * MapActivity as ChatMessageActivity opens it, and LocationSearchActivity as MapActivity opens it, with the device
 * located by Android's location service at a place of the stand-in server's Hangzhou place list.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * A fresh TestServer per test comes from the JUnit rule on this instance field.
     */
    @Rule
    public TestServer server = new TestServer();

    /** A GPS fix, with the address parts the location service adds to it. */
    static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // These extras supply the address parts. Their poiName, for example, is the first entry in
        // the nearby list asserted below.
        Bundle address = new Bundle();
        address.putString("poiName", "文三路口");
        address.putString("aoiName", "翠苑");
        address.putString("province", "浙江省");
        address.putString("city", "杭州市");
        address.putString("cityCode", "0571");
        address.putString("district", "西湖区");
        address.putString("address", "浙江省杭州市西湖区文三路");
        fix.setExtras(address);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider has to be enabled before the fix is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        // the map's camera glides to the position
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    static void assertAt(double latitude, double longitude, LatLng at) {
        // A tolerance of 1e-5 degrees is roughly one metre of latitude.
        assertEquals(latitude, at.latitude, 1e-5);
        assertEquals(longitude, at.longitude, 1e-5);
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = ((PullToRefreshRecycleView) activity.findViewById(id)).getRefreshableView();
        // The list is measured at exactly 1080 x 1920 and laid out at the origin; without a
        // layout, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static List<String> names(Activity activity, int id) {
        List<String> names = new ArrayList<>();
        // The adapter must be a LocationSearchAdapter, or the cast throws.
        for (AMapLocationBean bean : ((LocationSearchAdapter) list(activity, id).getAdapter()).getItems()) names.add(bean.getName());
        return names;
    }

    static View row(Activity activity, int id, int position) {
        return list(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    static ChatMessageActivity chat() throws Exception {
        // Signs in as the company account before the chat with user 201 is opened.
        home("mivara_deco", "deco123", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageActivity.class)
                .putExtra("roleid", "1").putExtra("uid", "201");
        return Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
    }

    /** MapActivity opened by the chat's location button. */
    static MapActivity openMap(ChatMessageActivity chat) throws Exception {
        chat.findViewById(R.id.btn_location).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
        // The map is started for result with request code 48, and the same code comes back in the
        // result.
        assertEquals(48, started.requestCode);
        return Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
    }

    /** The map after the first fix at 翠苑小区 and its nearby search. */
    static MapActivity located(MapActivity map) throws Exception {
        locate(30.2871, 120.1237);
        // More than one entry means the nearby search has answered, because the own position is
        // listed even before that.
        TestServer.await(() -> names(map, R.id.rlv).size() > 1);
        return map;
    }

    @Test
    public void aNearbyPlaceIsPickedAndSentInTheChat() throws Exception {
        ChatMessageActivity chat = chat();
        MapActivity map = located(openMap(chat));
        // own position first, then the places within 3 km by distance
        assertEquals(List.of("文三路口", "翠苑小区", "古翠路建材市场", "文三路地铁站"), names(map, R.id.rlv));
        assertAt(30.2871, 120.1237, map(map).getCameraPosition().target);
        assertAt(30.2871, 120.1237, new LatLng(map(map).getMyLocation().getLatitude(), map(map).getMyLocation().getLongitude()));
        assertAt(30.2871, 120.1237, map(map).getMapScreenMarkers().get(0).getPosition());

        // Tapping row 2, the market, moves the camera and the pin to (30.2890, 120.1250) and shows
        // that row's check mark.
        row(map, R.id.rlv, 2).findViewById(R.id.rl_map_search).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertAt(30.2890, 120.1250, map(map).getCameraPosition().target);
        assertAt(30.2890, 120.1250, map(map).getMapScreenMarkers().get(0).getPosition());
        assertEquals(View.VISIBLE, row(map, R.id.rlv, 2).findViewById(R.id.iv_check).getVisibility());
        map.findViewById(R.id.send).performClick();

        // The link puts longitude before latitude, then the title "name,address", then type 3.
        String link = "deyijiaapp://chatLink/?url=120.1250,30.2890&title=古翠路建材市场,浙江省杭州市西湖区古翠路88号&img=&type=3";
        assertTrue(map.isFinishing());
        assertEquals(48, shadowOf(map).getResultCode());
        assertEquals(link, shadowOf(map).getResultIntent().getStringExtra("amap_location"));
        // Forwarding the result makes the chat send the link, which is awaited as the last row in
        // the server's messages.
        shadowOf(chat).receiveResult(new Intent(chat, MapActivity.class), 48, shadowOf(map).getResultIntent());
        TestServer.await(() -> {
            List<JsonObject> sent = rows(server, "messages");
            return sent.get(sent.size() - 1).get("msg").getAsString().equals(link);
        });
    }

    /** Searches the keyword on the search screen that the map's search bar opens. */
    private static LocationSearchActivity search(MapActivity map, String keyword) throws Exception {
        map.findViewById(R.id.rl_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        // The search screen is started with request code 1.
        assertEquals(1, started.requestCode);
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText(keyword);
        // The button with id search_cancel_btn runs the search for the typed keyword.
        search.findViewById(R.id.search_cancel_btn).performClick();
        TestServer.await(() -> search.findViewById(R.id.load).getVisibility() == View.GONE);
        return search;
    }

    @Test
    public void aSearchedPlaceInTheCityMovesTheMapAndIsSent() throws Exception {
        MapActivity map = located(openMap(chat()));
        LocationSearchActivity search = search(map, "建材");
        // the Shanghai market is outside the own position's city
        assertEquals(List.of("古翠路建材市场"), names(search, R.id.rl_location_search));
        Spanned name = (Spanned) ((TextView) row(search, R.id.rl_location_search, 0).findViewById(R.id.tv_address_name)).getText();
        ForegroundColorSpan[] marked = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // The text from the first colour span's start to the last span's end must be exactly the
        // keyword.
        assertEquals("建材", name.subSequence(name.getSpanStart(marked[0]), name.getSpanEnd(marked[marked.length - 1])).toString());

        row(search, R.id.rl_location_search, 0).findViewById(R.id.rl_map_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(1, shadowOf(search).getResultCode());
        shadowOf(map).receiveResult(new Intent(map, LocationSearchActivity.class), 1, shadowOf(search).getResultIntent());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertAt(30.2890, 120.1250, map(map).getCameraPosition().target);
        // After the pick, the nearby list is rebuilt around the market, with the market first.
        TestServer.await(() -> names(map, R.id.rlv).equals(List.of("古翠路建材市场", "翠苑小区", "文三路地铁站")));
        map.findViewById(R.id.send).performClick();
        assertEquals("deyijiaapp://chatLink/?url=120.1250,30.2890&title=古翠路建材市场,浙江省杭州市西湖区古翠路88号&img=&type=3",
                shadowOf(map).getResultIntent().getStringExtra("amap_location"));
    }

    @Test
    public void aSearchWithNoMatchInTheCityShowsTheEmptyState() throws Exception {
        MapActivity map = located(openMap(chat()));
        // 世纪花园 is a Shanghai place
        LocationSearchActivity search = search(map, "世纪花园");
        // When nothing matches, the list is empty and both the error view and the loading view
        // stay hidden.
        assertEquals(List.of(), names(search, R.id.rl_location_search));
        assertEquals(View.GONE, search.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void withoutGpsAndNetworkTheUserIsToldAfterFourTries() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, no fix can come.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MapActivity map = openMap(chat());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // No warning after 5 seconds, but one by 6 seconds.
        assertNotEquals("没有网络且当前GPS不可用", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("没有网络且当前GPS不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), names(map, R.id.rlv));
    }

    @Test
    public void sendSearchAndHereTappedBeforeTheFirstFixLeaveTheMapOpen() throws Exception {
        MapActivity map = openMap(chat());
        // Send, search and locate are all tapped before any fix arrives.
        map.findViewById(R.id.send).performClick();
        map.findViewById(R.id.rl_search).performClick();
        map.findViewById(R.id.btn_location).performClick();
        TestServer.await(() -> map.findViewById(R.id.load).getVisibility() == View.GONE);
        // Measuring and laying out the list must not throw, and the map must stay open.
        list(map, R.id.rlv);
        assertFalse(map.isFinishing());
    }

    @Test
    public void aFailedNearbySearchShowsTheErrorView() throws Exception {
        MapActivity map = openMap(chat());
        // The server is stopped before the fix, so the nearby search fails and the error view is
        // shown instead of the loading view.
        server.server.stop();
        locate(30.2871, 120.1237);
        TestServer.await(() -> map.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.findViewById(R.id.load).getVisibility());
    }
}
