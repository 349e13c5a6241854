/*
 * Report form with four reason rows that act as a single choice, plus a free-text field for the
 * reason. Submitting requires non-empty trimmed text and prefixes it with the chosen reason's
 * label. It then shows a loading layout for 500 ms, toasts success and closes.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private ImageView barrageIcon, noFriendlyIcon, illegalityIcon, otherIcon;
    private EditText contentEdit;
    /**
     * Ranges over 0 to 3 in row order and starts at 0, so a report with no row tapped uses the
     * first label.
     */
    private int reportType;//举报类型
    private LinearLayout loadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initViews();
        initData();
    }

    private void initData() {

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        barrageIcon = (ImageView) findViewById(R.id.iv_barage);
        noFriendlyIcon = (ImageView) findViewById(R.id.iv_no_friendly);
        illegalityIcon = (ImageView) findViewById(R.id.iv_illegality);
        otherIcon = (ImageView) findViewById(R.id.iv_other);
        contentEdit = (EditText) findViewById(R.id.et_content);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("举报");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        findViewById(R.id.ll_barage).setOnClickListener(this);
        findViewById(R.id.ll_no_friendly).setOnClickListener(this);
        findViewById(R.id.ll_illegality).setOnClickListener(this);
        findViewById(R.id.ll_other).setOnClickListener(this);
        findViewById(R.id.tv_edit_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each reason row sets reportType and marks only its own icon as selected, resetting the
        // other three.
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.ll_barage://广告弹幕
                reportType = 0;
                barrageIcon.setImageResource(R.drawable.report_select);
                noFriendlyIcon.setImageResource(R.drawable.report_normal);
                otherIcon.setImageResource(R.drawable.report_normal);
                illegalityIcon.setImageResource(R.drawable.report_normal);
                break;
            case R.id.ll_no_friendly://不友善内容
                reportType = 1;
                noFriendlyIcon.setImageResource(R.drawable.report_select);
                barrageIcon.setImageResource(R.drawable.report_normal);
                otherIcon.setImageResource(R.drawable.report_normal);
                illegalityIcon.setImageResource(R.drawable.report_normal);
                break;
            case R.id.ll_illegality://违反法律法规内容
                reportType = 2;
                illegalityIcon.setImageResource(R.drawable.report_select);
                barrageIcon.setImageResource(R.drawable.report_normal);
                otherIcon.setImageResource(R.drawable.report_normal);
                noFriendlyIcon.setImageResource(R.drawable.report_normal);
                break;
            case R.id.ll_other://其他
                reportType = 3;
                otherIcon.setImageResource(R.drawable.report_select);
                barrageIcon.setImageResource(R.drawable.report_normal);
                illegalityIcon.setImageResource(R.drawable.report_normal);
                noFriendlyIcon.setImageResource(R.drawable.report_normal);
                break;
            case R.id.tv_edit_submit://提交
                // Trimming makes text of only spaces count as empty, so the reminder toast shows
                // and nothing else happens.
                String content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(this, "理由必须要填写哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                //字符串前面拼接例如：广告等垃圾信息:
                String reportText;
                // The final else covers type 3 and any other value.
                if(reportType == 0){
                    reportText = "广告等垃圾信息:"+content;
                }else if(reportType == 1){
                    reportText = "不友善内容:"+content;
                }else if(reportType == 2){
                    reportText = "违反法律法规内容:"+content;
                }else{
                    reportText = "其他:"+content;
                }
                // The loading layout stays visible until the delayed task below hides it.
                loadLayout.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                // After 500 ms the task hides the loading layout, shows the success toast and
                // closes the page.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadLayout.setVisibility(View.GONE);
                        Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, 500);
                break;

            default:
                break;
        }

    }
}
