/*
 * Lets the user compose and publish a post with text, photos and topic tags. The post is either a
 * topic or home post, or a renovation diary tied to an order. onCreate sizes the photo cells and
 * binds the views, then loadIssueType reads the DataIssue extra to pick the layout, set up the
 * stage pager for diary posts and fetch topic tags. Photos live in photoList, and renderPhotoGrid
 * also stores the trailing add cell in it, so every reader of that list strips that entry first.
 * Sending uploads the local images through ImageUploader, collecting one URL per image, and the
 * uploader's onSuccess then calls publishIssue, which posts everything and closes the screen on a
 * "[1]" reply. Cancel and back both go through confirmExit.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.StageTabFragment;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragmentActivity;
import com.mivara.homemerchant.data.DataIssue;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.data.TopicData;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.ImageUploader;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.LoadingDialog;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.PagerSlidingTabStripIcon;
import com.mivara.homemerchant.widget.ResizeRelativeLayout;
import com.mivara.homemerchant.widget.TagListView;
import com.mivara.homemerchant.widget.TagViewLite;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * issue_type: topic_type homerec_type my_bill_type case_live_type
 * order_progress_id topic_id tags_title order_id order_type order_progress
 */
public class IssueTopicActivity extends BaseFragmentActivity implements View.OnClickListener, TagViewLite.OnTagClickListener, ExitEditDialog.ExitListener {
    
    //controls
    private TextView cancelButton;
    private TextView sendButton;
    private TextView titleText;
    
    private EditText contentEdit;
    private TextView decorationStageText;
    private TextView contractNumberText;
    private TextView topicHintText;
    private TextView stageContentText;
    private TextView joinTopicText;
    private TextView leftText;// 左边数字提示
    
    /**
     * Shows the topics the user has checked, mirrored from joinTagsView by onTagClick; initViews
     * disables it, so its tags only display and publishIssue reads their titles from it.
     */
    private TagListView tagsView;
    /**
     * Receives a tag for every topic title each loadTopics call returns, with this activity passed
     * in, and allows at most three checked at once.
     */
    private TagListView joinTagsView;
    
    private PullToRefreshScrollView mainScroll;// 下拉上拉刷新
    private ResizeRelativeLayout resizeParent;
    
    // 第二阶段选择
    private LinearLayout realPagerContent;
    private LinearLayout fakePagerContent;
    private RelativeLayout issueLayout;
    private RelativeLayout topLayout; // 第二阶段选择父母布局
    private RelativeLayout fakeTitleBar;// 第二阶段选择虚假标题
    private RelativeLayout addPhotoLayout;// 添加图片父母布局
    private RelativeLayout bottomLayout; // 底部父母布局
    private RelativeLayout topicNameLayout;// 话题名称图布局
    
    private View footerView;
    
    // pager
    private HackyViewPager flowPager;
    private PagerSlidingTabStripIcon flowTabs;
    private StageTabFragment flowAdapter;
    
    // data
    private DataIssue issueData;
    private LayoutInflater layoutInflater;
    /**
     * Assigned only in setupFlowPager; "2" selects stage group 1 and the design_ order fields, any
     * other value group 0 and the deploy_ fields.
     */
    private String orderType;
    private String orderTitle;
    /**
     * Zero-based pager page derived from the one-based order_progress_id, for example "3" gives 2.
     */
    private int initialPageIndex = -1;
    
