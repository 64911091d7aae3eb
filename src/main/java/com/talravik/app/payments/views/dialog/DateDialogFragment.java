/*
 * Shows a DatePickerDialog whose start date is kept in the fragment's arguments, and hands the
 * picked day to the host activity as a Date.
 */
package com.talravik.app.payments.views.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.talravik.app.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date, starting from one in database form (yyyy-MM-dd). The chosen date goes to the
 * hosting activity, which implements DateDialogFragmentListener.
 */
public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Key of the start date in the arguments, which survive recreation of the fragment.
     */
    private static final String DATE_ARG = "date";

    public interface DateDialogFragmentListener {
        void onConfirm(Date date);
    }

    public static DateDialogFragment newInstance(String date) {
        Bundle args = new Bundle();
        args.putString(DATE_ARG, date);

        DateDialogFragment fragment = new DateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The date the picker starts from the next time it is shown.
     */
    public void updateInitialDate(String date) {
        // This needs the arguments set by newInstance. It changes only the stored value, so a
        // picker that is already open keeps its date until onCreateDialog runs again.
        getArguments().putString(DATE_ARG, date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, like the picker's, so the fields pass through unchanged.
        calendar.setTime(DateUtil.getDatabaseFormattedDate(getArguments().getString(DATE_ARG)));
        return new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight of the chosen day in
        // the default time zone.
        calendar.clear();
        // The host activity must implement DateDialogFragmentListener; otherwise the cast below
        // throws ClassCastException.
        calendar.set(year, month, dayOfMonth);
        ((DateDialogFragmentListener) getActivity()).onConfirm(calendar.getTime());
    }
}
