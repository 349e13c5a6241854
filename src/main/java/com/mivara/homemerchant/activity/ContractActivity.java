/*
 * Shows one order's contract summary. onCreate binds the views and then requests the order list
 * for the order_id passed in the data extra. A successful reply is parsed into a ProjectData
 * wrapper, and its first entry is written into the labels by showProject; failures show a toast
 * instead. The loading view stays visible from the request until either callback runs, and the
 * back button only finishes the screen with a slide-out transition.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.RequestParams;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;

/**
 * 信息预览
 * 
 */
public class ContractActivity extends BaseActivity implements View.OnClickListener {
	public String className = this.getClass().getSimpleName();
	private TextView titleView, contractTitleView;
	private TextView orderIdLabel, orderIdView, nameLabel, nameView;
	private TextView moneyLabel, moneyView, timeLabel, timeView, progressLabel, progressView, completeTimeLabel,
			completeTimeView;
	private TextView accountLabel, accountView, paymentLabel, paymentView;
	private ImageView backButton;
	private View loadingView, errorView, completeTimeRow;
	private boolean loaded = false;

	private void showProject(ProjectData project) {
		// Role id "2" gets one contract icon and every other role gets the other.
		if (App.settings.getRoleId().equals(String.valueOf(2))) {
			contractTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_designer_ht, 0, 0, 0);
		} else {
			contractTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deployer_ht, 0, 0, 0);
		}
		// A status of zero or below appends a closed marker to the order id, and a null status
		// shows the id alone. The status is parsed with Integer.valueOf, so non-numeric text
		// throws, and the caller's catch turns that into the parse-error toast.
		if (project.getStatus() != null && Integer.valueOf(project.getStatus()) <= 0) {
			orderIdView.setText(project.getOrder_uniqid() + " (已关闭)");
		} else {
			orderIdView.setText(project.getOrder_uniqid());
		}
		nameView.setText(project.getUsername());
		moneyView.setText(project.getDisplay_price());
		// The begin time is written only when DateTimeUtils accepts it; otherwise the layout's
		// default text stays.
		if (!DateTimeUtils.isInvalidDateTime(project.getBegin_time())) {
			timeView.setText(project.getBegin_time());
		}
		// Current status 6 sets a fixed progress label and shows the completion time. Any other
		// status shows the progress name and hides the whole completion-time row.
		if (project.getOrder_current_status() == 6) {
			progressView.setText("已竣工");
			completeTimeView.setText(project.getOrder_complete_time());
		} else {
			progressView.setText(project.getProgress_name());
			completeTimeRow.setVisibility(View.GONE);
		}
		accountView.setText(project.getP_invoice_paid());
		paymentView.setText(project.getP_invoice_charge());
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		loadingView = findViewById(R.id.load);
		errorView = findViewById(R.id.error);
		completeTimeRow = findViewById(R.id.complete_time);
		contractTitleView = (TextView) findViewById(R.id.contract_title);
		orderIdLabel = (TextView) findViewById(R.id.contract_order_id_tag);
		orderIdView = (TextView) findViewById(R.id.contract_order_id);
		nameLabel = (TextView) findViewById(R.id.contract_name_tag);
		nameView = (TextView) findViewById(R.id.contract_name);
		moneyLabel = (TextView) findViewById(R.id.contract_money_tag);
		moneyView = (TextView) findViewById(R.id.contract_money);
		timeLabel = (TextView) findViewById(R.id.contract_time_tag);
		timeView = (TextView) findViewById(R.id.contract_time);
		progressLabel = (TextView) findViewById(R.id.contract_progress_tag);
		progressView = (TextView) findViewById(R.id.contract_progress);
		completeTimeLabel = (TextView) findViewById(R.id.contract_complete_time_tag);
		completeTimeView = (TextView) findViewById(R.id.contract_complete_time);
		accountLabel = (TextView) findViewById(R.id.contract_account_tag);
		accountView = (TextView) findViewById(R.id.contract_account);
		paymentLabel = (TextView) findViewById(R.id.contract_payment_tag);
		paymentView = (TextView) findViewById(R.id.contract_payment);
		TextStyleUtils.applyAltFont(new TextView[] { titleView, contractTitleView, orderIdLabel, orderIdView, nameLabel, nameView,
				moneyLabel, moneyView, timeLabel, timeView, progressLabel, progressView, completeTimeLabel,
				completeTimeView, accountLabel, accountView, paymentLabel, paymentView });
		// UI
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.title_contract);
		backButton.setVisibility(View.VISIBLE);
		// listeners
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		initViews();
		// initViews must run first, because loadContract uses loadingView and the label views.
		loadContract();
	}

	private void loadContract() {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.add("order_id", getIntent().getStringExtra("data"));
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/order/list",
				params, new ResponseCallback<String>() {

					@Override
					public void onResponse(ResponseInfo<String> responseInfo) {
						loadingView.setVisibility(View.GONE);
						Type type = new TypeToken<ProjectData>() {
						}.getType();
						try {
							ProjectData projectResponse = (ProjectData) JsonUtils.fromJson(responseInfo.result, type);
							// Only a positive total count is examined, so a count of zero leaves
							// the screen blank with no toast. With a positive count but no data
							// entries, the load_all toast is shown. Otherwise only the first entry
							// is displayed; for example, a total of 3 with three entries shows
							// entry 0.
							if (projectResponse.getTotal_nums() > 0) {
								ProjectData[] contract = projectResponse.data;
								if (contract != null && contract.length > 0) {
									showProject(contract[0]);
								} else {
									new MessageToast(ContractActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(ContractActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onError(HttpResponse responseInfo, String errorMessage) {
						loadingView.setVisibility(View.GONE);
						// A null message, an unknown host or a timeout gets the generic connection
						// toast. Other errors show the message from the server's ErrorData body,
						// or the JSON-error toast if that body cannot be parsed.
						if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
							new MessageToast(ContractActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData error = (ErrorData) parser.fromJson(responseInfo.getErrorBody(), type);
								new MessageToast(ContractActivity.this, error.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(ContractActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