    private ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Between renders this list also holds addPhotoItem as its last element whenever
     * renderPhotoGrid appended it, which is why updatePhotoList, copyPhotoListWithoutAdd and the
     * send handler all filter it out.
     */
    private ArrayList<PhotoChooseData> photoList = new ArrayList<PhotoChooseData>(); // 某一页展示的图片和相册里当前选择的图片
    /**
     * Cap handed to the preview screen and used to work out how many more photos the gallery may
     * add.
     */
    private int maxPhotoCount = App.maxRetry;
    /**
     * Base rpp for topic requests; a pull-to-load adds the number of titles already known.
     */
    private int pageSize = App.threadCount;
    /**
     * Sent as the page parameter; nothing here changes it, so loading more asks again for page 1
     * with a larger rpp instead of a later page.
     */
    private int pageNumber = 1;
    private TopicData topicData;
    /**
     * Maps each fetched topic title to its id, a later duplicate title overwriting the earlier
     * one; publishIssue turns checked tag titles back into ids through it.
     */
    private Map<String, String> topicIdByTitle = new HashMap<String, String>();
    /**
     * Side length in px of each square photo cell, set in onCreate before any render.
     */
    private int photoWidth = 0;
    private int photoMarginHorizontal = 0;
    private int photoMarginVertical = 0;
    private LoadingDialog loadingDialog;
    /**
     * Only written by keyboardHandler from resize events of the root layout.
     */
    private boolean keyboardVisible = false;
    /**
     * Receives the keyboard state messages posted by the resize listener and updates
     * keyboardVisible on this handler's thread.
     */
    private Handler keyboardHandler = new Handler(new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages with what == 1 are handled; arg1 of 1 marks the keyboard hidden,
                // and any other value, including 0 for a height change of 200 px or less, marks it
                // shown.
                if (msg.what == 1) {
                    if (msg.arg1 == 1) {
                        keyboardVisible = false;
                    } else {
                        keyboardVisible = true;
                    }
                }
                return true;
            }
        });
    /**
     * Created lazily on the first exit prompt and reused afterwards.
     */
    private ExitEditDialog exitDialog;
    // 九宫格
    private int[] photoViewIds = {R.id.trends_id0, R.id.trends_id1, R.id.trends_id2, R.id.trends_id3, R.id.trends_id4, R.id.trends_id5, R.id.trends_id6,
            R.id.trends_id7, R.id.trends_id8};
    
    // 添加图片icon
    PhotoChooseData addPhotoItem = new PhotoChooseData("add_icon");
    
    // 上传图片后存储的url
    private ArrayList<String> uploadedImageUrls;
    private ArrayList<String> tempStringList;
    
    /**
     * Runs for both the cancel button and back; the keyboard is hidden first so it does not stay
     * over the dialog.
     */
    private void confirmExit() {
        hideKeyboard();
        // With an empty text box and some image URLs already collected, the URLs are cleared and
        // the screen closes at once with no prompt and no explicit result; every other case shows
        // the dialog.
        if (TextUtils.isEmpty(contentEdit.getText())) {
            if (uploadedImageUrls != null && uploadedImageUrls.size() != 0) {
                uploadedImageUrls.clear();
                finish();
                return;
            }
        }
        if (exitDialog == null) {
            exitDialog = new ExitEditDialog(this, R.style.Dialog, this);
        }
        // The choice is delivered to onExit or onCancel on this activity.
        exitDialog.show();
    }
    
    // 图片适配
    private void renderPhotoGrid(final ArrayList<PhotoChooseData> _photoList) {
        // Records whether this pass appended the add cell, so the last cell can be treated as that
        // button.
        boolean hasPlus = false;
        
        // The add cell is appended only while fewer than App.maxRetry items are present, and it
        // goes into the passed list itself, which in this class is photoList.
        if (_photoList.size() < App.maxRetry) {
            _photoList.add(addPhotoItem);
            hasPlus = true;
        }
        // Every render rebuilds all cells from scratch, so no stale image or listener survives a
        // list change.
        addPhotoLayout.removeAllViews();// 每次都要清空以重新添加动态图片
        // Cells are laid out four to a row: the first cell of each row sits under the first cell
        // of the row above, and the others sit to the right of their left neighbour.
        for (int i = 0; i < _photoList.size(); i++) {
            // 动态添加图片
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(photoWidth, photoWidth);
            ImageView item = (ImageView) LayoutInflater.from(this).inflate(R.layout.issue_topic_image, null);
            item.setLayoutParams(lp);
            // Each cell gets the id from photoViewIds at its index, because the following cells
            // position themselves against those ids.
            item.setId(photoViewIds[i]);
            lp.setMargins(0, 0, photoMarginHorizontal, photoMarginVertical);
            switch (i % 4) { // 3行
                case 0:
                    // Cell 0 needs no rule and takes the top-left corner; cell 4 goes below cell 0
                    // and cell 8 below cell 4.
                    if (i != 4 && i != 8) {
                        // 右边设为空不用管
                    } else if (i == 4) {
                        lp.addRule(RelativeLayout.BELOW, photoViewIds[0]);
                    } else if (i == 8) {
                        lp.addRule(RelativeLayout.BELOW, photoViewIds[4]);
                    }
                    break;
                case 1:
                    // Example: cell 5 has 5 % 4 = 1, so it aligns its top with cell 4 and sits to
                    // its right; cells 6 and 7 follow in the same way.
                    lp.addRule(RelativeLayout.ALIGN_TOP, photoViewIds[i - 1]);// 同一行
                    lp.addRule(RelativeLayout.RIGHT_OF, photoViewIds[i - 1]);// 当前行右边显示
                    break;
                case 2:
                    lp.addRule(RelativeLayout.ALIGN_TOP, photoViewIds[i - 1]);// 同一行
                    lp.addRule(RelativeLayout.RIGHT_OF, photoViewIds[i - 1]);// 当前行右边显示
                    break;
                case 3:
                    lp.addRule(RelativeLayout.ALIGN_TOP, photoViewIds[i - 1]);// 同一行
                    lp.addRule(RelativeLayout.RIGHT_OF, photoViewIds[i - 1]);// 当前行右边显示
                    break;
                default:
                    break;
            }
            addPhotoLayout.addView(item);
            
            // Only the last cell, and only when this pass appended the add item, becomes the add
            // button; all other cells show a photo.
            if (hasPlus && i == (_photoList.size() - 1)) {
                item.setImageResource(R.drawable.publish_add_bg);
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Acts only while the add cell is still the last entry of the list it
                            // was rendered from.
                            if (_photoList.size() == position + 1) {
                                // The count passed on is maxPhotoCount minus the cells shown, plus
                                // one because the add cell is among them: with maxPhotoCount 9 and
                                // three photos there are four children, giving 9 - 4 + 1 = 6; the
                                // list passed excludes the add item.
                                choosePhotoWithSelected(maxPhotoCount - addPhotoLayout.getChildCount() + 1, 9, copyPhotoListWithoutAdd(_photoList));
                            }
                        }
                    });
            } else {
                // Position and photo are captured per cell so each click opens the preview at its
                // own image.
                final PhotoChooseData photo = _photoList.get(i);
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Opens the preview with the cap, a copy of the list without the add
                            // item and the tapped index, using request code 15, which
                            // onActivityResult handles.
                            Intent intent = new Intent(IssueTopicActivity.this, PreViewActivity.class);
                            DataPhoto photoData = new DataPhoto();
                            photoData.setMaxPhotoNum(maxPhotoCount);
                            photoData.setImageLists(copyPhotoListWithoutAdd(_photoList));
                            photoData.setPosition(position);
                            intent.putExtra("DataPhotoDatas", photoData);
                            startActivityForResult(intent, 15);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    });
                // Loads the image from the item's file path into the cell at the computed cell
                // width.
                DisplayUtils.displayImageWidthFlag(item, String.valueOf(photo.getFilePath()), photoWidth, true);
            }
        }
    }
    
    private void loadIssueType() {
        // The extra must be present, since every branch below dereferences issueData at once.
        issueData = (DataIssue) getIntent().getSerializableExtra("issue_type");
        if (!TextUtils.isEmpty(issueData.getOrder_progress_id())) {
            // Integer.valueOf throws NumberFormatException for a non-numeric id; an empty id falls
            // back to page 0.
            initialPageIndex = Integer.valueOf(issueData.getOrder_progress_id()).intValue() - 1;
        } else {
            initialPageIndex = 0;
        }
        if (issueData.getIssue_type().equals("topic_type") || issueData.getIssue_type().equals("homerec_type")) {// 话题
            titleText.setText("我要说");
            if (issueData.getTopic_id() != null) {
                contractNumberText.setVisibility(View.VISIBLE);
                contractNumberText.setText("话题：" + issueData.getTags_title());
            }
            bottomLayout.setVisibility(View.VISIBLE);
            loadTopics(false);
        }
        // Diary posts show the stage picker and the contract number and set up the stage pager
        // before loading topics.
        if (issueData.getIssue_type().equals("my_bill_type") || issueData.getIssue_type().equals("case_live_type")) {// 发布日记相关
            titleText.setText("发布装修日记");
            topLayout.setVisibility(View.VISIBLE);
            contractNumberText.setVisibility(View.VISIBLE);
            contractNumberText.setText("合同号：" + issueData.getOrder_id());
            bottomLayout.setVisibility(View.VISIBLE);
            setupFlowPager(); // 第二个pager
            loadTopics(false);
        }
        // Fills the grid from the intent's "imgList" extra, or with only the add cell when there
        // is none.
        updatePhotoList(false, null);
    }
    
    private void updatePhotoList(boolean isInvoked, ArrayList<PhotoChooseData> photoDataList) {
        // A preview result replaces the whole list, so the old entries are dropped first.
        if (isInvoked) {
            // 点击预览更新的
            photoList.clear();
        }
        
        // A null argument falls back to the launching intent's "imgList" extra, so a gallery
        // result without that extra re-adds the intent's photos.
        if (photoDataList == null) {
            photoDataList = (ArrayList<PhotoChooseData>) getIntent().getSerializableExtra("imgList");
        }
        if (photoDataList != null) {
            // Removing the add item before appending keeps it out of the middle of the list;
            // renderPhotoGrid appends a fresh one at the end if there is room.
            photoList.remove(addPhotoItem);
            photoList.addAll(photoDataList);
        } else {
            // With no photos from either source, a first load starts empty, while a preview result
            // keeps the list it already cleared.
            if (!isInvoked) {
                photoList.clear();
            }
        }
        renderPhotoGrid(photoList);
    }
    
    private void setupFlowPager() {
        fakeTitleBar = (RelativeLayout) findViewById(R.id.fake_title);
        flowPager = (HackyViewPager) findViewById(R.id.flow_pager);
        flowTabs = (PagerSlidingTabStripIcon) findViewById(R.id.tabs_flow);
        
        // The adapter is given the pager and its tab strip together, then wired as adapter and tab
        // source.
        flowAdapter = new StageTabFragment(getSupportFragmentManager(), flowPager, flowTabs);
        flowPager.setAdapter(flowAdapter);
        flowTabs.setViewPager(flowPager);
        
        flowPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        
        orderType = issueData.getOrder_type();
        // Needs orderType and a numeric order_progress_id; Integer.parseInt throws
        // NumberFormatException on an empty or non-numeric id.
        if (orderType.equals(String.valueOf(2))) {
            flowAdapter.setStage(1, Integer.parseInt(issueData.getOrder_progress_id()));
        } else {
            flowAdapter.setStage(0, Integer.parseInt(issueData.getOrder_progress_id()));
        }
        // Must follow setStage so the page index refers to the stage set just configured.
        flowPager.setCurrentItem(initialPageIndex);
    }
    
    /**
     * Must run after setContentView, since every findViewById here reads the layout inflated
     * there.
     */
    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.cancel);
        sendButton = (TextView) findViewById(R.id.send);
        titleText = (TextView) findViewById(R.id.title);
        mainScroll = (PullToRefreshScrollView) findViewById(R.id.main_scroll);
        resizeParent = (ResizeRelativeLayout) findViewById(R.id.create_parent);
        // pager
        realPagerContent = (LinearLayout) findViewById(R.id.real_pager_content);
        fakePagerContent = (LinearLayout) findViewById(R.id.fake_pager_content);
        issueLayout = (RelativeLayout) findViewById(R.id.issue_layout);
        addPhotoLayout = (RelativeLayout) findViewById(R.id.add_photo_layonut); // 添加图片的layout
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.issue_topic_bottom);
        topicNameLayout = (RelativeLayout) findViewById(R.id.topic_name_layout);
                
        contentEdit = (EditText) findViewById(R.id.issue_content_et);
        stageContentText = (TextView) findViewById(R.id.stage_content_text); // 第二阶段日记
        decorationStageText = (TextView) findViewById(R.id.decoration_stage_text); // 装修阶段
        contractNumberText = (TextView) findViewById(R.id.contract_number_text);
        joinTopicText = (TextView) findViewById(R.id.join_topic_text); // 参与话题
        leftText = (TextView) findViewById(R.id.left_text); // 已经输入的字数
        
        tagsView = (TagListView) findViewById(R.id.tags_text_view); //话题标签选择
        joinTagsView = (TagListView) findViewById(R.id.join_tags_view);
        
        //set fonts
        TextStyleUtils.applyAltFont(new TextView[] {cancelButton, sendButton, titleText, contentEdit, stageContentText,
                                         decorationStageText, contractNumberText, joinTopicText, topicHintText, leftText});
        // These views are made visible explicitly, since the shared title bar layout may hide
        // them.
        cancelButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        
        // Disabled so the checked-topic list only mirrors choices made in joinTagsView.
        tagsView.setEnabled(false);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        
        // Size changes of the root layout are used to infer whether the soft keyboard opened or
        // closed.
        resizeParent.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
                
                @Override
                public void onResize(int w, int h, int oldw, int oldh) {
                    int keyboardState = 0;
                    // Example: a height going from 2200 to 1800 shrinks by 400 > 200, so state 2
                    // (shown); growing back by 400 gives state 1 (hidden).
                    if (oldh - h > 200) {
                        keyboardState = 2;//shows
                    } else if (h - oldh > 200) {
                        keyboardState = 1;//hides
                    }
                    // Posting through keyboardHandler moves the state update out of the layout
                    // callback.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = keyboardState;
                    keyboardHandler.sendMessage(msg);
                }
            });
        
        // Only pulling up from the bottom is enabled, and it loads more topic tags.
        mainScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mainScroll.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        mainScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Passes true so the request widens rpp by the number of titles already known.
                    loadTopics(true);
                }
            });
        mainScroll.setScrollViewListener(new PullToRefreshScrollView.ScrollViewListener() {
                
                @Override
                public void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy) {
                    // Once the scroll offset passes 200 px, each further scroll event calls
                    // hideKeyboard.
                    if (y > 200) {
                        hideKeyboard();
                    }
                }
            });
    }
    
    private void loadTopics(final boolean more) {
        RequestParams params = new RequestParams();
        params.add("showall", "");
        params.add("page", "" + pageNumber);
        if (more) {
            // Example: pageSize 10 with 12 known titles asks for 22 rows from page 1, which covers
            // everything loaded so far plus one more page.
            params.add("rpp", "" + (pageSize + topicIdByTitle.size()));
        } else {
            params.add("rpp", "" + pageSize);
        }
        params.add("is_top", "");
        params.add("title", "");
        params.add("description", "");
        params.add("is_deleted", "");
        
        params.add("no_top", "");
        params.add("order_by", "");
        // The request is signed by the shared HTTP helper and answered through the callbacks
        // below.
        BaseApplication.httpUtils.requestSigned(IssueTopicActivity.this, HttpMethod.POST, "https://api.example/apiv1/topic-tags/list", params, new ResponseCallback<String>() {
                
                @Override
                public void onError(HttpResponse response, String likes) {
                    // A null message or one mentioning UnknownHostException or "timed out" shows
                    // the connection-failure toast; otherwise the error body is parsed as
                    // ErrorData and its message shown, with the JSON-error string if parsing
                    // fails.
                    if (likes != null && !likes.contains("java.net.UnknownHostException") && !likes.contains("timed out")) {
                        Gson jsonParser = new Gson();
                        Type errorType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            ErrorData errorData = (ErrorData) jsonParser.fromJson(response.getErrorBody(), errorType);
                            new MessageToast(IssueTopicActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(IssueTopicActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    } else {
                        new MessageToast(IssueTopicActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    }
                }
                
                @Override
                public Object parseResponse(ResponseInfo<String> response) {
                    ArrayList<TopicData> dataLists = null;
                    Type type = new com.google.gson.reflect.TypeToken<TopicData>() {
                    }.getType();
                    try {
                        // Each returned topic records its title-to-id pair before the list goes to
                        // onParsed; any exception is printed, and a null list makes onParsed skip
                        // adding tags.
                        topicData = (TopicData) JsonUtils.fromJson(response.result, type);
                        if (topicData != null) {
                            dataLists = topicData.getData();
                            
                            for (int i = 0; i < dataLists.size(); i++) {
                                topicIdByTitle.put(dataLists.get(i).getTitle(), dataLists.get(i).getId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return dataLists;
                }
                
                @SuppressWarnings("unchecked")
                @Override
                public void onParsed(Object t) {
                    super.onParsed(t);
                    // Tags are appended to joinTagsView for each returned title; the view is not
                    // cleared here.
                    if (t != null) {
                        ArrayList<TopicData> dataLists = (ArrayList<TopicData>) t;
                        for (int i = 0; i < dataLists.size(); i++) {
                            joinTagsView.addTagWithStyle(dataLists.get(i).getTitle(), false, IssueTopicActivity.this, -1, -1);
                        }
                        joinTagsView.setMaxSelected(3);
                    }
                    // The refresh label and onRefreshComplete run even when nothing was parsed, so
                    // the pull indicator is always released.
                    mainScroll.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
                    mainScroll.onRefreshComplete();
                }
            });
    }
    
    /**
     * Called from the uploader's onSuccess, after the image URLs have been collected into
     * uploadedImageUrls.
     */
    private void publishIssue() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(IssueTopicActivity.this, R.style.Dialog);
        }
        // The dialog is normally still showing from the upload, so only its message is changed.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage("正在创建动态…");
        String url = "https://api.example/apiv1/stream/create";
        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());
        params.add("content", contentEdit.getText().toString());
        // Order fields are sent only when an order id exists, under design_ keys for order type
        // "2" and deploy_ keys otherwise.
        if (!TextUtils.isEmpty(issueData.getOrder_id())) {
            if (orderType.equals(String.valueOf(2))) {
                params.add("design_order_id", issueData.getOrder_id());
                params.add("design_order_progress", issueData.getOrder_progress());
                params.add("design_order_progress_id", issueData.getOrder_progress_id());
            } else {
                params.add("deploy_order_id", issueData.getOrder_id());
                params.add("deploy_order_progress", issueData.getOrder_progress());
                params.add("deploy_order_progress_id", issueData.getOrder_progress_id());
            }
        }
        for (int i = 0; i < tagsView.getTagCount(); i++) {
            // Sends tags[0], tags[1] and so on in tagsView order, each the id mapped to that
            // title; get returns null for a title not in topicIdByTitle.
            params.add("tags[" + i + "]", topicIdByTitle.get(tagsView.getTagTitle(i)));
        }
        // A topic id passed in by the caller is sent alongside any checked tags.
        if (!TextUtils.isEmpty(issueData.getTopic_id())) {
            params.add("topic_id", issueData.getTopic_id());
        }
        // Sends the uploaded URLs as images[0], images[1] and so on, in the order the uploader
        // reported them.
        if (uploadedImageUrls != null) {
            int uploadLength = uploadedImageUrls.size();
            for (int i = 0; i < uploadLength; i++) {
                params.add("images[" + i + "]", uploadedImageUrls.get(i));
            }
        }
        BaseApplication.httpUtils.requestSigned(IssueTopicActivity.this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
                
                @Override
                public void onError(HttpResponse response, String likes) {
                    loadingDialog.dismiss();
                    if (likes != null && !likes.contains("java.net.UnknownHostException") && !likes.contains("timed out")) {
                        Gson jsonParser = new Gson();
                        Type errorType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            ErrorData errorData = (ErrorData) jsonParser.fromJson(response.getErrorBody(), errorType);
                            new MessageToast(IssueTopicActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(IssueTopicActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    } else {
                        new MessageToast(IssueTopicActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    }
                }
                
                @Override
                public void onResponse(ResponseInfo<String> response) {
                    loadingDialog.dismiss();
                    // Success is recognised only when the body is exactly "[1]"; any other body is
                    // shown raw as a toast and the screen stays open.
                    if (response.result.equals("[1]")) {
                        new MessageToast(IssueTopicActivity.this, getString(R.string.update_rec_success), Toast.LENGTH_LONG);
                        // Each of the four known types sets RESULT_OK, and all except homerec_type
                        // also set the trends-refresh flag; an unrecognised type finishes without
                        // setting a result.
                        if (issueData.getIssue_type().equals("homerec_type")) {
                            setResult(RESULT_OK);//发布我要说
                        } else if (issueData.getIssue_type().equals("topic_type")) {
                            setResult(RESULT_OK);//话题
                            App.settings.setTrendsFresh(true);
                        } else if (issueData.getIssue_type().equals("my_bill_type")) {// 发布装修日记
                            setResult(RESULT_OK);
                            App.settings.setTrendsFresh(true);
                        } else if (issueData.getIssue_type().equals("case_live_type")) {// 发布直播相关
                            setResult(RESULT_OK);
                            App.settings.setTrendsFresh(true);
                        }
                        finish();
                    } else {
                        new MessageToast(IssueTopicActivity.this, response.result, Toast.LENGTH_LONG);
                    }
                }
            });
    }
    
    // 去掉添加图标后的图片列表副本
    public ArrayList<PhotoChooseData> copyPhotoListWithoutAdd(ArrayList<PhotoChooseData> photoChooseList) {
        // Builds a new list, so the caller's list keeps its add item while the copy drops the
        // first element equal to addPhotoItem.
        ArrayList<PhotoChooseData> nonAddItemList = new ArrayList<PhotoChooseData>();
        nonAddItemList.addAll(photoChooseList);
        nonAddItemList.remove(addPhotoItem);
        return nonAddItemList;
    }
    
    @Override
    public void finish() {
        // Every close path, including confirmExit, onExit and a successful publish, uses the same
        // slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }
    
    @Override
    public void onTagClick(View v, String title, boolean isChecked) {
        // A checked topic is copied into tagsView and the topic row is shown; an unchecked one is
        // removed from it by title.
        if (isChecked) {
            topicNameLayout.setVisibility(View.VISIBLE);
            tagsView.addTagChecked(title, false, null, R.layout.item_tag_view, R.color.gray17, R.color.green7);
        } else {
            tagsView.removeTag(title);
        }
        // The topic row is hidden, not removed, once the last tag is gone, so it can be shown
        // again on the next check.
        if (tagsView.getTagCount() == 0) {
            topicNameLayout.setVisibility(View.GONE);//隐藏替代删除
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results are handled whatever the result code, provided data came back; the
        // returned photos are appended to the current list.
        if (requestCode == 9) {// 相册选择返回
            if (data != null) {
                updatePhotoList(false, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
            }
        }
        // Only a preview result with code 3 rebuilds the grid, replacing photoList with the list
        // the preview returned.
        if (requestCode == 15 && resultCode == 3) { // 删除预览图片
            if (data != null) {
                updatePhotoList(true, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        confirmExit();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.cancel:
            confirmExit();
            break;
            
        case R.id.send:// 发送日记或动态
            hideKeyboard();
            // Text is required before any image check or upload starts.
            if (TextUtils.isEmpty(contentEdit.getText())) {
                new MessageToast(IssueTopicActivity.this, "您没写评论哦~~", Toast.LENGTH_SHORT);
                return;
            }
            ArrayList<String> imgArry = new ArrayList<String>();
            for (int i = 0, photoListSize = photoList.size(); i < photoListSize; i++) {
                String path = photoList.get(i).getFilePath();
                // Skips the add-cell entry, which is stored in photoList with the path "add_icon".
                if (!path.equals("add_icon")) {
                    imgArry.add(path);
                }
            }
            // At least one real image is also required, so a text-only post is never sent.
            if (imgArry.size() == 0) {
                new MessageToast(IssueTopicActivity.this, "请选择一个图片", Toast.LENGTH_SHORT);
                return;
            }
            // A fresh list for each send keeps URLs from an earlier failed attempt out of this
            // post.
            uploadedImageUrls = new ArrayList<String>();
            // The upload is asynchronous, and publishing continues in uploadListener.
            ImageUploader.upload(IssueTopicActivity.this, App.settings.getUid(), App.settings.getRoleId(), imgArry, uploadListener);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cell width is the screen width minus 63 dp, split into four; for example, a 1080 px
        // screen at density 3 gives (1080 - 189) / 4 = 222 px.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, getResources().getDisplayMetrics());
        photoWidth = (int) ((App.screenWidth - padding) / 4.0f);
        photoMarginHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        photoMarginVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        
        // The layout must be set before initViews looks up views, and initViews must run before
        // loadIssueType writes into those views.
        setContentView(R.layout.activity_issue_topic);
        initViews();
        loadIssueType();
    }
    
    @Override
    public void onExit(Object o) {
        // Reports cancellation to the caller before closing.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    @Override
    public void onCancel() {
        
    }
    
    /**
     * The uploader drives these callbacks: onStart shows the dialog, onResponse stores one URL per
     * image, onSuccess publishes and onFailure reports the error.
     */
    private ImageUploader.UploadCallback uploadListener = new ImageUploader.UploadCallback() {
        
        @Override
        public void onProgress(long uploadedAmount, long totalAmount, boolean isUploading) {
        }
        
        @Override
        public void onSuccess() { // 获取到图片地址
            
            // publishIssue reads uploadedImageUrls, which onResponse filled for each image.
            publishIssue(); // 在这里发布帖子
        }
        
        @Override
        public void onFailure() {//上传失败
            // The dialog was created in onStart, so it exists by the time a failure is reported.
            loadingDialog.dismiss();            
            new MessageToast(IssueTopicActivity.this, IssueTopicActivity.this.getString(R.string.upload_failed), Toast.LENGTH_LONG);
        }
        
        @Override
        public void onStart() {//请求开始
            // Reuses the dialog if an earlier send already created it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(IssueTopicActivity.this, R.style.Dialog);
            }
            loadingDialog.show();
            loadingDialog.setMessage("正在上传图片…");
        }
        
        @Override
        public boolean onResponse(String response) {//单个成功并获取地址（存入集合）  可能出现失败的情况
            try {
                // Each image reply must be JSON with a "url" key; bad JSON or a missing key throws
                // JSONException, shows a parse-error toast and returns false.
                JSONObject UploadItemJson = new JSONObject(response);
                String url = UploadItemJson.getString("url");
                uploadedImageUrls.add(url);//存入集合
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                new MessageToast(IssueTopicActivity.this, getString(R.string.pars_data_error), Toast.LENGTH_LONG);
            }
            return false;
        }
    };
}
