/*
 * Shows the detail of one fund record passed in the launching Intent under the "data" extra. A
 * record whose role id is "1" is shown as a payment detail, and any other role id is shown as a
 * withdrawal detail. onCreate calls setupViews, which reads the extra, picks the layout, sets
 * isBalanceMode, binds only the views that layout has and styles them; populateData then reads the
 * extra again and fills the views, branching on the same flag. For payment records, updateStatus
 * sets the received or not-received label, the amount, and either the withdraw button or a freeze
 * notice. Tapping the order id opens ContractActivity and the withdraw button opens CashActivity,
 * each skipped if one is already on the activity stack.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.TextStyleUtils;

public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {

    public String className = getClass().getSimpleName();

    /**
     * Deserialized from the "data" extra; setupViews and populateData each assign it again from
     * the same extra.
     */
    private FundData fundData;
    private TextView titleView;

    private TextView projectLabel;
    private TextView projectView;
    private TextView paymentView;
    private TextView requireLabel;
    private TextView paymentTimeView;
    private TextView requireTimeView;
    private TextView numberLabel;
    private TextView numberView;
    private TextView projectNameView;
    private TextView projectNameLabel;

    private TextView orderIdLabel;
    private TextView orderIdView;

    private TextView priceView;
    private TextView unitView;
    private Button cashButton;
    private TextView remarkView;
    private TextView payPersonLabel;
    private TextView payPersonView;
    private TextView freezeInfoView;
    private ImageView backButton;
    private View freezeArea;
    private TextView painerLabel;
    private TextView painerView;

    /**
     * Set in setupViews before any view lookup. Views that belong only to the other layout stay
     * null, so code that touches projectLabel, cashButton, freezeArea or painerView must run only
     * in the matching mode.
     */
    private boolean isBalanceMode;

    /**
     * Called only from the payment-mode branch of populateData, because it uses views that exist
     * only in that layout. Status "1" shows the cash_in label and the review amount; any other
     * status, including null, shows cash_no_in and the charge_company_amount.
     */
    private void updateStatus() {

        if (fundData.getStatus() != null && fundData.getStatus().equals("1")) {
            projectLabel.setText(getString(R.string.cash_in));
            // 已入账的款项，按提现状态区分"未提现"、"提现中"和"已提现"，未提现时根据可提现金额决定是否显示提现按钮
            if (fundData.getIs_withdrawed().equals("0")) {
                // withdraw_amount is parsed as a float: "0" or "-5" shows the freeze notice and
                // hides the button, while "120.00" hides the notice and shows the button.
                if (Float.valueOf(fundData.getWithdraw_amount()) <= 0) {
                    freezeArea.setVisibility(View.VISIBLE);
                    cashButton.setVisibility(View.GONE);
                    // Role ids are compared as strings: "3" gives freeze_info_c and "2" gives
                    // freeze_info_d; any other role leaves the notice text as the layout set it.
                    if (String.valueOf(3).equals(App.settings.getRoleId())) {
                        freezeInfoView.setText(R.string.freeze_info_c);
                    } else if (String.valueOf(2).equals(App.settings.getRoleId())) {
                        freezeInfoView.setText(R.string.freeze_info_d);
                    }
                } else {
                    freezeArea.setVisibility(View.GONE);
                    cashButton.setVisibility(View.VISIBLE);
                }
            } else if (fundData.getIs_withdrawed().equals("1")) {
                // States "1" and "2" turn the button into a disabled gray status label; any other
                // is_withdrawed value leaves the button as the layout defines it.
                cashButton.setClickable(false);
                cashButton.setText("提现中");
                cashButton.setVisibility(View.VISIBLE);
                cashButton.setBackgroundResource(R.drawable.gray1_select_btn);
            } else if (fundData.getIs_withdrawed().equals("2")) {
                cashButton.setClickable(false);
                cashButton.setText("已提现");
                cashButton.setVisibility(View.VISIBLE);
                cashButton.setBackgroundResource(R.drawable.gray1_select_btn);
            }



            priceView.setText(fundData.getReview_amount());
        } else {
            priceView.setText(fundData.getCharge_company_amount());
            projectLabel.setText(getString(R.string.cash_no_in));
        }
    }

    /**
     * Must run after setupViews, because it writes into the views bound there.
     */
    private void populateData() {


        fundData = (FundData) getIntent().getSerializableExtra("data");
        // This check matters because finish() in setupViews does not stop onCreate, so this method
        // still runs when the extra is missing.
        if (fundData != null) {

            String progressName = fundData.getProgress_name();
            numberView.setText(fundData.getTrans_id());
            orderIdView.setText(fundData.getOrder_id());
            if (!isBalanceMode) {
                requireTimeView.setText(fundData.getCreate_time());
                paymentTimeView.setText(fundData.getPaid_time());
                // Falls back to the progress title when the name is null or blank; for example,
                // name "  " with title T gives the project text "T款项".
                if (progressName == null || progressName.trim().equals("")) {
                    progressName = fundData.getProgress_title();
                }
                projectView.setText(progressName + "款项");
                String aliasName = fundData.getAlias_name();
                // With username U and alias A the text is "U的家（A）"; a null or empty alias gives
                // "U的家".
                if (aliasName != null && !aliasName.equals("")) {
                    projectNameView.setText(fundData.getUsername() + "的家（" + aliasName + "）");
                } else {
                    projectNameView.setText(fundData.getUsername() + "的家");
                }
                payPersonView.setText(fundData.getUsername());
                updateStatus();
                remarkView.setText(fundData.getAddition_msg());
                // A remark that is only whitespace hides the view entirely instead of leaving an
                // empty row.
                if (remarkView.getText().toString().trim().equals("")) {
                    remarkView.setVisibility(View.GONE);
                } else {
                    remarkView.setVisibility(View.VISIBLE);
                }
            } else {
                // Withdrawal mode shows the payout user and the apply and review times, and always
                // shows the review amount, without the status branching of updateStatus.
                painerView.setText(fundData.getPayout_username());
                requireTimeView.setText(fundData.getWithdraw_apply_time());
                paymentTimeView.setText(fundData.getReview_time());
                priceView.setText(fundData.getReview_amount());
                projectView.setText(progressName + "提现");
            }
        }
    }

    /**
     * The layout must be chosen before any findViewById call, since each layout holds a different
     * set of views.
     */
    private void setupViews() {
        fundData = (FundData) getIntent().getSerializableExtra("data");
        // With no record, the screen closes through the overridden finish, which plays the exit
        // animation.
        if (fundData == null) {
            finish();
            return;
        }
        // 角色为 "1" 时显示款项明细，否则显示提现明细
        if (fundData.getRoleid().equals("1")) {
            setContentView(R.layout.account_detail_activity);
            isBalanceMode = false;
        } else {
            setContentView(R.layout.account_balance_activity);
            isBalanceMode = true;
        }


        // These views exist in both layouts and are bound in either mode.
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        requireLabel = (TextView) findViewById(R.id.account_require);
        requireTimeView = (TextView) findViewById(R.id.account_require_time);
        paymentView = (TextView) findViewById(R.id.account_payment);
        paymentTimeView = (TextView) findViewById(R.id.account_payment_time);
        projectView = (TextView) findViewById(R.id.account_project);
        priceView = (TextView) findViewById(R.id.account_price);
        unitView = (TextView) findViewById(R.id.account_unit);
        numberLabel = (TextView) findViewById(R.id.account_number_tag);
        numberView = (TextView) findViewById(R.id.account_number);
        orderIdLabel = (TextView) findViewById(R.id.account_order_id_tag);
        orderIdView = (TextView) findViewById(R.id.account_order_id);
        if (!isBalanceMode) {
            projectLabel = (TextView) findViewById(R.id.account_project_tag);
            remarkView = (TextView) findViewById(R.id.account_detail_remark);
            cashButton = (Button) findViewById(R.id.account_cash);
            projectNameView = (TextView) findViewById(R.id.account_project_name);
            projectNameLabel = (TextView) findViewById(R.id.account_project_name_tag);
            payPersonLabel = (TextView) findViewById(R.id.account_pay_person_tag);
            payPersonView = (TextView) findViewById(R.id.account_pay_person);
            freezeInfoView = (TextView) findViewById(R.id.freeze_info);
            freezeArea = findViewById(R.id.freeze_area);
            // Applies the alternate font only to views present in the payment layout; the
            // withdrawal branch passes its own list.
            TextStyleUtils.applyAltFont(new TextView[] { titleView, requireLabel,
                    requireTimeView, paymentView, paymentTimeView, numberLabel,
                    numberView, projectView, projectLabel, projectNameView,
                    projectNameLabel, priceView, unitView, cashButton,
                    orderIdLabel, orderIdView, payPersonLabel, remarkView,
                    payPersonView, freezeInfoView });
            titleView.setText(R.string.account_detail);
        } else {
            painerLabel = (TextView) findViewById(R.id.account_painer_tag);
            painerView = (TextView) findViewById(R.id.account_painer);
            TextStyleUtils.applyAltFont(new TextView[] { titleView, requireLabel,
                    numberLabel, numberView, requireTimeView, paymentView,
                    paymentTimeView, orderIdLabel, orderIdView, projectView,
                    priceView, unitView, painerLabel, painerView });
            // The withdrawal layout reuses the request and payment labels, relabelling them as
            // withdrawal and arrival times.
            requireLabel.setText(R.string.cash_time_tag);
            paymentView.setText(R.string.cash_in_time_tag);
            titleView.setText(R.string.title_cash_detail);
        }
        // The amount is bold in both modes.
        TextStyleUtils.applyBold(new TextView[] {priceView});
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        orderIdView.setOnClickListener(this);
        orderIdLabel.setOnClickListener(this);
        // cashButton is bound only in payment mode, so it gets a listener only then.
        if (!isBalanceMode) {
            cashButton.setOnClickListener(this);
        }
    }

    /**
     * Pairs with the slide_in_from_right used when screens open, so leaving slides this screen out
     * to the right; it covers both the back button and the missing-data exit.
     */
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
            case R.id.account_cash:
                // Skips the launch if a CashActivity is already on the stack, so a repeated tap
                // does not stack duplicate screens.
                if (ActivityStack.getInstance().containsActivity(CashActivity.class)) {
                    return;
                }
                Intent intent = new Intent(this, CashActivity.class);
                // CashActivity gets the whole serialized FundData, while ContractActivity below
                // gets only the order id string.
                intent.putExtra("data", fundData);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.account_order_id:
            case R.id.account_order_id_tag:
                if (ActivityStack.getInstance().containsActivity(ContractActivity.class)) {
                    return;
                }
                intent = new Intent(this, ContractActivity.class);
                intent.putExtra("data", fundData.getOrder_id());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        populateData();
    }
}
