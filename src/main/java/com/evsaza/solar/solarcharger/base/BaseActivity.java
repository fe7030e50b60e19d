/*
 * Base activity that fixes the font scale, pads the root view by the system-bar insets, and
 * provides a shared progress dialog and HTTP callback. The callback never touches views directly.
 * It posts message codes to baseHandler, whose handleMessage shows or hides the dialog or shows a
 * network-error toast. Successful responses are passed with their code to serverResponseHandler,
 * which subclasses override. The dialog exists only after initView runs, and onDestroy clears
 * pending messages before dismissing it.
 */
package com.evsaza.solar.solarcharger.base;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evsaza.solar.solarcharger.dialog.ProgressbarDialog;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.utils.EdgeCompatBridge;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";
    /**
     * Message codes understood by baseHandler; any other code falls into the default branch and is
     * ignored.
     */
    public static final int MSG_SHOW_PROGRESSBAR = 0;
    public static final int MSG_DISMISS_PROGRESSBAR = 1;
    public static final int MSG_NETWORK_ERROR = 2;
    public static final int MSG_MAX = 3;

    private ProgressbarDialog progressDialog;

    /**
     * The Handler is created while the activity is constructed, so it binds to that thread's
     * looper, normally the main thread. Messages posted from network callbacks are therefore
     * handled there.
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_PROGRESSBAR:
                    showProgressbarDialog(true);
                    break;
                case MSG_DISMISS_PROGRESSBAR:
                    dissMissProgressbarDialog();
                    break;
                case MSG_NETWORK_ERROR:
                    Toast.makeText(BaseActivity.this,"Network error",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeCompatBridge.enableEdge(this);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // Pinning fontScale to 1.0 makes text ignore the system font-size setting, so layouts keep
        // their designed size.
        config.fontScale=1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs in onStart, after a subclass's onCreate has called setContentView, so the
        // content frame's first child is the inflated layout.
        final ViewGroup containerView = findViewById(android.R.id.content);
        final View rootView = containerView.getChildAt(0);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Padding the root by the bar insets keeps content clear of the status and
                // navigation bars.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                Log.e("LogUtils", "systemBars.bottom:" + systemBars.bottom);
                return insets;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped first, so a late show message cannot reopen the dialog on a
        // destroyed activity; the dialog is then dismissed if it is still visible.
        baseHandler.removeCallbacksAndMessages(null);
        dissMissProgressbarDialog();
    }

    /**
     * Called from baseCallback.OnSuccess with the response's "code" field, which optInt gives as 0
     * when the field is absent. The body is empty here, so subclasses override it to act on
     * results.
     */
    public void serverResponseHandler(int code, JSONObject response) {

    }

    /**
     * Each method only logs and posts a message, leaving the UI work to baseHandler's thread.
     */
    public MyHttpCallback baseCallback = new MyHttpCallback() {
        @Override
        public void OnBefore() {
            Log.i(TAG, "OnBefore");
            baseHandler.sendEmptyMessage(MSG_SHOW_PROGRESSBAR);
        }

        @Override
        public void OnAfter() {
            Log.i(TAG, "OnAfter");
            baseHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSBAR);
        }

        @Override
        public void OnSuccess(JSONObject response) {
            Log.i(TAG, "OnSuccess");
            Log.i(TAG, response.toString());
            int code = response.optInt("code");
            serverResponseHandler(code, response);
        }

        @Override
        public void OnFailure() {
            Log.i(TAG, "OnFailure");
            baseHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
        }
    };

    /**
     * Must run before showProgressbarDialog, which does nothing while progressDialog is null.
     */
    public void initView() {
        progressDialog = ProgressbarDialog.createDialog(this);
    }


    public void showProgressbarDialog(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
            // Pressing back while the dialog is up dismisses it and finishes the whole activity.
            // Returning true consumes the key, and other keys pass through.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            finish();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void dissMissProgressbarDialog() {
        // The isShowing check lets repeated calls, such as onAfter followed by onDestroy, do
        // nothing once the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
