/*
 * Shows one stream post, fetched by the "streamId" extra, and lets the user praise or unpraise it,
 * comment, reply to a comment or delete their own post. The flow runs from onCreate to initViews,
 * which reads the intent extras and wires the listeners, then to loadTrendDetail. That method
 * posts a signed request, turns the JSON body into a TrendData with Gson, fills the views through
 * bindData(true) and then calls markAsRead. Each action goes through CommentSender; its success
 * callback changes the shared trend object and calls refresh() to rebind. finish() reports the
 * changes back using hasChanged, needMark and needsRefresh.
 */
package com.mivara.homemerchant.activity;

import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.net.http.request.RequestParams;
import lib.net.http.request.client.RequestTypes.HttpMethod;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.TrendCommentAdapter;
import com.mivara.homemerchant.adapter.ImageAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.util.CommentSender;
import com.mivara.homemerchant.util.RequestCallback;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DeleteConfirmDialog;
import com.mivara.homemerchant.widget.GridViewExt;
import com.mivara.homemerchant.widget.ListViewExt;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeLinearLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * A single onClick switch on the view id serves every button, and onTouch lets a touch on the post
 * area close the comment input.
 */
public class TrendDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Id of the post. It is sent as "id" in the read request, used by deleteTrend and returned to
	 * the caller in finish().
	 */
	String streamId;
	/**
	 * The caller's list position, defaulting to 0. It is passed to every CommentSender call and
	 * returned in finish() so the caller can find its row.
	 */
	int position;
	/**
	 * Set only by a successful load. refresh() and the action callbacks change this same object
	 * and then rebind it.
	 */
	TrendData trend;
	private ImageButton backButton;
	private TextView titleView;
	private ImageView avatarView;
	private TextView nameView;
	private TextView typeView;
	private TextView contentView;
	public TextView orderTypeView;
	public TextView orderIdView;
	public TextView orderProgressView;
	private TextView timeView;
	private TextView supportNamesView;
	private Button supportButton;
	private ImageView supportDivider; 
	private Button commentButton;
	private Button deleteButton;
	private GridViewExt imageGrid;
	private ImageAdapter imageAdapter;
	private TrendCommentAdapter commentAdapter;
	LinearLayout loadLayout;
	LinearLayout errorLayout;
	private Button errorReloadButton;
	private RelativeLayout trendLayout;
	private LinearLayout commentLayout;
	private ImageView faceView;
	private ImageView addView;
	private Button sendButton;
	private ImageView digestBadge;
	private ResizeLinearLayout rootResizeLayout;
	/**
	 * True when the activity is opened with "need_mark". markAsRead() then sends markReadId, and
	 * finish() flags a message refresh instead of setting a result.
	 */
	private boolean needMark = false;
	private String markReadId;
	public View goToRecView;
	
	private ListViewExt commentList;
	EditText editContent;
	HideCommentHandler handler = new HideCommentHandler();
	/**
	 * Set before sendComment and cleared by both of its callbacks, so a second send or opening the
	 * input is ignored while a comment is in flight.
	 */
	boolean submitting = false;
	private DeleteConfirmDialog deleteDialog;
	/**
	 * Reply target for the next comment. Both null means a plain comment, and both are cleared
	 * only when a send succeeds.
	 */
	String replyId;
	String replyUid;
	
	/**
	 * Read by finish() only when needMark is true.
	 */
	boolean needsRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_detail_activity);
		initViews();
		loadTrendDetail();
	}
	
	private void initViews() {
		streamId = getIntent().getStringExtra("streamId");
		needMark = getIntent().getBooleanExtra("need_mark", false);
		if(needMark) {
			markReadId = getIntent().getStringExtra("mark_read_id");
		}
		position = getIntent().getIntExtra("position", 0);
		backButton = (ImageButton)findViewById(R.id.back);
		titleView = (TextView)findViewById(R.id.title);
		avatarView = (ImageView)findViewById(R.id.icon);
		nameView = (TextView)findViewById(R.id.name);
		typeView = (TextView)findViewById(R.id.type);
		imageGrid = (GridViewExt)findViewById(R.id.gridview);
		// The image loader pauses its loading while the grid scrolls and while it flings (the two
		// true flags).
		imageGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		timeView = (TextView)findViewById(R.id.time);
		contentView = (TextView)findViewById(R.id.content);
		
		supportButton = (Button)findViewById(R.id.support);
		supportDivider = (ImageView)findViewById(R.id.support_divider);
		commentButton = (Button)findViewById(R.id.comment);
		deleteButton = (Button)findViewById(R.id.delete);
		supportNamesView = (TextView)findViewById(R.id.supprort_name_list);
		commentList = (ListViewExt)findViewById(R.id.comment_listview);
		digestBadge = (ImageView)findViewById(R.id.recommend);
		trendLayout = (RelativeLayout)findViewById(R.id.trend_layout);
		commentLayout = (LinearLayout)findViewById(R.id.comment_layout);
		rootResizeLayout = (ResizeLinearLayout)findViewById(R.id.top_rll);
		editContent = (EditText)findViewById(R.id.edit_content);
		faceView = (ImageView)findViewById(R.id.face);
		addView = (ImageView)findViewById(R.id.add);
		sendButton = (Button)findViewById(R.id.btn_send);
		loadLayout = (LinearLayout)findViewById(R.id.load);
		errorLayout = (LinearLayout)findViewById(R.id.error);
		errorReloadButton = (Button)findViewById(R.id.error_reload);
		goToRecView = findViewById(R.id.go_to_rec);
		orderTypeView = (TextView)findViewById(R.id.order_type);
		orderIdView = (TextView)findViewById(R.id.order_id);
		orderProgressView = (TextView)findViewById(R.id.order_progress);
		TextStyleUtils.applyAltFont(new TextView[]{titleView, nameView, typeView, 
				timeView, contentView, supportNamesView, supportButton,
				commentButton, editContent, sendButton, orderTypeView,
				orderIdView, orderProgressView, errorReloadButton});
		
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.trend_detail);
		// Starts with an empty adapter; bindData swaps in one that holds the post's comments.
		commentAdapter = new TrendCommentAdapter(TrendDetailActivity.this);
		commentList.setAdapter(commentAdapter);
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCommentClick(parent, view, position, id);
			}
		});
		
		errorReloadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		supportButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		faceView.setOnClickListener(this);
		addView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		trendLayout.setOnTouchListener(this);
		rootResizeLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// The drop in height stands for the keyboard. With a 1280 display and a layout
				// that shrinks to 800, change is 480, which is over 140, so a what=1 message
				// reaches HideCommentHandler 100 ms later. A small change, such as the keyboard
				// closing, shows the comment bar at once.
				int change = TrendDetailActivity.this.getWindowManager().getDefaultDisplay().getHeight() - h;
				if (change > 140) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessageDelayed(msg, 100L);
				} else {
					commentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void finish() {
		// The notification path only flags a message refresh. The list path returns result code 2
		// with the id and position, and only when something changed. With neither condition met,
		// no result is set. setResult must run before super.finish() for the caller to receive it.
		if(needMark) {
			if(needsRefresh) {
				App.settings.markMesgRefresh();
			}
		} else if(hasChanged) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("id", streamId);	//用来区分点击的是哪个item
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			setResult(2, intent);
		}
		super.finish();
		// Runs after finish so the exit slide animation replaces the default one.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen closes both the comment bar and the keyboard.
		hideCommentInput();
	}
	
	/**
	 * Set by the success callbacks for praise, unpraise, comment and delete, and read by finish().
	 */
	boolean hasChanged = false;
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.error_reload:
			reload();
			break;
		case R.id.support:
			// The isShown() checks make the handlers act only when the button is actually visible.
			if(supportButton.isShown()) {
				hideCommentInput();
				// An is_praised value of "0" means not yet praised, as the icon choice in bindData
				// shows. The icon and label change right away, but the trend fields change only in
				// onSuccess.
				if(trend.getIs_praised().equals("0")) {
					//设置支持
					view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.support));
					supportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_sel, 0, 0, 0);
					supportButton.setText("取消");
					if(!TextUtils.isEmpty(trend.getId())) {
						CommentSender.addSupport(this, supportButton, trend.getId(), position, new CommentSender.Callback() {
							@Override
							public void onSuccess(int position) {
								// The current user is added to the supporters and the count goes
								// up by one, so refresh() redraws the names line and the divider.
								trend.setIs_praised("1");
								String supporterName = App.settings.getUsername();
								String myId = App.settings.getUid();
								TrendData.Thuler me = new TrendData.Thuler(myId, supporterName);
								trend.getSupports().add(me);
								trend.setSupports_num(trend.getSupports_num() + 1);
								hasChanged = true;
								refresh();
							}
						});
					}
				} else {
					// Unpraising needs the id of the existing praise record, so without praised_id
					// nothing happens.
					if(!TextUtils.isEmpty(trend.getPraised_id())) {
						//取消支持
						view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						supportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_nor, 0, 0, 0);	//normal icon
						supportButton.setText("赞");
						CommentSender.cancelSupport(this, supportButton, trend.getPraised_id(), streamId, position, new CommentSender.Callback() {
							@Override
							public void onSuccess(int position) {
								trend.setIs_praised("0");
								// Iterator.remove deletes every supporter entry with the current
								// uid during the loop without a ConcurrentModificationException.
								// The count still drops by exactly one.
								Iterator<TrendData.Thuler> it = trend.getSupports().iterator();
								String myId = App.settings.getUid();
								while(it.hasNext()){
									TrendData.Thuler thuler = it.next();
									if(thuler.getId().equals(myId)) it.remove();
								}
								trend.setSupports_num(trend.getSupports_num() - 1);
								hasChanged = true;
								refresh();
							}
						});
					}
				}
			}
			break;
		case R.id.comment:
			if(commentButton.isShown() && !submitting) {
				showCommentInput();
			}
			break;
		case R.id.delete:
			if(deleteButton.isShown()) {
				// The dialog is built once and reused. Its confirm button dismisses it and then
				// deletes the post; on success hasChanged makes finish() return result 2 with this
				// id.
				if (deleteDialog == null) {
					deleteDialog = new DeleteConfirmDialog(this, R.style.Dialog, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
							CommentSender.deleteTrend(streamId, new CommentSender.Callback() {
								@Override
								public void onSuccess(int position) {
									hasChanged = true;
									finish();
								}
							});
						}
					}, com.mivara.homemerchant.R.string.delete_sure);
				}
				deleteDialog.show();
			}
			break;
		case R.id.btn_send: 
			// Empty input produces a MessageToast and no request.
			if (TextUtils.isEmpty(editContent.getText()))
			{
				new MessageToast(TrendDetailActivity.this,
						getResources().getString(R.string.comment_is_null), Toast.LENGTH_LONG);
			} else {
				// Sending needs a loaded post id. On success the view is rebound and the reply
				// target is cleared, so the next comment is plain unless a comment is tapped
				// again.
				if(!submitting && !TextUtils.isEmpty(trend.getId())) {
					submitting = true;
					CommentSender.sendComment(this, trend.getId(), position, replyId, replyUid, 
							editContent, new CommentSender.Callback() {
						@Override
						public void onSuccess(int position) {
							submitting = false;
							refresh();
							hasChanged = true;
							replyId = null;
							replyUid = null;
						}

						@Override
						public void onFailure() {
							submitting = false;
						}
					});
				}
			}
			break;
		default:
		}
	}

	/**
	 * Swaps the error view back to the loading view and repeats the same request.
	 */
	private void reload() {
		loadLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadTrendDetail();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
			case R.id.trend_layout:
				hideCommentInput();
				break;
			default: 
		}
		// Returning false leaves the touch unconsumed, so the post area's children still get the
		// event.
		return false;
	}
	
	private void showCommentInput() {
		commentLayout.setVisibility(View.VISIBLE);
		editContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) editContent.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void hideCommentInput() {
		commentLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) editContent.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText's window token is used so the keyboard that belongs to this window is
		// hidden.
		imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
	}
	
	private void replyTo(int position, String userid, String uid, String name) {
		// The trend's list position is kept, since it is sent with the comment and returned in
		// finish(). The reply target stays set until a send succeeds.
		replyId = userid;
		replyUid = uid;
		commentLayout.setVisibility(View.VISIBLE);
		editContent.requestFocus();
		// The hint shows which user the next comment replies to.
		editContent.setHint("@" + name);
		InputMethodManager imm = (InputMethodManager) editContent.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void loadTrendDetail() {
		RequestParams params = new RequestParams();
		params.add("roleid", App.settings.getRoleId());
		params.add("uid", App.settings.getUid());
		params.add("id", streamId);
		// Sends roleid, uid and the post id. A null response means the request failed and shows
		// the error view.
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://merchant-api.example/apiv1/stream/read", params, new RequestCallback() {
			@Override
			public void onResponse(String response) {
				if(response == null) {
					loadLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					return;
				}
				JSONTokener jsonParser = new JSONTokener(response);
				try {
					// A response that is not a JSON object fails the cast, and the catch below
					// shows the error view.
					JSONObject jsonBody = (JSONObject) jsonParser.nextValue();
					// The session status is stored before the status check, so a response without
					// it fails to load at all.
					int new_session_status = jsonBody.getInt("new_session_status");
					App.settings.setSessionStatus(new_session_status);
					int status = jsonBody.getInt("status");
					if (status == 200) {
						Gson gson = new Gson();
						// Only the "body" object is turned into TrendData. The loading view is
						// hidden after binding, and the read mark is sent only after a successful
						// load.
						trend = gson.fromJson(jsonBody.getJSONObject("body").toString(), TrendData.class);
						bindData(true);
						loadLayout.setVisibility(View.GONE);
						markAsRead();
					} else {
						loadLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Sends the read mark for the notification that opened this screen and ignores the response.
	 */
	final void markAsRead() {
		if(needMark ) {
			RequestParams params = new RequestParams();
			params.add("id", markReadId);
			params.add("roleid", App.settings.getRoleId());
			params.add("uid", App.settings.getUid());
			BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://merchant-api.example/apiv1/notify/markasread", params, new RequestCallback() {
				@Override
				public void onResponse(String response) {
				}
			});
		}
	}
	
	final void refresh() {
		bindData(false);
	}
	
	/**
	 * initialLoad is true only from loadTrendDetail; the message refresh flag is set on that first
	 * bind, not on each refresh.
	 */
	private void bindData(boolean initialLoad) {
		if (trend.getIs_digest().equals("0"))
			digestBadge.setVisibility(View.GONE);
		else
			digestBadge.setVisibility(View.VISIBLE);
		nameView.setText(trend.getUsername());
		DisplayUtils.displayImageByType(avatarView, trend.getAvatar_url(), trend.getRoleid());
		DisplayUtils.setNameOrRole(typeView, trend.getRoleid(), trend.getSigned_order(), trend.getUsergroup());
		if(initialLoad)
			App.settings.markMesgRefresh();
		// The roleid string is parsed as an int. On the load path a non-number throws inside the
		// try and shows the error view. Role 1 hides delete and the contract rows; role 2 shows
		// the design contract; any other role shows the deploy contract. In roles other than 1,
		// only the post's author sees delete.
		switch (Integer.parseInt(trend.getRoleid())) {
		case 1:
			deleteButton.setVisibility(View.GONE);
			supportButton.setVisibility(View.VISIBLE);
			goToRecView.setVisibility(View.GONE);
			break;
		case 2:
			if (trend.getUid().equals(App.settings.getUid()))
				deleteButton.setVisibility(View.VISIBLE);
			else
				deleteButton.setVisibility(View.GONE);
			orderTypeView.setText("设计合同：");
			orderIdView.setText(trend.getDesign_order_id());
			orderProgressView.setText(trend.getDesign_order_progressName());
			goToRecView.setVisibility(View.VISIBLE);
			break;
		default:
			if (trend.getUid().equals(App.settings.getUid()))
				deleteButton.setVisibility(View.VISIBLE);
			else
				deleteButton.setVisibility(View.GONE);
			orderTypeView.setText("施工合同：");
			orderIdView.setText(trend.getDeploy_order_id());
			orderProgressView.setText(trend.getDeploy_order_progressName());
			goToRecView.setVisibility(View.VISIBLE);
		}
		contentView.setText(trend.getDealContent());
		imageAdapter = (ImageAdapter) imageGrid.getAdapter();
		if(imageAdapter == null || imageAdapter.getSource().equals(trend.toString())) {
			imageAdapter = new ImageAdapter(TrendDetailActivity.this, null);
			imageGrid.setAdapter(imageAdapter);
		}
		// Clearing before addAllItems leaves the grid with only this post's images after a rebind.
		if (imageAdapter.getCount() > 0) 
			imageAdapter.getItems().clear();
		imageAdapter.addAllItems(trend.getImages());
		
		// The listener is reset on each bind. It opens the pager with the adapter's source and the
		// tapped index.
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TrendDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("image_urls", imageAdapter.getSource());
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});
		
		timeView.setText(trend.getDealCreateTime());
		if (trend.getIs_praised().equals("0")) {
			supportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_nor, 0, 0, 0);// normal
			supportButton.setText("赞");
		} else {
			supportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support_sel, 0, 0, 0);// selected
			supportButton.setText("取消");
		}
		// With no supporters the names line is hidden, and its text is left as it was.
		if (trend.getSupports_num() == 0) {
			supportNamesView.setVisibility(View.GONE);
		} else {
			supportNamesView.setText(trend.getSupportsString());
			supportNamesView.setVisibility(View.VISIBLE);
		}
		if (trend.getComments_num() == 0) {
			commentList.setVisibility(View.GONE);
		} else {
			// A new adapter is built on each bind, which replaces the empty one from initViews.
			commentList.setAdapter(new TrendCommentAdapter(TrendDetailActivity.this, trend.getComments()));
			commentList.setVisibility(View.VISIBLE);
		}
		
		// The divider shows only when there are both supporters and comments.
		if(trend.getSupports_num() != 0 && trend.getComments_num() != 0) {
			supportDivider.setVisibility(View.VISIBLE); 
		} else {
			supportDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Acts only while the comment button is visible. Tapping your own comment opens a plain input
	 * and keeps any earlier reply target. Tapping someone else's comment makes that comment's
	 * author the reply target.
	 */
	private void onCommentClick(AdapterView<?> parent, View view, int position, long id) {
		if(commentButton.isShown()) {
			CommentData comment = (CommentData) commentList.getAdapter().getItem(position);
			if(App.settings.getUid().equals(comment.getUid())) {
				showCommentInput();
			} else {
				replyTo(position, comment.getRoleid(), comment.getUid(), comment.getUsername());
			}
		}
	}
	
	/**
	 * Hides the comment bar only for what=1 with arg1 equal to 1. As an inner class it holds a
	 * reference to the activity, and the annotation silences the lint warning about that.
	 */
	@SuppressLint("HandlerLeak")
	class HideCommentHandler extends Handler {
		
		private HideCommentHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1)
					commentLayout.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	}

}
