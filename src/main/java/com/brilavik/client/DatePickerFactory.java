/*
 * Builds a full-width dialog holding a calendar picker that runs from today to two years ahead and
 * preselects either one date or a date range. The dialog is returned unshown, and only the OK
 * button's label is set here.
 */
package com.brilavik.client;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerFactory {

    @SuppressLint("NewApi")
    public static Dialog createDatePicker(final TableView calview,
                                          Calendar fromDate, Calendar toDate) {
        final Dialog calendarPickerDialog = new Dialog(calview,
                R.style.MyDialogTheme);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = calendarPickerDialog.getWindow();
        // Copies the current window attributes so that only width and height change.
        lp.copyFrom(window.getAttributes());
        // This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Remove Custom Dialog Title ==========================
        try {
            // Hides the title view and gives the sibling at index 1 the separator colour; any
            // exception, such as a missing title view, is swallowed so the dialog is still built.
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                TextView tt = (TextView) calendarPickerDialog.findViewById(android.R.id.title);
                ((ViewGroup) tt.getParent()).getChildAt(1).setBackgroundColor(calview.getContext().getResources().getColor(R.color.seperatorcolor));
                tt.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        // ~Remove Custom Title ==============================

        calendarPickerDialog.setContentView(R.layout.custom_dialog);

        TextView titleText = (TextView) calendarPickerDialog.findViewById(R.id.text);
        titleText.setVisibility(View.GONE);


        LinearLayout l = (LinearLayout) calendarPickerDialog.findViewById(R.id.customcontent);

        Calendar nextYear = Calendar.getInstance();
        // nextYear ends up two years ahead and bounds the selectable range.
        nextYear.add(Calendar.YEAR, 2);

        CalendarPickerView v = new CalendarPickerView(calview, null);
        Button okButton = (Button) calendarPickerDialog
                .findViewById(R.id.positiveButton);
        // The calendar gets full width and a fixed height of 700 pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 700);
        v.setLayoutParams(params);

        // A non-null toDate switches to range mode with fromDate and toDate selected; otherwise
        // single mode selects fromDate. fromDate must be non-null in both cases.
        if (toDate != null) {
            List<java.util.Date> dates = new ArrayList<java.util.Date>();
            dates.add(fromDate.getTime());
            dates.add(toDate.getTime());
            v.init(new java.util.Date(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(dates);
        } else {
            v.init(new java.util.Date(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(fromDate.getTime());
        }
        l.addView(v);
        okButton.setText(android.R.string.ok);
        return calendarPickerDialog;
    }


}
