/*
 * Shows a login form filled with stored credentials, checks the input locally, and sends the login
 * request on a new thread. The server's reply comes in through serverResponseHandler, which keeps
 * the JSON in mResponse and posts the command code to mHandler, so the UI work and navigation run
 * on the handler's thread. On success the token and MAC are saved. The user then goes to a device
 * chooser when the reply lists several devices, or straight to the cloud screen otherwise. The
 * known error codes only show a toast.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.model.LoginModel;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.Tools;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private final static String TAG = LoginActivity.class.getSimpleName();

    private Button btn_login;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_register;
    private TextView tv_forget_pwd;
    private JSONObject mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    /**
     * Calls restoreInfo before reading the user id and password into the two fields, so the fields
     * are filled after the stored login info is loaded.
     */
    private void initData() {
        UserData.getInstance().restoreInfo(this);
        et_account.setText(UserData.getInstance().getUserId());
        et_password.setText(UserData.getInstance().getPwd());
    }

    @Override
    public void initView() {
        super.initView();
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        tv_register = findViewById(R.id.tv_register);
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless checkLogin passes. The request runs off the UI thread,
                // reads the two fields at that moment and passes baseCallback for the reply.
                if(checkLogin()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Api.login(LoginActivity.this,
                                    et_account.getText().toString(),
                                    et_password.getText().toString(),
                                    baseCallback);
                        }
                    }).start();
                }
            }
        });
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Stores the reply in mResponse before posting the command code, so the handler reads this
     * reply when it handles the message. The cmd value becomes the message's what.
     */
    @Override
    public void serverResponseHandler(int cmd, JSONObject response) {
        super.serverResponseHandler(cmd, response);
        mResponse = response;
        mHandler.sendEmptyMessage(cmd);
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity. That lets the success branch touch views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.OPERATE_SUCCESS:
                    // The data object supplies the token and MAC. These are saved together with
                    // the account and password as typed, and the saved info is then reloaded into
                    // UserData.
                    JSONObject data = mResponse.optJSONObject("data");
                    String token = data.optString("token");
                    Log.i(TAG, "Token received");
                    String mac = data.optString("mac");
                    Log.i(TAG, "Mac: " + mac);
                    UserData.getInstance().saveLoginInfo(LoginActivity.this,
                            et_account.getText().toString(),
                            et_password.getText().toString(),
                            token,
                            mac);
                    UserData.getInstance().restoreInfo(LoginActivity.this);
                    // The same data object is also mapped by Gson into a LoginModel, which is
                    // handed to the next screen as the "loginModel" extra.
                    LoginModel loginModel = new Gson().fromJson(mResponse.optJSONObject("data").toString(), LoginModel.class);
                    // A comma in the macs string means more than one device. For example "A,B"
                    // opens the chooser, while "A" or an empty string goes to CloudActivity.
                    // Either way this screen finishes, so back does not return to login.
                    if(data.optString("macs").contains(",")) {
                        Intent intent = new Intent(LoginActivity.this, ChooseECODeviceActivity.class);
                        intent.putExtra("loginModel", loginModel);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, CloudActivity.class);
                        intent.putExtra("loginModel", loginModel);
                        startActivity(intent);
                        finish();
                    }
                    break;
                // These codes only show a toast and leave the form unchanged. Any command code not
                // listed is ignored.
                case Constant.LOGIN_ACCOUNT_NOT_EXIST:
                    Toast.makeText(LoginActivity.this, "Account not exist!", Toast.LENGTH_SHORT).show();
                    break;
                case Constant.LOGIN_PWD_ERROR:
                    Toast.makeText(LoginActivity.this, "Password incorrect!", Toast.LENGTH_SHORT).show();
                    break;
                case Constant.OPERATE_FAILED:
                    Toast.makeText(LoginActivity.this,"Login Failed!",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Returns true only when the account passes Tools.mailChecker and the password is non-empty.
     * The first check that fails shows its own toast and stops the rest.
     */
    private boolean checkLogin() {
        if(!Tools.mailChecker(et_account.getText().toString())) {
            Toast.makeText(this, "Please input a valid Email account", Toast.LENGTH_LONG).show();
            return false;
        }
        if(et_password.getText().toString().length() == 0) {
            Toast.makeText(this, "Please input password", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
