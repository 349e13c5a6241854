/*
 * Lists stage names, each row showing its text with a left-hand drawable taken by position from a
 * typed resource array. The array is chosen once, at construction, from the current role id:
 * workers get the construction set and every other role gets the design set.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class StageAdapter extends ArrayListAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    private int [] stageDrawableIds;

    public StageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadDrawableIds();
    }

    public StageAdapter(Context context, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        addAllItems(list);
        loadDrawableIds();
    }

    private void loadDrawableIds() {
        int resId;
        // The role id is parsed as an integer, so a non-numeric value throws
        // NumberFormatException.
        if (Integer.valueOf(App.settings.getRoleId()) == DisplayUtils.ROLE_WORKER) {
            resId = R.array.state_construction_drawable;
        } else {
            resId = R.array.state_design_drawable;
        }

        // The resource ids are copied out so the TypedArray can be recycled at once. An entry with
        // no resource yields 0, which shows no drawable.
        TypedArray array = context.getResources().obtainTypedArray(resId);
        final int drawableCount = array.length();
        stageDrawableIds = new int[drawableCount];
        for (int index = 0; index < drawableCount; index++) {
            stageDrawableIds[index] = array.getResourceId(index, 0);
        }
        array.recycle();
    }

    @Override
    protected void onReachEnd() {

    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        StageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_stage, null);
            holder = new StageHolder();
            convertView.setTag(holder);
            holder.stageText = (TextView) convertView.findViewById(R.id.stage_text);
        } else {
            holder = (StageHolder) convertView.getTag();
        }

        holder.stageText.setText(getItem(position));
        // The drawable is picked with the same index as the text, so the list must not be longer
        // than the array. For example, item 2 uses the array's third drawable.
        holder.stageText.setCompoundDrawablesWithIntrinsicBounds(stageDrawableIds[position], 0, 0, 0);
        TextStyleUtils.applyAltFont(new TextView[]{holder.stageText});

        return convertView;
    }

    private static class StageHolder {
        TextView stageText;
    }
}
