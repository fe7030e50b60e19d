package com.evsaza.solar.solarcharger.view.timePicker;

import androidx.fragment.app.DialogFragment;

// SKELETON: compile-only shell, to be written.
public class TimePickerDialog extends DialogFragment {
    public static class Builder {
        public Builder setType(Type type) { return this; }
        public Builder setCallBack(OnDateSetListener l) { return this; }
        public Builder setCancelCallBack(OnNoDateSetListener l) { return this; }
        public Builder setYearText(String s) { return this; }
        public Builder setMonthText(String s) { return this; }
        public Builder setDayText(String s) { return this; }
        public Builder setHourText(String s) { return this; }
        public Builder setMinuteText(String s) { return this; }
        public Builder setCurrentMillseconds(long m) { return this; }
        public Builder setMaxValue(int v) { return this; }
        public Builder setTitleStringId(String s) { return this; }
        public TimePickerDialog build() { return new TimePickerDialog(); }
    }
}
