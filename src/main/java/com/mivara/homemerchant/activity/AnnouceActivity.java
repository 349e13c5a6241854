/*
 * Loads announcement pages from ANNOUNCE_LIST_URL with a signed POST and shows them in a
 * pull-to-refresh list backed by AnnouceAdapter. The first load and every pull both go through
 * requestPage, which reads the list's current pull mode to choose between page 1 and pageNumber.
 * The callback then replaces or appends the items and moves pageNumber forward. A tap hands the
 * whole loaded list and the tapped index to ArticleActivity, unless that activity is already on
 * the activity stack.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.homemerchant.ApiUrls;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.AnnouceAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.util.ArrayList;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * 公告列表. Pull down reloads page 1, pull up appends the next page; a tap opens the announcement
 * in ArticleActivity. Uses the same screen layout as MerchantHelp.
 */
public class AnnouceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent as rpp on every request, so each page asks for up to 20 items.
	 */
	private static final int PAGE_SIZE = 20;

	private PullToRefreshListView listView;
	private View loadingLayout, errorLayout;
	private AnnouceAdapter adapter;
	/** 下一次上拉加载的页码 */
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_help);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		loadingLayout = findViewById(R.id.load);
		errorLayout = findViewById(R.id.error);
		View back = findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.annouce_title);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		adapter = new AnnouceAdapter(this);
		listView.setAdapter(adapter);
		// BOTH lets a pull from the top reload and a pull from the bottom fetch more; onRefresh
		// does not check which, because requestPage reads the mode itself.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestPage();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the list's header views, so subtracting them gives the adapter
				// index; a header tap gives a negative value, which openArticle ignores.
				openArticle(position - listView.getListView().getHeaderViewsCount());
			}
		});

		// Set before the first request so that requestPage treats the initial load as page 1.
		listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		requestPage();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	private void requestPage() {
		// Any mode other than a bottom pull counts as a first-page load; with pageNumber 3, a
		// bottom pull asks for page 3 and a top pull asks for page 1.
		final boolean firstPage = listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END;
		RequestParams params = new RequestParams();
		params.add("rpp", String.valueOf(PAGE_SIZE));
		params.add("page", String.valueOf(firstPage ? 1 : pageNumber));
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, ApiUrls.ANNOUNCE_LIST_URL, params,
				new ResponseCallback<String>() {
			@Override
			public Object parseResponse(ResponseInfo<String> info) {
				try {
					return JsonUtils.fromJson(info.result, new com.google.gson.reflect.TypeToken<AnnouceData>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void onParsed(Object state) {
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// A null parse result and a null data list both end in the format-error toast and
				// leave the shown items as they are.
				ArrayList<AnnouceData> items = state == null ? null : ((AnnouceData) state).getData();
				if (items == null) {
					new MessageToast(AnnouceActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				} else if (items.size() == 0 && !firstPage) {
					// Reached only for an empty later page, where the toast shows and pageNumber
					// stays; an empty first page goes to the replace branch below and clears the
					// list.
					new MessageToast(AnnouceActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
				} else if (firstPage) {
					adapter.clearItems();
					adapter.addAllItems(items);
					// After page 1 has loaded, the next bottom pull must ask for page 2.
					pageNumber = 2;
				} else {
					adapter.appendItems(items);
					pageNumber++;
				}
			}

			@Override
			public void onError(HttpResponse httpResponse, String msg) {
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// The error layout covers only an empty list, so a failed refresh keeps items that
				// are already shown.
				if (adapter.getCount() == 0) {
					errorLayout.setVisibility(View.VISIBLE);
				}
				// A null message, an unknown host or a timeout counts as a connection failure; any
				// other message means the error body is read as ErrorData and its message is
				// shown, and a body that cannot be read that way falls back to the format-error
				// toast.
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(AnnouceActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					try {
						ErrorData err = (ErrorData) JsonUtils.fromJson(httpResponse.getErrorBody(),
								new com.google.gson.reflect.TypeToken<ErrorData>() {
								}.getType());
						new MessageToast(AnnouceActivity.this, err.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						new MessageToast(AnnouceActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	/**
	 * The loaded list travels to ArticleActivity, which pages through it from position.
	 */
	private void openArticle(int position) {
		if (position < 0 || ActivityStack.getInstance().containsActivity(ArticleActivity.class)) {
			return;
		}
		// Marks the tapped item as read on the adapter's own object before the items are copied
		// into the extras.
		adapter.getItem(position).setIs_read("1");
		AnnouceData announceData = new AnnouceData();
		announceData.setData(adapter.getItems());
		Intent article = new Intent(this, ArticleActivity.class);
		article.putExtra("data", announceData);
		article.putExtra("page", position);
		startActivity(article);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
