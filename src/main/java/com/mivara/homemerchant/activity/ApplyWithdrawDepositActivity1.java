/*
 * Shows the confirmation after a withdrawal is accepted: the card label and amount come from the
 * "cardNumber" and "priceRmb" extras that ApplyWithdrawDepositActivity sends. Both buttons simply
 * close the screen, and every click also marks the fund data for refresh.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.TextStyleUtils;

/**
 * 申请提现
 *
 */
public class ApplyWithdrawDepositActivity1 extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleText;
	private TextView wenbenText1View;
	private TextView wenbenText2View;
	private TextView specialTextView;
	private TextView specialNameTextView;
	private Button nextButton;
	private TextView priceTextView;
	private TextView priceRmbTextView;
	private String cardNumber;
	private String priceRmb;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		wenbenText1View = (TextView) findViewById(R.id.wenben_text1);
		wenbenText2View = (TextView) findViewById(R.id.wenben_text2);
		specialTextView = (TextView) findViewById(R.id.special_text);
		specialNameTextView = (TextView) findViewById(R.id.special_name_text);
		priceTextView = (TextView) findViewById(R.id.price_text);
		priceRmbTextView = (TextView) findViewById(R.id.price_rmb_text);
		nextButton = (Button) findViewById(R.id.next_btn);
		titleText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("申请提现");
		TextStyleUtils.applyAltFont(new TextView[]{titleText, specialTextView,
				specialNameTextView, nextButton, priceRmbTextView, wenbenText1View, wenbenText2View, priceTextView});
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// "cardNumber" holds the display label built by the previous screen, e.g. "ICBC(7890)",
		// not a full account number.
		cardNumber = getIntent().getStringExtra("cardNumber");
		priceRmb = getIntent().getStringExtra("priceRmb");
		specialNameTextView.setText(cardNumber);
		priceRmbTextView.setText(priceRmb);
	}


	@Override
	public void finish() {
		super.finish();
		// The slide-out matches the slide-in used by the screen that opened this one.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.next_btn:
				finish();
				break;
		}
		// finish does not end this method, so the refresh flag is set after every click, including
		// back.
		App.settings.markFundRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_withdraw_deposit3);
		initViews();
	}
}
