/*
 * Binds each ProjectData order to one list row and handles the row's taps. A row shows a title
 * built from the owner name and optional alias, the order number, price, construction period, a
 * progress strip, and a hint plus bill button chosen by role and order status. Step titles are
 * read once, in the constructor, from a cached progress list picked by the user's role; role "2"
 * switches every row to a four-step design layout. Tapping the title opens EditAliasDialog.
 * AliasConfirmListener waits 400 ms, then calls updateAlias, which posts the new alias and on a
 * "[1]" reply updates the item and rebinds the list.
 */
package com.mivara.homemerchant.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CaseLiveDetailActivity;
import com.mivara.homemerchant.activity.DecorateOrderActivity;
import com.mivara.homemerchant.activity.IssueTopicActivity;
import com.mivara.homemerchant.activity.PhotoChooseActivity;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.DataIssue;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.ProgressData;
import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.fragment.OrderListFragment;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.InputValidator;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.IconSpan;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * Adapter over ProjectData rows. isDesignMode and progressTitles are fixed during construction and
 * then shared by every row it binds. Each row reads its step titles from progressTitles when its
 * view is first inflated.
 */
public class ProjectDetailAdapter extends ArrayListAdapter<ProjectData> {

    /**
     * Per-row cache of child views, stored as the row view's tag so a recycled row skips
     * findViewById. state4View and state4Layout are assigned only outside design mode, so in
     * design mode they stay null and later code must not touch them.
     */
    private static class ViewHolder {
        TextView titleView; // 项目名称
        TextView numberTag;
        TextView numberView;// 项目编号
        TextView amountTag;
        TextView amountView;// 合同金额
        TextView periodTag;
        TextView periodView;// 施工周期
        TextView ownerView; // 业主

        TextView ownerTag;
        TextView state1View;
        TextView state2View;
        TextView state3View;
        TextView state4View;
        TextView state5View;

        Button spareButton;
        Button rightButton; // 装修账单 / 设计账单

        TextView infoView; // 显示下面的信息
        private Button decorateButton;
        View infoLayout, contentLayout, state4Layout;
    }

    /**
     * Used for inflation, resources, toasts and starting activities. Starting activities also
     * casts it to Activity for the slide transition, so it must be an Activity context.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owning fragment. It is asked about an active search and told setSkipResume; it is null with
     * the list constructor.
     */
    private OrderListFragment callback;

    /**
     * Gson type token used to read the cached progress list back from App.settings.
     */
    private Type progressType = new com.google.gson.reflect.TypeToken<ProgressData>() {
    }.getType();
    /**
     * Step titles in the order of the cached progress array. Index 0 labels the first step; later
     * indices fill steps 2 to 5, shifted in design mode.
     */
    private List<String> progressTitles = new ArrayList<String>();
    /**
     * Set to true in loadProgressTitles when the role id is "2". It must be decided before any row
     * is bound, because it selects the layout setup and the progress styling.
     */
    private boolean isDesignMode = false;

    /**
     * Starts with no items, which are added later through the ArrayListAdapter base.
     * loadProgressTitles runs last because it needs context for its toast and for the IconSpan.
     */
    public ProjectDetailAdapter(Context context, OrderListFragment instance) {
        this.context = context;
        this.callback = instance;
        inflater = LayoutInflater.from(context);
        loadProgressTitles();
    }

    /**
     * callback is left null with this constructor. The row and spare-button handlers then skip
     * it.
     */
    public ProjectDetailAdapter(Context context, List<ProjectData> clist) {
        // Items from clist are added before the step titles are loaded. Titles are only read when
        // rows are bound, so this order does not affect the result.
        this.context = context;
        inflater = LayoutInflater.from(context);
        addAllItems(clist);
        loadProgressTitles();
    }

