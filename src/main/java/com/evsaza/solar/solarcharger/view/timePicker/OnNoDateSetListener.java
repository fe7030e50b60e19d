/*
 * Called when a picker dialog is cancelled without a value.
 */
package com.evsaza.solar.solarcharger.view.timePicker;

public interface OnNoDateSetListener {
    void onNoDateSet();
}
