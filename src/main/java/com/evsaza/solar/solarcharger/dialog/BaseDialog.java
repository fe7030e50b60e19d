/*
 * Dialog base whose show displays the dialog only when its context wraps an Activity that is not
 * finishing; all constructors pass straight through to Dialog.
 */
package com.evsaza.solar.solarcharger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // If the base context is not an Activity, or the Activity is finishing, show returns
        // without displaying anything and without raising an error.
        ContextWrapper wrapper = (ContextWrapper) getContext();
        if (wrapper.getBaseContext() != null && wrapper.getBaseContext() instanceof Activity) {
            Activity ac = (Activity) wrapper.getBaseContext();
            if (ac != null && !ac.isFinishing()) {
                super.show();
            }
        }
    }
}
