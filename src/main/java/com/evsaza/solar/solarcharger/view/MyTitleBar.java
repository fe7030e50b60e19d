package com.evsaza.solar.solarcharger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// SKELETON: compile-only shell, to be written.
public class MyTitleBar extends RelativeLayout {
    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBackButton(boolean show) {
    }
}
