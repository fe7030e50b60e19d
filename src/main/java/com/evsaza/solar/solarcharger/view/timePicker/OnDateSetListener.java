/*
 * Receives the confirmed picker dialog and its picked value as a long.
 */
package com.evsaza.solar.solarcharger.view.timePicker;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
