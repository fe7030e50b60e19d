/*
 * Inflates the title bar layout into itself and configures it from XML attributes. These set the
 * title text, its colour (white by default), an optional size in pixels, the back drawable, and
 * whether the back view shows (hidden by default). Clicking the back view finishes the hosting
 * activity.
 */
package com.evsaza.solar.solarcharger.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;

/**
 * A screen's title bar (layout my_title_bar): the title (attrs title, titleColor, titleSize) and a
 * back button (show_back_button, back_button_src) that finishes the activity.
 */
public class MyTitleBar extends RelativeLayout {
    private TextView tvBack;

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_title_bar, this, true);
        tvBack = (TextView) findViewById(R.id.rl_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        // All attributes are read before recycle, because the TypedArray must not be used after it
        // is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
        tvTitle.setText(a.getString(R.styleable.MyTitleBar_title));
        tvTitle.setTextColor(a.getColor(R.styleable.MyTitleBar_titleColor, Color.WHITE));
        // Only an explicit titleSize overrides the layout's size. getDimension already returns
        // pixels, hence COMPLEX_UNIT_PX.
        if (a.hasValue(R.styleable.MyTitleBar_titleSize)) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.MyTitleBar_titleSize, 0));
        }
        tvBack.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.MyTitleBar_back_button_src), null, null, null);
        showBackButton(a.getBoolean(R.styleable.MyTitleBar_show_back_button, false));
        a.recycle();

        // The view's context must be the Activity itself, since the click handler casts it to
        // Activity.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void showBackButton(boolean show) {
        tvBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
