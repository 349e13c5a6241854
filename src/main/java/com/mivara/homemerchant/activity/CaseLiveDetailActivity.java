/*
 * Shows one live case: the case is taken from intent extras or fetched from the server, then trend
 * entries for one progress stage are loaded page by page into a RecyclerView through
 * TrendListAdapter. A ViewPager tab strip picks the stage. Settling on a new tab clears the cache
 * and reloads, while scrolling toward the top moves the tab to the stage of the top entry without
 * reloading. A floating copy of the tab bar slides in or out with the scroll direction. The trends
 * list mirrors the adapter's items and is shared, together with progressCounts, totalCount and
 * currentProgress, with DeleteConfirm and DeleteCallback, which remove entries. initViews must run
 * before any load, and liveCase must be set before initContent.
 */
package com.mivara.homemerchant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.StageTabFragment;
import com.mivara.homemerchant.adapter.TrendListAdapter;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragmentActivity;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.MerchatDetailData;
import com.mivara.homemerchant.data.PraiseData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.share.ShareDialog;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.ImageLoadScrollListener;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.PagerSlidingTabStripIcon;
import com.mivara.homemerchant.widget.ResizeRelativeLayout;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * Registers itself in initViews as the pull-to-refresh listener and as the click listener for the
 * send, back and share buttons.
 */
