/*
 * Shows the merchant home tab: a header with logo, company name, project count and balance, a
 * two-line announcement panel, badge markers, and shortcut tiles that open other screens. Data
 * first comes from cached responses read through App.settings in loadData, then from HomeActivity
 * getters when the tab becomes visible or when HomeActivity calls onDataChanged. Every path ends
 * in bindHeader and, when announcements exist, bindAnnouncements. The fragment adds itself as a
 * HomeActivity listener when shown and removes itself when hidden. A clickLocked flag drops
 * repeated taps until a lifecycle callback or a branch that opens nothing clears it.
 */
package com.mivara.homemerchant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.ArticleActivity;
import com.mivara.homemerchant.activity.FundActivity;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.MerchantHelp;
import com.mivara.homemerchant.activity.MessageActivity;
import com.mivara.homemerchant.activity.SettingActivity;
import com.mivara.homemerchant.activity.WebViewActivity;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.IncomeData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.AvatarPickerDialog;
import com.mivara.homemerchant.widget.BitmapUtils;

import java.util.ArrayList;

/**
 * The listener is set only by newInstance and not stored in the arguments, so a fragment the
 * framework recreates has a null listener; onClick checks for that before calling togglePage.
 */
@SuppressLint("ValidFragment")
public class BasicInfoFragment extends BaseFragment implements View.OnClickListener, HomeActivity.DataListener {

	public String tag = getClass().getSimpleName();
	private ProfileTabsFragment listener;

	private View rootView;

	private ConstructionData constructionData;
	private AnnouceData announceData;
	private IncomeData incomeData;

	private ImageView logoView;
	private ImageView arrowView;
	private ImageView bannerView;
	private ImageButton scanButton;
	private TextView nameView;
	private TextView depositView;
	private TextView balanceView;

	private TextView titleView;
	private TextView messageView;
	private TextView messageNumView;
	private TextView chatNumView;
	private TextView moneyNumView;
	private TextView moneyView;
	private TextView chatView;
	private TextView accountTagView;
	private TextView merchantView;
	private TextView settingsView;
	private TextView importantTitleLeft;
	private TextView importantTitleRight;
	private TextView importantMessage1;
	private TextView importantMessage2;

	private RelativeLayout messageLayout;
	private RelativeLayout moneyLayout;
	private RelativeLayout chatLayout;
	private RelativeLayout codeLayout;
	private RelativeLayout merchantLayout;
	private RelativeLayout settingsLayout;
	private View importantMessageLayout;
	private View infoLayout;

	/**
	 * Set at the start of every handled click and cleared by resetLoading or by branches that
	 * start no activity, so a double tap cannot launch the same screen twice.
	 */
	private boolean clickLocked = false;
	/**
	 * Makes refreshNotifyState run at most once from setUserVisibleHint for this instance; later
	 * refreshes must call it directly.
	 */
	private boolean notifyRefreshed = false;

