package com.evsaza.solar.solarcharger.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;

/**
 * A title, a message and up to two buttons (layout dialog_custom).
 */
public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfrimButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog_NoTitle);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            bindButton(dialog, (TextView) layout.findViewById(R.id.confrim_btn), confirmText, confirmListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) layout.findViewById(R.id.tv_cancel), cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
