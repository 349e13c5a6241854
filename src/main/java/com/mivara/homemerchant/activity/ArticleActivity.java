/*
 * Shows announcement or help articles in one of two modes chosen in onCreate: a single article
 * fetched from the server by an id from the "push_data" extra, or paging through a list carried in
 * a serialized AnnouceData "data" extra, starting at the "page" extra. List mode flows through
 * readIntentData, showCurrentArticle and bindListArticle, with previous and next buttons whose
 * clickable state also serves as the bounds check for paging. Single mode updates a view count
 * first, then fetchArticle parses the reply and hands it to showArticle. Both modes share
 * pageIndex, announceList and announceId, and both report reads through markAsRead.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArticleActivity extends BaseActivity implements View.OnClickListener {
    private View bottomBar;
    private ImageView backImage;
    private TextView titleView;
    private TextView articleTitleView;
    private TextView articleTimeView;
    private TextView articleContentView;
    private TextView previousButton;
    private TextView nextButton;
    private Button seeDetailsButton;
    private int mode;
    /**
     * Set from the shown article in the bind methods; when both are empty the see-details button
     * is hidden.
     */
    private String link;
    private String jumpUrl;
    /**
     * Index into announceList of the article on screen; only the previous and next buttons move
     * it, by one step each.
     */
    private int pageIndex;
    private AnnouceData announce;
    private ArrayList<AnnouceData> announceList;
    private ImageView coverImage;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button reloadButton;
    public String tag = this.getClass().getSimpleName() ;

    /**
     * Page indices already reported as read in this activity instance, so paging back and forth
     * sends each list entry at most once.
     */
    private ArrayList<Integer> readPages = new ArrayList<>();
    /**
     * Read from the "isHelp" extra; it picks the screen title and stops markAsRead from saving the
     * list object.
     */
    private boolean helpMode = false;
    /**
     * Non-empty only in single-article mode, set in onCreate or openArticle; when set, markAsRead
     * reports this id instead of a list entry.
     */
    private String announceId;

    /**
     * The clickable flag set by updateNavButtons is the only bounds guard here, so at pageIndex 0
     * the previous button is not clickable and the index never goes negative.
     */
    private void showPrevious() {
        if (previousButton.isClickable()) {
            pageIndex--;
            updateNavButtons();
            bindListArticle(announceList);
            markAsRead(pageIndex);
        }
    }

    /**
     * Next is enabled while a later entry exists and previous while an earlier one does; for
     * example, size 3 and pageIndex 1 enables both, while pageIndex 2 disables next. announceList
     * must be non-null here.
     */
    private void updateNavButtons() {
        if (announceList.size() - 1 > pageIndex) {
            nextButton.setClickable(true);
            nextButton.setTextColor(getResources().getColor(R.color.orange3));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_next_red_highlight, 0);
        } else {
            nextButton.setClickable(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray16));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_next_gray_disabled, 0);
        }

        if (pageIndex - 1 >= 0) {
            previousButton.setClickable(true);
            previousButton.setTextColor(getResources().getColor(R.color.orange3));
            previousButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_red_highlight, 0, 0, 0);
        } else {
            previousButton.setClickable(false);
            previousButton.setTextColor(getResources().getColor(R.color.gray16));
            previousButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_gray_disabled, 0, 0, 0);
        }

    }

    /**
     * Fills the views for the entry at pageIndex. The time shows start_time unless it is null or
     * blank, otherwise create_time, and bindListArticle adds the cover image and the details
     * button.
     */
    private void showCurrentArticle() {
        articleTitleView.setText(announceList.get(pageIndex).getTitle());
        if (announceList.get(pageIndex).getStart_time() != null && !announceList.get(pageIndex).getStart_time().trim().equals(""))
            articleTimeView.setText("发表时间：" + announceList.get(pageIndex).getStart_time());
        else
            articleTimeView.setText("发表时间：" + announceList.get(pageIndex).getCreate_time());

        bindListArticle(announceList);
        articleContentView.setText(announceList.get(pageIndex).getContent());
        updateNavButtons();
    }

    /**
     * Must run before readIntentData or fetchArticle, since both use the views looked up here. A
     * non-null pushData marks single-article mode: the bottom navigation bar is hidden and the
     * loading view shown until the fetch ends.
     */
    private void initViews(String pushData) {
        backImage = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        articleTitleView = (TextView) findViewById(R.id.article_title);
        articleTimeView = (TextView) findViewById(R.id.article_time);
        articleContentView = (TextView) findViewById(R.id.article_content);
        previousButton = (TextView) findViewById(R.id.article_back);
        nextButton = (TextView) findViewById(R.id.article_next);
        seeDetailsButton = (Button) findViewById(R.id.see_details_btn);
        coverImage = (ImageView) findViewById(R.id.imageview);
        TextStyleUtils.applyAltFont(new TextView[]{titleView, articleTitleView,
                articleTimeView, articleContentView, previousButton, nextButton});
        backImage.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.error_reload);
        if (pushData != null) {
            bottomBar = findViewById(R.id.acticle_bottom);
            bottomBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);

        }

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        seeDetailsButton.setOnClickListener(this);
    }

    /**
     * Sends the id as a POST parameter. The loading view is shown until the request completes,
     * including on a retry from the error layout.
     */
    private void fetchArticle(String id) {
        loadingLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("id", id);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/announce/read", params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String message) {
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                if (message != null) {
                    // Failures whose message names an unknown host or a timeout count as
                    // connection failures; any other failure has its error body parsed as
                    // ErrorData so the server's message can be shown.
                    if (!message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                        Gson Parser = new Gson();
                        TypeToken<ErrorData> typeRef = new TypeToken<ErrorData>() {
                        };
                        Type type = typeRef.getType();
                        try {
                            ErrorData error = (ErrorData) Parser.fromJson(response.getErrorBody(), type);
                            new MessageToast(ArticleActivity.this, error.error.getMessage(), Toast.LENGTH_LONG);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            new MessageToast(ArticleActivity.this, ArticleActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    } else
                        new MessageToast(ArticleActivity.this, ArticleActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else
                    new MessageToast(ArticleActivity.this, ArticleActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                TypeToken<AnnouceData> typeRef = new TypeToken<AnnouceData>() {
                };
                Type type = typeRef.getType();
                try {
                    try {
                        return (AnnouceData) JsonUtils.fromJson(response.result, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (Throwable e) {
                    return null;
                }
            }

            @Override
            public void onParsed(Object bean) {
                // Both layouts are cleared first, so a retry that succeeds removes the error view
                // left by an earlier failure.
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (bean != null) {
                    AnnouceData result = (AnnouceData) bean;
                    ArticleActivity.this.showArticle(result);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    new MessageToast(ArticleActivity.this, ArticleActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Precondition: the "data" extra is present, because announce.data is read without a null
     * check. When the list is null or empty nothing is bound and no read is reported.
     */
    private void readIntentData() {
        helpMode = getIntent().getBooleanExtra("isHelp", false);
        if (helpMode) {
            titleView.setText(R.string.merchant_help_detail);
        } else {
            titleView.setText(R.string.annouce_title_detail);
        }
        announce = (AnnouceData) getIntent().getSerializableExtra("data");
        pageIndex = getIntent().getIntExtra("page", 0);
        announceList = announce.data;
        if (announceList != null && announceList.size() > 0) {
            markAsRead(pageIndex);
            showCurrentArticle();
        }
    }


    /**
     * Binds a fetched article. The time is set here because bindArticle does not set it. With
     * announceId set, markAsRead reports that id rather than a list entry.
     */
    private void showArticle(AnnouceData result) {
        titleView.setText(R.string.annouce_title_detail);
        markAsRead(pageIndex);
        articleTitleView.setText(result.getTitle());
        if (result.getStart_time() != null && !result.getStart_time().trim().equals(""))
            articleTimeView.setText("发表时间：" + result.getStart_time());
        else
            articleTimeView.setText("发表时间：" + result.getCreate_time());
        bindArticle(result);
        articleContentView.setText(result.getContent());
    }

    /**
     * Every caller passes pageIndex, so the page recorded in readPages and the entry whose id is
     * sent are the same one. Failures of the report are ignored, because onError does nothing.
     */
    private void markAsRead(int page) {
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(announceId)) {
            // each page of the list is reported only once
            if (!readPages.contains(page)) {
                readPages.add(page);
                params.add("id", announceList.get(pageIndex).getId());

            } else {
                return;
            }
        } else {
            // Single-article mode skips the readPages check, so each call sends a report.
            params.add("id", announceId);

        }
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        // Outside help mode the whole announce object, read states included, is stored under the
        // list URL key through App.settings.
        if (!helpMode && announce != null)
            App.settings.saveUserObject("https://api.example/apiv1/announce/list", announce, new TypeToken<AnnouceData>() {
            }.getType());
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/announce/markasread", params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String message) {
            }


        });
    }

    /**
     * For example, with size 3 and pageIndex 1, next is clickable, the index becomes 2, and
     * updateNavButtons then disables next, so it cannot step past the last entry.
     */
    private void showNext() {
        if (nextButton.isClickable()) {
            pageIndex++;
            updateNavButtons();
            if ((announceList != null && announceList.size() >= pageIndex)) {
                bindListArticle(announceList);
                markAsRead(pageIndex);
            }
        }
    }

    /**
     * The cover is shown scaled to the screen width only when the article has one. The details
     * button appears when either link or jumpUrl is non-empty.
     */
    private void bindArticle(AnnouceData result) {
        articleTitleView.setText(result.getTitle());
        articleContentView.setText(result.getContent());
        if (TextUtils.isEmpty(result.getCover_img())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            DisplayUtils.displayImageWidth(coverImage, result.getCover_img(), App.screenWidth);
        }
        link = result.getLink();
        jumpUrl = result.getJump_url();
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(jumpUrl)) {
            seeDetailsButton.setVisibility(View.GONE);
        } else {
            seeDetailsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list-mode counterpart of bindArticle; it also sets the time, and the parameter hides the
     * field of the same name.
     */
    private void bindListArticle(ArrayList<AnnouceData> announceList) {
        articleTitleView.setText(announceList.get(pageIndex).getTitle());
        articleTimeView.setText("发表时间：" + (announceList.get(pageIndex).getStart_time() != null && !announceList.get(pageIndex).getStart_time().trim().equals("") ? announceList.get(pageIndex).getStart_time() : announceList.get(pageIndex).getCreate_time()));
        articleContentView.setText(announceList.get(pageIndex).getContent());
        if (TextUtils.isEmpty(announceList.get(pageIndex).getCover_img())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);

            DisplayUtils.displayImageWidth(coverImage, announceList.get(pageIndex).getCover_img(), App.screenWidth);
        }
        link = announceList.get(pageIndex).getLink();
        jumpUrl = announceList.get(pageIndex).getJump_url();
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(jumpUrl)) {
            seeDetailsButton.setVisibility(View.GONE);
        } else {
            seeDetailsButton.setVisibility(View.VISIBLE);
        }


    }


    @Override
    public void finish() {
        // The exit transition is overridden after super.finish, so the closing screen slides out
        // to the right.
        super.finish();
        // Animation
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.article_back:
                showPrevious();
                break;
            case R.id.article_next:
                showNext();
                break;
            // Retries with announceId, the id stored by onCreate or openArticle.
            case R.id.error_reload:
                fetchArticle(announceId);
                break;
            case R.id.see_details_btn:
            case R.id.imageview:
                // Sets an enter transition of sliding in from the right.
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // A non-empty push id selects single-article mode; otherwise the list extras are read.
        announceId = getIntent().getStringExtra("push_data");
        if (!TextUtils.isEmpty(announceId)) {
            initViews(announceId);
            // The article is fetched only once the view-count update reports completion, so the
            // two requests run in that order.
            AppUtil.updateViewCount(this, "announces", announceId, new AppUtil.ViewCountListener() {
                @Override
                public void onComplete() {
                    fetchArticle(announceId);
                }
            });
        } else {
            initViews(null);
            readIntentData();
        }
    }

    /**
     * Switches the open screen to single-article mode for a new id. It stores the id so that
     * reload and markAsRead use it. It needs initViews to have run already, because loadingLayout
     * must be non-null, and like onCreate it fetches only after the view-count update completes.
     */
    public void openArticle(final String id) {
        announceId = id;
        bottomBar = findViewById(R.id.acticle_bottom);
        bottomBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        AppUtil.updateViewCount(this, "announces", id, new AppUtil.ViewCountListener() {
            @Override
            public void onComplete() {
                fetchArticle(id);
            }
        });
    }
}
