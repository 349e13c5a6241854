/*
 * Searches places by keyword within the city of the AMapLocationBean passed as amap_data, using
 * the AMap place text endpoint, and lists the results 15 per page. The search button starts page 1
 * only when the trimmed keyword differs from the last one searched. Pulling up from the end of the
 * list loads the next page and appends it. A text watcher switches the right-hand button between a
 * cancel label and a search label, and onClick reads that label to decide whether to close the
 * screen or search.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.LocationSearchAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.StateButton;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import java.util.ArrayList;
import java.util.List;
import lib.net.http.request.RequestParams;

public class LocationSearchActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rightLayout;
    private TextView searchTypeText;
    private EditText searchEdit;
    private LinearLayout clearLayout;
    private ImageView clearImage;
    private StateButton searchCancelButton;
    private PullToRefreshRecycleView locationListView;
    private ArrayList<AMapLocationBean> locations;
    /**
     * Page to request next; reset to 1 on each new keyword or clear, and incremented before each
     * pull-up load.
     */
    private int page = 1;
    private int count = 23;
    private LocationSearchAdapter adapter;
    /**
     * True while a pull-up append is in progress; the callbacks use it to choose between appending
     * and replacing, and to close the pull-up spinner.
     */
    private boolean loadingMore = false;
    private AMapLocationBean locationBean;
    private LinearLayout loadLayout, errorLayout;
    private Button reloadButton;
    /**
     * Trimmed keyword of the last search started. A second press with the same text does nothing
     * until clear resets this to empty.
     */
    private String lastKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initViews();
    }

    private void initViews() {
        // amap_data supplies the city code for every search, so this extra must be present before
        // the first search runs.
        locationBean = (AMapLocationBean) getIntent().getSerializableExtra("amap_data");
        rightLayout = (RelativeLayout) findViewById(R.id.right_relativelayout);
        searchTypeText = (TextView) findViewById(R.id.search_type);
        searchEdit = (EditText) findViewById(R.id.search_content);
        clearLayout = (LinearLayout) findViewById(R.id.layout_image_btn);
        clearImage = (ImageView) findViewById(R.id.clear_image_btn);
        searchCancelButton = (StateButton) findViewById(R.id.search_cancel_btn);
        locationListView = (PullToRefreshRecycleView) findViewById(R.id.rl_location_search);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.error_reload);

        loadLayout.setVisibility(View.GONE);
        searchTypeText.setVisibility(View.GONE);
        locationListView.setLayoutManager(new LinearLayoutManager(this));
        locationListView.setItemAnimator(new DefaultItemAnimator());
        locationListView.setHasFixedSize(true);
        adapter = new LocationSearchAdapter(this, 1);
        locationListView.setAdapter(adapter);
        searchCancelButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
        searchEdit.setHint("搜索");
        // The watcher keeps the button label in step with the text, and onClick depends on that
        // label.
        searchEdit.addTextChangedListener(new LocationSearchActivity.SearchTextWatcher());

        // Only pull-up from the end is enabled, which is why onPullDownToRefresh below is empty.
        locationListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        locationListView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback); // 加载字体
        locationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                // Example: after a first search on page 1, the first pull requests page 2 and the
                // next one page 3, and loadingMore makes each result append rather than replace.
                loadingMore = true;
                page++;
                searchLocations();
            }

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
    }


    /**
     * A fresh search shows the full-screen loading layout and hides any earlier error. An append
     * keeps the list in view and relies on the pull-up spinner instead.
     */
    private void searchLocations() {
        // load
        if (!loadingMore) {
            loadLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            loadLayout.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams();
        // The search is limited to the bean's city (citylimit true), returns 15 results per page
        // and uses the page field. Results come back through TrendActions.fetchLocations into the
        // callback below.
        params.add("key", App.mapKey);
        params.add("keywords", searchEdit.getText().toString().trim());
        params.add("city", locationBean.getCitycode());
        params.add("citylimit", "true");
        params.add("output", "json");
        params.add("offset", "15");
        params.add("page", String.valueOf(page));
        params.add("extensions", "all");
        params.add("types", "");

        TrendActions.fetchLocations(LocationSearchActivity.this, new TrendActions.ActionCallback() {
                    @Override
                    public void onPrepare() {
                        // Shows the error layout. If a pull-up was in progress, it also closes the
                        // spinner and clears loadingMore so the next pull starts cleanly.
                        loadLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        if (loadingMore) {
                            locationListView.onRefreshComplete();
                            loadingMore = false;
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        loadLayout.setVisibility(View.GONE);
                        // 网络请求成功
                        if (result != null) {
                            List list = (List) result;
                            // The adapter receives the trimmed keyword as characters along with
                            // the items.
                            adapter.setKeyword(searchEdit.getText().toString().trim()
                                    .toCharArray());
                            if (loadingMore) {
                                // An empty page during a pull-up adds nothing and shows the
                                // all-loaded toast instead.
                                if (list.size() > 0) {
                                    adapter.appendItems(list);
                                } else {
                                    new MessageToast(
                                            LocationSearchActivity.this,
                                            getResources().getString(
                                                    R.string.load_all),
                                            Toast.LENGTH_SHORT);
                                }
                                locationListView.onRefreshComplete();
                                loadingMore = false;
                            } else {
                                // A fresh search hands the whole list to addAllItems; onClick has
                                // already cleared the adapter before a new keyword.
                                adapter.addAllItems(list);
                            }
                        } else if (loadingMore) {
                            locationListView.onRefreshComplete();
                            loadingMore = false;
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                },
                params, "https://restapi.amap.com/v3/place/text");
    }

    /**
     * 有输入时显示清除按钮和“搜索”，否则显示“取消”
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box hides the clear icon and shows the cancel label; any text shows the
            // icon and the search label.
            if (TextUtils.isEmpty(s)) {
                clearLayout.setVisibility(View.GONE);
                searchCancelButton.setText("取消");
            } else {
                clearLayout.setVisibility(View.VISIBLE);
                searchCancelButton.setText("搜索");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_image_btn:
                // Clearing also resets page and lastKeyword, so typing the same keyword again and
                // pressing search runs a new search. setText triggers the watcher, which switches
                // the button back to the cancel label.
                page = 1;
                searchEdit.setText("");
                lastKeyword = "";
                adapter.clearItems();
                adapter.getItems().clear();
                break;

            case R.id.search_cancel_btn:
                // The label set by SearchTextWatcher chooses the action: with the cancel label the
                // button closes the screen, and with the search label it searches.
                if (!searchCancelButton.getText().equals("搜索")) {
                    finish();
                } else {
                    // Pressing search twice with the text coffee sends one request, because the
                    // second press matches lastKeyword and is ignored. A new keyword clears the
                    // list, hides the keyboard and restarts at page 1.
                    if (!lastKeyword.equals(searchEdit.getText().toString()
                            .trim())) {
                        lastKeyword = searchEdit.getText().toString()
                                .trim();
                        adapter.clearItems();
                        adapter.getItems().clear();
                        this.hideKeyboard();
                        page = 1;
                        searchLocations();
                    }
                }
                break;
        }
    }
}
