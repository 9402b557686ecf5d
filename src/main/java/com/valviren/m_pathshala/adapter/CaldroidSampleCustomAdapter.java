/*
 * Draws one day cell of a Caldroid month grid, choosing text colour and background from the grid's
 * disabled, selected and today state, then tinting days found in the shared Utilities.AllEventList
 * string. getView reuses or inflates custom_cell and decides the cell's state from the base
 * adapter's fields (datetimeList, minDateTime, maxDateTime, disableDates, selectedDates, month).
 * It then hands the cell to setCustomResources. The event tint comes from a background thread that
 * posts back to the cell's text view, so it lands after getView has returned.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.Map;

/**
 * Extends the library's grid adapter only to change how each cell is drawn; paging, the date list
 * and selection stay in the base class.
 */
public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

    Utilities u = new Utilities();
    public CaldroidSampleCustomAdapter(Context context, int month, int year,
                                       Map<String, Object> caldroidData,
                                       Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with no parent, so the grid supplies the layout params when it adds the
            // view.
            convertView = inflater.inflate(R.layout.custom_cell, null);
        }

        // Keep the cell's padding so it can be restored after the background changes
        int topPadding = convertView.getPaddingTop();
        int leftPadding = convertView.getPaddingLeft();
        int bottomPadding = convertView.getPaddingBottom();
        int rightPadding = convertView.getPaddingRight();

        final TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
        final TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
        // Black is only the starting colour; each rule below may overwrite it, and the last rule
        // that applies wins.
        tv1.setTextColor(Color.BLACK);
        // Get dateTime of this cell
        final DateTime dateTime = this.datetimeList.get(position);



        Resources resources = context.getResources();


        // Set color of the dates in disableDates list
        boolean shouldResetDisabledView = false;
        boolean shouldResetSelectedView = false;
        // A date is disabled if it falls before the minimum, falls after the maximum, or appears
        // in disableDates; a null bound or a null list drops that test.
        boolean shouldBeDisabled = (minDateTime != null
                && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1);

        if (shouldBeDisabled) {
            tv1.setTextColor(CaldroidFragment.disabledTextColor);

            // -1 means CaldroidFragment has no disabled background set, so the app's own
            // disable_cell drawable is used.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // A disabled today keeps a red border, on a gray background.
            if (dateTime.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
            }

        } else {
            shouldResetDisabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            convertView.setBackgroundColor(resources
                    .getColor(R.color.caldroid_black));
            tv1.setTextColor(Color.WHITE);
        } else {
            shouldResetSelectedView = true;
        }

        if (shouldResetDisabledView && shouldResetSelectedView) {
            // Normal background for dates that are neither disabled nor selected

                if (dateTime.equals(getToday())) {
                    convertView.setBackgroundResource(R.drawable.red_border);
                } else {
                    convertView.setBackgroundResource(R.drawable.cell_bg);
                }
            }

        // Set color of the dates in previous / next month
        if (dateTime.getMonth().intValue() != month) {
            tv1.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));
        }

        // Column 6 is the last of the seven columns in a row; only in-month days there turn light
        // red.
        if (position % 7 == 6 && dateTime.getMonth().intValue() == this.month) {

            tv1.setTextColor(resources
                    .getColor(R.color.caldroid_light_red));
        }


        // Color the day with the event color found in the event list
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                final String date1;
                // The first ten characters of the date's string form are the key searched for in
                // AllEventList.
                date1=dateTime.toString().substring(0, 10);

                    // Posting moves the lookup and setTextColor onto the UI thread, the only
                    // thread where views may be changed.
                    tv1.post(new Runnable() {
                        public void run() {
                            int eventIndex;
                            if (!Utilities.AllEventList.equals("")) {
                                eventIndex = Utilities.AllEventList.indexOf(date1);
                                if (eventIndex >= 0) {
                                    if (dateTime.getMonth().intValue() == month) {
                                        // For a match at index i, the seven characters from i+11
                                        // to i+18 are read as the colour, the length of a #RRGGBB
                                        // value; a value that fails to parse leaves the colour
                                        // already set. Days from other months are never tinted.
                                        String addevent = Utilities.AllEventList.substring(eventIndex+11, eventIndex+18);
                                        try {
                                            tv1.setTextColor(Color.parseColor(addevent));

                                        } catch (Throwable t) {
                                        }
                                    }
                                }
                            }
                        }
                    });
            }
        });
        t1.start();









        // Shows the day number; tv2 is cleared so a recycled cell keeps no old text.
        tv1.setText("" + dateTime.getDay());
        tv2.setText("");
        convertView.setPadding(leftPadding, topPadding, rightPadding,bottomPadding);
        // Called last so that per-date resources set through the base class can override the
        // colours and backgrounds chosen above.
        setCustomResources(dateTime, convertView, tv1);

        return convertView;

    }

}
