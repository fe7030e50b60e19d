/*
 * Feeds a ListView from the English time-zone list, where each entry holds an offset and a zone
 * name separated by "/". getView recycles rows through a ViewHolder stored in the view's tag and
 * splits every entry at its first "/" into two labels.
 */
package com.evsaza.solar.solarcharger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.model.TimeZoneModel;

public class TimeZoneChooseAdapterEnglish extends BaseAdapter {

    private Context mContext;
    /**
     * The activity reads entries from this same list by position when a row is tapped; getCount
     * requires it to be non-null.
     */
    private TimeZoneModel.StringarrayEngBean  mList;

    public TimeZoneChooseAdapterEnglish( TimeZoneModel.StringarrayEngBean list,Context context) {
        this.mList = list;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return mList.getItem().size();
    }

    @Override
    public Object getItem(int i) {
        if (mList!=null){
            return mList.getItem().get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The two TextViews are looked up only when a new row is inflated; recycled rows reuse the
        // holder kept in the tag, which avoids repeated findViewById calls.
        if (view==null){
            view = inflater.inflate(R.layout.adapter_time_zone_item,null);
            viewHolder = new ViewHolder();
            viewHolder.timeZoneName =view.findViewById(R.id.tv_timeZoneName);
            viewHolder.timeZone =view.findViewById(R.id.tv_timeZone);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Text after the first "/" goes to the name label and text before it to the offset label,
        // so "(UTC+08:00)/Beijing" shows "Beijing" and "(UTC+08:00)".
        viewHolder.timeZoneName.setText(mList.getItem().get(i).substring(mList.getItem().get(i).indexOf("/")+1));
        viewHolder.timeZone.setText(mList.getItem().get(i).substring(0,mList.getItem().get(i).indexOf("/")));

        return view;
    }
    class ViewHolder{
        TextView timeZoneName;
        TextView timeZone;
    }

}