	private AvatarPickerDialog avatarDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so initViews and loadData run only
		// for the first inflation and later calls reuse the bound widgets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_fragment_first, null);
			initViews();
			loadData();
		}
		// A view can have only one parent, so the cached root is detached from the container it
		// was last added to before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		// Clears the click lock when another activity covers this one, so taps work again after
		// the user comes back.
		resetLoading();

		super.onPause();
	}

	@Override
	public void onResume() {
		resetLoading();

		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		// The visibility hint can arrive before onCreateView has inflated anything, so without a
		// root view there are no widgets to bind and nothing is registered.
		resetLoading();

		if (rootView == null) {
			return;
		}

		if (visible) {
			// Passing null makes updateViews re-read all three data objects from HomeActivity
			// before binding.
			updateViews(null);
			((HomeActivity) getActivity()).addListener(this);

			if (!notifyRefreshed) {
				refreshNotifyState();
			}

		} else {
			((HomeActivity) getActivity()).removeListener(this);

		}
	}

	/**
	 * Refreshes one data field chosen by the type of obj, or all three for any other value, then
	 * rebinds. ConstructionData and AnnouceData are re-read from HomeActivity getters, while
	 * IncomeData is taken from obj itself.
	 */
	private void updateViews(Object obj) {
		// logoView stays null until initViews has run, which marks the widgets as not yet found.
		if (logoView == null) {
			return;
		}

		if (obj instanceof ConstructionData) {
			constructionData = ((HomeActivity) getActivity()).getConstructionData();

		} else if (obj instanceof AnnouceData) {
			announceData = ((HomeActivity) getActivity()).getAnnouceData();

		} else if (obj instanceof IncomeData) {
			incomeData = (IncomeData) obj;
		} else {
			// Null or any other object reloads all three fields; setUserVisibleHint passes null
			// for this.
			constructionData = ((HomeActivity) getActivity()).getConstructionData();
			announceData = ((HomeActivity) getActivity()).getAnnouceData();
			incomeData = ((HomeActivity) getActivity()).getIncomeData();
		}
		bindHeader();
		// With no announcement list the panel shows the no-announcement string, clears the second
		// line and its dot, and hides the read label.
		if (announceData != null && announceData.data != null) {
			bindAnnouncements();
		} else {
			if (importantMessage1 != null) {
				importantMessage1.setText(R.string.no_annouce);

				importantMessage2.setText("");
				importantMessage2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				importantTitleRight.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The Handler is built on the calling thread's Looper, so that thread must have one;
	 * updateViews then runs later from that thread's message queue, not inside this call.
	 */
	@Override
	public synchronized void onDataChanged(final Object obj) {

		// Only the three data types trigger a rebind; any other object is ignored.
		if (obj instanceof ConstructionData || obj instanceof AnnouceData || obj instanceof IncomeData) {

			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					updateViews(obj);
					return true;
				}
			});

			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Fills the three data fields from objects App.settings stores under endpoint addresses,
	 * decoded with Gson into the requested type.
	 */
	private void loadData() {
		try {
			String url = "";
			// The role id string is parsed as an integer; the worker role reads one cached header
			// entry and every other role reads the other. A non-numeric id throws before any field
			// is assigned.
			if (Integer.valueOf(App.settings.getRoleId()) == DisplayUtils.ROLE_WORKER) {
				url = "https://api.example/apiv1/roledeployer/readfore";
			} else {
				url = "https://api.example/apiv1/roledesigner/readfore";
			}

			// The anonymous TypeToken subclass keeps the full generic type at runtime so Gson
			// knows the target class.
			constructionData = (ConstructionData) App.settings.getUserObject(url,
					new com.google.gson.reflect.TypeToken<ConstructionData>() {
					}.getType());
			incomeData = (IncomeData) App.settings.getUserObject(
					"https://api.example/apiv1/finance/get-my-balance",
					new com.google.gson.reflect.TypeToken<IncomeData>() {
					}.getType());

			announceData = (AnnouceData) App.settings.getUserObject(
					"https://api.example/apiv1/announce/list",
					new com.google.gson.reflect.TypeToken<AnnouceData>() {
					}.getType());

			// Widgets are bound by the call from onCreateView when they do not exist yet.
			if (logoView == null) {
				// Returning here leaves the fields filled but unbound. This happens when onCreate
				// calls loadData before the view exists.
				return;
			}
			bindHeader();
			if (announceData != null && announceData.data != null) {
				bindAnnouncements();
			} else {
				if (importantMessage1 != null) {
					importantMessage1.setText(R.string.no_annouce);
					importantMessage2.setText("");
					importantMessage2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					importantTitleRight.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			// The exception is only printed, so fields assigned before the failure keep their new
			// values and later fields keep their old ones.
			e.printStackTrace();
		}
	}

	/**
	 * The arguments bundle is empty; only the listener reference is carried, through the field.
	 */
	public static BasicInfoFragment newInstance(ProfileTabsFragment listener) {
		Bundle b = new Bundle();
		BasicInfoFragment info = new BasicInfoFragment();
		info.listener = listener;
		info.setArguments(b);

		return info;
	}

	/**
	 * Opens the article screen at the given index with the whole announcement list, unless one is
	 * already on the activity stack. The lock is kept only when an activity is actually started.
	 */
	private void openArticle(int position) {
		ActivityStack stack = ActivityStack.getInstance();
		if (stack.containsActivity(ArticleActivity.class)) {
			clickLocked = false;
			return;
		}
		if (announceData.data != null && announceData.data.size() > 0) {
			// The entry is marked read in memory before launching, so the next bindAnnouncements
			// shows the read label for item 0.
			announceData.data.get(position).setIs_read("1");
			Intent intent = new Intent(getActivity(), ArticleActivity.class);
			intent.putExtra("data", announceData);
			intent.putExtra("page", position);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

		} else {
			clickLocked = false;
		}

	}

	/**
	 * Treats a line as empty when its text is blank after trimming or contains the fixed phrase
	 * checked here, so tapping a placeholder opens nothing.
	 */
	private boolean isEmptyText(TextView view) {
		if (view.getText().toString().trim().equals("") || view.getText().toString().contains("暂无公告")) {

			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// clicks stay locked until resetLoading() is called from the lifecycle callbacks
		if (clickLocked) {
			return;
		}
		// The lock is taken before the switch. Branches that open nothing, such as the chat tab or
		// page toggle, release it again.
		clickLocked = true;

		Intent intent = null;

		// Each branch that starts an activity leaves the lock set until onPause or onResume clears
		// it. Each branch that finds the target already on the stack, or opens nothing, clears it
		// at once.
		switch (view.getId()) {
		case R.id.home_important_message_layout:
		case R.id.home_important_messages_1:
		case R.id.home_important_messages_title_left:
		case R.id.home_important_messages_title_right:
			// For example, when importantMessage1 holds a real title, openArticle(0) runs; when it
			// shows the placeholder, the lock is simply released.
			if (!isEmptyText(importantMessage1)) {
				openArticle(0);
			} else {
				clickLocked = false;
			}
			break;
		case R.id.home_important_messages_2:
			if (!isEmptyText(importantMessage2)) {
				openArticle(1);
			} else {
				clickLocked = false;
			}

			break;
		// The activity-stack check keeps a second copy of the message screen from being pushed if
		// one is already open.
		case R.id.home_message_layout:
			if (ActivityStack.getInstance().containsActivity(MessageActivity.class)) {
				clickLocked = false;
				break;
			}

			intent = new Intent(getActivity(), MessageActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;

		case R.id.home_money_layout:
			if (ActivityStack.getInstance().containsActivity(FundActivity.class)) {
				clickLocked = false;
				break;
			}

			intent = new Intent(getActivity(), FundActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;

		// Switching tabs starts no activity, so no pause or resume will follow to clear the lock,
		// and it is cleared here.
		case R.id.home_chat_layout:
			((HomeActivity) getActivity()).selectChatTab();
			clickLocked = false;
			break;

		// The lock stays set after this branch until the next lifecycle reset.
		case R.id.home_code_layout:
			openScanner();
			break;

		case R.id.home_merchant_layout:
			if (ActivityStack.getInstance().containsActivity(MerchantHelp.class)) {
				clickLocked = false;
				break;
			}

			intent = new Intent(getActivity(), MerchantHelp.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
			
			
			//点击图片进入webView
		case R.id.main_banner:
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url","http://www.merchant.example/module/special/content/article/1642");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				break;

		case R.id.home_settings_layout:
			if (ActivityStack.getInstance().containsActivity(SettingActivity.class)) {
				clickLocked = false;
				break;
			}

			intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;

		// Header taps flip pages through the listener if one was given, and always release the
		// lock because no activity is started.
		case R.id.home_header_right_arrow:
		case R.id.home_tag_image:
		case R.id.information_rl:
			if (listener != null) {
				listener.togglePage();
			}
			clickLocked = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the first two announcement titles into the two lines, turning a null or blank title
	 * into an empty string. The read label reflects only the first entry.
	 */
	private void bindAnnouncements() {

		if (announceData.data != null && announceData.data.size() > 0) {
			importantTitleRight.setVisibility(View.VISIBLE);
			if (announceData.data.get(0) != null) {
				String title = announceData.data.get(0).getTitle();
				if (title == null || title.trim().equals("")) {
					title = "";
				}
				importantMessage1.setText(title);
			}
			// The second line gets the dot drawable only when a second entry exists; otherwise its
			// text and dot are cleared.
			if (announceData.data.size() > 1 && announceData.data.get(1) != null) {
				String title = announceData.data.get(1).getTitle();
				if (title == null || title.trim().equals("")) {
					title = "";
				}
				importantMessage2.setText(title);
				importantMessage2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_important_message_dot, 0, 0, 0);

				"1".equals(announceData.data.get(1).getIs_read());
			} else {
				importantMessage2.setText("");
				importantMessage2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			// The label shows the read string only when is_read is exactly "1"; null or any other
			// value shows the unread string.
			if (announceData.data.get(0).getIs_read() != null && announceData.data.get(0).getIs_read().equals("1")) {
				importantTitleRight.setText(R.string.is_read);
			} else {
				importantTitleRight.setText(R.string.no_read);

			}

		} else {
			// An empty but non-null list is handled the same way as a missing list in updateViews.
			importantMessage1.setText(R.string.no_annouce);
			importantMessage2.setText("");
			importantMessage2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			importantTitleRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds logo, name, project count and balance, and writes logo URL, username and company name
	 * into App.settings as it binds them. Without header data only the default logo is set, and
	 * the name and count keep their previous text.
	 */
	private void bindHeader() {

		if (constructionData != null) {

			DisplayUtils.displayImageByType(logoView, constructionData.getLogo(), App.settings.getRoleId());
			App.settings.setLogoUrl(constructionData.getLogo());
			App.settings.setUsername(constructionData.getUsername());
			String name = constructionData.getCompany_name();
			App.settings.setCompanyName(name);
			nameView.setText(name);
			depositView.setText("项目个数：" + constructionData.getOrder_nums() + "个");
		} else {

			logoView.setImageResource(R.drawable.con_default);
		}

		// A balance of exactly "0" and missing income data both show the fixed zero text; any
		// other value is formatted by AppUtil.formatString before the currency suffix is added.
		if (incomeData != null && !incomeData.getBalance().equals("0")) {
			String money = "账户余额：" + AppUtil.formatString(incomeData.getBalance()) + "元";
			balanceView.setText(money);
		} else {
			balanceView.setText("账户余额：0.00 元");
		}

	}

	/**
	 * A notice count of -1 means no pending notice of that kind. The message badge shows when any
	 * of the bill, announce or notify counts is not -1; the money and chat badges follow the bill
	 * and chat counts. When notices are disabled all three badges are hidden.
	 */
	public void refreshNotifyState() {
		// The flag is set before the null checks, so an early return still counts as refreshed and
		// setUserVisibleHint will not retry.
		notifyRefreshed = true;

		if (messageNumView == null) {
			return;
		}

		NoticeManager manager = NoticeManager.getInstance();
		if (manager == null) {
			return;
		}

		if (!manager.isEnabled()) {

			messageNumView.setVisibility(View.GONE);
			chatNumView.setVisibility(View.GONE);
			moneyNumView.setVisibility(View.GONE);

		} else {
			if (manager.getCount(Notice.NOTICE_BILL_VALUE) == -1 && manager.getCount(Notice.NOTICE_ANNOUCE_VALUE) == -1 && manager.getCount(Notice.NOTICE_NOTIFY_VALUE) == -1) {
				messageNumView.setVisibility(View.GONE);
			} else {
				messageNumView.setVisibility(View.VISIBLE);
			}

			if (manager.getCount(Notice.NOTICE_BILL_VALUE) != -1) {
				moneyNumView.setVisibility(View.VISIBLE);

				// Toggling only when the stored flag differs leaves isMessageOn equal to whether a
				// bill notice is pending.
				if (!App.settings.isMessageOn()) {
					App.settings.toggleMessageState();
				}

			} else {
				moneyNumView.setVisibility(View.GONE);

				if (App.settings.isMessageOn()) {
					App.settings.toggleMessageState();
				}
			}

			if (manager.getCount(Notice.NOTICE_CHAT_VALUE) != -1) {
				chatNumView.setVisibility(View.VISIBLE);
			} else {
				chatNumView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called from onCreate, onPause, onResume and setUserVisibleHint, so any lifecycle step
	 * reopens the click path.
	 */
	public void resetLoading() {
		clickLocked = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetLoading();
		// This runs before onCreateView, so the views are still null and loadData only fills the
		// fields. Binding happens on the second call after inflation.
		loadData();
	}

	@SuppressWarnings("deprecation")
	public void initViews() {

		titleView = (TextView) rootView.findViewById(R.id.title);
		scanButton = (ImageButton) rootView.findViewById(R.id.scan);
		titleView.setText("安居坊");
		titleView.setTextColor(getResources().getColor(R.color.orange2));
		titleView.setVisibility(View.VISIBLE);
		scanButton.setVisibility(View.GONE);
		logoView = (ImageView) rootView.findViewById(R.id.home_tag_image);
		arrowView = (ImageView) rootView.findViewById(R.id.home_header_right_arrow);
		infoLayout = rootView.findViewById(R.id.information_rl);
		nameView = (TextView) rootView.findViewById(R.id.home_header_name);
		depositView = (TextView) rootView.findViewById(R.id.home_header_deposit);
		balanceView = (TextView) rootView.findViewById(R.id.home_header_number);

		messageView = (TextView) rootView.findViewById(R.id.home_message);
		messageNumView = (TextView) rootView.findViewById(R.id.home_message_num);
		moneyNumView = (TextView) rootView.findViewById(R.id.home_money_num);
		chatNumView = (TextView) rootView.findViewById(R.id.home_chat_num);
		// The message and chat badges start INVISIBLE, which keeps their space in the layout,
		// until refreshNotifyState sets them to VISIBLE or GONE.
		messageNumView.setVisibility(View.INVISIBLE);
		chatNumView.setVisibility(View.INVISIBLE);
		moneyView = (TextView) rootView.findViewById(R.id.home_money);
		chatView = (TextView) rootView.findViewById(R.id.home_chat);
		accountTagView = (TextView) rootView.findViewById(R.id.account_number_tag);

		merchantView = (TextView) rootView.findViewById(R.id.home_merchant);
		settingsView = (TextView) rootView.findViewById(R.id.home_settings);

		importantTitleLeft = (TextView) rootView.findViewById(R.id.home_important_messages_title_left);
		importantTitleRight = (TextView) rootView.findViewById(R.id.home_important_messages_title_right);
		importantMessage1 = (TextView) rootView.findViewById(R.id.home_important_messages_1);
		importantMessage2 = (TextView) rootView.findViewById(R.id.home_important_messages_2);
		importantMessageLayout = rootView.findViewById(R.id.home_important_message_layout);

		messageLayout = (RelativeLayout) rootView.findViewById(R.id.home_message_layout);
		moneyLayout = (RelativeLayout) rootView.findViewById(R.id.home_money_layout);
		chatLayout = (RelativeLayout) rootView.findViewById(R.id.home_chat_layout);
		codeLayout = (RelativeLayout) rootView.findViewById(R.id.home_code_layout);
		merchantLayout = (RelativeLayout) rootView.findViewById(R.id.home_merchant_layout);
		settingsLayout = (RelativeLayout) rootView.findViewById(R.id.home_settings_layout);
		bannerView=(ImageView) rootView.findViewById(R.id.main_banner);

		TextStyleUtils.applyAltFont(new TextView[] { nameView, depositView, balanceView, messageView, messageNumView, chatNumView, moneyView, chatView, accountTagView, merchantView, settingsView, importantTitleLeft, importantTitleRight, importantMessage1, importantMessage2, titleView });

		// Every clickable view shares this fragment as listener, so all navigation goes through
		// onClick and its single lock.
		logoView.setOnClickListener(this);
		arrowView.setOnClickListener(this);
		bannerView.setOnClickListener(this);
		importantMessageLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		codeLayout.setOnClickListener(this);
		merchantLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		importantTitleLeft.setOnClickListener(this);
		importantTitleRight.setOnClickListener(this);
		importantMessage1.setOnClickListener(this);
		importantMessage2.setOnClickListener(this);
		infoLayout.setOnClickListener(this);

	}

	/**
	 * Shows the new logo with the role-dependent display rule and stores its URL, the same way
	 * bindHeader does for cached data.
	 */
	public void setLogo(String logo) {
		DisplayUtils.displayImageByType(logoView, logo, App.settings.getRoleId());
		App.settings.setLogoUrl(logo);
	}

	/**
	 * The bytes are decoded straight into the logo view; initViews must have run first, since
	 * logoView is null before it does.
	 */
	public void setAvatarImage(byte[] avatar) {
		logoView.setImageBitmap(BitmapUtils.decodeBytes(avatar));
	}
}
