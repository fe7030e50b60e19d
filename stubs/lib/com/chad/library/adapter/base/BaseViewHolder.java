/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder (com.chad.library), which no
 * registry serves: only the members this app calls, written for this project over RecyclerView.
 */
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) itemView.findViewById(viewId)).setText(value);
        return this;
    }
}
