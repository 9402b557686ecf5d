/*
 * Fills a list of calendar events, one student_eventrow per event, with the title, the
 * HTML-rendered detail, the day and the date, tinted in the event's own colour. getView reuses or
 * inflates the row, looks up its text views, then fills them from the calendarevent at that
 * position.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.calendarevent;

import java.util.ArrayList;

public class CalendarEventAdapter extends ArrayAdapter<calendarevent> {

    private ArrayList<calendarevent> calendatevnets;
    private Context mContext;

    public CalendarEventAdapter(ArrayList<calendarevent> calendatevnets, Context mContext) {
        // The layout passed to the base class is not the one inflated; because getView is
        // overridden, rows come from student_eventrow.
        super(mContext, R.layout.student_notice_row, calendatevnets);
        this.calendatevnets = calendatevnets;
        this.mContext = mContext;

    }

    /**
     * Its fields are static, so every row shares one set; getView reassigns them from the current
     * row before using them, so each call works only with the views it has just looked up.
     */
    private static class ViewHolder {
        public static TextView EventTitle;
        public static TextView EventDescription;
        public static TextView EventDate;
        public static TextView EventDay;
        public static String EventColor;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.student_eventrow, parent, false);
            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        }
        ViewHolder.EventTitle = (TextView) convertView.findViewById(R.id.eventtitle);
        ViewHolder.EventDescription = (TextView) convertView.findViewById(R.id.eventdescription);

        ViewHolder.EventDate = (TextView) convertView.findViewById(R.id.eventdate);
        ViewHolder.EventDay = (TextView) convertView.findViewById(R.id.eventday);
        calendarevent calendarevent = calendatevnets.get(position);
        ViewHolder.EventTitle.setText(calendarevent.getEventTitle());
        // Html.fromHtml renders markup in the detail as styled text instead of showing the tags.
        ViewHolder.EventDescription.setText(Html.fromHtml(calendarevent.getEventDetail()));
        ViewHolder.EventDay.setText(calendarevent.getEventDay());
        ViewHolder.EventDate.setText(calendarevent.getEventDate());

        // If Color.parseColor rejects the event colour, the text falls back to black, which also
        // clears a recycled row's old colour.
        try{
            ViewHolder.EventTitle.setTextColor(Color.parseColor(calendarevent.getEventColor()));
            ViewHolder.EventDescription.setTextColor(Color.parseColor(calendarevent.getEventColor()));
        }
        catch (Throwable t)
        {
            ViewHolder.EventTitle.setTextColor(Color.parseColor("#000000"));
            ViewHolder.EventDescription.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;



    }


}
