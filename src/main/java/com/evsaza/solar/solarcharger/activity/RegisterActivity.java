package com.evsaza.solar.solarcharger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.Tools;

import org.json.JSONObject;

/**
 * Register screen, opened from LoginActivity. It checks the email and the two passwords, sends
 * the register request, and closes itself when the account is made.
 */
public class RegisterActivity extends BaseActivity {

    private EditText et_email, et_password, et_password_confirm;
    private Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    public void serverResponseHandler(int code, JSONObject response) {
        super.serverResponseHandler(code, response);
        mHandler.sendEmptyMessage(code);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.OPERATE_SUCCESS:
                    Toast.makeText(RegisterActivity.this, "Register Success!", Toast.LENGTH_SHORT).show();
                    RegisterActivity.this.finish();
                    break;
                case Constant.REGISTER_ACCOUNT_EXIST:
                    Toast.makeText(RegisterActivity.this, "Account already exist!", Toast.LENGTH_SHORT).show();
                    break;
                case Constant.OPERATE_FAILED:
                    Toast.makeText(RegisterActivity.this, "Register Failed!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_password_confirm = findViewById(R.id.et_password_confirm);
        btn_register = findViewById(R.id.btn_register);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRegister()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Api.register(RegisterActivity.this, et_email.getText().toString(), et_password.getText().toString(), baseCallback);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * The same checks as ForgetPwdActivity's, in order: email format, both password fields
     * non-empty, then equal.
     */
    private boolean checkRegister() {
        if (!Tools.mailChecker(et_email.getText().toString())) {
            Toast.makeText(this, "Please input a valid Email", Toast.LENGTH_LONG).show();
            return false;
        }
        if (et_password.getText().toString().length() == 0 || et_password_confirm.getText().toString().length() == 0) {
            Toast.makeText(this, "Please input password", Toast.LENGTH_LONG).show();
            return false;
        } else if (!et_password.getText().toString().equals(et_password_confirm.getText().toString())) {
            Toast.makeText(this, "Password not the same", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
