/*
 * Static page listing three recommended entries. Each row opens WebViewActivity with its own fixed
 * address and the title 精品推荐. Back closes the page with a slide-out animation.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.TextStyleUtils;

/**
 * 推荐应用
 */
public class Recommendation extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    /**
     * The three clickable rows; their ids choose which address onClick opens.
     */
    private View rlHome, rlLife, rlPlay;
    private TextView homeTitleView, homeContentView, lifeTitleView, lifeContentView;
    private TextView playTitleView, playContentView;

    /**
     * Every close, including the back button, plays the slide-out-to-right exit.
     */
    @Override
    public void finish() {
        super.finish();
        // 默认动画效果
        overridePendingTransition(R.anim.no_ani,
                R.anim.slide_out_to_right);
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        // There is no default branch, so any other id does nothing.
        switch (v.getId()){
        case R.id.back://返回
            finish();
            break;
        case R.id.rl_deyihome:
            intent = new Intent(Recommendation.this, WebViewActivity.class);
            intent.putExtra("url", "https://home.example/");
            intent.putExtra("title", "精品推荐");
            startActivity(intent);
            // Run after startActivity so the new page slides in from the right while this one
            // stays still.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            break;
        case R.id.rl_deyilife:
            intent = new Intent(Recommendation.this, WebViewActivity.class);
            intent.putExtra("url", "http://www.life.example/");
            intent.putExtra("title", "精品推荐");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            break;
        case R.id.rl_deyiplay:
            intent = new Intent(Recommendation.this, WebViewActivity.class);
            intent.putExtra("url", "http://play.example/download/index.html");
            intent.putExtra("title", "精品推荐");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        rlHome = findViewById(R.id.rl_deyihome);
        rlLife = findViewById(R.id.rl_deyilife);
        rlPlay = findViewById(R.id.rl_deyiplay);
        titleView.setText("精品推荐");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeTitleView = (TextView) findViewById(R.id.home_title);
        homeContentView = (TextView) findViewById(R.id.home_content);
        lifeTitleView = (TextView) findViewById(R.id.life_title);
        lifeContentView = (TextView) findViewById(R.id.life_content);
        playTitleView = (TextView) findViewById(R.id.play_title);
        playContentView = (TextView) findViewById(R.id.play_content);


        // Only the title and text views get the alternate font; the rows themselves stay
        // unchanged.
        TextStyleUtils.applyAltFont(new TextView[]{titleView, homeTitleView, homeContentView, lifeTitleView, lifeContentView, playTitleView, playContentView});

        // Only the back button and the three rows take clicks; the text views inside the rows do
        // not.
        backButton.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        rlLife.setOnClickListener(this);
        rlPlay.setOnClickListener(this);
    }
}