public class CaseLiveDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

	private HackyViewPager viewPager;
	private PagerSlidingTabStripIcon tabStrip;
	private StageTabFragment pagerAdapter;
    public interface TrendCallback {
        public void onReplySuccess(TrendData data, int position);
    }

    /**
     * Cleared before the pager is moved from code, either by scroll sync or by the title
     * animation. The next idle pager state then only highlights currentProgress in the adapter and
     * sets this back to true, instead of reloading the stage.
     */
    private boolean pageSyncEnabled = true;

    /**
     * Adapter position of the row being replied to; ResizeHandler scrolls the list only while this
     * is above 0.
     */
    private int replyItemPos = -1;
    /**
     * Set in showReplyBox as the list height minus the tapped anchor's bottom minus the row's top.
     * The keyboard-resize scroll subtracts it so the row ends up just above the comment bar.
     */
    private int replyOffset = 0;
    
    //点评内容区域
	private LinearLayout commentLayout;
	private ImageView faceButton;
	private ImageView addButton;
	private EditText commentEdit;
	private Button sendButton;
    private ResizeRelativeLayout topLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private View fakeTitle;
    private View rootView;
    private LinearLayout loadingView;
    private ImageButton backButton;
	private TextView titleText;
	private ImageButton shareButton;
	private View titleView;
	/**
	 * Receives the keyboard-resize messages posted by the layout's resize listener.
	 */
	private ResizeHandler resizeHandler = new ResizeHandler();

    /**
     * Screen bottom of the real title bar and height of the tab bar, both measured lazily on the
     * first scroll; 0 means not yet measured.
     */
    private int titleBottom = 0;
    private int titleHeight = 0;
    /**
     * True while the slide-in animation of fakeTitle runs, which stops animateTitleShow from
     * restarting it; resetTitleState clears it when the title is not shown.
     */
    boolean fakeTitleHidden = false;
    /**
     * True while the slide-out animation runs; if cancelTitleAnimation clears it first, the end of
     * that animation leaves the title visible.
     */
    private boolean fakeTitleAnimatingOut = false;
	
	/**
	 * Count of trends loaded per stage, indexed by stage. It is recreated on each content load
	 * with 5 slots for role id 3 and 4 otherwise, and it decides the next page when paging.
	 */
	int[] progressCounts;//施工和设计进度的条数
	/**
	 * Total count reported by the last trend list response, or 0 when that response carried no
	 * data; DeleteCallback decrements it.
	 */
	int totalCount;
	
	TrendListAdapter adapter;
	
	private MerchatDetailData.CompanyLiveCase liveCase;
    private MerchatDetailData.CompanyInfo companyInfo;
	/**
	 * Flattened rows of the loaded stage: each trend is split into a head row, one row per image
	 * and a text row, all sharing one trendIndex. Kept in step with the adapter's items so that
	 * indexes into both match.
	 */
	ArrayList<TrendData> trends = new ArrayList<TrendData>();
	private String replyId;
	private String replyContent;
	
	/**
	 * Set on each scroll state change: firstVisiblePos holds the last visible adapter position and
	 * lastVisiblePos the first visible position minus one, which onScrolled uses directly as an
	 * index into trends.
	 */
	private int firstVisiblePos;
	private int lastVisiblePos;
	/**
	 * True during pull-to-refresh; it suppresses the loading overlay, paging and the floating
	 * title.
	 */
	private boolean refreshing;
	/**
	 * Makes the first scrollToTop call a no-op.
	 */
	private boolean firstLoad;
    private boolean hasMore = false;
	/**
	 * Rows per page, sent as rpp.
	 */
	private int pageSize = App.threadCount;
	private int pageNum = 1;
	public String replyUid;
	public int replyPosition;

	/**
	 * Orders the row layouts that can be the list's first child for compareTopPosition; a larger
	 * value means further down the list.
	 */
	private final Map<Integer, Integer> viewIndexMap = new HashMap<Integer, Integer>();//顶部索引
	/**
	 * Set while a paging request is in flight; it blocks further paging and pull-to-refresh.
	 */
	private boolean loadingMore;
	/**
	 * Blocks a second send until the reply request reports back.
	 */
	boolean commenting = false;

    private ShareAction shareAction;
    private ShareDialog shareDialog;
    /**
     * Mirrors the refresh flag of the latest loadTrends call; while it is true, scrollToTop leaves
     * the list where it is.
     */
    private boolean refreshRequested = false;
	
	/**
	 * Deletes adapter positions arg1 through arg2 from the adapter's item list after DeleteConfirm
	 * has posted them.
	 */
	Handler removeHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {//删除
			// The positions include the header rows, so HEADER_COUNT is subtracted. For example,
			// with HEADER_COUNT h, arg1 h+2 and arg2 h+4 become items 2 to 4.
			int start=msg.arg1-TrendListAdapter.HEADER_COUNT;
			int end=msg.arg2-TrendListAdapter.HEADER_COUNT;
			ArrayList<TrendData> items=adapter.getItems();
			// Removing from the end backwards keeps the lower indexes valid while the list
			// shrinks.
			for (;end >= start; end--) {
				items.remove(end);
			}
			// One trend has gone, so every following row's trendIndex moves down by one to keep
			// the indexes contiguous.
			for(int i=start;i<items.size();i++){
				TrendData item=items.get(i);
				item.setTrendIndex(item.getTrendIndex()-1);				
			}
			// An emptied list resets the adapter; otherwise only the removed range of arg2-arg1+1
			// rows is animated out.
			if(items.size()==0){
				adapter.clearItems();
			}else{
				adapter.notifyItemRangeRemoved(TrendListAdapter.HEADER_COUNT+start,msg.arg2-msg.arg1+1);
			}
			return true;
		}
	});

	/**
	 * Replaces the adapter's items with the trends cache; DeleteCallback posts here when the
	 * delete request reports back through onRefresh.
	 */
	Handler clearHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			adapter.getItems().clear();
            adapter.addAllItems(trends);
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are created first because readIntent may call initContent at once when the case
		// came in the intent.
		initViews();
		readIntent();
	}
	
	/**
	 * 解析联合案例详情
	 */
	private Object parseLiveCase(ResponseInfo<String> response) {
		// Deserializes a CompanyLiveCase and fills the long title later passed to the share
		// dialog. Title and address are joined by a hyphen, so title A and address B give A-B; an
		// empty address leaves the title alone. A parse failure is logged and yields null.
		Type type = new com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyLiveCase>() {}.getType();
		MerchatDetailData.CompanyLiveCase data = null;
		try {
			data = (MerchatDetailData.CompanyLiveCase) JsonUtils.fromJson(response.result, type);
			if(data != null){
				String address = data.getAddress();
				if(!TextUtils.isEmpty(address)){
					data.setLongTitle(new StringBuffer().append(data.getTitle()).append("-").append(address).toString());
				} else {
					data.setLongTitle(data.getTitle());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Stores a fetched case and rebuilds the content; a null result only stops the pull-to-refresh
	 * spinner, so the current content stays.
	 */
	private void applyLiveCase(Object result, boolean refresh) {
        if(result != null){
            liveCase = (MerchatDetailData.CompanyLiveCase)result;
            initContent(refresh);
        } else {
            refreshing = false;
            swipeRefresh.setRefreshing(false);
        }
	}

    /**
     * 更新假的标题栏状态
     */
    private void updateTitleOnScroll(int dy) {
    	// Drives the floating tab bar from the scroll direction; dy below 0 means the list moves
    	// toward its top. While pull-to-refresh runs, the floating bar stays hidden.
    	if(refreshing) {//刷新跳过对fakeTitle的设置
			fakeTitle.setVisibility(View.INVISIBLE);
			return;
		}
    	// Measured once on the first scroll and cached; 0 means not measured yet.
    	if(titleHeight == 0) {
    		setTitleHeight(getResources().getDimensionPixelSize(R.dimen.case_live_tab_height));
    	}
        if (titleBottom == 0) {
            setTitleBottom(getTitleBottom());
        }
        System.out.println("topBottomY="+recyclerView.getChildAt(0).getBottom()+",maintitleBottomY" + titleBottom+",titleHeight="+titleHeight+",dy="+dy);
        // Scrolling toward the top: the case header row and the no-data row hide the floating bar
        // once enough of them shows, while trend rows bring the bar in.
        if (dy<0) {
            if (isTopLive()) {//联合详情
            	// Less than a tab height of the case header is visible, so the current state is
            	// kept.
            	if (recyclerView.getChildAt(0).getBottom() < titleHeight) {//联合详情被遮住的情况
            		return;
            	}
			} else {
				if (isTopNoData()) {
					//在无数据界面下保持动画效果
					if (recyclerView.getChildAt(0).getBottom() < titleHeight && fakeTitle.isShown()) {
						return;
					}
				} else {
					// On a trend row, only a fast upward move of more than 60 px slides the bar
					// in; any other first row slides it in on every upward step.
					if (isTopItem()) {
						if(dy < -60){
			            	resetTitleState();
			            	animateTitleShow(titleHeight);
						}
						return;
					}
					resetTitleState();
	            	animateTitleShow(titleHeight);
					return;
				}
			}
        	// The header or no-data row is visible far enough, so the floating bar is dropped at
        	// once without animation.
        	fakeTitleHidden=false;
			fakeTitle.clearAnimation();
			fakeTitle.setVisibility(View.INVISIBLE);
        } else {
        	// Scrolling toward the end by more than 30 px slides a shown bar out, cancelling any
        	// running animation first.
        	if(fakeTitle.isShown()&&dy>30){
	        	cancelTitleAnimation();
	        	animateTitleHide(titleHeight);
        	}
		}
    }
    
    /**
     * Stops an animation on the shown bar and clears the slide-out flag so that a new slide-out
     * can start.
     */
    private void cancelTitleAnimation() {
        if(fakeTitle.isShown()){
            fakeTitleAnimatingOut = false;
            fakeTitle.clearAnimation();
        }
    }

    /**
     * Clears a stale slide-in flag when the bar is not shown, so animateTitleShow is not skipped.
     */
    private void resetTitleState() {
        if(!fakeTitle.isShown()){
            fakeTitleHidden = false;
            fakeTitle.clearAnimation();
        }
    }

    private void setTitleBottom(int bottom) {
        titleBottom = bottom;
    }

    private void setTitleHeight(int height) {
        titleHeight = height;
    }

    /**
     * Slides fakeTitle out by offset px; a call during a running slide-out is ignored. The view is
     * hidden at the end only if the slide-out was not cancelled in the meantime.
     */
    private void animateTitleHide(float offset) {
        if (fakeTitleAnimatingOut) {
            return;
        }
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                fakeTitleAnimatingOut = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (fakeTitleAnimatingOut) {
                    fakeTitle.setVisibility(View.INVISIBLE);
                }
                fakeTitle.clearAnimation();
                fakeTitleAnimatingOut = false;
            }
        };
        TrendActions.slideOutToAbove(fakeTitle, offset, listener);
    }

    /**
     * Slides fakeTitle in by offset px unless a slide-in is already running. On start it also
     * moves the pager to currentProgress with page sync off, so the tab matches the list without
     * reloading trends.
     */
    private void animateTitleShow(float offset) {
        if (fakeTitleHidden) {
            return;
        }
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                fakeTitleHidden = true;
                fakeTitle.setVisibility(View.VISIBLE);
                if (currentProgress != viewPager.getCurrentItem()) {
                    pageSyncEnabled = false;
                    viewPager.setCurrentItem(currentProgress);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (fakeTitleHidden) {
                    fakeTitle.clearAnimation();
                    fakeTitleHidden = false;
                }
            }
        };
        TrendActions.slideInFromAbove(fakeTitle, offset, listener);
    }

	/**
	 * 从intent里得到传值
	 */
	private void readIntent() {
		// Picks the source of the case in this order: a case id is fetched from the server, a
		// serialized case is shown directly, and an order id is looked up. With none of them the
		// screen closes.
		liveCase = (MerchatDetailData.CompanyLiveCase) getIntent().getSerializableExtra("CompanyLiveCase_data");
		String liveCaseId = getIntent().getStringExtra("CompanyLiveCase_id");
		String orderUniqid=getIntent().getStringExtra("CompanyLiveCase_order_id");
		
		firstLoad = true;
		// Ranks for compareTopPosition, in list order; rank 3 is not assigned.
		viewIndexMap.put(R.id.case_live_top_ll, 0);
		viewIndexMap.put(R.id.case_live_top_nodata_ll, 1);
		viewIndexMap.put(R.id.case_live_item_top_ll, 2);
        viewIndexMap.put(R.id.image_content, 4);//图片（imageview）的布局
        viewIndexMap.put(R.id.case_live_item_bottom_ll, 5);
		
		if (!TextUtils.isEmpty(liveCaseId)) {
			fetchLiveCase(false, liveCaseId);
		} else {
			if(liveCase != null){
				initContent(false);
			}else if(!TextUtils.isEmpty(orderUniqid)){
				fetchLiveCaseByOrder(orderUniqid);
			}else{
				finish();
			}
		}
	}

    /**
     * 检查身份，成功后传入一个整型参数运行相应代码
     * @param actionId
     */
    private void checkRoleAndOpen(final int actionId) {
		if(App.settings.isLoggedIn() || actionId == 2){
            if (companyInfo != null
                    && companyInfo.getUid().equals(liveCase.getSuid())
                    && companyInfo.getRoleid().equals(liveCase.getSroleid())) {
                noop(actionId);
            } else {
            	loadingView.setVisibility(View.VISIBLE);
            	String roleId = liveCase.getSroleid();
        		String url;
            	if(roleId.equals(String.valueOf(3))){
            		url = "https://api.merchant.example/apiv1/roledeployer/readfore";
            	}else{
            		url = "https://api.merchant.example/apiv1/roledesigner/readfore";
            	}
            	RequestParams params = new RequestParams();
        		params.add("uid", liveCase.getSuid());    		
            	BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            		@Override
            		public MerchatDetailData.CompanyInfo parseResponse(ResponseInfo<String> response) {
            			Type type = new com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyInfo>() {}.getType();
                        try {
                        	companyInfo = (MerchatDetailData.CompanyInfo) JsonUtils.fromJson(response.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return companyInfo;
                    }
            		@Override
            		public void onError(HttpResponse error, String msg) {
            			loadingView.setVisibility(View.GONE);
                        error.printStackTrace();
                        new MessageToast(CaseLiveDetailActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
					}
            		@Override
            		public void onParsed(Object result) {
            			loadingView.setVisibility(View.GONE);
                        noop(actionId);
            		}
            		
            	});
            }
        } else {
        	//未登录跳转到登陆页面
            if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
		}
    }

	/**
	 * 初始化内容
	 */
	private void initContent(final boolean refresh) {
		// Shows the overlay unless pull-to-refresh already shows a spinner, then waits for the
		// view-count update before building the list.
		if (!refreshing) {
			loadingView.setVisibility(View.VISIBLE);
		}
		AppUtil.updateViewCount(this, "livecase", liveCase.getId(), new AppUtil.ViewCountListener() {

            @Override
            public void onComplete() {
                // Only the first load derives the stage. order_progress_id is 1-based, so 3 gives
                // index 2 and an empty id gives 0; later loads keep the stage the user is on.
                if (currentProgress < 0) {
                    String orderProId=liveCase.getOrder_progress_id();//当前进度id
                    if(!TextUtils.isEmpty(orderProId)){
                        currentProgress=Integer.valueOf(orderProId)-1;
                    }else{
                        currentProgress=0;
                    }
                }
                liveCase.setCurrentProgressId(currentProgress+1);//当前进度id
                // A fresh adapter and an empty trend cache replace the old ones on every content load.
                trends.clear();
                adapter=new TrendListAdapter(CaseLiveDetailActivity.this);//数据适配器
                recyclerView.setAdapter(adapter);
                adapter.setLiveCase(liveCase);
                // Recreating the array resets every per-stage count.
                if (liveCase.getSroleid().equals(String.valueOf(3))) {
                    progressCounts = new int[5]; // 五条数据
                } else {
                    progressCounts = new int[4];
                }
                // A case flagged as deleted shows a fixed title instead of its own.
                if (liveCase.getIs_deleted().equals("1")) {//合同是否已删除
                    titleText.setText("合同详情");
                } else {
                    titleText.setText(liveCase.getTitle());				
                }
                titleText.setVisibility(View.VISIBLE);//title可见
                // The first page for the current stage is requested before the pager is set up;
                // the pager only selects the tab.
                loadTrends(refresh,String.valueOf(currentProgress+1));
                setupPager();
            }
        });
	}

	/**
	 * Zero-based index of the shown stage, -1 before the first content load; the pager position
	 * equals it, and requests send it plus one.
	 */
	private int currentProgress = -1;
	//分页器
	private void setupPager(){
		// The pager, tab strip and listener are created on the first call only; later content
		// loads reuse them and only update the stage settings.
		if(viewPager == null) {
            fakeTitle = findViewById(R.id.fake_title);
            viewPager = (HackyViewPager) findViewById(R.id.flow_pager);
            tabStrip = (PagerSlidingTabStripIcon) findViewById(R.id.tabs_flow);
            pagerAdapter = new StageTabFragment(getSupportFragmentManager(), viewPager, tabStrip);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Only scroll state changes are forwarded; onPageSettled acts on the idle
                    // state, once the user's swipe or tap has finished.
                    onPageSettled(state, viewPager.getCurrentItem());
                }
            });
        }
		String roleId = liveCase.getSroleid();
		// Role id 2 sets stage type 1 and role id 3 sets stage type 0, each with the case's
		// 1-based progress id; other roles keep the adapter's previous setting.
		if(roleId.equals(String.valueOf(2))) {
			pagerAdapter.setStage(1, Integer.valueOf(liveCase.getOrder_progress_id()));
		} else if(roleId.equals(String.valueOf(3))) {
			pagerAdapter.setStage(0, Integer.valueOf(liveCase.getOrder_progress_id()));
		}
		viewPager.setCurrentItem(currentProgress);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The root view is kept so the share dialog can be anchored to it.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_caselive_detail,null);
		setContentView(rootView);
		backButton = (ImageButton) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		shareButton = (ImageButton) findViewById(R.id.edit);
		backButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.ic_share);
		// A repeat limit of -1 scrolls the title without end; selecting the view starts the
		// marquee.
		titleText.setMarqueeRepeatLimit(-1); 
		titleText.setHorizontallyScrolling(true); 
		titleText.setFocusableInTouchMode(true); 
		titleText.setSelected(true); 
		titleView = findViewById(R.id.caselive_title);
		//点评内容区域
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		commentEdit = (EditText) findViewById(R.id.edit_content);
		topLayout = (ResizeRelativeLayout) findViewById(R.id.topLayout);
		faceButton = (ImageView) findViewById(R.id.face);
		addButton = (ImageView) findViewById(R.id.add);
		sendButton = (Button) findViewById(R.id.btn_send);
        loadingView = (LinearLayout)findViewById(R.id.load);
		TextStyleUtils.applyAltFont(new TextView[] { titleText, commentEdit });
        
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2,R.color.orange1, R.color.orange2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging the list while the comment bar is open closes the keyboard; returning
				// false lets the list still scroll.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (commentLayout.isShown()) {
						hideKeyboard();
					}
				}
				return false;
			}
		});
        recyclerView.addOnScrollListener(new ImageLoadScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true,
                new RecyclerView.OnScrollListener() {

            // When scrolling stops on the last adapter row, the next page of the current stage is
            // loaded through the paging branch of loadTrends. This is skipped while a load or
            // refresh is already running, or when the adapter reports no more.
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                firstVisiblePos = layoutManager.findLastVisibleItemPosition();
                lastVisiblePos = layoutManager.findFirstVisibleItemPosition() - 1;
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (firstVisiblePos + 1 == adapter.getItemCount())
                        && !loadingMore
                        && adapter.canLoadMore()
                        && !refreshing) {
                    loadingMore = true;
                    loadTrends(true,String.valueOf(currentProgress+1));
                }
            }

            // While scrolling toward the top, the stage of the row at lastVisiblePos decides the
            // tab. Deploy progress ids apply when the case has five stages and design ids
            // otherwise, so id 2 gives tab 1. The tab moves only to a stage below the pager's
            // locked position, and with page sync off, so no reload happens.
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
            	if (adapter.getDataSize() > 0) {
                	 updateTitleOnScroll(dy);
                     if (dy < 0 && lastVisiblePos>0&&trends.size()>0) {
				          	if(progressCounts.length > 4){
				                // Rows past the end of the cache have no stage to read.
				                if(lastVisiblePos>=trends.size()){
				                	return;
				                }
				                int lastProgress=Integer.valueOf(trends.get(lastVisiblePos).getDeploy_order_progress_id())-1;    
				                if(lastProgress<viewPager.getLockedPosition()&&lastProgress!=currentProgress) {
				                	pageSyncEnabled = false;
				                	currentProgress = lastProgress;
				                    viewPager.setCurrentItem(lastProgress, true);
				                }
				            }else{
				                int lastProgress=Integer.valueOf(trends.get(lastVisiblePos).getDesign_order_progress_id())-1;    
				                if(lastProgress<viewPager.getLockedPosition()&&lastProgress!=currentProgress){
				                	pageSyncEnabled = false;
				                	currentProgress = lastProgress;
				                    viewPager.setCurrentItem(lastProgress, true);
				                }    
				            }
					}
				}
            }
        }));
        topLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                int mark;
                // A positive offHeight means the layout shrank. A change above 200 px is treated
                // as the keyboard opening (mark 2), one below -200 px as it closing (mark 1), and
                // smaller changes as 0.
                int offHeight=oldh-h;
                if (offHeight>200) {
                    mark = 2;
                } else if (offHeight<-200) {
                    mark = 1;
                } else {
                    mark = 0;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = mark;
                // Scroll distance for the reply row: a keyboard of 600 px, a replyOffset of 150
                // and a comment bar of 100 give 550 px.
                msg.arg2 = offHeight- replyOffset+commentLayout.getHeight();
                resizeHandler.sendMessage(msg);
            }
        });
        //事件监听
		swipeRefresh.setOnRefreshListener(this);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
     * 删除确认对话框
     * @param trendId
     * @param deletedPosition
     * @param position
     */
    public void confirmDelete(final String trendId, final int deletedPosition, final int position) {
        ExitEditDialog dialog = new ExitEditDialog(this, R.style.Dialog,new DeleteConfirm(this,deletedPosition,position,trendId,currentProgress), R.string.delete_sure);
        dialog.show();
    }

    public HackyViewPager getPager() {
        return(HackyViewPager)findViewById(R.id.pager);
    }

	/**
	 * Root layout id of the first attached list child, that is, the top visible row.
	 */
	public int getFirstChildId(){
	  return  recyclerView.getChildAt(0).getId();
	}

	 /**
	  * Bottom edge of the title bar in screen coordinates, taken from its visible rectangle; 0
	  * without a title view.
	  */
	 public int getTitleBottom() {
        if (titleView != null) {
            Rect r = new Rect();
            titleView.getGlobalVisibleRect(r);
            System.out.println("title.bottom="+r.bottom);
            return r.bottom;
        }
        return 0;
    }

    /**
     * The first call only consumes firstLoad. After that, unless a paging load is pending, the
     * list jumps to position 1 when data exists, skipping the first row; otherwise it stays at its
     * last visible position.
     */
    public void scrollToTop() {
        if (firstLoad) {
            firstLoad = false;
        } else if (!refreshRequested) {
        	if (adapter.getDataSize() > 0) {//有数据时跳过假的item
				layoutManager.scrollToPosition(1);//跳到索引1
			} else {
				layoutManager.scrollToPosition(layoutManager.findLastVisibleItemPosition());
			}
        }
    }
	public void hideLoading(){
		loadingView.setVisibility(View.GONE);
	}
	/**
	 * Classifies the first attached child by its root layout id: case header, no-data row, or any
	 * of the three trend-row layouts. isNormalTop is true for anything else.
	 */
	public boolean isNormalTop(){	
		return !isTopLive()&&!isTopNoData()&&!isTopItem();
	}
	public boolean isTopNoData(){
		return recyclerView.getChildAt(0).getId()==R.id.case_live_top_nodata_ll;
	}
	public boolean isTopLive(){
		return recyclerView.getChildAt(0).getId()==R.id.case_live_top_ll;
	}
	public boolean isTopItem(){
		return recyclerView.getChildAt(0).getId()==R.id.case_live_item_top_ll||recyclerView.getChildAt(0).getId()==R.id.image_content||recyclerView.getChildAt(0).getId()==R.id.case_live_item_bottom_ll;
	}
	/**
	 * Returns 1 when the given layout ranks below the current top row (not reached yet), 0 when it
	 * is the top row, and -1 when it is above.
	 */
	public int compareTopPosition(int viewTypeId){
		int topCompareIndex = viewIndexMap.get(viewTypeId);
		int topNowIndex = viewIndexMap.get(recyclerView.getChildAt(0).getId());
		if(topCompareIndex > topNowIndex){//未显示的布局
			return 1;
		}else if(topCompareIndex == topNowIndex){//当前显示的布局
			return 0;
		}else{
			return -1;
		}
	}

	/**
	 * Acts only once the pager is idle. A tab change made from code just highlights
	 * currentProgress and re-enables sync. A user change to another stage clears the cache, all
	 * per-stage counts and the adapter rows, then loads that stage's first page; currentProgress
	 * itself is updated when the response arrives.
	 */
	public synchronized void onPageSettled(int state, int position) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
        	adapter.setLoading(false);//非滚动监听
            if (!pageSyncEnabled) {//关闭设置
            	adapter.setSelectedProgress(currentProgress);            	
                pageSyncEnabled = true;
                return;
            }

            if (position != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(position);
            }
            fakeTitle.setVisibility(View.INVISIBLE);
            if (liveCase!=null&&currentProgress != position) {//变化
                liveCase.setCurrentProgressId(position+1);//当前进度id
                trends.clear();//清除第一次查看合同详情获取的数据
                for (int i = 0; i < progressCounts.length; i++) {
                    progressCounts[i] = 0;
                }
                adapter.getItems().clear();//添加进度改变清除数据
                loadingView.setVisibility(View.VISIBLE);
                loadTrends(false,String.valueOf(position+1));
            }
        }
    }

	/**
	 * Records a view of the trend before opening the photo viewer at the tapped image. The order
	 * id falls back from the design order to the deploy order when the design order is empty.
	 */
	public void openPhotoView(final TrendData trend, final int index) {
		loadingView.setVisibility(View.VISIBLE);
		AppUtil.updateViewCount(CaseLiveDetailActivity.this, "stream", trend.getId(), new AppUtil.ViewCountListener() {

			@Override
			public void onComplete() {
				loadingView.setVisibility(View.GONE);
				Intent intent = new Intent(CaseLiveDetailActivity.this, PhotoViewActivity.class);
				DataPhotoView dataPhotoView = new DataPhotoView();
				dataPhotoView.setAvatar_url(trend.getAvatar_url());
				dataPhotoView.setId("stream/" + trend.getId());
				dataPhotoView.setPosition(index);
				dataPhotoView.setOwner_role_id(trend.getRoleid());
				dataPhotoView.setOwner_uid(trend.getUid());
				dataPhotoView.setImageLists(trend.getImages());
				dataPhotoView.setIsShowBottom(true);						
				String orderId = trend.getDesign_order_id();
				if(TextUtils.isEmpty(orderId)){
					orderId = trend.getDeploy_order_id();
				}
				dataPhotoView.setUserUid(trend.getUser_uid());
				dataPhotoView.setOrderid(orderId);
				intent.putExtra("DataPhotoViewDatas", dataPhotoView);
				startActivity(intent);
			}
		});
	}

    /**
     * Toggles the reply bar: when hidden, it opens for the row at itemPos and shows the keyboard;
     * when shown, it only hides the keyboard. replyOffset example: a list height of 1500, bottom
     * 300 and row top 400 give 800 px.
     */
    public void showReplyBox(String replyUid, int index, int itemPos, int bottom) {
        if (!commentLayout.isShown()) {
            replyItemPos = itemPos;
            View view = layoutManager.findViewByPosition(this.replyItemPos);
            replyOffset = this.recyclerView.getHeight() - bottom - view.getTop();
            this.replyUid = replyUid;
            this.replyPosition = index;
            commentEdit.setHint("");
            commentLayout.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            ((InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            hideKeyboard();
        }
    }
	
	// 二级回复-Id与content
    public void showReplyBoxTo(String replyUid, int index, String replyId, String replyContent,String userName, int itemPos, int bottom) {
        if (!commentLayout.isShown()) {
            replyItemPos = itemPos;
			View view = layoutManager.findViewByPosition(this.replyItemPos);
			replyOffset = this.recyclerView.getHeight() - bottom - view.getTop();
			commentEdit.setHint("@" + userName);
			this.replyUid = replyUid;
			this.replyPosition = index;
			this.replyId = replyId;
			this.replyContent = replyContent;
			commentLayout.setVisibility(View.VISIBLE);
			commentEdit.requestFocus();
			((InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else {
			hideKeyboard();
		}
	}

	/**
	 * 显示加载框
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Swaps the row at replaceIndex: the new row is inserted before the old one, the old one (now
	 * at replaceIndex+1) is removed, and its trendIndex and hasDownloadDataSize carry over. With
	 * refresh, the adapter's list gets the same swap, which relies on it matching trends index for
	 * index.
	 */
	public void replaceTrend(TrendData replaceItem, int replaceIndex, boolean refresh) {
		trends.add(replaceIndex,replaceItem);//添加即时更新
		TrendData oldReplaceItem = trends.remove(replaceIndex+1);//删除旧数据
		replaceItem.setTrendIndex(oldReplaceItem.getTrendIndex());
		replaceItem.setHasDownloadDataSize(oldReplaceItem.getHasDownloadDataSize());
		if(refresh){
			adapter.getItems().add(replaceIndex,replaceItem);//添加即时更新
			adapter.getItems().remove(replaceIndex+1);//删除旧数据
			adapter.notifyItemChanged(TrendListAdapter.HEADER_COUNT+replaceIndex,adapter.getItemCount()-replaceIndex-TrendListAdapter.HEADER_COUNT);
		}
	}

	// 测量软键盘高度后关闭或滑动软键盘以显示所点击的item
	@SuppressLint("HandlerLeak")
	private class ResizeHandler extends Handler {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					if (message.arg1 == 1) {
						commentLayout.setVisibility(View.GONE);
						commentEdit.setHint("");						
					} else {
						if(replyItemPos > 0){
							recyclerView.scrollBy(0, message.arg2);
						}
					}
				}
				super.handleMessage(message);
			}
	}

	/**
	 * 响应各种点击动作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Ignores taps while a reply is in flight; empty or blank text only shows a toast, and
			// without a replyUid set by showReplyBox or showReplyBoxTo nothing is sent.
			if (commenting) {
				return;
			}
			String comment = commentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(comment)) {
				new MessageToast(this, getResources().getString(R.string.comment_is_null), Toast.LENGTH_LONG);
			} else if(!TextUtils.isEmpty(replyUid)) {
				commenting = true;
				addTempComment();
				// A placeholder comment shows meanwhile. The listener's onRefresh removes it, and
				// onItemUpdated marks the trend expanded and swaps it into the list.
				TrendActions.replyToComment(CaseLiveDetailActivity.this, replyUid, replyPosition, replyId, replyContent, comment, new TrendActions.ItemActionListener() {
					
					@Override
					public void onRefresh() {
						commenting = false;
						removeTempComment();
					}
					@Override
					public void onItemUpdated(TrendData item, int position) {
						commenting = false;
						item.setExpand(1);
						onCommentSent(item, position);
					}
				});
			}
			break;
			
		case R.id.back:
			finish();
			break;
		case R.id.edit:
            if (liveCase == null) {
                new MessageToast(CaseLiveDetailActivity.this, "无法连接服务器", Toast.LENGTH_SHORT);
                return;
            }
            // The share action and dialog are created on first use and then reused.
            if (shareAction == null) {
                shareAction = new ShareAction(CaseLiveDetailActivity.this);
            }
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this, shareAction, rootView);
            }
			shareDialog.showShare(rootView, liveCase.getCover_img(), null,
                    null, null, liveCase.getId(),liveCase.getDisplay_price(),
                    liveCase.getLongTitle(),11);
			break;
		default:
			break;
		} 
	}

	/**
	 * 移出编辑空白评论
	 */
	private void removeTempComment() {
		// Finds the placeholder added by addTempComment through a probe comment with id -1 in the
		// trend at replyPosition. If found, it is removed, any create_time it carries is put back
		// into the input, and the row is redrawn at replyPosition plus HEADER_COUNT.
		TrendData trendData = adapter.getItems().get(replyPosition);
		CommentData comment = new CommentData();
		comment.setId("-1");
		int pos = trendData.getComments().indexOf(comment);
		if (pos >= 0) {
			CommentData oldComment = trendData.getComments().get(pos);
			trendData.getComments().remove(pos);
			if (!TextUtils.isEmpty(oldComment.getCreate_time())) {
				commentEdit.setText(oldComment.getCreate_time());
			}
			adapter.notifyItemChanged(replyPosition + TrendListAdapter.HEADER_COUNT);
		}
	}

	/**
	 * Clears the input, swaps the returned trend into the cache and the adapter, scrolls to its
	 * row (index plus HEADER_COUNT) and forgets the second-level reply target.
	 */
	private void onCommentSent(TrendData replacedItem, int replacedIndex) {
		commentEdit.setText("");
		replacedItem.setExpand(1);
		replaceTrend(replacedItem, replacedIndex,true);
		recyclerView.getLayoutManager().scrollToPosition(replacedIndex+TrendListAdapter.HEADER_COUNT);//加head的item
        replyId = null;
        replyContent = null;
	}

	/**
	 * 添加编辑空白评论
	 */
	private void addTempComment() {
		// Shows a sending placeholder with id -1 as the trend's first comment and expands the
		// trend, so the reply appears at once; removeTempComment finds it again by that id.
		hideKeyboard();
		TrendData data = adapter.getItems().get(replyPosition);
		CommentData comment = new CommentData();
		comment.setId("-1");
		comment.setUsername(App.settings.getUsername());
		comment.setContent("正在发送...");
		data.getComments().add(0, comment);
		data.setExpand(1);
		adapter.notifyItemChanged(replyPosition + TrendListAdapter.HEADER_COUNT);//包含头部的位置
		recyclerView.getLayoutManager().scrollToPosition(replyPosition + TrendListAdapter.HEADER_COUNT);//包含头部的位置
	}
	
	/**
	 *  初次加载或刷新后以及分页都会调用
	 * @param refresh
	 * @param progressId
	 */
	private void loadTrends(final boolean refresh, String progressId) {
        // Requests one page of trends for the 1-based progressId. With refresh false (initial or
        // stage-change load), page pageNum replaces the list; with refresh true (the paging load
        // from the scroll listener), the page is appended.
        refreshRequested = refresh;
		RequestParams params = new RequestParams();
		if(App.settings.isLoggedIn()){
			params.add("roleid", App.settings.getRoleId());        	
			params.add("uid", App.settings.getUid());	
		}
		params.add("showall", "1");
		params.add("is_deleted", "0");	
		params.add("orderby", "create_time");	
		params.add("order_id", liveCase.getOrder_uniqid());		
        if(refresh){
			int indexOfClick =Integer.valueOf(progressId)-1;//下拉刷新时计算要取的阶段
			// When the current stage is fully loaded (its count has reached totalCount) and the
			// next stage is still below the locked position, paging moves on. For example, stage
			// index 0 with 12 of 12 loaded requests progress id 2 and selects index 1.
			if(totalCount !=0 && progressCounts[indexOfClick] >=totalCount && indexOfClick<viewPager.getLockedPosition()){//刷新当前阶段记录数大于总记录数并且indexOfClick小于“当前已选阶段”
				progressId=String.valueOf(indexOfClick+2);//顺延下一个阶段
				currentProgress = indexOfClick+1;//选中下一个阶段
			}
        }
        params.add("order_progress_id",progressId);
        final int fetchingProgress=Integer.valueOf(progressId)-1;//获取的进度索引 
        if(refresh){
        	adapter.setLoading(true);
            // The next page follows the loaded count: 12 loaded with a pageSize of 10 gives
            // ceil(1.2)+1 = 3. A stage with nothing loaded starts at page 1.
            if (progressCounts[fetchingProgress] > 0) {//重载
                double page = Math.ceil(Float.valueOf(progressCounts[fetchingProgress])/Float.valueOf(pageSize))+1;
				params.add("page", String.valueOf((int) page));
			}else{
				params.add("page", "1");
			}
        }else{
        	params.add("page", ""+pageNum);
        }
        params.add("rpp", "" + pageSize);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.merchant.example/apiv1/stream/list", params, new ResponseCallback<String>() {
        	// Network failures (a null message, unknown host or timeout) show a connection toast.
        	// Otherwise the server's error body is parsed for its message, with a generic toast if
        	// that fails. An empty cache also empties the adapter.
        	@Override
			public void onError(HttpResponse error, String msg) {
				finishLoading();
				if(trends.size() == 0){//加载到空数据清除原有数据
					adapter.clearItems();
				}
				if(msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")){
					new MessageToast(CaseLiveDetailActivity.this, CaseLiveDetailActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData data = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(CaseLiveDetailActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CaseLiveDetailActivity.this, CaseLiveDetailActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				}				
			}
        	
			// Continues trendIndex after the last cached row (0 for an empty cache) and expands
			// each trend into rows. If parsing throws midway, the rows built so far are still
			// merged in the finally block and returned.
			@Override
            public Object parseResponse(ResponseInfo<String> response) {
				Type type = new com.google.gson.reflect.TypeToken<TrendData>() {}.getType();
				ArrayList<TrendData> items = null;
				int start = trends.size();
                try {
                    TrendData data = (TrendData) JsonUtils.fromJson(response.result, type);
                    if (data != null && data.getData() != null) {
                        totalCount = data.getTotal_nums();
                        items = new ArrayList<TrendData>();
                        ArrayList<TrendData> datas = data.getData();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        StringBuffer sb = new StringBuffer();
                        int trendIndex = (start > 0 ? trends.get(start - 1).getTrendIndex() + 1 : 0);
                        int imageItem = datas.size();
                        for (TrendData item : datas) {
                            // The names of users who praised are joined with 、 and the trailing
                            // separator is dropped.
                            if (item.getSupports_num() > 0) {
                                for (PraiseData supportItem : item.getPraises()) {
                                    sb.append(supportItem.getUsername());
                                    sb.append("、");
                                }
                                item.setSupportsString(sb.deleteCharAt(sb.length()-1).toString());
                            }
                            if(sb.length() > 0){
                    			sb.delete(0, sb.length());
                    		}
                            // The display content is the stage label followed by the text: deploy
                            // progress for worker-role authors, design progress otherwise.
                            sb.append(Integer.valueOf(item.getRoleid()) == DisplayUtils.ROLE_WORKER?item.getDeploy_order_progress():item.getDesign_order_progress());
                    		sb.append(item.getContent());
                            item.setDealContent(sb.toString());
                            item.setDealCreateTime(DateTimeUtils.formatRelative(format.parse(item.getCreate_time()), CaseLiveDetailActivity.this));
                            
                            // The head row (dataKind 0) is a copy without comments, praises or
                            // images; a trend with two images yields four rows sharing one
                            // trendIndex.
                            TrendData headItem = new TrendData(item);
                            // 缺省赞和评论列表
                            headItem.setComments(null);
                            headItem.setPraises(null);
                            headItem.setImages(null);
                            
                            headItem.setTrendIndex(trendIndex);
                            headItem.setDataKind(0);
                            headItem.setDeploy_order_progress_id(item.getDeploy_order_progress_id());
                            headItem.setDesign_order_progress_id(item.getDesign_order_progress_id());
                            // hasDownloadDataSize on every row is the number of trends in this
                            // response.
                            headItem.setHasDownloadDataSize(imageItem);
                            items.add(headItem);
                            
                            // 图片部分
                            ArrayList<String> images = item.getImages();
                            if (images != null) {
                            	int imageIndex = 0;
                                for (String urlItem : images) {
                                    // One row per image (dataKind 1), carrying the trend's ids and
                                    // the full image list, with imageIndex marking its place.
                                    TrendData imageItem2 = new TrendData(urlItem, trendIndex);
                                    imageItem2.setId(item.getId());
                                    imageItem2.setAvatar_url(item.getAvatar_url());
                                    imageItem2.setRoleid(item.getRoleid());
                                    imageItem2.setUid(item.getUid());
                                    imageItem2.setTrendIndex(trendIndex);
                                    imageItem2.setDesign_order_id(item.getDesign_order_id());
                                    imageItem2.setDeploy_order_id(item.getDeploy_order_id());
                                    imageItem2.setDeploy_order_progress_id(item.getDeploy_order_progress_id());
                                    imageItem2.setDesign_order_progress_id(item.getDesign_order_progress_id());
                                    imageItem2.setUser_uid(item.getUser_uid());
                                    imageItem2.setImageIndex(imageIndex);
                                    imageItem2.setImages(item.getImages());
                                    imageItem2.setDataKind(1);
                                    imageItem2.setHasDownloadDataSize(imageItem);
                                    items.add(imageItem2);
                                    imageIndex++;
                                }
                            }
                            
                            // 文字部分
                            item.setDataKind(2);
                            item.setTrendIndex(trendIndex);
                            item.setImages(null);
                            item.setHasDownloadDataSize(imageItem);
                            items.add(item);
                            
                            trendIndex++;
                            
                            if(sb.length() > 0){
                        		sb.delete(0, sb.length());
                        	}
                        }
                    } else {
                        totalCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Paging rows go through insertTrends, which drops any overlap with the cache;
                    // an initial load with no data clears the cache.
                    if (items != null) {
                        if (refresh) {
                            insertTrends(fetchingProgress,items);
                        } else {
                            appendTrends(fetchingProgress,items);
                        }
                    }else if(!refresh){//刷新无加载到数据清理
                        trends.clear();
                    }
				    // When totalCount is positive, the stage count is the last cached trendIndex+1
				    // minus the previous stage's count, floored at 0, or just trendIndex+1 for
				    // stage 0. For example, a last index of 14 and a previous count of 10 give 5;
				    // an empty cache gives 0.
				    if (totalCount>0) {
				        int size=trends.size();
					    if (size>0) {//最大索引
			                TrendData trendData=trends.get(size-1);//最后一份数据
			                if (trendData!=null) {//有取到数据
			                    if (fetchingProgress-1>=0) {
			                        //当前取得的记录数为 当前下标减去前一个已加载的记录数
			                        progressCounts[fetchingProgress] =trendData.getTrendIndex()+1-progressCounts[fetchingProgress-1];			                            
			                        if (progressCounts[fetchingProgress]<0) {
			                            progressCounts[fetchingProgress] = 0;
			                        }
			                    }else{//第一阶段 直接为最后一份数据的索引号
			                        progressCounts[fetchingProgress] =trendData.getTrendIndex()+1;  
			                    }
			                }
					    }else{//无加载到数据
					        progressCounts[fetchingProgress]=0;	                            
					    }
				    }
                }
                return items;
            }
            
            // currentProgress takes the fetched stage, which may be one later than requested after
            // the advance above. Initial loads replace the adapter rows and jump to position 1,
            // paging appends, and an empty page shows the load_all toast.
            @Override
			public void onParsed(Object result) {
            	currentProgress = fetchingProgress; 
				if (result != null) {
					ArrayList<TrendData> items = (ArrayList<TrendData>) result;
					if(trends.size() == 0){//加载到空数据清除原有数据
						adapter.clearItems();
					}
					if(items.size() <= 0){
						new MessageToast(CaseLiveDetailActivity.this, CaseLiveDetailActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT); 
					}else if (refresh) {//下拉		    
						adapter.addAllItems(items);
					} else {//重载
						if (adapter.getDataSize() > 0) {
							adapter.getItems().clear();
						}
						adapter.addAllItems(items);
						layoutManager.scrollToPosition(1);
					}
				} else {
                    // With no result, an initial load empties the list, and scrollToTop is allowed
                    // to scroll again.
                    if (!refresh) {
                        adapter.clearItems();
                    }
                    refreshRequested = false;
                }
				finishLoading();
			}	
        });

	}

    /**
     * Appends rows to the cache; null or empty input leaves it unchanged.
     */
    public void appendTrends(int progressIndex, List<TrendData> items) {
        if (items == null) {
            return;
        }
        int itemsSize = items.size();
        if (itemsSize == 0) {
            return;
        }
        trends.addAll(items);
    }
    /**
     * Appends a page to the cache. When indexOf finds the cache's last row in the page, every row
     * up to and including it is dropped first; for example, a match at index 2 drops the first
     * three. The passed list is trimmed in place, so the caller adds the same trimmed rows to the
     * adapter.
     */
    public void insertTrends(int progressIndex, List<TrendData> items) {
        if (items == null) {
            return;
        }
        int itemsSize = items.size();
        if (itemsSize == 0) {
            return;
        }
        if (trends.size() == 0) {
            trends.addAll(items);
        } else {
            TrendData lastTrend = trends.get(trends.size() - 1);
            int dupIndex = items.indexOf(lastTrend);
            if(dupIndex < 0){//不重复的话全部insert
            	trends.addAll(items);
            }else{
            	for(int i = 0; i <= dupIndex; i ++){
            		items.remove(0);
            	}
            	trends.addAll(items);
            }
            
        } 
    }
    
    // 无更新操作
    private void noop(int actionId) {};
	
	/**
	 * 最终操作
	 */
	private void finishLoading() {
		refreshing = false;
		loadingView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);
		adapter.setLoading(false);
		loadingMore = false;
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Without a case the screen closes, and during paging the pull is dropped. Otherwise the
		// case is fetched again; since currentProgress is kept, the current stage reloads from its
		// first page.
		if(liveCase == null){
			swipeRefresh.setRefreshing(false);
			finish();
			return;
		}
		if (!loadingMore) {
			// 下拉刷新
			refreshing = true;
			fetchLiveCase(true,null);
		} else {
			swipeRefresh.setRefreshing(false);
		}
	}
	
	private void fetchLiveCase(boolean doRefresh, String liveCaseId) {
        RequestParams params = new RequestParams();
		// Refresh uses the loaded case's id, otherwise the given id is used; with neither, no id
		// is sent.
		if (doRefresh) {
			params.add("id", liveCase.getId());
		} else if (!TextUtils.isEmpty(liveCaseId)) {
			params.add("id", liveCaseId);
		}
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.merchant.example/apiv1/livecase/read", params, new ResponseCallback<String>() {

			@Override
			public void onError(HttpResponse error, String msg) {
				CaseLiveDetailActivity.this.swipeRefresh.setRefreshing(false);
				refreshing = false;
				if(msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")){
					new MessageToast(CaseLiveDetailActivity.this, CaseLiveDetailActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData data = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(CaseLiveDetailActivity.this, data.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CaseLiveDetailActivity.this, "加载失败", Toast.LENGTH_LONG);
					}
				}			
			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				 return parseLiveCase(response);
			}

			@Override
			public void onParsed(Object result) {
				// Both fetch paths pass false, so a refreshed case reloads as an initial load.
				applyLiveCase(result, false);				
			}
        	
        });

	}
	/**
	 * Looks the case up by order uniqid; on error only a toast is shown and the loading state is
	 * left as it is.
	 */
	private void fetchLiveCaseByOrder(String orderUniqid) {
        RequestParams params = new RequestParams();
        params.add("order_uniqid", orderUniqid);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.merchant.example/apiv1/livecase/readorderuniq", params, new ResponseCallback<String>() {

			@Override
			public void onError(HttpResponse error, String msg) {
				if(msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")){
					new MessageToast(CaseLiveDetailActivity.this, CaseLiveDetailActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData data = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(CaseLiveDetailActivity.this, data.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CaseLiveDetailActivity.this, "加载失败", Toast.LENGTH_LONG);
					}
				}			
			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				 return parseLiveCase(response);
			}

			@Override
			public void onParsed(Object result) {
				applyLiveCase(result, false);				
			}
        	
        });

	}

}
