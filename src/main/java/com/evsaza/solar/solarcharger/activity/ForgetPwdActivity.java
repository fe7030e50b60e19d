/*
 * Lets a user reset a forgotten password in two steps: the Request button sends a verification
 * mail for the typed address, and the Reset button sends the address, the mailed code and the new
 * password. Each click validates the fields on the main thread, then makes its Api call on a new
 * thread with baseCallback. Answers come back through serverResponseHandler, which forwards the
 * result code to mHandler on the main thread. The isRequst flag is set just before each call and
 * tells mHandler whether a code answers a mail request or a reset. A successful mail request
 * starts a 60 s countdown that locks the Request button.
 */
package com.evsaza.solar.solarcharger.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.Tools;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

    /**
     * Private message code that mHandler sends to itself to start the countdown; it shares the
     * what values with the server result codes passed in by serverResponseHandler.
     */
    private static final int MSG_REQUEST_CODE = 1001;
    private EditText et_email, et_password, et_password_confirm, et_verificationCode;
    private boolean isChecked = false;
    private RelativeLayout rl_showPassword;
    private Button btn_request, btn_reset;
    /**
     * True while the latest call was a mail request; written on the worker thread before the call
     * and cleared by mHandler after every message it handles.
     */
    private boolean isRequst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch the buttons after the screen is
        // gone; timer is set because initData runs in onCreate.
        timer.cancel();
    }

    private void initData() {
        // Runs for 60000 ms with a tick each 1000 ms; the label shows whole seconds left by
        // integer division, e.g. 42700 ms shows 42s.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_request.setEnabled(false);
                btn_request.setTextColor(getResources().getColor(R.color.alpha_45_black));
                btn_request.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn_request.setEnabled(true);
                btn_request.setTextColor(getResources().getColor(R.color.white));
                btn_request.setText("Request");
            }
        };
    }

    private CountDownTimer timer;

    @Override
    public void serverResponseHandler(int code, JSONObject jo_info){

        super.serverResponseHandler(code, jo_info);

        // The result code becomes the message what, so the switch in mHandler runs on the main
        // thread, where Toasts and view changes are allowed.
        mHandler.sendEmptyMessage(code);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.OPERATE_SUCCESS:
                    if (!isRequst) {
                        Toast.makeText(ForgetPwdActivity.this, "Reset Success!", Toast.LENGTH_SHORT).show();
                        ForgetPwdActivity.this.finish();
                    } else {
                        // Deferred to a second message; by the time it is handled isRequst has
                        // already been cleared, and that case starts the timer without checking
                        // the flag.
                        mHandler.sendEmptyMessage(MSG_REQUEST_CODE);
                    }
                    break;
                case Constant.OPERATE_FAILED:
                    // A failed mail request shows nothing here; only a failed reset gets a Toast.
                    if (!isRequst) {
                        Toast.makeText(ForgetPwdActivity.this, "Reset Failed!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constant.V_CODE_ERROR:
                    Toast.makeText(ForgetPwdActivity.this, "Verification code error!", Toast.LENGTH_SHORT).show();
                    break;
                case Constant.LOGIN_ACCOUNT_NOT_EXIST:
                    Toast.makeText(ForgetPwdActivity.this, "Account not Exist!", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REQUEST_CODE:
                    timer.start();
                    break;
            }
            // Cleared after every message, so a later code that arrives without a new request is
            // treated as a reset answer.
            isRequst = false;
        }
    };


    public void initView() {
        super.initView();
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_password_confirm = findViewById(R.id.et_password_confirm);
        et_verificationCode = findViewById(R.id.et_verificationCode);
        rl_showPassword = findViewById(R.id.rl_showPassword);
        btn_request = findViewById(R.id.btn_request);
        btn_reset = findViewById(R.id.btn_reset);

        // Both password fields start masked; only et_password is switched by the show-password
        // toggle below.
        et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        et_password_confirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        rl_showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // typed text.
                et_password.setSelection(et_password.getText().length());
            }
        });
        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMail()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isRequst = true;
                            Api.send_mail(ForgetPwdActivity.this, et_email.getText().toString(), baseCallback);
                        }
                    }).start();
                }
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRegisterWithVCode()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isRequst = false;
                            Api.reset_pwd(ForgetPwdActivity.this, et_email.getText().toString(), et_verificationCode.getText().toString(), et_password.getText().toString(), baseCallback);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Shows a Toast and returns false when Tools.mailChecker rejects the typed address.
     */
    private boolean checkMail() {
        String userEmail = et_email.getText().toString();
        if (!Tools.mailChecker(userEmail)) {
            Toast.makeText(this, "Please input a valid Email", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Checks in order the address, a non-empty code, two non-empty passwords and that they match;
     * the first failing check shows its Toast and returns false, e.g. "abc" and "abd" give
     * "Password not the same".
     */
    private boolean checkRegisterWithVCode() {
        String userEmail = et_email.getText().toString();
        if (!Tools.mailChecker(userEmail)) {
            Toast.makeText(this, "Please input a valid Email", Toast.LENGTH_LONG).show();
            return false;
        }
        if (et_verificationCode.getText().toString().length() == 0) {
            Toast.makeText(this, "Please input verification code", Toast.LENGTH_LONG).show();
            return false;
        }
        if (et_password.getText().toString().length() == 0 || et_password_confirm.getText().toString().length() == 0) {
            Toast.makeText(this, "Please input password", Toast.LENGTH_LONG).show();
            return false;
        } else if (!et_password.getText().toString().equals(et_password_confirm.getText().toString())) {
            Toast.makeText(this, "Password not the same", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }
}
