/*
 * Shows a date-picker dialog in one of three modes and hands the chosen date back through a
 * DateCallback, as a "dd/MM" or "dd/MM/yyyy" string plus its day, month and year. With showYear
 * off, the year is pinned and its spinner hidden. With showDay off, the day spinner is hidden.
 * Otherwise the full picker is shown. Each call replaces the stored dialog, and that stored dialog
 * is what OK, Cancel and dismissDialog act on.
 */
package com.privaza.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.privaza.common.callback.DateCallback;
import com.privaza.common.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerHelper {

    Context context;
    AlertDialog dialog;

    public DatePickerHelper(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
    }

    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    public void showDatePicker(String title, String min, String max, String current, final boolean showYear, final boolean showDay, final DateCallback callback) {
        dialog = new AlertDialog.Builder(context).create();
        final View view = LayoutInflater.from(context).inflate(LayoutIds.date_picker_dialog, null);
        dialog.setView(view);
        dialog.setCancelable(true);
        TextView titleView = (TextView)view.findViewById(ViewIds.title);
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        }
        final DatePicker picker = (DatePicker)view.findViewById(ViewIds.date_picker);
        Calendar cal;
        // If current doesn't parse, day, month and year stay 0 and are passed to init as they are.
        Date d = DateUtils.parseDate(current);
        int day = 0;
        int month = 0;
        int year = 0;
        if (d != null) {
            cal = Calendar.getInstance();
            cal.setTime(d);
            day = cal.get(Calendar.DATE);
            // Calendar months run from 0 to 11, the same scale DatePicker uses, so 1 is added only
            // when building the output.
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
        }

        if (!showYear) {
            picker.setMinDate(DateUtils.toMillis("01/01/2012"));
            picker.setMaxDate(DateUtils.toMillis("31/12/2012"));
            try {
                // Looks up the system id of the picker's year spinner. If that view isn't found,
                // the exception from the null view is swallowed and the spinner stays visible.
                int yearSpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
                View yearSpinner = picker.findViewById(yearSpinnerId);

                yearSpinner.setVisibility(View.GONE);
            } catch (Exception ex) { }
            // The year is fixed at 2012, a leap year, so 29 February can be chosen. The callback
            // then gets 0 for the year.
            picker.init(2012, month, day, null);

        } else if (!showDay) {
            // A bound is applied only when toMillis gives a positive value, so a min or max that
            // yields 0 or less leaves that side open.
            if (DateUtils.toMillis(min) > 0) {
                picker.setMinDate(DateUtils.toMillis(min));
            }
            if (DateUtils.toMillis(max) > 0) {
                picker.setMaxDate(DateUtils.toMillis(max));
            }
            try {
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                View daySpinner = picker.findViewById(daySpinnerId);

                daySpinner.setVisibility(View.GONE);
            } catch (Exception ex) { }
            // The day starts at 1 because its spinner is hidden, but the output string still
            // includes the picker's day.
            picker.init(year, month, 1, null);

        } else {
            if (DateUtils.toMillis(min) > 0) {
                picker.setMinDate(DateUtils.toMillis(min));
            }
            if (DateUtils.toMillis(max) > 0) {
                picker.setMaxDate(DateUtils.toMillis(max));
            }
            picker.init(year, month, day, null);
        }
        view.findViewById(ViewIds.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showYear) {
                    // Example: 7 March gives getMonth() 2, so the callback receives "07/03", 7, 3
                    // and a year of 0.
                    callback.onDateSet(String.format("%02d", picker.getDayOfMonth()) + "/" + String.format("%02d", (picker.getMonth() + 1)), picker.getDayOfMonth(), picker.getMonth() + 1, 0);
                } else {
                    // Used both with showDay on and off. Example: 7 March 2020 gives "07/03/2020",
                    // 7, 3 and 2020.
                    callback.onDateSet(String.format("%02d", picker.getDayOfMonth()) + "/" + String.format("%02d", (picker.getMonth() + 1)) + "/" + picker.getYear(), picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear());
                }
                dialog.dismiss();
            }
        });
        view.findViewById(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // Exceptions from show are swallowed, so a failed show leaves no dialog and no
            // callback.
            dialog.show();
        } catch (Exception ex) {

        }
    }
}