    /**
     * A single edit-icon span shared by the title of every row. It is created at the end of
     * loadProgressTitles.
     */
    private IconSpan statusSpan;
    /**
     * Fills progressTitles and isDesignMode from the cached progress list for the current role,
     * then builds statusSpan. It is only called from the constructors, so titles are appended
     * once. A second call would append duplicates.
     */
    private void loadProgressTitles() {
        String progressUrl;
        // A role id of "2" selects design mode and the design progress cache key. Any other role
        // uses the deploy key.
        if (App.settings.getRoleId().equals(String.valueOf(2))) {
            isDesignMode = true;
            progressUrl = "https://api.example/apiv1/def-design-order-progress/list";
        } else {
            progressUrl = "https://api.example/apiv1/def-deploy-order-progress/list";
        }
        // The cache key is the list's URL string. The result is null when nothing has been stored
        // under that key.
        ProgressData localProgressData = (ProgressData) App.settings.getUserObject(progressUrl, progressType);
        // Titles are copied only when the cached object reports a positive total. They are taken
        // from getData() in array order.
        if (localProgressData != null && localProgressData.getTotal_nums() > 0) {
            ProgressData[] list = localProgressData.getData();
            for (int i = 0; i < list.length; i++) {
                progressTitles.add(list[i].getTitle());
            }
        }
        // When no title was loaded, a "数据加载失败" toast is shown. Construction still continues, and
        // the step views keep their layout text.
        if (progressTitles == null || progressTitles.size() <= 0) {
            new MessageToast(context, "数据加载失败", Toast.LENGTH_SHORT);
        }
        // Later attached over the last character of each row title, which is the trailing space
        // appended in getItemView.
        statusSpan = new IconSpan(context, R.drawable.icon_detail_btn_edit, 1);
    }

