/*
 * Shows the details of one settlement record that arrives as a serialized FundData under the
 * "data" extra. onCreate binds every view first, then reads the extra and hands it to
 * bindFundData, so the views must exist before binding. The record's status code, from
 * getStatusv2, is kept in a field. It picks which amount, state label, icon, colour and rows
 * appear, and only status 6 shows the freeze area. The withdraw button forwards the same record to
 * CashActivity unless one is already on the activity stack.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.TextStyleUtils;

/**
 * Screen for one settlement record passed in as a FundData, with a button that withdraws it in
 * CashActivity. The record's status decides which amount, labels and rows are shown.
 */
public class FundDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;

    private View companyLayout;
    private View projectIdLayout;
    private View payPeopleLayout;
    private View payTimeLayout;

    private TextView projectView;
    private TextView priceView;

    private TextView operationTagView;
    private TextView operationView;

    private TextView stateTagView;
    private TextView stateView;

    private TextView createTimeTagView;
    private TextView createTimeView;

    private TextView paidTimeTagView;
    private TextView paidTimeView;

    private TextView nameTagView;
    private TextView nameView;

    private TextView orderTagView;
    private TextView orderView;

    private TextView payPeopleTagView;
    private TextView payPeopleView;

    private TextView transIdTagView;
    private TextView transIdView;

    private View loadView;
    private View errorView;


    private View serialNumberLayout;
    private TextView serialNumberTagTextView;
    private TextView serialNumberTagView;

    private TextView freezeInfoView;

    private View freezeArea;
    private Button actionButton;

    /**
     * Record read from the launch intent; it is also forwarded unchanged to CashActivity, so it
     * stays set for the life of the screen.
     */
    private FundData fundData;
    /**
     * Status code copied from fundData. bindFundData switches on this field rather than on its
     * argument, so readIntentData must set it before binding.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        // Views are looked up before readIntentData because bindFundData writes into them straight
        // away.
        initViews();
        readIntentData();
    }

    private void readIntentData() {
        // The launching screen must supply a FundData under "data"; the next line dereferences it
        // without a check.
        fundData = (FundData) this.getIntent().getSerializableExtra("data");
        status = fundData.getStatusv2();
        bindFundData(fundData);
    }

    private void initViews() {
        titleView = ((TextView) findViewById(R.id.title));
        backButton = ((ImageButton) findViewById(R.id.back));
        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);

        // The title reads "settlement details".
        titleView.setText("结算详情");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        // The activity is the single click listener for both the back button and the withdraw
        // button; onClick tells them apart by view id.
        backButton.setOnClickListener(this);

        companyLayout = (findViewById(R.id.ll_company));
        projectIdLayout = (findViewById(R.id.ll_projectid));
        payPeopleLayout = findViewById(R.id.pay_poeple_layout);
        payTimeLayout = findViewById(R.id.money_pay_time_layout);

        projectView = (TextView)findViewById(R.id.money_detail_project);
        priceView = (TextView)findViewById(R.id.money_detail_price);

        operationTagView = (TextView)findViewById(R.id.money_detail_operation_tag);
        operationView = (TextView)findViewById(R.id.money_detail_operation);

        stateTagView = ((TextView) findViewById(R.id.money_detail_state_tag));
        stateView = ((TextView) findViewById(R.id.money_detail_state));

        createTimeTagView = ((TextView) findViewById(R.id.money_create_time_tag));
        createTimeView = ((TextView) findViewById(R.id.money_create_time));

        paidTimeTagView = ((TextView) findViewById(R.id.money_paid_time_tag));
        paidTimeView = ((TextView) findViewById(R.id.money_paid_time));

        nameTagView = ((TextView) findViewById(R.id.money_name_tag));
        nameView = ((TextView) findViewById(R.id.money_name));

        orderTagView = ((TextView) findViewById(R.id.money_detail_order_tag));
        orderView = ((TextView) findViewById(R.id.money_detail_order));

        transIdTagView = ((TextView) findViewById(R.id.money_detail_trans_id_tag));
        transIdView = ((TextView) findViewById(R.id.money_detail_trans_id));

        payPeopleTagView = ((TextView) findViewById(R.id.pay_poeple_tag));
        payPeopleView = ((TextView) findViewById(R.id.pay_poeple));
        serialNumberTagTextView = ((TextView) findViewById(R.id.serial_number_tag_text));
        serialNumberTagView = ((TextView) findViewById(R.id.serial_number_tag));

        freezeArea = (findViewById(R.id.freeze_area));
        serialNumberLayout = (findViewById(R.id.serial_number_layout));
        freezeInfoView = ((TextView) findViewById(R.id.freeze_info));
        actionButton = ((Button) findViewById(R.id.account_cash));
        actionButton.setOnClickListener(this);


        // The header title and every tag/value text pair below are styled in one call, so a new
        // text row gets the same styling only if it is listed in this array.
        TextStyleUtils.applyAltFont(new TextView[]{
                titleView,
                projectView,
                priceView,
                operationTagView,
                operationView,
                stateTagView,
                stateView,

                createTimeTagView,
                createTimeView,

                paidTimeTagView,
                paidTimeView,

                nameTagView,
                nameView,

                orderTagView,
                orderView,

                payPeopleTagView,
                payPeopleView,

                transIdTagView,
                transIdView,

                serialNumberTagTextView,
                serialNumberTagView
        });
    }

    /**
     * Shared rows are filled from data first. The switch on the status field then sets the amount,
     * labels and colours, and it can hide rows that the earlier checks made visible, so it must
     * run after them. A status outside 1 to 6 leaves those views at their layout defaults and
     * keeps the freeze area hidden. The method ends by hiding the loading view.
     */
    protected void bindFundData(FundData data) {
        String aliaName = data.getAlias_name();
        // The household name is the username plus a fixed suffix, with the alias in full-width
        // brackets only when it is non-null and non-empty. For example, username "A" with alias
        // "B" gives "A的家（B）", and with alias "" gives "A的家".
        if (aliaName == null || aliaName.equals("")) {
            nameView.setText(data.getUsername() + "的家");
        } else {
            nameView.setText(data.getUsername() + "的家（" + aliaName + "）");
        }

        String progressTitle = data.getProgress_name();
        // A progress_name that is null or only whitespace falls back to progress_title, which then
        // heads the operation label in every status except 5.
        if (progressTitle == null || progressTitle.trim().equals("")) {
            progressTitle = data.getProgress_title();
        }
        // The serial number row is visible only when sn is non-empty; status 5 hides it again
        // below.
        if (data.getSn().equals("")) {
            serialNumberLayout.setVisibility(View.GONE);
        } else {
            serialNumberLayout.setVisibility(View.VISIBLE);
        }
        // The payer row follows the same rule on username; statuses 4 and 5 hide it regardless.
        if (data.getUsername().equals("")) {
            payPeopleLayout.setVisibility(View.GONE);
        } else {
            payPeopleLayout.setVisibility(View.VISIBLE);
        }
        orderView.setText(data.getOrder_id());
        payPeopleView.setText(data.getUsername());
        transIdView.setText(data.getTrans_id());
        switch (status) {
            // Awaiting payment: shows charge_amount, a "-" placeholder for paid time, grey text
            // and no icon.
            case 1:
                stateView.setText("待支付");
                priceView.setText(data.getCharge_amount());
                operationView.setText(progressTitle + "款项");
                createTimeView.setText(data.getCreate_time());
                paidTimeView.setText("-");
                priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                priceView.setTextColor(getResources().getColor(R.color.gray));
                serialNumberTagTextView.setText(data.getSn());
                break;
            // Awaiting confirmation: shows charge_company_amount with the real paid time, and the
            // price stays grey.
            case 2:
                stateView.setText("待确认");
                priceView.setText(data.getCharge_company_amount());
                operationView.setText(progressTitle + "款项");
                createTimeView.setText(data.getCreate_time());
                paidTimeView.setText(data.getPaid_time());
                priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                priceView.setTextColor(getResources().getColor(R.color.gray));
                serialNumberTagTextView.setText(data.getSn());
                break;
            // Received: this status and statuses 4 to 6 show review_amount in orange, and statuses
            // 3 and 6 also put the income icon on the price's left.
            case 3:
                stateView.setText("已到账");
                priceView.setText(data.getReview_amount());
                operationView.setText(progressTitle + "款项");
                createTimeView.setText(data.getCreate_time());
                paidTimeView.setText(data.getPaid_time());
                priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fund_income_ic, 0, 0, 0);
                priceView.setTextColor(getResources().getColor(R.color.orange));
                serialNumberTagTextView.setText(data.getSn());
                break;
            // Withdrawn: there is no drawable call here, so the price keeps whatever icon the
            // layout gives it. The company, project id and payer rows are hidden.
            case 4:
                stateView.setText("已提现");
                priceView.setText(data.getReview_amount());
                operationView.setText(progressTitle + "款项");
                createTimeView.setText(data.getCreate_time());
                paidTimeView.setText(data.getPaid_time());
                priceView.setTextColor(getResources().getColor(R.color.orange));
                serialNumberTagTextView.setText(data.getSn());
                payPeopleLayout.setVisibility(View.GONE);
                projectIdLayout.setVisibility(View.GONE);
                companyLayout.setVisibility(View.GONE);
                break;
            // Withdrawing: the operation label is the plain withdrawal text instead of the
            // progress title, and paid time is left untouched. The serial, payer, project id and
            // company rows are all hidden.
            case 5:
                stateView.setText("提现中");
                priceView.setText(data.getReview_amount());
                operationView.setText("提现");
                createTimeView.setText(data.getCreate_time());
                priceView.setTextColor(getResources().getColor(R.color.orange));
                serialNumberLayout.setVisibility(View.GONE);
                payPeopleLayout.setVisibility(View.GONE);
                projectIdLayout.setVisibility(View.GONE);
                companyLayout.setVisibility(View.GONE);
                break;
            // Frozen: the explanation text depends on the role id compared as a string. Roles "3"
            // and "2" each get their own resource, and any other role leaves freezeInfoView
            // unchanged.
            case 6:
                stateView.setText("冻结中");
                if (String.valueOf(3).equals(App.settings.getRoleId())) {
                    freezeInfoView.setText(R.string.freeze_info_c);
                } else if (String.valueOf(2).equals(App.settings.getRoleId())) {
                    freezeInfoView.setText(R.string.freeze_info_d);
                }
                priceView.setText(data.getReview_amount());
                operationView.setText(progressTitle + "款项");
                createTimeView.setText(data.getCreate_time());
                paidTimeView.setText(data.getPaid_time());
                priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fund_income_ic, 0, 0, 0);
                priceView.setTextColor(getResources().getColor(R.color.orange));
                serialNumberTagTextView.setText(data.getSn());
                break;
        }
        // The freeze area is shown for status 6 only and hidden for every other code, including
        // unknown ones.
        freezeArea.setVisibility(status == 6 ? View.VISIBLE : View.GONE);
        // The loading placeholder is hidden once binding is done.
        loadView.setVisibility(View.GONE);
    }


    /**
     * Pairs the close with a slide-out-to-the-right animation; the transition call follows
     * super.finish so it applies to this exit.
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
            case R.id.account_cash:
                // Checks the app's activity stack first, so a repeated tap does not open a second
                // CashActivity.
                if (ActivityStack.getInstance().containsActivity(CashActivity.class)) {
                    return;
                }
                Intent intent = new Intent(this, CashActivity.class);
                // CashActivity receives the same record under the same "data" key this screen was
                // launched with.
                intent.putExtra("data", fundData);
                startActivity(intent);
                // The new screen slides in from the right while this one stays still, the reverse
                // of the exit animation in finish.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
        }
    }
}
