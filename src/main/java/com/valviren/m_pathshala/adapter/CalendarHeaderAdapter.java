/*
 * Supplies the seven weekday headings above the month grid, taking each short day name from
 * NepaliTranslator by column index.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.R;

public class CalendarHeaderAdapter extends BaseAdapter {
    private final Context mContext;

    public CalendarHeaderAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView day_name;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_date_header, parent, false);
            day_name = (TextView) convertView.findViewById(R.id.day_name);
            // The TextView itself is stored as the tag, so a recycled heading skips the lookup.
            convertView.setTag(day_name);
        } else {
            day_name = (TextView) convertView.getTag();
        }
        day_name.setText(NepaliTranslator.getShortDay(position));

        // The last column is red, matching the red last column of CalendarAdapter's day grid.
        if(position==6){
            day_name.setTextColor(Color.parseColor("#FF0000"));

        }

        return convertView;
    }

}