    /**
     * On first inflation, builds the ViewHolder, sets step titles and fonts once, since these are
     * the same for every row. On each call, rebinds the item's text, listeners, progress styling
     * and role-specific hint. A recycled row must have all of these reset here.
     */
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        final ProjectData item = getItem(position);
        if (convertView == null) {
            // 实例化ViewHolder对象
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout params come from the list when the view is
            // attached.
            convertView = inflater.inflate(R.layout.item_detail, null);
            // The tag holds the holder so the else branch below can recover it when convertView is
            // reused.
            convertView.setTag(viewHolder);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.detail_item_title);
            viewHolder.numberTag  = (TextView) convertView.findViewById(R.id.detail_item_num_tag);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.detail_item_num);
            viewHolder.ownerTag   = (TextView) convertView.findViewById(R.id.owen_tag);
            viewHolder.ownerView  = (TextView) convertView.findViewById(R.id.owen);
            viewHolder.amountTag  = (TextView) convertView.findViewById(R.id.contract_amount_tag);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.contract_amount);
            viewHolder.periodTag  = (TextView) convertView.findViewById(R.id.construction_period_tag);
            viewHolder.periodView = (TextView) convertView.findViewById(R.id.construction_period);
            viewHolder.state1View = (TextView) convertView.findViewById(R.id.state_1_tv);
            viewHolder.state2View = (TextView) convertView.findViewById(R.id.state_2_tv);
            viewHolder.state3View = (TextView) convertView.findViewById(R.id.state_3_tv);
            viewHolder.state5View = (TextView) convertView.findViewById(R.id.state_5_tv);
            viewHolder.rightButton = (Button) convertView.findViewById(R.id.decorate_order_btn);
            // Design mode reads titles at indices 0 to 3, and deploy mode reads 0 to 4. This block
            // fills the three shared first steps.
            if (progressTitles != null && progressTitles.size() > 0) {
                viewHolder.state1View.setText(progressTitles.get(0));
                viewHolder.state2View.setText(progressTitles.get(1));
                viewHolder.state3View.setText(progressTitles.get(2));
            }
            // Deploy mode shows the fourth step layout and gives step 4 title index 3 and step 5
            // index 4. In design mode, index 3 goes to state5View, which then acts as the last of
            // four steps.
            if (!isDesignMode) {
                viewHolder.state4Layout = convertView.findViewById(R.id.rl_state_4);
                viewHolder.state4Layout.setVisibility(View.VISIBLE);
                viewHolder.state4View = (TextView) convertView.findViewById(R.id.state_4_tv);
                if (progressTitles != null && progressTitles.size() > 0) {
                    viewHolder.state4View.setText(progressTitles.get(3));
                    viewHolder.state5View.setText(progressTitles.get(4));
                }
            } else {
                if (progressTitles != null && progressTitles.size() > 0) {
                    viewHolder.state5View.setText(progressTitles.get(3));
                }
            }
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.detail_item_info);
            viewHolder.spareButton = (Button) convertView
                    .findViewById(R.id.detail_right_btn);
            viewHolder.infoLayout = convertView.findViewById(R.id.linearLayout1);
            viewHolder.contentLayout = convertView.findViewById(R.id.relativeLayout1);
            // The same views get the alternate font in both modes. The design list leaves out
            // state4View, which is null there.
            if (!isDesignMode) {
                TextStyleUtils.applyAltFont(new TextView[]{viewHolder.titleView, viewHolder.numberTag, viewHolder.numberView,
                        viewHolder.amountTag, viewHolder.amountView, viewHolder.periodTag, viewHolder.periodView, viewHolder.infoView,
                        viewHolder.ownerView, viewHolder.ownerTag, viewHolder.state1View, viewHolder.state2View, viewHolder.state3View, viewHolder.state4View,
                        viewHolder.state5View, viewHolder.spareButton, viewHolder.rightButton
                });
            } else {
                TextStyleUtils.applyAltFont(new TextView[]{viewHolder.titleView, viewHolder.numberTag, viewHolder.numberView,
                        viewHolder.amountTag, viewHolder.amountView, viewHolder.periodTag, viewHolder.periodView, viewHolder.infoView,
                        viewHolder.ownerView, viewHolder.ownerTag, viewHolder.state1View, viewHolder.state2View, viewHolder.state3View,
                        viewHolder.state5View, viewHolder.spareButton, viewHolder.rightButton
                });
            }
        } else {
            // 使用缓存的ViewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 绑定数据
        final String alias = item.getAlias_name();
        SpannableString spanString;
        // Without an alias the title is "<username>的家 ", and with one it is "<username>的家(<alias>)
        // ". Both end in a space for the icon. For username "Li" and no alias, the text is "Li的家 "
        // of length 5, and the span covers [4, 5).
        if (TextUtils.isEmpty(alias)) {
            spanString = new SpannableString(item.getUsername() + "的家 ");
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(item.getUsername());
            sb.append("的家");
            sb.append("(");
            sb.append(alias);
            sb.append(") ");
            spanString = new SpannableString(sb);
        }

        spanString.setSpan(statusSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.titleView.setText(spanString);
        // The alias is captured at bind time. After a successful edit, notifyDataSetChanged
        // rebinds the row, so the next tap passes the new alias.
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAliasDialog(position, alias);
            }
        });
        // Status is parsed as an integer, so it must be numeric text when present. Any value of
        // zero or below appends " (已关闭)", so status "0" with order id "A1" shows "A1 (已关闭)".
        if (item.getStatus() != null && Integer.valueOf(item.getStatus()) <= 0) {
            viewHolder.numberView.setText(item.getOrder_uniqid() + " (已关闭)");
        } else {
            viewHolder.numberView.setText(item.getOrder_uniqid());
        }
        viewHolder.ownerView.setText(item.getUsername());
        viewHolder.amountView.setText(item.getDisplay_price());
        StringBuffer sb = new StringBuffer();
        // Order status 6 shows "begin 至 complete". Other statuses show "begin 至今", or "尚未开工" when
        // DateTimeUtils judges the begin date invalid.
        if (item.getOrder_current_status() == 6) {
            sb.append(item.getDateFromBegin_time());
            sb.append("\t至\t");
            sb.append(item.getDateFromCompleteTime());
        } else {
            boolean flag = DateTimeUtils.isInvalidDate(item.getDateFromBegin_time());
            if (!flag) {
                sb.append(item.getDateFromBegin_time());
                sb.append("\t至今");
            } else {
                sb.append("尚未开工");
            }
        }
        viewHolder.periodView.setText(sb);
        // Reapplied on every bind so a recycled row does not keep the previous item's step icons
        // and colours.
        applyProgressStyles(item, viewHolder);

        // Shared by the info and content areas. While the fragment reports an active search, a tap
        // only clears the search. Otherwise it opens the case detail for this order id.
        View.OnClickListener lister = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && callback.getSearchActive()) {
                    callback.clearSearch();
                } else {
                    Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                    intent.putExtra("CompanyLiveCase_order_id", item.getOrder_uniqid());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        };
        viewHolder.infoLayout.setOnClickListener(lister);
        viewHolder.contentLayout.setOnClickListener(lister);

        viewHolder.spareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored while a PhotoChooseActivity is on the ActivityStack.
                if (ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                    return;
                }
                Intent intent = new Intent(context, IssueTopicActivity.class);
                // Packs this order's id, current progress name and id, and order type into a
                // "my_bill_type" DataIssue. IssueTopicActivity receives it under "issue_type".
                DataIssue issue = DataIssue.newBill(
                        "my_bill_type", item.getOrder_uniqid(),
                        item.getProgress_name(), item.getProgress_id(),
                        item.getOrder_type());
                intent.putExtra("issue_type", issue);
                context.startActivity(intent);
                // The fragment is told setSkipResume(true) before the transition. This is skipped
                // when the adapter has no fragment.
                if (callback != null) {
                    callback.setSkipResume(true);
                }
                ((Activity) context).overridePendingTransition(
                        R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
        viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored while a DecorateOrderActivity is already on the
                // ActivityStack.
                if (ActivityStack.getInstance().containsActivity(DecorateOrderActivity.class)) {
                    return;
                }
                // Only a negative status blocks opening the order screen with "不存在该合同". Status 0
                // still shows as closed but opens normally.
                if (item.getStatus() != null && Integer.valueOf(item.getStatus()) < 0) {
                    Toast.makeText(context, "不存在该合同", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The order screen receives company uid, order type and order id under the keys
                // shown.
                Intent intent = new Intent(context, DecorateOrderActivity.class);
                intent.putExtra("company_uid", item.getCompany_uid());
                intent.putExtra("order_type", item.getOrder_type());
                intent.putExtra("order_uniqid", item.getOrder_uniqid());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });

        // For role "3", order statuses 0 to 6 each set a hint and a bill button. Statuses 1 and 4
        // get next_btn_bg with an action label, and the rest get blue_btn_bg with "装修账单". Any
        // other status changes neither view.
        if (App.settings.getRoleId().equals("3")) {
            switch (item.getOrder_current_status()) {
                case 0:
                    viewHolder.infoView.setText("结算款项请先发汇报");
                    viewHolder.rightButton.setText("装修账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 1:
                    viewHolder.infoView.setText("您可给业主发起新账单");
                    viewHolder.rightButton.setText("可发起装修订单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.next_btn_bg);
                    break;
                case 2:
                    viewHolder.infoView.setText("等待业主满意后支付");
                    viewHolder.rightButton.setText("装修账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 3:
                    viewHolder.infoView.setText("申请保证金请先发毕业照");
                    viewHolder.rightButton.setText("装修账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 4:
                    viewHolder.infoView.setText("请发起竣工，待业主验收");
                    viewHolder.rightButton.setText("可发起竣工");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.next_btn_bg);
                    break;
                case 5:
                    viewHolder.infoView.setText("业主确认后可提现保证金");
                    viewHolder.rightButton.setText("装修账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 6:
                    viewHolder.infoView.setText("请在款项列表申请提现");
                    viewHolder.rightButton.setText("装修账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                default:
                    break;
            }
        } else if (App.settings.getRoleId().equals("2")) {
            switch (item.getOrder_current_status()) {
                case 0:
                    viewHolder.infoView.setText("结算款项请先发汇报");
                    viewHolder.rightButton.setText("设计账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 1:
                    viewHolder.infoView.setText("您可给业主发起新账单");
                    viewHolder.rightButton.setText("可发起设计订单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.next_btn_bg);
                    break;
                case 2:
                    viewHolder.infoView.setText("等待业主满意后支付");
                    viewHolder.rightButton.setText("设计账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 3:
                    viewHolder.infoView.setText("申请保证金请先发毕业照");
                    viewHolder.rightButton.setText("设计账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 4:
                    viewHolder.infoView.setText("请发起竣工，待业主验收");
                    viewHolder.rightButton.setText("可发起竣工");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.next_btn_bg);
                    break;
                case 5:
                    viewHolder.infoView.setText("业主确认后可提现保证金");
                    viewHolder.rightButton.setText("设计账单");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                case 6:
                    viewHolder.rightButton.setText("设计账单");
                    viewHolder.infoView.setText("请在款项列表申请提现");
                    viewHolder.rightButton.setBackgroundResource(R.drawable.blue_btn_bg);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    /**
     * Nothing is done when the list scrolls to its end.
     */
    @Override
    protected void onReachEnd() {
    }

    /* 弹出对话框，修改备注名称 */
    private void showAliasDialog(int position, String psw) {
        final EditAliasDialog dialog = new EditAliasDialog(context, R.layout.alert_one_edit);
        final View dialogContent = dialog.findViewById(R.id.dialog_content);
        // The cast requires dialog_content's parent to be a FrameLayout. Any other container would
        // throw ClassCastException here.
        FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) dialogContent.getLayoutParams(); // 对话框背景布局容器
        clp.width = App.screenWidth - AppUtil.dpToPx(context, 56.0F); // 设置对话框的宽
        dialogContent.setLayoutParams(clp);
        Button cancle_btn = (Button) dialog.findViewById(R.id.alert_cancel_ed1);
        final Button confirm_btn = (Button) dialog.findViewById(R.id.alert_cofirm_ed1);
        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title_ed1);
        TextView tip_title = (TextView) dialog.findViewById(R.id.alert_name_ed1);
        final EditText pwdInput = (EditText) dialog.findViewById(R.id.alert_psw_ed1);
        pwdInput.setText(psw);
        pwdInput.setHint("备注名称");
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Trims input beyond 12 units, as counted by InputValidator.calculateLength.
        pwdInput.addTextChangedListener(new AliasLengthWatcher(pwdInput));
        final View viewBtn = dialog.findViewById(R.id.view_btn);
        final ImageView animView = (ImageView) dialog.findViewById(R.id.anim_view_ed1);
        TextStyleUtils.applyAltFont(new TextView[]{confirm_btn, cancle_btn, alert_title, tip_title, pwdInput});
        tip_title.setText("自定义本项目备注名称");
        tip_title.setGravity(Gravity.LEFT);
        // The dialog heading is the same "<username>的家" text that AliasConfirmListener treats as
        // "no change".
        alert_title.setText(getItem(position).getUsername() + "的家");
        alert_title.setTextColor(context.getResources().getColor(R.color.gray10));
        // The listener receives the alias shown when the dialog opened, so it can tell an empty
        // field from an alias being cleared.
        confirm_btn.setOnClickListener(new AliasConfirmListener(this, animView, pwdInput, psw, dialog, position, viewBtn));
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While animView is visible an update request is pending or running, and Cancel is ignored.
                // Back is disabled by setCancelable(false), so during a save only the response
                // handling closes the dialog.
                if (animView.isShown()) {
                    return;
                }
                dialog.dismiss();
                // The delayed message is consumed by a callback that returns true and does nothing
                // else.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        return true;
                    }
                });
                handler.sendEmptyMessageDelayed(0, 400L);
            }
        });
        dialog.setCancelable(false);
        // Zero offsets place the dialog at the top of the window, per applyWindowPosition.
        dialog.show2(0, 0);
    }

    /**
     * Keeps the alias field within maxUnits by deleting characters before the cursor after each
     * edit.
     */
    private class AliasLengthWatcher implements TextWatcher {
        private EditText editText;
        private final int maxUnits = 12;
        /**
         * Twice maxUnits, so 24. It is used only in checkLength's arithmetic.
         */
        private final int fullWidth = maxUnits * 2;
        /**
         * Cursor positions captured at the start of afterTextChanged. They are decremented as
         * characters are removed.
         */
        private int selectionStart;
        private int selectionEnd;

        public AliasLengthWatcher(EditText view) {
            editText = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before afterTextChanged and does not change the text.
            checkLength(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // With the cursor at position 0 there is nothing before it to delete, so over-long
            // text is left as is.
            if (selectionEnd != 0) {
                // The watcher is detached while deleting so each s.delete does not re-enter
                // afterTextChanged. It is attached again once the length fits.
                editText.removeTextChangedListener(this);
                // 超出长度时从光标处向前删除
                while (InputValidator.calculateLength(s.toString()) > maxUnits) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
                editText.addTextChangedListener(this);
            }
        }

        /**
         * Counts the current length in units and derives 24 minus twice that count. For example, 5
         * units gives 14.
         */
        private void checkLength(CharSequence s, int start, int before, int count) {
            int enterCount = 0;
            enterCount = (int) InputValidator.calculateLength(s);
            int maxInputUnits = fullWidth - (enterCount << 1);
        }
    }

    /**
     * Static nested listener that carries the adapter and dialog views explicitly. Its delayed
     * callback can then reach updateAlias without an implicit outer reference.
     */
    static class AliasConfirmListener implements View.OnClickListener {
        final ProjectDetailAdapter adapter;
        final ImageView animView;
        final EditText editText;
        final String originalAlias;
        final EditAliasDialog dialog;
        final int position;
        final View viewBtn;

        AliasConfirmListener(ProjectDetailAdapter adapter, ImageView animView,
                             EditText editText, String originalAlias,
                             EditAliasDialog dialog, int position, View viewBtn) {
            this.adapter = adapter;
            this.animView = animView;
            this.editText = editText;
            this.originalAlias = originalAlias;
            this.dialog = dialog;
            this.position = position;
            this.viewBtn = viewBtn;
        }

        @Override
        public void onClick(View v) {
            // A visible animView means a save is already scheduled or running, so repeated taps do
            // nothing.
            if (animView.isShown()) {
                return;
            }
            // When the field is empty and there was no alias before, there is nothing to save and
            // the dialog just closes.
            if (TextUtils.isEmpty(editText.getText()) && TextUtils.isEmpty(originalAlias)) {
                dialog.dismiss();
                return;
            }
            // Text equal to "<username>的家" closes the dialog without saving. Any other text,
            // including an empty field that clears an existing alias, schedules a save.
            if ((adapter.getItem(position).getUsername() + "的家").equals(editText.getText().toString())) {
                dialog.dismiss();
                return;
            } else {
                // animView is shown at once, so Cancel and further confirms are ignored during the
                // 400 ms wait and the request.
                animView.setVisibility(View.VISIBLE);
                // The Handler is created on the clicking thread's Looper, so the callback, and
                // with it updateAlias, runs on the UI thread.
                Handler handler = new Handler(new AliasConfirmCallback(this));
                handler.sendEmptyMessageDelayed(0, 400L);
            }
        }

        /**
         * Runs the save when the delayed message arrives. The alias text is read then, not at the
         * moment of the click.
         */
        static class AliasConfirmCallback implements Handler.Callback {
            final AliasConfirmListener listener;

            AliasConfirmCallback(AliasConfirmListener listener) {
                super();
                this.listener = listener;
            }

            @Override
            public boolean handleMessage(Message msg) {
                AliasConfirmListener _listener = listener;
                int position = _listener.position;
                String alias = _listener.editText.getText().toString();
                // Passes the dialog's own views so updateAlias can lock and later restore them.
                _listener.adapter.updateAlias(position, alias,
                        _listener.dialog, _listener.animView,
                        _listener.viewBtn, _listener.editText);
                return true;
            }
        }
    }

    /* 设置显示修改备注姓名dialog
     * x、y表示相对于原始位置的偏移*/
    class EditAliasDialog extends Dialog {
        private int layoutId;
        private Window window = null;

        public EditAliasDialog(Context context, int layout) {
            super(context, R.style.Dialog);
            layoutId = layout;
            setContentView(layoutId);
        }

        /**
         * Window position and outside-touch behaviour are set before show() so the first display
         * already uses them.
         */
        public void show2(int xOffset, int yOffset) {
            applyWindowPosition(xOffset, yOffset);
            setCanceledOnTouchOutside(false);
            show();
        }

        /**
         * With gravity TOP, x and y are offsets from the top-centre position, and 0, 0 pins the
         * dialog to the top edge.
         */
        public void applyWindowPosition(int x, int y) {
            window = getWindow();
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = x;
            lp.y = y;
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
        }
    }

    /**
     * Sends the edited alias for the item at position. Buttons are hidden, the input is disabled
     * and the spinner runs until a reply arrives. The POST carries the item's id and alias_name
     * through BaseApplication.httpUtils.requestSigned.
     */
    final void updateAlias(final int position,
                           final String newAlias, final EditAliasDialog dialog,
                           final ImageView animView, final View viewBtn, final View aliasInput) {
        viewBtn.setVisibility(View.GONE);
        aliasInput.setEnabled(false);
        animView.setVisibility(View.VISIBLE);
        animView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.updating));
        final String editUrl = "https://api.renovation.example/apiv1/order/edit";
        RequestParams params = new RequestParams();
        params.add("id", getItem(position).getId());
        params.add("alias_name", newAlias);
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, editUrl, params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse error, String msg) {
                // On error, the controls are restored and the dialog stays open, so the user can
                // retry or cancel.
                viewBtn.setVisibility(View.VISIBLE);
                aliasInput.setEnabled(true);
                animView.clearAnimation();
                animView.setVisibility(View.GONE);
                // A null message or one mentioning UnknownHostException or "timed out" is shown as
                // a connection failure. Other errors are parsed for a server message.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // The error body is parsed with Gson as ErrorData. A malformed body, a
                        // null result or a missing error field throws, and the catch shows the
                        // generic JSON error toast instead.
                        ErrorData error2 = parser.fromJson(error.getErrorBody(), type);
                        new MessageToast(context, error2.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> responseInfo) {
                // The dialog is closed on any reply, so the hidden buttons and disabled input are
                // not restored here.
                animView.clearAnimation();
                dialog.dismiss();
                // The string concatenation yields "[1]". Only a reply exactly equal to it counts
                // as success; any other body shows the failure toast.
                if (responseInfo.result.equals("[" + 1 + "]")) {
                    // The local item is updated before notifyDataSetChanged, so the rebind shows
                    // "(alias)" in the title. position is the row index captured when the dialog
                    // opened.
                    getItem(position).setAlias_name(newAlias);
                    new MessageToast(context, context.getResources().getString(R.string.edit_psw_success), Toast.LENGTH_LONG);
                    notifyDataSetChanged();
                } else {
                    new MessageToast(context, context.getResources().getString(R.string.edit_psw_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Highlights the steps reached by the order, using "pre" drawables and black2, and dims the
     * rest with "nor" drawables and black11. Deploy mode styles five steps and design mode four,
     * with state5View as the last. An order that is not in status 6 must have a non-null progress
     * id, because equals() is called on it.
     */
    private void applyProgressStyles(ProjectData item, ViewHolder viewHolder) {
        if (!isDesignMode) {
            // Order status 6 or progress id "5" marks all five deploy steps as reached.
            if (item.getOrder_current_status() == 6 || item.getProgress_id().equals("5")) {
                viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2c_btn_pre, 0, 0);
                viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3c_btn_pre, 0, 0);
                viewHolder.state4View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4c_btn_pre, 0, 0);
                viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_5c_btn_pre, 0, 0);
                viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state4View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black2));
            } else {
                if (!TextUtils.isEmpty(item.getProgress_id())) {
                    // Ids 1 to 4 highlight steps 1 to n. For id "3", steps 1 to 3 use pre
                    // drawables and black2, while steps 4 and 5 use nor drawables and black11.
                    int progress_id = Integer.valueOf(item.getProgress_id());
                    switch (progress_id) {
                        case 1:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2c_btn_nor, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3c_btn_nor, 0, 0);
                            viewHolder.state4View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4c_btn_nor, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_5c_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state4View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                        case 2:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2c_btn_pre, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3c_btn_nor, 0, 0);
                            viewHolder.state4View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4c_btn_nor, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_5c_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state4View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                        case 3:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2c_btn_pre, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3c_btn_pre, 0, 0);
                            viewHolder.state4View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4c_btn_nor, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_5c_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state4View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                        case 4:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2c_btn_pre, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3c_btn_pre, 0, 0);
                            viewHolder.state4View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4c_btn_pre, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_5c_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state4View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                        // Other ids match no case and leave whatever styling the view already had.
                        default:
                            break;
                    }
                }
            }
        } else {
            // In design mode, order status 6 or progress id "4" marks all four steps. state5View
            // gets the state_4d drawable because it shows the fourth design step.
            if (item.getOrder_current_status() == 6 || item.getProgress_id().equals("4")) {
                viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2d_btn_pre, 0, 0);
                viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3d_btn_pre, 0, 0);
                viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4d_btn_pre, 0, 0);
                viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black2));
                viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black2));
            } else {
                if (!TextUtils.isEmpty(item.getProgress_id())) {
                    // Ids 1 to 3 highlight steps 1 to n in the same way. Any other id matches no
                    // case and changes nothing.
                    switch (Integer.valueOf(item.getProgress_id())) {
                        case 1:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2d_btn_nor, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3d_btn_nor, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4d_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                        case 2:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2d_btn_pre, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3d_btn_nor, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4d_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black11));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                        case 3:
                            viewHolder.state1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_1_btn_pre, 0, 0);
                            viewHolder.state2View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_2d_btn_pre, 0, 0);
                            viewHolder.state3View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_3d_btn_pre, 0, 0);
                            viewHolder.state5View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.state_4d_btn_nor, 0, 0);
                            viewHolder.state1View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state2View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state3View.setTextColor(context.getResources().getColor(R.color.black2));
                            viewHolder.state5View.setTextColor(context.getResources().getColor(R.color.black11));
                            break;
                    }
                }
            }
        }
    }

}
