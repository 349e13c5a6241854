/*
 * Splits the project price held by the CreateProject host into three or four staged payments by
 * percentage and hands the amounts back through setProgressFees. newInstance supplies stage names
 * and percent strings in the bundle. onActivityCreated reads them and labels the rows.
 * setUserVisibleHint recomputes the amounts each time the page becomes visible while the host has
 * a price. Amounts are shown with two decimals, and the total shows the host's price string as
 * entered.
 */
package com.mivara.homemerchant.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CreateProject;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.text.DecimalFormat;

@SuppressLint("ValidFragment")
public class StagePaymentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 设置分阶段费用
     */

    private View rootView;
    private LayoutInflater inflater;
    private TextView stage1Tag;
    private TextView stage2Tag;
    private TextView stage3Tag;
    private TextView stage4Tag;
    private TextView stage1Price;
    private TextView stage2Price;
    private TextView stage3Price;
    private TextView stage4Price;
    private CreateProject project;
    private String[] progressNames;
    private String[] percents;
    private TextView percent1Tag;
    private TextView percent2Tag;
    private TextView percent3Tag;
    private TextView percent4Tag;
    private TextView sumPrice;
    private TextView sumPriceTag;
    private TextView sumPriceUnit;
    private Button nextButton;
    private TextView stage1Info;
    private View stage4Row;
    /**
     * Always at least one integer digit and two decimals: 1234.5 becomes "1234.50" and 0.456
     * becomes "0.46".
     */
    DecimalFormat df2 = new DecimalFormat("#####0.00");

    /**
     * Parses the host price as a float. Each stage is price times its percent divided by 100. With
     * price "20000" and percents 30, 40, 30, the stages are 6000.00, 8000.00 and 6000.00. At least
     * three percents are needed, and the fourth row is filled only when a fourth percent exists.
     */
    private void updatePrices() {
        String constructionPrice = project.getPrice();
        float price = Float.valueOf(constructionPrice);
        float r1 = price * Float.valueOf(percents[0]) / 100;
        String p1 = df2.format(r1);
        stage1Price.setText(p1);
        float r2 = price * Float.valueOf(percents[1]) / 100;
        String p2 = df2.format(r2);
        stage2Price.setText(p2);
        float r3 = price * Float.valueOf(percents[2]) / 100;
        String p3 = df2.format(r3);
        stage3Price.setText(p3);
        if(percents.length > 3){
            float r4 = price * Float.valueOf(percents[3]) / 100;
            String p4 = df2.format(r4);
            stage4Price.setText(p4);
        }

        // The total is the host's raw price text, not the sum of the rounded stage amounts, so the
        // two can differ by a cent.
        sumPrice.setText(project.getPrice());
    }

    /**
     * Labels the first three rows from progressNames and percents. The fourth row is shown only
     * for role id "3", and then progressNames needs a fourth entry. The percent tag after each
     * amount puts the percent in parentheses, for example "(30%)".
     */
    private void bindStageInfo() {
        stage1Tag.setText(progressNames[0]);
        stage1Info.setText(new StringBuffer("注:包含材料费+保证金=").append(percents[0]).append("%"));
        stage2Tag.setText(progressNames[1]);
        stage3Tag.setText(progressNames[2]);
        if(App.settings.getRoleId().equals("3")){
            stage4Row.setVisibility(View.VISIBLE);
            stage4Tag.setText(progressNames[3]);
        }

        percent1Tag.setText(new StringBuffer("元(").append(percents[0]).append("%)"));
        percent2Tag.setText(new StringBuffer("元(").append(percents[1]).append("%)"));
        percent3Tag.setText(new StringBuffer("元(").append(percents[2]).append("%)"));
        if(percents.length > 3){
            percent4Tag.setText(new StringBuffer("元(").append(percents[3]).append("%)"));
        }
    }

    /**
     * Looks up the rows once per rootView and applies the alternate font to every text in them.
     */
    private void initViews() {
        stage1Tag = (TextView) rootView.findViewById(R.id.stage_1_tag);
        stage1Price = (TextView) rootView.findViewById(R.id.stage_1_price);
        percent1Tag = (TextView) rootView.findViewById(R.id.per_1_tag);
        stage1Info = (TextView) rootView.findViewById(R.id.stage_1_info);

        stage2Tag = (TextView) rootView.findViewById(R.id.stage_2_tag);
        stage2Price = (TextView) rootView.findViewById(R.id.stage_2_price);
        percent2Tag = (TextView) rootView.findViewById(R.id.per_2_tag);

        stage3Tag = (TextView) rootView.findViewById(R.id.stage_3_tag);
        stage3Price = (TextView) rootView.findViewById(R.id.stage_3_price);
        percent3Tag = (TextView) rootView.findViewById(R.id.per_3_tag);

        stage4Tag = (TextView) rootView.findViewById(R.id.stage_4_tag);
        stage4Price = (TextView) rootView.findViewById(R.id.stage_4_price);
        percent4Tag = (TextView) rootView.findViewById(R.id.per_4_tag);
        stage4Row = rootView.findViewById(R.id.stage_4_rl);

        sumPriceTag = (TextView) rootView.findViewById(R.id.sum_price_tag);
        sumPrice = (TextView) rootView.findViewById(R.id.sum_price);
        sumPriceUnit = (TextView) rootView.findViewById(R.id.sum_price_unit);
        nextButton = (Button) rootView.findViewById(R.id.create_next);

        TextStyleUtils.applyAltFont(new TextView[]{ stage1Tag, stage1Price, percent1Tag, stage1Info,
                stage2Tag, stage2Price, percent2Tag,
                stage3Tag, stage3Price, percent3Tag,
                stage4Tag, stage4Price, percent4Tag,
                sumPriceTag, sumPrice, sumPriceUnit, nextButton
        });

        nextButton.setOnClickListener(this);
    }

    /**
     * A public no-argument constructor is needed for framework recreation. project is then taken
     * from the host in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public StagePaymentFragment(){
    }

    public static StagePaymentFragment newInstance(String[] progressNames, String[] percents, CreateProject project){
        StagePaymentFragment fragment = new StagePaymentFragment();
        fragment.project = project;

        Bundle bundle = new Bundle();
        bundle.putStringArray("progressNames",progressNames);
        bundle.putStringArray("percents",percents);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call and reuses rootView afterwards.
        if(rootView == null){
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_create_pro2, null);
            initViews();
        }

        // Detaches the cached view from an earlier container, since a view can have only one
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recomputes on every time the page is shown, so a price entered on another page is
        // reflected here.
        if (isVisibleToUser && !TextUtils.isEmpty(project.getPrice())) {
            updatePrices();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_next:
                // Always sends four entries. The fourth is read even when its row is hidden, and
                // then carries whatever text that view holds.
                String [] prices = new String[4];
                prices[0] = stage1Price.getText().toString();
                prices[1] = stage2Price.getText().toString();
                prices[2] = stage3Price.getText().toString();
                prices[3] = stage4Price.getText().toString();
                project.setProgressFees(prices);
                break;
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the host activity when the field was not set by newInstance.
        if(project == null && getActivity() instanceof CreateProject){
            project = (CreateProject) getActivity();
        }
        progressNames = getArguments().getStringArray("progressNames");
        percents = getArguments().getStringArray("percents");
        // Runs after both arrays are read from the arguments, because bindStageInfo indexes into
        // them.
        bindStageInfo();
    }
}
