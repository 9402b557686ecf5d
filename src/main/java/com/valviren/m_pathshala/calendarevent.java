/*
 * Holds one calendar event's title, detail, day, color, date and second date. The constructor
 * takes them in that order, which differs from the field order, and the getters return them
 * unchanged.
 */
package com.valviren.m_pathshala;

public class calendarevent{
        private String EventDate, EventTitle, EventDetail, EventColor, EventDay, EventMDate;

        /**
         * Arguments are matched to fields by name, not by position, so callers must pass the title
         * first and the date fifth.
         */
        public calendarevent(String eventTitle, String eventDetail, String eventDay, String eventColor, String eventDate, String eventMDate) {
            EventDate = eventDate;
            EventTitle = eventTitle;
            EventDetail = eventDetail;
            EventDay = eventDay;
            EventColor = eventColor;
            EventMDate = eventMDate;
        }

        public String getEventDate() {
            return EventDate;
        }

        public String getEventTitle() {
            return EventTitle;
        }

        public String getEventDetail() {
            return EventDetail;
        }

        public String getEventDay() {
            return EventDay;
        }

        public String getEventColor() {
            return EventColor;
        }

        /**
         * Returns the last constructor argument, eventMDate.
         */
        public String getmEventDate() {
            return EventMDate;
        }

    }
