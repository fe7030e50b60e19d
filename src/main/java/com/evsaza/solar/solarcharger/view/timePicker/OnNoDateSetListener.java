package com.evsaza.solar.solarcharger.view.timePicker;

// SKELETON: compile-only shell, to be written.
public interface OnNoDateSetListener {
    void onNoDateSet();
}
