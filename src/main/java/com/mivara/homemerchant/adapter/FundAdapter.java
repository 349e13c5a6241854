/*
 * Lists fund records as rows with a name, a time, an amount and a contract number, choosing what
 * to show from each record's statusv2. Each row keeps a holder in its view tag, and fonts are
 * applied again on every bind. Statuses 1, 2, 3 and 6 name the row from the progress name, falling
 * back to the progress title, with "款项" appended, and show the contract number. Statuses 4 and 5
 * are withdrawals and hide it. Any other statusv2 sets only the contract number, so the other
 * fields keep what the recycled view last showed.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class FundAdapter extends ArrayListAdapter<FundData> {

    private Context context;
    private LayoutInflater inflater;

    public FundAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public FundAdapter(Context context, List<FundData> items) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        addAllItems(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup viewGroup) {

        FundViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fund, null);
            holder = new FundViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.fund_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.fund_time);
            holder.moneyText = (TextView) convertView.findViewById(R.id.fund_money);
            holder.tagText = (TextView) convertView.findViewById(R.id.fund_tag);
            holder.locateNumberText = (TextView) convertView.findViewById(R.id.locate_number);
            convertView.setTag(holder);
        } else {
            holder = (FundViewHolder) convertView.getTag();
        }

        TextStyleUtils.applyAltFont(holder.nameText, holder.timeText, holder.tagText, holder.locateNumberText);
        TextStyleUtils.applyBold(holder.moneyText);

        FundData data = getItem(position);
        // The contract number is set for every status, including 4 and 5 where it is then hidden.
        holder.locateNumberText.setText("合同号："+data.getOrder_id());
        // label stays empty when both the name and the title are empty, so the row reads only the
        // suffix.
        String label = "";
        // The amount depends on the status. 1 and 2 show charge_amount as it is, 3 shows
        // charge_company_amount with "+", 4 and 5 show review_amount with "-", and 6 shows
        // review_amount unsigned in gray16.
        switch (data.getStatusv2()) {
            case 1: {
                // An invalid invoice time is shown as empty text; setting "" also clears a time
                // left over from a recycled row. Every branch repeats this check.
                if (!DateTimeUtils.isInvalidDateTime(data.getInvoice_time())) {
                    holder.timeText.setText(data.getInvoice_time());
                }else{
                    holder.timeText.setText("");
                }
                holder.moneyText.setText(data.getCharge_amount());
                String name = data.getProgress_name();
                String title = data.getProgress_title();
                // Fall back to the progress title when there is no progress name
                if (TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(title))
                        label = title;
                } else {
                    label = name;
                }
                holder.nameText.setText(label + "款项");
                holder.locateNumberText.setVisibility(View.VISIBLE);
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.black9));
                break;
            }
            case 2: {
                String name = data.getProgress_name();
                String title = data.getProgress_title();
                // Same fallback as status 1, written by reassigning name. For example, an empty
                // name with the title "Tiling" gives "Tiling款项", and if both are empty the row
                // shows only "款项".
                if (TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(title))
                        name = title;
                    else
                        name = "";
                }
                holder.nameText.setText(name + "款项");
                holder.locateNumberText.setVisibility(View.VISIBLE);
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.black9));
                holder.moneyText.setText(data.getCharge_amount());
                if (!DateTimeUtils.isInvalidDateTime(data.getInvoice_time())) {
                    holder.timeText.setText(data.getInvoice_time());
                }else{
                    holder.timeText.setText("");
                }
                break;
            }
            case 3: {
                String name = data.getProgress_name();
                String title = data.getProgress_title();
                if (TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(title))
                        name = title;
                    else
                        name = "";
                }
                holder.nameText.setText(name + "款项");
                holder.locateNumberText.setVisibility(View.VISIBLE);
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.black9));
                if (!DateTimeUtils.isInvalidDateTime(data.getInvoice_time())) {
                    holder.timeText.setText(data.getInvoice_time());
                }else{
                    holder.timeText.setText("");
                }
                holder.moneyText.setText("+" + data.getCharge_company_amount());
                break;
            }
            case 4:
            case 5:
                // Withdrawals get a fixed label and no contract number.
                holder.nameText.setText("提现");
                holder.locateNumberText.setVisibility(View.GONE);
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.black9));
                if (!DateTimeUtils.isInvalidDateTime(data.getInvoice_time())) {
                    holder.timeText.setText(data.getInvoice_time());
                }else{
                    holder.timeText.setText("");
                }
                holder.moneyText.setText("-" + data.getReview_amount());
                break;
            case 6: {
                String name = data.getProgress_name();
                String title = data.getProgress_title();
                if (TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(title))
                        name = title;
                    else
                        name = "";
                }
                holder.nameText.setText(name + "款项");
                holder.locateNumberText.setVisibility(View.VISIBLE);
                // Status 6 is the only branch that colours the amount gray16 instead of black9.
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.gray16));
                if (!DateTimeUtils.isInvalidDateTime(data.getInvoice_time())) {
                    holder.timeText.setText(data.getInvoice_time());
                }else{
                    holder.timeText.setText("");
                }
                holder.moneyText.setText(data.getReview_amount());
                break;
            }
            default:
                break;
        }

        return convertView;
    }

    @Override
    protected void onReachEnd() {

    }

    /**
     * Holds the row's text views, found once when the row is inflated.
     */
    private class FundViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView moneyText;
        public TextView tagText;
        public TextView locateNumberText;
    }
}
