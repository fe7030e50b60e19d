/*
 * Replacement for XPopup's BasePopupView (see XPopup): inflates the popup's layout on the first
 * show, calls onCreate once, and shows it in a Dialog as wide as getPopupWidth.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;
    private boolean destroyOnDismiss;
    private boolean dismissOnBackPressed = true;
    private boolean dismissOnTouchOutside = true;

    public BasePopupView(Context context) {
        super(context);
    }

    public void setOptions(boolean destroyOnDismiss, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        this.destroyOnDismiss = destroyOnDismiss;
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    protected abstract int getImplLayoutId();

    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void onCreate() {
    }

    /**
     * The dialog opens and closes with no animation, unlike XPopup, whose popups animate in and
     * out by default.
     */
    public BasePopupView show() {
        if (dialog == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCancelable(dismissOnBackPressed);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        }
        dialog.show();
        dialog.getWindow().setLayout(getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        if (destroyOnDismiss) {
            dialog = null;
            removeAllViews();
        }
    }
}
