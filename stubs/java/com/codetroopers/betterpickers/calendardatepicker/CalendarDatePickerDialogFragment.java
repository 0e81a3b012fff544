// Stand-in for com.code-troopers.betterpickers:library (CalendarDatePickerDialogFragment): an AlertDialog around the platform DatePicker instead of the library's calendar.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year = -1;
    private int monthOfYear;
    private int dayOfMonth;
    private CharSequence doneText;
    private CharSequence cancelText;
    private DatePicker picker;

    public CalendarDatePickerDialogFragment() {
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    /** monthOfYear counts from 0, as in Calendar. */
    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public CalendarDatePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public CalendarDatePickerDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setPreselectedDate(savedInstanceState.getInt("year"), savedInstanceState.getInt("monthOfYear"),
                    savedInstanceState.getInt("dayOfMonth"));
            doneText = savedInstanceState.getCharSequence("doneText");
            cancelText = savedInstanceState.getCharSequence("cancelText");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (year < 0) {
            Calendar today = Calendar.getInstance();
            setPreselectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }
        picker = new DatePicker(requireContext());
        picker.updateDate(year, monthOfYear, dayOfMonth);
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton(doneText != null ? doneText : getText(android.R.string.ok), (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                    dismiss();
                })
                .setNegativeButton(cancelText != null ? cancelText : getText(android.R.string.cancel),
                        (dialog, which) -> dismiss())
                .create();
    }

    /** Keeps the date on show and the texts; the listener is not kept, as in the library. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picker != null) {
            setPreselectedDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
        outState.putInt("year", year);
        outState.putInt("monthOfYear", monthOfYear);
        outState.putInt("dayOfMonth", dayOfMonth);
        outState.putCharSequence("doneText", doneText);
        outState.putCharSequence("cancelText", cancelText);
    }
}
