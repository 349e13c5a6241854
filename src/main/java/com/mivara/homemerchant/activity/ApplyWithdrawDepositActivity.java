/*
 * Runs the withdrawal request screen: the user enters an amount capped at a cached balance, sees
 * the first bound bank card, and submits the withdrawal after a pay-password check. onCreate reads
 * the balance and wires the views, then loadBankList fills bankData, which updateBankDisplay
 * shows. The next button opens the PayDialogs password dialog, whose onSuccess callback runs
 * validatePayPassword, then submitWithdraw, then openConfirmPage, each step starting only on a
 * server reply containing "1". Picking another card in BindCardActivity comes back through
 * onActivityResult, which merges the card into the same bankData.
 */
package com.mivara.homemerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;
import lib.net.http.exception.HttpResponse;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.BankData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.IncomeData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.PayDialogs;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;

/**
 * 申请提现
 */
public class ApplyWithdrawDepositActivity extends BaseActivity implements View.OnClickListener, PayDialogs.PasswordCallback {
	private ImageButton backButton;
	private TextView titleText;
	private TextView specialText;
	private TextView changeButton;
	private TextView priceText;
	private TextView specialEdit;
	private EditText priceRmbEdit;
	private Button nextButton;
	private String cardText;
	private String priceRmb;
	/**
	 * Formatted balance string, "0.00" when there is none; AmountInputWatcher uses it as the upper
	 * limit for the amount.
	 */
	private String balance;
	/**
	 * Card list shared by the loader, the card-picker result and the next button; data[0] is the
	 * card shown and passed to the confirm screen. It stays null until a list loads or a card is
	 * picked.
	 */
	private BankData bankData;
	private IncomeData incomeData;
	private Button errorReloadButton;
	private View loadView;
	private View errorView;
	private RelativeLayout changeLayout;
	private LinearLayout contentLayout;

	/**
	 * 进入确认申请提现的界面
	 */
	private void openConfirmPage() {
		// Both values are read before the duplicate check, so the fields are refreshed even when
		// no screen opens.
		cardText = specialEdit.getText().toString().trim();
		priceRmb = priceRmbEdit.getText().toString().trim();
		// If the confirm screen is already open, this screen stays as it is.
		if (ActivityStack.getInstance().containsActivity(ApplyWithdrawDepositActivity1.class)) {
			return;
		}
		Intent intent = new Intent(ApplyWithdrawDepositActivity.this, ApplyWithdrawDepositActivity1.class);
		intent.putExtra("cardNumber", cardText);
		intent.putExtra("priceRmb", priceRmb);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		// Closing here means back from the confirm screen does not return to the filled form; the
		// overridden finish plays the slide-out animation.
		finish();
	}

