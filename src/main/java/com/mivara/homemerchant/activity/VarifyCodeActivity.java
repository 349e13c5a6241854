/*
 * Shows a verification code field, gives it focus and opens the soft keyboard after a short delay.
 * The next button hides the keyboard, shows the typed code in a toast and closes the screen; back
 * only closes it.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VarifyCodeActivity extends BaseActivity implements View.OnClickListener {

    public String tag = getClass().getSimpleName();

    private ImageButton backButton;
    private TextView titleView;
    private EditText verifyCodeEdit;
    private Button nextButton;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
        nextButton = (Button) findViewById(R.id.next);

        TextStyleUtils.applyAltFont(new TextView[]{titleView,verifyCodeEdit,nextButton});

        titleView.setText(R.string.password_modify);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        verifyCodeEdit.setFocusable(true);
        verifyCodeEdit.setFocusableInTouchMode(true);
        verifyCodeEdit.requestFocus();

        // A one-shot Timer runs after 500 ms on its own thread and toggles the soft keyboard,
        // which opens it over the focused code field.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code_activity);
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every close, whether from next or back.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                VarifyCodeActivity.this.hideKeyboard();
                Toast.makeText(this, verifyCodeEdit.getText().toString(), Toast.LENGTH_SHORT).show();
                this.finish();
                break;

            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    @Override
    public void hideKeyboard() {
        if (VarifyCodeActivity.this.getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(VarifyCodeActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
