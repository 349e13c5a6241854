/*
 * Shows two top-anchored, fixed-width dialogs built on PositionedDialog. The first is a six-box
 * pay-password entry that reports through PasswordCallback: close calls onCancel, the forgot link
 * calls onForgetPassword, and typing the sixth character calls onSuccess. The boxes only mirror
 * the text of a single edit text, and tapping any box refocuses that edit text and brings up the
 * keyboard. The second is a one-button prompt; dismissing it opens PayPswSettingActivity unless
 * ActivityStack already holds one.
 */
package com.mivara.homemerchant.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.PayPswSettingActivity;
import com.mivara.homemerchant.manager.ActivityStack;

public class PayDialogs {
    /**
     * Opens the entry dialog in its normal state, without the error title.
     */
    public static void showPayPswDialog(final Context context, final PasswordCallback callback) {
        showPayPswInputDialog(context, callback, false);
    }

    /**
     * With isError set, the notice title switches to a retry message and the forgot link gets its
     * question text; the caller chooses this after a wrong password.
     */
    public static void showPayPswInputDialog(final Context context, final PasswordCallback callback, boolean isError) {
        final PositionedDialog dialog = new PositionedDialog(context,
                R.layout.alert_psw);

        final ImageView ivClose = (ImageView) dialog.findViewById(R.id.alert_psw_close);
        final TextView tvInPuttTitle = (TextView) dialog.findViewById(R.id.notice_title);
        final TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        final TextView tvForgetPsw = (TextView) dialog.findViewById(R.id.forget_psw);
        TextStyleUtils.applyAltFont(tvInPuttTitle, tvTitle, tvForgetPsw);

        if (isError) {
            tvInPuttTitle.setText("安全密码有误,请重试");
            tvForgetPsw.setText("忘记密码？");
        }
        // The typed value lives only in this edit text; the six boxes below each display one of
        // its characters.
        final EditText inputEdt = (EditText) dialog.findViewById(R.id.in_put);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        tvForgetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onForgetPassword();
            }
        });
        // Tapping any box moves focus back to the edit text and asks for the soft keyboard; flag 1
        // is InputMethodManager.SHOW_IMPLICIT.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdt.setFocusable(true);
                inputEdt.setFocusableInTouchMode(true);
                inputEdt.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) inputEdt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEdt, 1);
            }
        };
        final TextView pswText1 = (TextView) dialog.findViewById(R.id.psw1);
        final TextView pswText2 = (TextView) dialog.findViewById(R.id.psw2);
        final TextView pswText3 = (TextView) dialog.findViewById(R.id.psw3);
        final TextView pswText4 = (TextView) dialog.findViewById(R.id.psw4);
        final TextView pswText5 = (TextView) dialog.findViewById(R.id.psw5);
        final TextView pswText6 = (TextView) dialog.findViewById(R.id.psw6);
        pswText1.setOnClickListener(clickListener);
        pswText2.setOnClickListener(clickListener);
        pswText3.setOnClickListener(clickListener);
        pswText4.setOnClickListener(clickListener);
        pswText5.setOnClickListener(clickListener);
        pswText6.setOnClickListener(clickListener);
        inputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Box i shows character i, and boxes past the current length are cleared, so
                // deleting a digit also empties its box. Example: "123" fills boxes 1 to 3 and
                // clears 4 to 6. A length above six matches no case, so the boxes stay as they
                // were and no callback runs.
                switch (s.length()) {
                    case 0:
                        pswText1.setText("");
                        pswText2.setText("");
                        pswText3.setText("");
                        pswText4.setText("");
                        pswText5.setText("");
                        pswText6.setText("");
                        break;
                    case 1:
                        pswText1.setText(s);
                        pswText2.setText("");
                        pswText3.setText("");
                        pswText4.setText("");
                        pswText5.setText("");
                        pswText6.setText("");
                        break;
                    case 2:
                        pswText1.setText(s.subSequence(0, 1));
                        pswText2.setText(s.subSequence(1, 2));
                        pswText3.setText("");
                        pswText4.setText("");
                        pswText5.setText("");
                        pswText6.setText("");
                        break;
                    case 3:
                        pswText1.setText(s.subSequence(0, 1));
                        pswText2.setText(s.subSequence(1, 2));
                        pswText3.setText(s.subSequence(2, 3));
                        pswText4.setText("");
                        pswText5.setText("");
                        pswText6.setText("");
                        break;
                    case 4:
                        pswText1.setText(s.subSequence(0, 1));
                        pswText2.setText(s.subSequence(1, 2));
                        pswText3.setText(s.subSequence(2, 3));
                        pswText4.setText(s.subSequence(3, 4));
                        pswText5.setText("");
                        pswText6.setText("");
                        break;
                    case 5:
                        pswText1.setText(s.subSequence(0, 1));
                        pswText2.setText(s.subSequence(1, 2));
                        pswText3.setText(s.subSequence(2, 3));
                        pswText4.setText(s.subSequence(3, 4));
                        pswText5.setText(s.subSequence(4, 5));
                        pswText6.setText("");
                        break;
                    case 6:
                        pswText1.setText(s.subSequence(0, 1));
                        pswText2.setText(s.subSequence(1, 2));
                        pswText3.setText(s.subSequence(2, 3));
                        pswText4.setText(s.subSequence(3, 4));
                        pswText5.setText(s.subSequence(4, 5));
                        pswText6.setText(s.subSequence(5, 6));
                        // onSuccess receives the full six-character text before the dialog is
                        // dismissed.
                        callback.onSuccess(s.toString());
                        dialog.dismiss();
                        break;
                }
            }
        });
        // The back key cannot close the dialog, so it closes only through the close icon, the
        // forgot link or a sixth character.
        dialog.setCancelable(false);
        // Focus and the keyboard are requested only after the dialog is showing, once the edit
        // text sits in a visible window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                inputEdt.setFocusable(true);
                inputEdt.setFocusableInTouchMode(true);
                inputEdt.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) inputEdt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEdt, 1);
            }
        });
        // With TOP gravity and zero offsets, the dialog sits at the top of the screen.
        dialog.showAtPosition(0, 0);
    }

    /**
     * context must be an Activity, because the dismiss listener casts it to start the settings
     * screen for a result.
     */
    public static void showSetPayPswDialog(final Context context) {
        final PositionedDialog dialog = new PositionedDialog(context,
                R.layout.alert_one_button);

        final View view = dialog.findViewById(R.id.dialog_content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Same width rule as the PositionedDialog constructor: screen width minus 56dp.
        lp.width = App.screenWidth - AppUtil.dpToPx(context, 56.0F);
        view.setLayoutParams(lp);
        final Button btnConfirm = (Button) dialog.findViewById(R.id.alert_confirm);
        final TextView tvContent = (TextView) dialog.findViewById(R.id.alert_title);
        TextStyleUtils.applyAltFont(btnConfirm, tvContent);

        tvContent.setText("亲，为了保障您的乐宅金安全，请先设置安全支付密码");
        btnConfirm.setText("设置支付密码");
        // The button only dismisses; the navigation happens in the dismiss listener, and the
        // dialog cannot be cancelled, so the button is its only path.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Skips opening a second settings screen when one is already on the activity
                // stack. Otherwise the screen starts with request code 34, which comes back to the
                // calling Activity's onActivityResult.
                if (!ActivityStack.getInstance().containsActivity(PayPswSettingActivity.class)) {
                    Intent intent = new Intent(context, PayPswSettingActivity.class);
                    ((Activity) context).startActivityForResult(intent, 34);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
        dialog.showAtPosition(0, 0);
    }

    /**
     * Dialog with the app's Dialog style whose layout must contain R.id.dialog_content with
     * FrameLayout layout params; other params make the cast throw ClassCastException.
     */
    public static class PositionedDialog extends Dialog {

        public PositionedDialog(Context context, int layout) {
            super(context, R.style.Dialog);
            layoutId = layout;
            setContentView(layout);

            final View view = this.findViewById(R.id.dialog_content);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            // The content width is screen width minus a 56dp margin. For example, on a 1080-pixel
            // screen where dpToPx returns 168, the content is 912 pixels wide.
            lp.width = App.screenWidth - AppUtil.dpToPx(getContext(), 56.0F);
            view.setLayoutParams(lp);
            // The window is kept for setPosition, which changes its attributes before show.
            window = this.getWindow();
        }

        /**
         * Field initializers run right after super() and before the constructor body, so this null
         * does not overwrite the window assigned there.
         */
        private Window window = null;
        private int layoutId;

        /**
         * Position and outside-touch behaviour must be set before show() to apply when the dialog
         * appears.
         */
        public void showAtPosition(int x, int y) {
            setPosition(x, y);
            setCanceledOnTouchOutside(false);
            show();
        }

        /**
         * Sets the window animation and anchors the window at the top; y is the offset from the
         * top edge.
         */
        public void setPosition(int x, int y) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = x;
            wl.y = y;
            wl.gravity = Gravity.TOP;
            window.setAttributes(wl);
        }

    }

    /**
     * onForgetPassword and onCancel are called after the dialog is dismissed, while onSuccess is
     * called before.
     */
    public interface PasswordCallback {
        void onSuccess(String pwd);

        void onForgetPassword();

        void onCancel();
    }
}
