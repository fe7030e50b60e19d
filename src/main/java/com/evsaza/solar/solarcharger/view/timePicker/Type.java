package com.evsaza.solar.solarcharger.view.timePicker;

/**
 * What TimePickerDialog picks: a year, an hour and minute, or OTHER, one number.
 */
public enum Type {
    YEAR, HOURS_MINS, OTHER
}
