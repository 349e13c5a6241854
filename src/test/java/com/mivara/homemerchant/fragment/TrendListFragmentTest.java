package com.mivara.homemerchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.LoginActivity;
import com.mivara.homemerchant.adapter.TrendsAdapter;
import com.mivara.homemerchant.data.TrendData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TrendListFragmentTest {
    @Rule
    public TestServer server = new TestServer();

    static HomeActivity home(String name, String password, boolean company) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(company ? R.id.login_role_team : R.id.login_role_designer)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    static TrendListFragment feed(HomeActivity home) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        TestServer.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TrendListFragment));
        TrendListFragment f = (TrendListFragment) home.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof TrendListFragment).findFirst().get();
        RecyclerView list = f.getView().findViewById(R.id.card_recycler_view);
        TestServer.await(() -> list.getAdapter() != null && ((TrendsAdapter) list.getAdapter()).getDataSize() > 0);
        return f;
    }

    @Test
    public void explore() throws Exception {
        HomeActivity home = home("lin_design", "design123", false);
        TrendListFragment f = feed(home);
        RecyclerView list = f.getView().findViewById(R.id.card_recycler_view);
        TrendsAdapter a = (TrendsAdapter) list.getAdapter();
        for (int i = 0; i < a.getDataSize(); i++) {
            TrendData t = a.getItem(i);
            System.out.println("ROW " + i + " kind=" + t.getDataKind() + " id=" + t.getId() + " content=" + t.getContent() + " deal=" + t.getDealContent() + " praise=" + t.getPraise_num() + " is=" + t.getIs_praised());
        }
        System.out.println("children=" + list.getChildCount() + " h=" + list.getHeight() + " shown=" + list.isShown() + " decor=" + home.getWindow().getDecorView().getHeight());
        for (View v = list; v != null && v.getParent() instanceof View; v = (View) v.getParent()) System.out.println("PARENT " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " lr=" + v.isLayoutRequested());
    }
}
