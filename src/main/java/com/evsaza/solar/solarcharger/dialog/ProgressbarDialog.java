package com.evsaza.solar.solarcharger.dialog;

import android.content.Context;

import com.evsaza.solar.solarcharger.R;

/**
 * The loading spinner shown while a request runs (layout dialog_progress).
 */
public class ProgressbarDialog extends BaseDialog {

    public ProgressbarDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static ProgressbarDialog createDialog(Context context) {
        ProgressbarDialog dialog = new ProgressbarDialog(context, R.style.dialog_translucent);
        dialog.setContentView(R.layout.dialog_progress);
        return dialog;
    }
}
