package com.evsaza.solar.solarcharger.view.timePicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evsaza.solar.solarcharger.R;

import java.util.Calendar;

/**
 * Wheels in a dialog (layout timepicker_layout), set up by its Builder. YEAR picks one of the last
 * ten years, HOURS_MINS an hour (0 to setMaxValue) and a minute, OTHER a number (0 to
 * setMaxValue). The wheels start at setCurrentMillseconds (now when 0; OTHER at its % 1000).
 * Sure hands OnDateSetListener the pick in milliseconds: the first moment of the year, the time
 * on the start value's day, or for OTHER the number itself. Cancel calls OnNoDateSetListener.
 */
public class TimePickerDialog extends DialogFragment {
    private static final int YEARS = 10;

    private Type type;
    private OnDateSetListener callBack;
    private OnNoDateSetListener cancelCallBack;
    private String yearText = "";
    private String hourText = "";
    private String minuteText = "";
    private String title;
    private long currentMillseconds;
    private int maxValue = 23;

    private Calendar mCalendar;
    private NumberPicker npYear, npHour, npMinute, npOther;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timepicker_layout, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);

        mCalendar = Calendar.getInstance();
        int thisYear = mCalendar.get(Calendar.YEAR);
        if (currentMillseconds != 0) {
            mCalendar.setTimeInMillis(currentMillseconds);
        }
        npYear = wheel(view, R.id.year, type == Type.YEAR, thisYear - YEARS, thisYear, mCalendar.get(Calendar.YEAR), "%d" + yearText);
        npHour = wheel(view, R.id.hour, type == Type.HOURS_MINS, 0, maxValue, mCalendar.get(Calendar.HOUR_OF_DAY), "%02d" + hourText);
        npMinute = wheel(view, R.id.minute, type == Type.HOURS_MINS, 0, 59, mCalendar.get(Calendar.MINUTE), "%02d" + minuteText);
        npOther = wheel(view, R.id.other, type == Type.OTHER, 0, maxValue, (int) (currentMillseconds % 1000), "%d");

        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long millseconds;
                if (type == Type.YEAR) {
                    mCalendar.clear();
                    mCalendar.set(npYear.getValue(), Calendar.JANUARY, 1);
                    millseconds = mCalendar.getTimeInMillis();
                } else if (type == Type.HOURS_MINS) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, npHour.getValue());
                    mCalendar.set(Calendar.MINUTE, npMinute.getValue());
                    mCalendar.set(Calendar.SECOND, 0);
                    mCalendar.set(Calendar.MILLISECOND, 0);
                    millseconds = mCalendar.getTimeInMillis();
                } else {
                    millseconds = npOther.getValue();
                }
                dismiss();
                if (callBack != null) {
                    callBack.onDateSet(TimePickerDialog.this, millseconds);
                }
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        return view;
    }

    private NumberPicker wheel(View view, int id, boolean shown, int min, int max, int value, final String format) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format(format, v);
            }
        });
        return picker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelCallBack != null) {
            cancelCallBack.onNoDateSet();
        }
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setCallBack(OnDateSetListener l) {
            dialog.callBack = l;
            return this;
        }

        public Builder setCancelCallBack(OnNoDateSetListener l) {
            dialog.cancelCallBack = l;
            return this;
        }

        /** The unit shown after each year. */
        public Builder setYearText(String s) {
            dialog.yearText = s;
            return this;
        }

        /** No type has a month wheel, so there is no month to label. */
        public Builder setMonthText(String s) {
            return this;
        }

        /** No type has a day wheel, so there is no day to label. */
        public Builder setDayText(String s) {
            return this;
        }

        public Builder setHourText(String s) {
            dialog.hourText = s;
            return this;
        }

        public Builder setMinuteText(String s) {
            dialog.minuteText = s;
            return this;
        }

        public Builder setCurrentMillseconds(long m) {
            dialog.currentMillseconds = m;
            return this;
        }

        /** The top of the hour wheel (HOURS_MINS) or of the number wheel (OTHER); 23 unless set. */
        public Builder setMaxValue(int v) {
            dialog.maxValue = v;
            return this;
        }

        public Builder setTitleStringId(String s) {
            dialog.title = s;
            return this;
        }

        public TimePickerDialog build() {
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            return dialog;
        }
    }
}
