/*
 * Shows a static notice screen about message reminders. onCreate inflates the layout, then
 * initViews binds the views, applies the alternate font, shows the title and back button, and sets
 * a hint text with one colored span. The back button closes the screen, and finish adds a
 * slide-out-to-right exit animation.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.TextStyleUtils;

public class MessageNoticeActivity extends BaseActivity implements View.OnClickListener {

	public String className;
	private TextView titleView;
	private ImageButton backButton;

	private TextView desView;

	private SpannableString ss;
	private TextView homeMerchantView;
	private TextView messageNoticeView;

		public MessageNoticeActivity() {
			super();
			className = this.getClass().getSimpleName();
		}

		private void initViews() {
			backButton = (ImageButton) findViewById(R.id.back);
			titleView = (TextView) findViewById(R.id.title);

			homeMerchantView = (TextView) findViewById(R.id.home_merchant);
			messageNoticeView = (TextView) findViewById(R.id.message_notice);
			desView = (TextView) findViewById(R.id.des);
			TextStyleUtils.applyAltFont(new TextView[]{titleView, homeMerchantView, messageNoticeView, desView});
	        titleView.setText(R.string.message_notice);
	        titleView.setVisibility(View.VISIBLE);
	        backButton.setVisibility(View.VISIBLE);
	        
			// highlights the settings path part of the hint
			ss = new SpannableString("要开启或者停用美宅汇的消息提醒服务，您可以在设置>通知>选择美宅汇开启/停用提醒。");
			// Offsets 22 and 33 are UTF-16 char indices into the literal with an exclusive end, so
			// chars 22 to 32 are colored; editing the text means recounting both offsets.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.green3)), 22, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        desView.setText(ss);
	        backButton.setOnClickListener(this);
	        homeMerchantView.setOnClickListener(this);

		}

		@Override
	 	public void finish() {
	 		super.finish();
	 		// Runs after super.finish, so each exit path, including the back button, gets the same
	 		// transition.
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

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before initViews, or every findViewById there returns null.
			setContentView(R.layout.message_notice_activity);
	        initViews();		
		}

}
