/*
 * Shows the payment stages of a decorate project as RecyclerView rows. Each ProjectData item shows
 * a title, an amount, an order number, a creation time, a progress icon and a status badge, and
 * the last item also serves as the completion row. Holders are recycled, so binding first resets
 * every view to a default, then hides or relabels views by position and status. The action button
 * calls back into DecorateOrderActivity, so the adapter only works when its context is that
 * activity. Clicks do nothing while a FormAccountActivity is on the ActivityStack.
 */
package com.mivara.homemerchant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.DecorateOrderActivity;
import com.mivara.homemerchant.activity.FormAccountActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.TextStyleUtils;

public class DecorateOrderAdapter extends BaseRecyclerAdapter<DecorateOrderAdapter.OrderViewHolder, ProjectData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The icon tables are indexed by progress_id minus one. managerIcons covers ids 1 to 5 for
     * role 3, and ownerIcons covers ids 1 to 4 for every other role. A progress_id outside that
     * range throws ArrayIndexOutOfBoundsException during binding, for example id 5 for a role
     * other than 3.
     */
    private int[] managerIcons = {R.drawable.icon_state1, R.drawable.icon_state2, R.drawable.icon_state3,
            R.drawable.icon_state4, R.drawable.icon_state9};
    private int[] ownerIcons = {R.drawable.icon_state1, R.drawable.icon_state7, R.drawable.icon_state5,
            R.drawable.icon_state8};

    public DecorateOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the root's layout params are
        // kept and RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_decorate_order, parent, false);

        return new OrderViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        final ProjectData data = items.get(position);
        // Every view's visibility, text and enabled state is reset here, because a recycled holder
        // may still have views hidden by the last-row or status rules of an earlier bind.
        holder.topSpacer.setVisibility(View.VISIBLE);
        holder.topSpacer1.setVisibility(View.VISIBLE);
        holder.nameText.setText(data.getTitle());
        holder.priceText.setText(AppUtil.formatString(data.getCharge_amount()));
        holder.orderNumberText.setText("订单号：" + data.getTrans_id());
        holder.orderTimeText.setText("创建时间：" + data.getCreate_time());
        holder.settlementButton.setVisibility(View.GONE);
        holder.orderTimeLayout.setVisibility(View.VISIBLE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.completionText.setVisibility(View.GONE);
        holder.priceText.setVisibility(View.VISIBLE);
        holder.settlementButton.setEnabled(true);

        // Both values arrive as strings, and Integer.valueOf throws NumberFormatException if
        // either is not numeric. status is read here once and is also the value the click listener
        // tests.
        int s_id = Integer.valueOf(data.getProgress_id());
        int status = Integer.valueOf(data.getStatus());

        // Role 3 uses its own set of progress icons
        if (App.settings.getRoleId().equals(String.valueOf(3))) {
            holder.logoView.setBackgroundResource(managerIcons[s_id - 1]);
        }else{
            holder.logoView.setBackgroundResource(ownerIcons[s_id - 1]);
        }

        // The last row becomes the completion entry: the spacers, badge, amount and time are
        // hidden, the completion text is shown, and the button gets the completion label.
        if (items.size() == position + 1) {
            holder.topSpacer.setVisibility(View.GONE);
            holder.topSpacer1.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);
            holder.orderTimeLayout.setVisibility(View.GONE);
            holder.completionText.setVisibility(View.VISIBLE);
            holder.settlementButton.setText("发起竣工");
        }
        // The button starts out selected; only status 5 on the last row clears this below.
        holder.settlementButton.setSelected(true);
        // This switch runs for every row, including the last. Status -2 hides and disables the
        // button, -1 shows it with the settlement label, and 0 to 3 only colour and label the
        // badge. Other values leave the defaults.
        switch (status) {
            case -2:
                holder.topSpacer.setVisibility(View.GONE);
                holder.topSpacer1.setVisibility(View.GONE);
                holder.settlementButton.setVisibility(View.GONE);
                holder.orderTimeLayout.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
                holder.settlementButton.setEnabled(false);
                break;
            case -1:
                holder.nameText.setText(data.getTitle());
                holder.topSpacer.setVisibility(View.GONE);
                holder.topSpacer1.setVisibility(View.GONE);
                holder.settlementButton.setVisibility(View.VISIBLE);
                holder.orderTimeLayout.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
                holder.settlementButton.setText("发起结算");
                break;
            case 0:
                holder.stateText.setBackgroundResource(R.color.gold4);
                holder.stateText.setText("未支付");
                break;
            case 1:
                holder.stateText.setBackgroundResource(R.color.green7);
                holder.stateText.setText("已支付");
                break;
            case 2:
                holder.stateText.setBackgroundResource(R.color.gray18);
                holder.stateText.setText("待确认");
                break;
            case 3:
                holder.stateText.setBackgroundResource(R.color.gray18);
                holder.stateText.setText("冻结中");
                break;
            default:
                break;
        }

        // On the last row the button always ends up visible and starts disabled. Only status 4 or
        // 5 enable it, 5 also deselects it, and 6 keeps it disabled with the completed label. So a
        // last row with status -2 is first hidden by the switch above, then shown again here as a
        // disabled button; with status 1 it shows a disabled completion button.
        if (items.size() == position + 1) {
            holder.settlementButton.setEnabled(false);
            holder.settlementButton.setText("发起竣工");
            switch (status) {
                case 4:
                    holder.settlementButton.setEnabled(true);
                    holder.settlementButton.setText("发起竣工");
                    break;
                case 5:
                    holder.settlementButton.setEnabled(true);
                    holder.settlementButton.setSelected(false);
                    holder.settlementButton.setText("竣工中");
                    break;
                case 6:
                    holder.settlementButton.setEnabled(false);
                    holder.settlementButton.setText("已竣工");
                    break;
            }
            holder.settlementButton.setVisibility(View.VISIBLE);
        }

        holder.settlementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a second FormAccountActivity from opening while one is already on the
                // stack.
                if(ActivityStack.getInstance().containsActivity(FormAccountActivity.class)){
                    return;
                }

                // Status 4 finishes the order using the activity's project id, not this row's.
                // Status 5 shows the finish dialog with this row's auto-complete time. Every other
                // status, including a -1 settlement row, opens FormAccountActivity with the
                // activity's project data.
                if (status == 4) {
                    ((DecorateOrderActivity) context).finishOrder(((DecorateOrderActivity) context).getProjectData().getId());
                } else if (status == 5) {
                    ((DecorateOrderActivity) context).showFinishDialog(data.getAuto_complete_time(), false);
                } else {
                    Intent intent = new Intent(context, FormAccountActivity.class);
                    intent.putExtra("data", ((DecorateOrderActivity) context).getProjectData());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the inherited items list.
        return items.size();
    }

    /**
     * Finds every row view once and applies the alternate font when the holder is created, so
     * onBindViewHolder only sets content and visibility.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout orderTimeLayout;
        private View topSpacer, topSpacer1;
        private ImageView logoView;
        private TextView nameText, orderNumberText, priceText, stateText, orderTimeText, completionText;
        private Button settlementButton;

        public OrderViewHolder(View itemView, int viewType) {
            super(itemView);

            orderTimeLayout = (RelativeLayout) itemView.findViewById(R.id.order_time_layout);
            topSpacer = itemView.findViewById(R.id.top_height);
            topSpacer1 = itemView.findViewById(R.id.top_height1);
            logoView = (ImageView) itemView.findViewById(R.id.image);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_number);
            priceText = (TextView) itemView.findViewById(R.id.price_rmb_text);
            stateText = (TextView) itemView.findViewById(R.id.state_text);
            orderTimeText = (TextView) itemView.findViewById(R.id.order_time_text);
            completionText = (TextView) itemView.findViewById(R.id.completion_text);
            settlementButton = (Button) itemView.findViewById(R.id.settlement_btn);

            TextStyleUtils.applyAltFont(nameText, orderNumberText, priceText, stateText, settlementButton
                    , orderTimeText, completionText);
        }
    }
}
