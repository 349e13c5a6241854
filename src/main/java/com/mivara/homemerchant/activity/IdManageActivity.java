/*
 * Shows an account settings screen with a back button and a commit action in the header. It binds
 * views, applies the shared font to the header and field texts, and sets the title from a string
 * resource. Both header actions close the screen through the overridden finish, which adds a
 * slide-out animation.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.TextStyleUtils;

//账号管理界面
public class IdManageActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView commitView;
    private TextView nameView;
    private TextView nameNoticeView;
    private TextView phoneNumView;
    private TextView phoneNumNoticeView;
    private TextView emailView;
    private TextView modifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_manage_activity);
        initViews();
    }

    private void initViews() {
        backButton = ((ImageButton) findViewById(R.id.back));
        titleView = (TextView) findViewById(R.id.title);
        commitView = ((TextView) findViewById(R.id.commit));

        nameView = ((TextView) findViewById(R.id.name));
        nameNoticeView = ((TextView) findViewById(R.id.name_notice));
        phoneNumView = ((TextView) findViewById(R.id.phone_num));
        phoneNumNoticeView = ((TextView) findViewById(R.id.phone_num_notice));

        emailView = ((TextView) findViewById(R.id.email));
        modifyView = ((TextView) findViewById(R.id.modify));

        // Field texts are only styled here; this class sets no text on them.
        TextStyleUtils.applyAltFont(new TextView[]{
                titleView,
                commitView,
                nameView,
                nameNoticeView,
                phoneNumView,
                phoneNumNoticeView,
                emailView,
                modifyView
        });

        titleView.setText(R.string.setting);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Back and commit are made visible in the header and both are routed to onClick.
        commitView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    /**
     * The exit slides out to the right, the same transition FundDetailActivity uses.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Commit takes the same path as back: nothing is saved in this handler, and the screen
            // simply closes.
            case R.id.commit:
                finish();
                break;
            default:
                break;
        }
    }

}
