package com.evsaza.solar.solarcharger.view.timePicker;

// SKELETON: compile-only shell, to be written.
public enum Type {
    YEAR, HOURS_MINS, OTHER
}