	/**
	 * 校验密码是否正确
	 */
	private void validatePayPassword(String paypassword) {
		RequestParams params = new RequestParams();
		params.add("roleid", App.settings.getRoleId());
		params.add("uid", App.settings.getUid());
		params.add("paypassword", paypassword);
		BaseApplication.httpUtils.requestSigned(ApplyWithdrawDepositActivity.this, HttpMethod.POST,
				"https://shop.example/apiv1/company-bank/payhash-validate", params, new ResponseCallback<String>() {

					@Override
					public void onError(HttpResponse response, String msg) {
						// A null message, an unknown host or a timeout counts as a connection
						// failure: a generic toast is shown and the screen stays open.
						if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
							new MessageToast(ApplyWithdrawDepositActivity.this, getResources()
									.getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson mJsonParser = new Gson();
							Type mTypeToken = new TypeToken<ErrorData>() {
							}.getType();
							// A missing or unparsable error body, or one without an error object,
							// throws inside this try and falls back to the JSON-error toast.
							try {
								ErrorData errorData = mJsonParser.fromJson(response.getErrorBody(),
										mTypeToken);
								new MessageToast(ApplyWithdrawDepositActivity.this, errorData.error
										.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(ApplyWithdrawDepositActivity.this,
										getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
							// Every server-side rejection of the password check closes the screen,
							// not only a failed parse.
							finish();
						}
					}

					@Override
					public void onResponse(ResponseInfo<String> info) {
						// Any reply containing the character "1" counts as a correct password and
						// goes straight to submitting the withdrawal; any other reply reopens the
						// password dialog with true as the flag.
						if (info.result
								.contains("1")) {
							submitWithdraw();
						} else {
							PayDialogs.showPayPswInputDialog(ApplyWithdrawDepositActivity.this,
									ApplyWithdrawDepositActivity.this, true);

						}
					}
				});
	}

	/**
	 * Needs a non-null bankData. It labels the first card as title plus the last four characters
	 * of its account number, e.g. title "ICBC" with account "6222001234567890" gives "ICBC(7890)".
	 * The account number needs at least four characters for the substring call.
	 */
	private void updateBankDisplay() {
		if (bankData.getTotal_nums() > 0) {
			String accountNumber = bankData.data[0].getAccount_number();
			String lastFourDigits = accountNumber.substring(
					accountNumber.length() - 4, accountNumber.length());
			specialEdit.setText(bankData.data[0].getTitle() + "(" + lastFourDigits + ")");
			if (!TextUtils.isEmpty(specialEdit.getText().toString().trim())) {
				changeButton.setVisibility(View.VISIBLE);
			} else {
				changeButton.setVisibility(View.GONE);
			}
		} else {
			// With no cards the label keeps its previous text and only a toast asks the user to
			// bind a card.
			new MessageToast(ApplyWithdrawDepositActivity.this, getResources()
					.getString(R.string.bind_first), Toast.LENGTH_LONG);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		specialText = (TextView) findViewById(R.id.special);
		changeButton = (TextView) findViewById(R.id.change_btn);
		priceText = (TextView) findViewById(R.id.price_text);
		specialEdit = (TextView) findViewById(R.id.special_ed);
		priceRmbEdit = (EditText) findViewById(R.id.price_rmb_text);
		nextButton = (Button) findViewById(R.id.next_btn);
		errorReloadButton = (Button) findViewById(R.id.error_reload);
		changeLayout = (RelativeLayout) findViewById(R.id.change_layout);
		loadView = findViewById(R.id.load);
		errorView = findViewById(R.id.error);
		TextStyleUtils.applyAltFont(new TextView[]{titleText, specialEdit,
				specialText, changeButton, priceRmbEdit, nextButton, priceText});
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("申请提现");

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		errorReloadButton.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		// The watcher keeps the amount in money form and at or below the balance as the user
		// types.
		priceRmbEdit.addTextChangedListener(new AmountInputWatcher());
		findViewById(R.id.hint_keyboard).setOnClickListener(this);
	}

	private class AmountInputWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Cuts the text to two decimal places, e.g. "12.345": the dot is at index 2, 6-1-2 = 3
			// > 2, so it keeps indices 0-4, giving "12.34". The watcher is still attached here, so
			// setText runs it again on the corrected text, which no longer matches.
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s
							.toString()
							.subSequence(
									0,
									s.toString().indexOf(".")
											+ 3);
					priceRmbEdit.setText(s);
					priceRmbEdit.setSelection(s.length());
				}
			}
			// substring(0) is the whole trimmed text, so this matches only a lone "."; it becomes
			// "0." with the cursor after the dot.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				priceRmbEdit.setText(s);
				priceRmbEdit.setSelection(2);
			}

			// A leading zero not followed by a dot is kept alone, e.g. "05" becomes "0". A number
			// cannot start with zero unless it is a decimal.
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					priceRmbEdit.setText(s.subSequence(0, 1));
					priceRmbEdit.setSelection(1);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher detaches itself so that setting the capped value does not trigger this
			// method again, then reattaches at the end.
			priceRmbEdit.removeTextChangedListener(this);
			String priceString = s.toString();
			if (TextUtils.isEmpty(priceString)) {
				priceString = "0";
			}
			try {
				// Empty text counts as 0. An amount over the balance is replaced by the balance,
				// e.g. balance "50.00" and input "60" give "50.00". A value that cannot be parsed
				// is caught and leaves the text unchanged.
				if (Double.valueOf(priceString) > Double.valueOf(balance)) {
					priceRmbEdit.setText(balance);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			priceRmbEdit.addTextChangedListener(this);
		}

	}

	private void loadBankList() {
		// The loading view replaces any earlier error view, so the reload button can call this
		// again.
		errorView.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.add("roleId", App.settings.getRoleId());
		params.add("uid", App.settings.getUid());
		BaseApplication.httpUtils.requestSigned(ApplyWithdrawDepositActivity.this, HttpMethod.POST,
				"https://shop.example/apiv1/company-bank/list", params, new ResponseCallback<String>() {

					@Override
					public void onError(HttpResponse response, String err) {
						loadView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						// On either kind of failure the error view with its reload button stays
						// visible after the toast.
						if (err == null || err.contains("java.net.UnknownHostException") || err.contains("timed out")) {
							new MessageToast(ApplyWithdrawDepositActivity.this, getResources()
									.getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson mJsonParser = new Gson();
							Type mTypeToken = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = mJsonParser.fromJson(response.getErrorBody(),
										mTypeToken);
								new MessageToast(ApplyWithdrawDepositActivity.this, errorData.error
										.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(ApplyWithdrawDepositActivity.this,
										getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> info) {
						Type mToken = new TypeToken<BankData>() {
						}.getType();
						try {
							// If parsing fails, bankData keeps its previous value, which may be
							// null, and that value is returned.
							bankData = (BankData) JsonUtils
									.fromJson(info.result, mToken);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bankData;
					}

					@Override
					public void onParsed(Object statistics) {
						loadView.setVisibility(View.GONE);
						// A null result shows the error view; otherwise the first card is
						// displayed.
						if (statistics != null) {
							updateBankDisplay();
						} else {
							errorView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * 提交申请提现
	 */
	private void submitWithdraw() {
		RequestParams params = new RequestParams();
		params.add("incoming_role", App.settings.getRoleId());
		params.add("incoming_uid", App.settings.getUid());
		// The amount is read from the field at submission time, after the watcher has capped and
		// formatted it.
		params.add("charge_amount", priceRmbEdit.getText().toString().trim());
		BaseApplication.httpUtils.requestSigned(ApplyWithdrawDepositActivity.this, HttpMethod.POST,
				"https://shop.example/apiv1/finance/create2", params, new ResponseCallback<String>() {

					@Override
					public void onError(HttpResponse response, String msg) {
						// A connection failure closes the screen. A server error only shows its
						// message and leaves the form open.
						if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
							new MessageToast(ApplyWithdrawDepositActivity.this, getResources()
									.getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
							finish();
						} else {
							Gson mJsonParser = new Gson();
							Type mTypeToken = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = mJsonParser.fromJson(response.getErrorBody(),
										mTypeToken);
								new MessageToast(ApplyWithdrawDepositActivity.this, errorData.error
										.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(ApplyWithdrawDepositActivity.this,
										getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public void onResponse(ResponseInfo<String> info) {
						// Only a reply containing "1" moves on to the confirm screen; any other
						// reply does nothing visible.
						if (info.result
								.contains("1")) {
							openConfirmPage();
						}
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 25 is the card picker opened from change_layout. Its "data" string array gives
		// the account number at index 2 and the title at index 4. Request 34 from the password
		// settings screen is not handled here.
		if (requestCode == 25) {
			if (data != null) {
				String[] bankCard = data.getStringArrayExtra("data");
				BankData bankData1 = new BankData();
				bankData1.setAccount_number(bankCard[2]);
				bankData1.setTitle(bankCard[4]);
				BankData[] newBankDatas = null;
				boolean isInitExist = false;
				// bankData is normally set by loadBankList; an empty one is used when the list is not loaded.
				if (bankData == null) {
					bankData = new BankData();
				}
				// A card already in the list leaves the list unchanged. A new card is put first,
				// so it becomes data[0] and is displayed. E.g. list [A,B] and picked C gives
				// [C,A,B]; picked B keeps [A,B] and still shows A.
				if (bankData.data != null && bankData.data.length > 0) {
					for (int i = 0; i < bankData.data.length; i++) {
						if (bankCard[2].equals(bankData.data[i].getAccount_number())) {
							isInitExist = true;
							break;
						}
					}
					if (isInitExist) {
						newBankDatas = bankData.data;
					} else {
						newBankDatas = new BankData[bankData.data.length + 1];
						newBankDatas[0] = bankData1;
						for (int i = 1; i < newBankDatas.length; i++) {
							newBankDatas[i] = bankData.data[i - 1];
						}
					}
				} else {
					newBankDatas = new BankData[1];
					newBankDatas[0] = bankData1;
				}
				bankData.data = newBankDatas;
				// total_nums must match the array length, because updateBankDisplay and the next
				// button test total_nums, not the array.
				bankData.setTotal_nums(bankData.data.length);
				updateBankDisplay();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// The password dialog opens only with non-empty amount text and at least one card; the
			// entered password comes back through onSuccess.
			if (!TextUtils.isEmpty(priceRmbEdit.getText().toString()
					.trim())) {
				if (bankData != null && bankData.getTotal_nums() > 0) {
					PayDialogs.showPayPswInputDialog(ApplyWithdrawDepositActivity.this,
							ApplyWithdrawDepositActivity.this, false);
				} else {
					Toast.makeText(ApplyWithdrawDepositActivity.this, "您先添加储蓄卡",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ApplyWithdrawDepositActivity.this, "您请输入金额",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.back:
			finish();
			break;
		case R.id.change_layout:
			// This check keeps a second card picker from being stacked on top of an open one.
			if (!ActivityStack.getInstance().containsActivity(
					BindCardActivity.class)) {
				Intent intent = new Intent(ApplyWithdrawDepositActivity.this,
						BindCardActivity.class);
				startActivityForResult(intent, 25);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;
		case R.id.error_reload:
			loadBankList();
			break;
		case R.id.hint_keyboard:
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 隐藏键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
	}

	/**
	 * Dismissing the password dialog leaves the form as it is.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_withdraw_deposit);
		initViews();
		incomeData = (IncomeData) App.settings.getUserObject("https://api.example/apiv1/finance/get-my-balance", new TypeToken<IncomeData>() {
		}.getType());
		// Only the exact string "0" counts as an empty balance. A missing or zero balance disables
		// both the amount field and the next button, so the form cannot be submitted.
		if (incomeData != null && !incomeData.getBalance().equals("0")) {
			balance = AppUtil.formatString(incomeData.getBalance());
			priceRmbEdit.setHint("当前余额" + balance + "元");
		} else {
			nextButton.setEnabled(false);
			priceRmbEdit.setEnabled(false);
			balance = "0.00";
			priceRmbEdit.setHint("当前余额" + balance + "元");
		}
		// The card list is fetched each time the screen is created, after the views exist, because
		// the callbacks use them.
		loadBankList();
	}

	@Override
	public void onForgetPassword() {
		Intent intentValidate = new Intent(ApplyWithdrawDepositActivity.this,PayPswSettingActivity.class);
		// The result of request 34 is ignored by onActivityResult, so returning from the settings
		// screen does not reopen the password dialog.
		startActivityForResult(intentValidate, 34);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	@Override
	public void onSuccess(String password) {
		// A password entered in the dialog starts the check, submit and confirm chain.
		validatePayPassword(password);
	}

}
