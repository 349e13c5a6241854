/*
 * Hosts a single TrendListFragment and sets its heading from intent extras: topic id, topic title,
 * user id and role id. When no topic is given, the heading box opens a FilterPopupWindow over four
 * trend types. Picking a new type stores its id and title and asks the fragment to refresh.
 * Getters expose the extras and the chosen title, and the fragment is built with a reference to
 * this activity. Activity results with RESULT_OK go to the fragment's choosePhotoWithSelected, and
 * a new intent replaces the extras and resets the filter before refreshing.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseFragmentActivity;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.fragment.TrendListFragment;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.FilterPopupWindow;

import java.util.ArrayList;

public class MyTrendsActivity extends BaseFragmentActivity implements
		View.OnClickListener,FilterPopupWindow.FilterPopupListener,  PopupWindow.OnDismissListener {

	private TrendListFragment trendsFragment;

	private FragmentManager fragmentManager;
	private String tag = "MyTrendsActivity";
	private ImageButton backButton ;
	 private FilterPopupWindow filterPopup;
	 private TextView myTrendsSelectBox ;
	 private FilterPopupWindow typePopup;
	 private ArrayList<DefData> typeList = new ArrayList<DefData>();
	 private int typeIndex = 0;
	 /**
	  * Id of the chosen filter entry. Ids run "0" to "3" in the same order as typeList, so the
	  * parsed value doubles as the popup's initial index.
	  */
	 private String typeId = "0";
	 private int counter = 0;
	 private ArrayList<String> itemList = new ArrayList<String>();
	 private String topicId = null;
	 private String trendTitle;
	 private String uid;
	private String roleId;
	private TextView titleLabel;
	private View titleView;

	private String topicTitle;




	 public String getRoleId() {
		return roleId;
	}

 	public String getTrendTitle() {
		return trendTitle;
	}
	 public String getTopicId() {
		return topicId;
	}
	 public String getTopicTitle() {
		return topicTitle;
	}
	 
	 public String getUid() {
		return uid;
	}



	public void setTrendTitle(String trendTitle) {
		this.trendTitle = trendTitle;
	}


	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        // Only RESULT_OK results reach the fragment; cancelled or failed results are dropped.
        switch (resultCode) { 
        case RESULT_OK: 
        	
        	 trendsFragment.choosePhotoWithSelected( requestCode,resultCode, imageReturnedIntent);
            break;
        }
    }
	 @Override
   	public void finish() {
   		super.finish();
   		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
   	}
	@Override
	public void onBackPressed() {
        // Calls finish instead of super, so back closes the activity directly rather than first
        // popping the fragment transaction put on the back stack in onCreate.
        finish();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 		case R.id.back:
			 finish();

			break;
		case R.id.type_cb:

			// The popup only opens while the fragment isn't loading; the selected state set here
			// is cleared again in onDismiss.
			if (!trendsFragment.isLoading()) {
				myTrendsSelectBox.setSelected(true);
				showTypePopup();
			}
			break;


		}
  		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: a restored list would lack this activity, so only the
		// list added below is shown after a rotation.
		super.onCreate(null);
		setContentView(R.layout.activity_my_trends);
		topicId = this.getIntent().getStringExtra("topic_id");
		topicTitle = getIntent().getStringExtra("topic_titile");
		uid = getIntent().getStringExtra("uid");
		roleId = getIntent().getStringExtra("roleid");

		titleView = findViewById(R.id.title);
		myTrendsSelectBox = (TextView) findViewById(R.id.type_cb);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		trendsFragment= TrendListFragment.newInstanceForMyTrends(this);
		fragmentTransaction.add(R.id.sigle_trend_ll, trendsFragment,
				tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
		// Same type_cb view as myTrendsSelectBox, so the heading text is also the filter box's
		// label.
		titleLabel = (TextView) findViewById(R.id.type_cb);
		titleLabel.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(topicId)) {
			titleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			titleLabel.setText("大家说");
			// Disabling the box keeps clicks from reaching onClick, so a topic list cannot be
			// filtered.
			titleLabel.setEnabled(false);
		} else {
	        if(TextUtils.isEmpty(roleId)){
	        	// A missing role falls back to "1". For example, with roleId and uid both absent,
	        	// roleId becomes "1" and the inner else branch sets uid to the signed-in user's
	        	// id.
	        	roleId = String.valueOf(1);
	        }
			if(roleId.equals(String.valueOf(3)) || roleId.equals(String.valueOf(2))){
				titleLabel.setText("最新动态");
			} else {
				if ((!TextUtils.isEmpty(uid)) && (!uid.equals(App.settings.getUid()))) {
					titleLabel.setText("TA的圈子");
				} else {
					uid = App.settings.getUid();
					titleLabel.setText("我的圈子");
				}
 			}


			titleLabel.setOnClickListener(this);

		}
		
     	backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        myTrendsSelectBox.setOnClickListener(this);
        typeList.add(new DefData("全部动态", "0"));
        typeList.add(new DefData("加入标签的", "1"));
        typeList.add(new DefData("参与话题的", "2"));
        typeList.add(new DefData("合同相关的", "3"));

		TextStyleUtils.applyAltFont(new TextView[]{titleLabel});

	}

	private void showTypePopup(){
		
		if(typePopup == null){
			// Built once on first use, with the typeId of that moment as its initial selection;
			// later calls reuse the same popup.
			typePopup = new FilterPopupWindow(this, myTrendsSelectBox, this,
					this, typeList, Integer.parseInt(typeId),false);  
 		} 
		
		typePopup.showAtAnchor(myTrendsSelectBox);
	}
	@Override
	public void onDismiss() {
		  myTrendsSelectBox.setSelected(false);
	}
	@Override
	public void onFilterSelected(DefData item) {
		// Ignores null and a re-selection of the current type, so picking the active entry
		// triggers no reload. For example, going from "0" to "参与话题的" sets typeId to "2" and
		// refreshes.
		if(item == null || typeId.equals(item.getId())
				){
			return;
		}
 			typeId = item.getId();
			setTrendTitle(item.getTitle());
			trendsFragment.refreshList() ;
			
		}

	 @Override
	 protected void onNewIntent(Intent intent) {
	 	 super.onNewIntent(intent);
	 	topicId = intent.getStringExtra("topic_id");
	 	topicTitle = intent.getStringExtra("topic_titile");
	 	uid = intent.getStringExtra("uid");
	 	roleId = intent.getStringExtra("roleid");
		typeId = "0";
		trendTitle ="全部动态";
		trendsFragment.refreshList();
	 }

}
