/*
 * Shows one topic tag. A TrendListFragment fills the screen, while this activity keeps the tag id
 * from the intent and the last fetched TagData, both exposed through getters. loadTagData first
 * reports a view of the tag, then requests its details. On a parsed result the fragment is either
 * bound to the new data or asked to refresh, and the title shows the tag's title. A new intent
 * with a different id reloads in place.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragmentActivity;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.TagData;
import com.mivara.homemerchant.fragment.TrendListFragment;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;

public class TagDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;

    private String tagId;

    /**
     * Created in initViews; requestTagDetail calls into it, so it must exist before any load.
     */
    private TrendListFragment tagFragment;

    /**
     * Set to null and then written in parseResponse, and read by onParsed and getTagData. A failed
     * parse leaves it null, so onParsed does nothing.
     */
    private TagData tagData;
    private LinearLayout loadView;

    private View rootView;

    private String fragmentTag = "TagDetailActivity";

    private FragmentManager fragmentManager;

    /**
     * Adds the tag list fragment with a back-stack entry, hides the loading view, and sets a
     * placeholder title that onParsed later replaces with the tag title.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        tagFragment = TrendListFragment.newInstanceForTagDetail(this);
        transaction.add(R.id.tag_ll, tagFragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.commit();

        loadView = (LinearLayout) findViewById(R.id.load);
        loadView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("标签详情");
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextStyleUtils.applyAltFont(new TextView[]{titleView});
    }

    /**
     * reload decides how the result is applied. true hides the loading view and binds the new
     * TagData to the fragment; false only asks the fragment to refresh its list. Errors hide the
     * loading view and show a connection or server message in a toast.
     */
    private void requestTagDetail(final boolean reload) {

        RequestParams params = new RequestParams();
        params.add("id", tagId);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.merchant-app.example/apiv1/topic-tags/read", params, new ResponseCallback<String>() {

            @Override
            public void onError(HttpResponse ex, String msg) {
                hideLoading();
                // A null message, an unknown host or a timeout counts as a connection failure.
                // Otherwise the error body is parsed as ErrorData, and any exception falls back to
                // a JSON-error toast.
                if (msg == null
                        || msg.contains("java.net.UnknownHostException")
                        || msg.contains("timed out")) {
                    new MessageToast(TagDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson cu = new Gson();
                    Type t = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData u = (ErrorData) cu.fromJson(
                                ex.getErrorBody(), t);
                        new MessageToast(TagDetailActivity.this, u.error.getMessage(),
                                Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(TagDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                Type t = new com.google.gson.reflect.TypeToken<TagData>() {
                }.getType();
                tagData = null;
                try {
                    tagData = (TagData) JsonUtils.fromJson(
                            responseInfo.result, t);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return tagData;
            }

            @Override
            public void onParsed(Object u) {
                // Checks the field rather than the argument u; both hold the same object, since
                // parseResponse returns tagData.
                if (tagData != null) {
                    if (reload) {
                        hideLoading();
                        tagFragment.bindTagData(tagData);
                    } else {
                        tagFragment.refreshList();
                    }
                    titleView.setText(tagData.getTitle());

                }
            }
        });
    }

    public TagData getTagData() {
        return tagData;
    }

    public String getTagId() {
        return tagId;
    }

    public void hideLoading() {
        loadView.setVisibility(View.GONE);
    }

    /**
     * loading controls only whether the loading view is shown first. The detail request starts
     * only after the view-count update reports completion, and reload is passed through to decide
     * how the result is applied.
     */
    public void loadTagData(boolean loading, final boolean reload) {
        if (loading) {
            showLoading();
        }
        AppUtil.updateViewCount(this, "topic_tags",
                tagId, new AppUtil.ViewCountListener() {
                    @Override
                    public void onComplete() {
                        requestTagDetail(reload);
                    }
                });
    }

    public void showLoading() {
        loadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: a restored list would lack this activity, so only the
        // list added below is shown after a rotation.
        super.onCreate(null);
        rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_tag_detail, null);
        setContentView(rootView);
        tagId = getIntent().getStringExtra("id");
        // Without an id there is no tag to show, so the screen is closed.
        if (TextUtils.isEmpty(tagId)) {
            finish();
        }
        initViews();
     }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra("id");
        // Only a non-empty id that differs from the current one triggers a reload, with the
        // loading view shown and the fragment asked to refresh.
        if (!TextUtils.isEmpty(id)
                && !tagId.equals(id)) {
            tagId = id;
            loadTagData(true, false);
        }
    }
}
