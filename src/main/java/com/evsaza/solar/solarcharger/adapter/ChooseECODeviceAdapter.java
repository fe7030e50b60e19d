/*
 * Binds MacsModel devices to rows of adapter_choose_eco_device_item and shows each device's alias
 * in tv_deviceName. The data list itself is supplied through the BaseQuickAdapter base class,
 * because the constructor takes only the layout.
 */
package com.evsaza.solar.solarcharger.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.model.MacsModel;

public class ChooseECODeviceAdapter extends BaseQuickAdapter<MacsModel, BaseViewHolder> {


    public ChooseECODeviceAdapter() {
        super(R.layout.adapter_choose_eco_device_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MacsModel item) {
        //alias
        helper.setText(R.id.tv_deviceName, item.getAlias());
    }
}
