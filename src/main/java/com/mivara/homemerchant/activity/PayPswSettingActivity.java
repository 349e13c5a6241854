/*
 * Runs a two-step flow for setting the payment password, on two pages of a view pager. Page 0 asks
 * for a phone number and an SMS code: the code button posts a code request, and a success starts a
 * countdown that blocks resending. The confirm button validates the code and, on success, moves to
 * page 1. On page 1 the user enters the login password and the new six-digit password twice; a
 * successful submit re-fetches and caches the user's role profile, sets the activity result and
 * finishes. The fields phone, resendTimer and the static countdown are shared by the click
 * handler, the text watchers and the network callbacks.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.InputValidator;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 *	设置/修改支付密码界面
 */
public class PayPswSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageButton backButton;
	private HackyViewPager viewPager;

	private PageAdapter pageAdapter;
	private View verifyView, setPswView;
	private TextView verifyPhoneTag,verifyCodeTag, verifyCodeButton;
	private EditText verifyPhoneEdit, verifyCodeEdit;
	private TextView setEditTag;
	private TextView loginPswTag, setPsdTag;
	private EditText loginPswEdit, setPsdEdit1, setPsdEdit2;
	private Button verifyConfirmButton;
	private View loadView;
	private ImageView verifyPhoneDel;
	private ImageView verifyCodeDel, loginPswDel, setPswDel1, setPswDel2;
	private Button setPswConfirmButton;
	/**
	 * Non-null exactly while a resend countdown is running; the text watchers and
	 * requestVerifyCode read it to decide whether the code button may be enabled.
	 */
	private ResendTimer resendTimer;
	/**
	 * Page titles, indexed by pager position (0 is verification, 1 is password entry).
	 */
	private String [] titles = {"短信验证", "设置支付密码"};

	/**
	 * Static, so its value is shared by every instance of this activity; stopCountdown puts it
	 * back to 60.
	 */
	private static int countdown = 60; // seconds
	/**
	 * Filled by readPhone before the verify page is built, then overwritten from the phone field
	 * on each code request or confirm.
	 */
	private String phone = "";
	/**
	 * Built while the activity is constructed, so it handles messages on the main thread; that
	 * lets the Timer thread's ticks update the button text. With countdown at 60, the first tick
	 * shows "(60)" and the 61st shows "(0)". The 62nd tick sees -1 and stops, about 61 seconds
	 * after the start.
	 */
	private Handler timerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (countdown < 0) {
				stopCountdown();
			} else {
				String seconds = String.valueOf(countdown);
				verifyCodeButton.setText("(" + seconds + ")" + "重新获取");
				countdown--;
			}
			return true;
		}
	});

	/**
	 * Inflates page 0 and wires its fields. Call it after readPhone: setText(phone) below fires
	 * the phone watcher, which enables the code button when a phone is known.
	 */
	private void initVerifyPage() {
		verifyView = LayoutInflater.from(this).inflate(R.layout.activity_money_verify, null);

		verifyPhoneTag = (TextView) verifyView.findViewById(R.id.verify_phone_tag);
		setEditTag = (TextView) verifyView.findViewById(R.id.set_edit_tag);
		verifyCodeTag = (TextView) verifyView.findViewById(R.id.verify_code_tag);
		verifyCodeButton = (TextView) verifyView.findViewById(R.id.verify_code_btn);
		verifyPhoneEdit = (EditText) verifyView.findViewById(R.id.verify_phone_ed);
		verifyCodeEdit = (EditText) verifyView.findViewById(R.id.verify_code_ed);
		verifyConfirmButton = (Button) verifyView.findViewById(R.id.verify_confirm_button);
		verifyPhoneDel = (ImageView) verifyView.findViewById(R.id.verify_phone_del);
		verifyCodeDel = (ImageView) verifyView.findViewById(R.id.verify_code_del);
		TextStyleUtils.applyAltFont(new TextView[]{verifyPhoneTag, setEditTag, verifyCodeTag, verifyCodeButton, verifyPhoneEdit, verifyCodeEdit, verifyConfirmButton});


		verifyCodeButton.setOnClickListener(this);
		// The code button starts disabled; setSelected(true) is used throughout as the disabled
		// look, paired with setClickable(false).
		verifyCodeButton.setClickable(false);
		verifyCodeButton.setSelected(true);
		verifyPhoneDel.setOnClickListener(this);
		verifyPhoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					verifyPhoneDel.setVisibility(View.VISIBLE);
					// While a countdown runs, typing must not re-enable the code button;
					// startCountdown and stopCountdown own its state then.
					if (resendTimer == null) {
						verifyCodeButton.setClickable(true);
						verifyCodeButton.setSelected(false);
					}
				} else {
					verifyPhoneDel.setVisibility(View.INVISIBLE);
					if (resendTimer == null) {
						verifyCodeButton.setClickable(false);
						verifyCodeButton.setSelected(true);
					}
				}

			}
		});
		verifyPhoneEdit.setText(phone);
		verifyConfirmButton.setOnClickListener(this);
		verifyConfirmButton.setClickable(false);
		verifyConfirmButton.setSelected(true);

		verifyCodeDel.setOnClickListener(this);
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					verifyCodeDel.setVisibility(View.VISIBLE);
					// Enables the confirm button for any non-empty code unless it is already
					// enabled during a countdown, so in effect any text enables it.
					if ((resendTimer != null && !verifyConfirmButton.isClickable())|| resendTimer == null) {
						verifyConfirmButton.setClickable(true);
						verifyConfirmButton.setSelected(false);
					}
				} else {
					verifyCodeDel.setVisibility(View.INVISIBLE);
					// The mirror of the check above: an empty code always leaves the confirm
					// button disabled.
					if (resendTimer != null && verifyConfirmButton.isClickable() || resendTimer == null) {
						verifyConfirmButton.setClickable(false);
						verifyConfirmButton.setSelected(true);
					}
				}
			}
		});
	}

	/**
	 * Inflates page 1 and wires its three fields and the delete icons, which appear only when
	 * their field has text.
	 */
	private void initSetPswPage() {
		setPswView = LayoutInflater.from(this).inflate(R.layout.activity_money_set_psw, null);

		loginPswTag = (TextView) setPswView.findViewById(R.id.login_psw_tag);
		setPsdTag = (TextView) setPswView.findViewById(R.id.set_psd_tag);
		loginPswEdit = (EditText) setPswView.findViewById(R.id.login_psw_ed);
		setPsdEdit1 = (EditText) setPswView.findViewById(R.id.set_psd_ed1);
		setPsdEdit2 = (EditText) setPswView.findViewById(R.id.set_psd_ed2);
		setPswConfirmButton = (Button) setPswView.findViewById(R.id.set_psw_confirm);
		loginPswDel = (ImageView) setPswView.findViewById(R.id.login_psw_del);
		setPswDel1 = (ImageView) setPswView.findViewById(R.id.set_psw_del1);
		setPswDel2 = (ImageView) setPswView.findViewById(R.id.set_psw_del2);
		TextStyleUtils.applyAltFont(new TextView[]{loginPswTag, setPsdTag, loginPswEdit, setPsdEdit1, setPsdEdit2, setPswConfirmButton});

		// Restricts both new-password fields to phone-dialer characters.
		setPsdEdit1.setKeyListener(DialerKeyListener.getInstance());
		setPsdEdit2.setKeyListener(DialerKeyListener.getInstance());
		setPswConfirmButton.setOnClickListener(this);

		loginPswDel.setOnClickListener(this);
		loginPswEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0)
					loginPswDel.setVisibility(View.VISIBLE);
				else
					loginPswDel.setVisibility(View.INVISIBLE);

			}
		});

		setPswDel1.setOnClickListener(this);
		setPsdEdit1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0)
					setPswDel1.setVisibility(View.VISIBLE);
				else
					setPswDel1.setVisibility(View.INVISIBLE);

				// Caps the field at six characters by deleting the character just before the
				// cursor until the length is six. For example, typing "7" at the end of "123456"
				// gives length 7 with the cursor at 7, so delete(6, 7) restores "123456".
				int iend = setPsdEdit1.getSelectionStart();
				int l = setPsdEdit1.getSelectionEnd();
				// A cursor at position 0 leaves no character before it to delete, so the cap is
				// skipped.
				if (l == 0) return;
				// The watcher is detached while it deletes, because each delete would otherwise
				// call it again from inside itself.
				setPsdEdit1.removeTextChangedListener(this);
				while (editable.toString().length() > 6) {
					editable.delete(iend - 1, l);
					iend--;
					l--;
				}
				setPsdEdit1.addTextChangedListener(this);
			}

		});


		setPswDel2.setOnClickListener(this);
		setPsdEdit2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0)
					setPswDel2.setVisibility(View.VISIBLE);
				else
					setPswDel2.setVisibility(View.INVISIBLE);

				// Same six-character cap as the first password field, for the confirmation field.
				int iend = setPsdEdit2.getSelectionStart();
				int l = setPsdEdit2.getSelectionEnd();
				if (l == 0) return;
				setPsdEdit2.removeTextChangedListener(this);
				while (editable.toString().length() > 6) {
					editable.delete(iend - 1, l);
					iend--;
					l--;
				}
				setPsdEdit2.addTextChangedListener(this);
			}

		});
	}

	/**
	 * Sets up the title bar, the loading overlay and the two-page pager whose pages are inflated
	 * later in onCreate.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back);
		loadView = findViewById(R.id.load);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		pageAdapter = new PageAdapter();
		viewPager.setAdapter(pageAdapter);
		viewPager.setLocked(true);
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Page changes come only from setCurrentItem calls in this class; the title
				// follows the page that has become current.
				if (position == viewPager.getCurrentItem())
					titleView.setText(titles[position]);
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		TextStyleUtils.applyAltFont(new TextView[]{titleView});

		backButton.setOnClickListener(this);
	}

	/**
	 * Takes the phone number from the "phone" intent extra when present. Otherwise it reads the
	 * cached profile saved by refreshConstructionData under the same role-specific URL, and if no
	 * cache exists phone stays empty.
	 */
	private void readPhone() {
		Intent intent = getIntent();
		String fromIntent = intent.getStringExtra("phone");
		if (!TextUtils.isEmpty(fromIntent)){
			phone = fromIntent;
			return;
		}
		String url;
		// Integer.valueOf throws NumberFormatException if the stored role id is not numeric.
		int roleId = Integer.valueOf(App.settings.getRoleId());
		if (roleId == DisplayUtils.ROLE_WORKER) {
			url = "https://api.example/apiv1/roledeployer/readfore";
		} else {
			url = "https://api.example/apiv1/roledesigner/readfore";
		}
		Type type = new com.google.gson.reflect.TypeToken<ConstructionData>() {}.getType();
		ConstructionData cached = (ConstructionData) App.settings.getUserObject(url, type);
		if (cached != null) {
			phone = cached.getMobile();
		}
	}


	/**
	 * Order matters: readPhone must run before initVerifyPage so the phone field is pre-filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump);
		initViews();
		readPhone();
		initVerifyPage();
		initSetPswPage();
	}

	/**
	 * Cancels any running countdown so no ticks reach the button after the activity closes, and
	 * resets the shared static countdown for the next instance.
	 */
	@Override
	public void finish() {
		phone = null;
		stopCountdown();
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View view) {
		hideKeyboard();
		switch (view.getId()) {
			// On page 1 the back button returns to the verification page instead of closing.
			case R.id.back:
				int currentIndex = viewPager.getCurrentItem();
				if (currentIndex == 0)
					finish();
				else
					viewPager.setCurrentItem(0, true);
				break;
			case R.id.verify_code_btn:
				// The number in the field is checked again on each tap, because the user may have
				// edited it since the page was filled.
				phone = verifyPhoneEdit.getText().toString();
				// checkMobile returns an error message for an invalid number and null for a valid
				// one.
				String err = InputValidator.checkMobile(this, phone);
				if (err != null) {
					new MessageToast(this, err, Toast.LENGTH_SHORT);
					return;
				}
				requestVerifyCode(phone);
				break;
			case R.id.verify_phone_del:
				verifyPhoneEdit.setText("");
				break;
			case R.id.verify_confirm_button:
				String code = verifyCodeEdit.getText().toString();
				phone = verifyPhoneEdit.getText().toString();
				// An empty code is ignored without a message.
				if (code.equals(""))
					return;
				err = InputValidator.checkMobile(this, phone);
				if (err != null) {
					new MessageToast(this, err, Toast.LENGTH_SHORT);
					return;
				}
				validateCode(code);
				break;
			case R.id.verify_code_del:
				verifyCodeEdit.setText("");
				break;
			case R.id.login_psw_del:
				loginPswEdit.setText("");
				break;
			case R.id.set_psw_del1:
				setPsdEdit1.setText("");
				break;
			case R.id.set_psw_del2:
				setPsdEdit2.setText("");
				break;
			case R.id.set_psw_confirm:
				// All three fields must be non-empty and the two new passwords must match before
				// anything is sent; empty fields are ignored without a message.
				String loginPsd = loginPswEdit.getText().toString();
				if (loginPsd.equals(""))
					return;
				String psd1 = setPsdEdit1.getText().toString();
				if (psd1.equals(""))
					return;
				String psd2 = setPsdEdit2.getText().toString();
				if (psd2.equals(""))
					return;
				if (!psd1.equals(psd2)) {
					new MessageToast(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT);
					return;
				}
				// psd1 and psd2 are equal at this point, so both request fields carry the same
				// value.
				submitPayHash(loginPsd, psd1, psd2);
				break;
			default:
				break;
		}

	}

	/**
	 * Serves two fixed pages and reuses the same inflated view objects instead of creating new
	 * ones. destroyItem detaches a page's view so instantiateItem can add it back later.
	 */
	class PageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view = null;
			switch (position) {
				case 0:
					view = verifyView;
					break;
				case 1:
					view = setPswView;
					break;
			}
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity, because instantiateItem returns the view itself as
			// the key.
			return view == object;
		}
	}

	/**
	 * A Timer that also carries a tag; startCountdown sets the tag to "" and stopCountdown clears
	 * it to null.
	 */
	class ResendTimer extends Timer {
		private Object tag = null;

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}
	}

	/**
	 * Posts a signed request for an SMS code; it returns at once while a countdown is running, so
	 * a repeated tap cannot send a second request.
	 */
	private void requestVerifyCode(String phone) {
		if (resendTimer != null)
			return;
		loadView.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.add("roleid", App.settings.getRoleId());
		params.add("uid", App.settings.getUid());
		params.add("mobile", phone);
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/company-bank/code", params, new ResponseCallback<String>() {

			@Override
			public void onError(HttpResponse error, String msg) {
				loadView.setVisibility(View.GONE);
				// A null message, or one naming an unknown host or a timeout, counts as a
				// connection failure. Any other error body is parsed as ErrorData and its message
				// is shown, and a body that fails to parse shows the JSON-error text.
				if (msg != null && !msg.contains("java.net.UnknownHostException")
						&& !msg.contains("timed out")) {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData parsedData = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(PayPswSettingActivity.this, parsedData.error.getMessage(),
								Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("login err--" + error.getErrorBody());
						new MessageToast(PayPswSettingActivity.this,
								getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onResponse(ResponseInfo<String> data) {
				loadView.setVisibility(View.GONE);
				String resultData = null;
				try {
					resultData = data.result;
					// Success is detected by the substring "[1]" in the raw body; a null body
					// throws inside contains and falls into the catch below.
					if (resultData.contains("[1]"))
						startCountdown();
					else {
						new MessageToast(PayPswSettingActivity.this, "获取失败", Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					loadView.setVisibility(View.GONE);
					e.printStackTrace();
					System.out.println("login success--" + resultData);
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Replaces any running timer, disables the code button and schedules a tick every 1000 ms with
	 * no initial delay; each tick only posts a message to timerHandler.
	 */
	private void startCountdown() {
		if (resendTimer != null) {
			stopCountdown();
		}
		resendTimer = new ResendTimer();

		resendTimer.setTag("");

		verifyCodeButton.setSelected(true);
		verifyCodeButton.setClickable(false);
		resendTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Restores the code button only if a timer was running, but always resets countdown to 60 so
	 * the next countdown starts from the top.
	 */
	private void stopCountdown() {
		if (resendTimer != null) {
			resendTimer.cancel();
			resendTimer.setTag(null);
			resendTimer = null;
			verifyCodeButton.setSelected(false);
			verifyCodeButton.setClickable(true);
			verifyCodeButton.setText("重新获取");
		}
		countdown = 60;
	}

	/**
	 * Sends the code together with the phone field value, which onClick stored just before
	 * calling; a "[1]" body moves the pager to the password page.
	 */
	private void validateCode(String code) {
		loadView.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.add("uid", App.settings.getUid());
		params.add("roleid", App.settings.getRoleId());
		params.add("code", code);
		params.add("mobile", phone);
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/company-bank/validate", params, new ResponseCallback<String>() {

			@Override
			public void onError(HttpResponse error, String msg) {
				loadView.setVisibility(View.GONE);
				if (msg != null && !msg.contains("java.net.UnknownHostException")
						&& !msg.contains("timed out")) {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData parsedData = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(PayPswSettingActivity.this, parsedData.error.getMessage(),
								Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("login err--" + error.getErrorBody());
						new MessageToast(PayPswSettingActivity.this,
								getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onResponse(ResponseInfo<String> data) {
				loadView.setVisibility(View.GONE);
				String resultData = null;
				try {
					resultData = data.result;
					if (resultData.contains("[1]")) {
						viewPager.setCurrentItem(1, true);
					} else {
						new MessageToast(PayPswSettingActivity.this, "验证失败", Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					loadView.setVisibility(View.GONE);
					e.printStackTrace();
					System.out.println("login success--" + resultData);
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
				}
			}

		});
	}

	/**
	 * Submits the login password and the two new-password entries. On success the overlay stays
	 * visible, because refreshConstructionData takes over the loading state and finishes the
	 * activity.
	 */
	private void submitPayHash(String pwd, String hash1, String hash2) {
		loadView.setVisibility(View.VISIBLE);

		final RequestParams params = new RequestParams();
		params.add("roleid", App.settings.getRoleId());
		params.add("uid", App.settings.getUid());
		params.add("password", pwd);
		params.add("payhash1", hash1);
		params.add("payhash2", hash2);
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/company-bank/payhash", params, new ResponseCallback<String>() {

			@Override
			public void onError(HttpResponse error, String msg) {
				loadView.setVisibility(View.GONE);
				if (msg != null && !msg.contains("java.net.UnknownHostException")
						&& !msg.contains("timed out")) {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData parsedData = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(PayPswSettingActivity.this, parsedData.error.getMessage(),
								Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("login err--" + error.getErrorBody());
						new MessageToast(PayPswSettingActivity.this,
								getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onResponse(ResponseInfo<String> data) {
				String resultData = null;
				try {
					resultData = data.result;
					if (resultData.contains("[1]")) {
						refreshConstructionData();
					} else {
						loadView.setVisibility(View.GONE);
						new MessageToast(PayPswSettingActivity.this, "操作失败,请重试", Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					loadView.setVisibility(View.GONE);
					e.printStackTrace();
					System.out.println("login success--" + resultData);
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Re-reads the profile from the role-specific endpoint, caches it under the same URL key
	 * readPhone uses, reports the outcome through the activity result and finishes on every path.
	 */
	public void refreshConstructionData() {
		loadView.setVisibility(View.VISIBLE);
		final String url;
		int roleId = Integer.valueOf(App.settings.getRoleId());
		if (roleId == DisplayUtils.ROLE_WORKER) {
			url = "https://api.example/apiv1/roledeployer/readfore";
		} else {
			url = "https://api.example/apiv1/roledesigner/readfore";
		}
		RequestParams params = new RequestParams();
		params.add("uid", App.settings.getUid());
		params.add("roleId", String.valueOf(roleId));
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse error, String msg) {
				// On a failed request the caller gets RESULT_CANCELED and the activity still
				// closes after the message.
				setResult(Activity.RESULT_CANCELED);
				if (msg != null && !msg.contains("java.net.UnknownHostException")
						&& !msg.contains("timed out")) {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData parsedData = (ErrorData) parser.fromJson(error.getErrorBody(), type);
						new MessageToast(PayPswSettingActivity.this, parsedData.error.getMessage(),
								Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(PayPswSettingActivity.this,
								getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(PayPswSettingActivity.this,
							getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}
				finish();
			}

			@Override
			public Object parseResponse(ResponseInfo<String> data) {
				Type type = new com.google.gson.reflect.TypeToken<ConstructionData>() {
				}.getType();
				ConstructionData parsedData = null;
				try {
					// A parse failure is caught and leaves parsedData null, which onParsed reports
					// as a failure.
					parsedData = (ConstructionData) JsonUtils.fromJson(data.result, type);
					if (parsedData != null) {
						String key = url.trim();
						// cache the refreshed construction data under its request url
						App.settings.saveUserObject(key, parsedData, type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return parsedData;
			}

			@Override
			public void onParsed(Object o) {
				// Only a non-null parsed profile counts as success and yields RESULT_OK; the
				// overlay is left visible because finish follows in both branches.
				if (o != null) {
					setResult(Activity.RESULT_OK);
					new MessageToast(PayPswSettingActivity.this, "密码操作成功！", Toast.LENGTH_SHORT);
				} else {
					new MessageToast(PayPswSettingActivity.this, getResources().
							getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
					setResult(Activity.RESULT_CANCELED);
				}
				finish();

			}
		});
	}
}
