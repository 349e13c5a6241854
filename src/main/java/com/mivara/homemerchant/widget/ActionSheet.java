package com.mivara.homemerchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sheet at the bottom of the screen: one row per item and a cancel row. A plain sheet
 * reports the tapped item's text to its ActionListener. A choice sheet has fixed rows: type "1"
 * offers forward (onConfirm), type "2" offers two choices (onFirstChoice, onSecondChoice); its
 * cancel row calls onCancel. Every cancel also dismisses.
 */
public class ActionSheet extends Dialog implements View.OnClickListener {

    public interface ActionListener {
        public void onItemClick(ActionSheet sheet, View item, String text);
    }

    /**
     * A choice sheet calls only the methods of its type, so each caller overrides those.
     */
    public interface ChoiceDialogListener {
        public default void onConfirm() {
        }

        public default void onCancel() {
        }

        public default void onFirstChoice() {
        }

        public default void onSecondChoice() {
        }
    }

    private final String type;
    private final List<String> items = new ArrayList<String>();
    private final LinearLayout itemLayout;
    private ActionListener actionListener;
    private ChoiceDialogListener choiceListener;

    public ActionSheet(Context context) {
        this(context, null);
    }

    public ActionSheet(Context context, String type) {
        super(context);
        this.type = type;
        if ("1".equals(type)) {
            items.add("转发");
        } else if ("2".equals(type)) {
            items.add("百度地图");
            items.add("高德地图");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);
        root.addView(createRow("取消", -1));
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshItems();
    }

    private TextView createRow(String text, int index) {
        TextView row = new TextView(getContext());
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setTag(index);
        row.setOnClickListener(this);
        return row;
    }

    private void refreshItems() {
        itemLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            itemLayout.addView(createRow(items.get(i), i));
        }
    }

    /**
     * Puts text at index, replacing the item already there, so a reused sheet does not grow.
     */
    public void addItem(int index, String text) {
        if (index < items.size()) {
            items.set(index, text);
        } else {
            items.add(text);
        }
        refreshItems();
    }

    /**
     * Replaces the items with texts[0..lastIndex].
     */
    public void setItems(int lastIndex, String... texts) {
        items.clear();
        for (int i = 0; i <= lastIndex && i < texts.length; i++) {
            items.add(texts[i]);
        }
        refreshItems();
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setChoiceDialogListener(ChoiceDialogListener listener) {
        this.choiceListener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index < 0) {
            if (choiceListener != null) {
                choiceListener.onCancel();
            }
            dismiss();
        } else if (type != null && choiceListener != null) {
            if ("1".equals(type)) {
                choiceListener.onConfirm();
            } else if (index == 0) {
                choiceListener.onFirstChoice();
            } else {
                choiceListener.onSecondChoice();
            }
        } else if (actionListener != null) {
            actionListener.onItemClick(this, v, items.get(index));
        }
    }
}
