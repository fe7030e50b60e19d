/*
 * Replacement for the XPopup library (com.lxj.xpopup), which no registry serves: only the members
 * this app calls, written for this project. A popup is shown in a platform Dialog.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    public static class Builder {
        private boolean destroyOnDismiss = false;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
        }

        public Builder isDestroyOnDismiss(boolean value) {
            destroyOnDismiss = value;
            return this;
        }

        public Builder dismissOnBackPressed(boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setOptions(destroyOnDismiss, dismissOnBackPressed, dismissOnTouchOutside);
            return popupView;
        }
    }
}
