/*
 * Lays out one month of a Nepali calendar as a fixed 5×7 grid, showing each Nepali day number with
 * its English date beneath it, marking today and colouring holidays read from the local mCalendar
 * table. changeDate sets the month and counts the empty leading cells that the first day's weekday
 * leaves. getCount refreshes the total of days plus those cells, and getView reads that total to
 * decide which cells hold dates. A date that does not fit in the 35 cells wraps into the empty
 * leading cells. Tapping a dated cell scrolls the n_eventList list in the parent view to that
 * day's event.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * mDate is the Nepali month on show; mToday is today's Nepali date, refreshed on each
     * changeDate.
     */
    private Date mDate;
    private Date mToday;
    /**
     * Days in the month plus mExtraDays; it is set in getCount, and getView relies on getCount
     * having run first.
     */
    private int noOfDays;
    /**
     * Count of empty cells before day 1: 0 for a month starting on Sunday, up to 6 for one
     * starting on Saturday.
     */
    private int mExtraDays = 0;

    JSONArray jsonArray = null;
    private static final String TAG_EVENTDESCRIPTION="eventdescription";
    private static final String TAG_EVENTDATE="EventDate";
    private static final String TAG_Day="mDay";
    private static final String TAG_MONTH="MONTH";
    private static final String TAG_MITI="Miti";
    private static final String TAG_TITLE="Title";
    private static final String LONG_EVENTDAY="LongEventDay";
    private static final String LONG_EVENTDATE="LongEventDate";
    private static final String TAG_OS = "android";
    private static final String TAG_YEAR = "mYear";
    private static final String TAG_mMONTH = "mMonth";
    private JSONObject jsonObject;
    private ListView lv;
private View parentView;

    /**
     * view is the layout that holds n_eventList, searched on each tap; changeDate runs here so the
     * month is set before the first getCount.
     */
    public CalendarAdapter(Context context, Date date, JSONObject json,View view) {
        mContext = context;
        jsonObject = json;
        parentView = view;
        changeDate(date);
    }

    private class ViewHolder {
        TextView nepDate;
        TextView engDate;
        Button curDate;
        Button curEDate;
    }

    public void changeDate(Date date) {
        mDate = date;
        // The first day is converted to the English calendar so java.util.Calendar can give its
        // weekday, where Sunday is 1, hence the minus one.
        Date firstDay = new Date(mDate.year, mDate.month, 1);
        firstDay = firstDay.convertToEnglish();
        mExtraDays = firstDay.getCalendar().get(Calendar.DAY_OF_WEEK) - 1;

        // Tells the attached view to rebuild every cell for the new month.
        notifyDataSetInvalidated();
        mToday = new Date(Calendar.getInstance()).convertToNepali();
    }

    @Override
    public int getCount() {
        noOfDays = DateUtils.getNumDays(mDate.year, mDate.month)
                + mExtraDays;
        // Always 35 cells, even for months that need 36 or more; getView draws the extra days in
        // the empty leading cells.
        return 7 * 5;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_date, parent, false);
            holder = new ViewHolder();
            holder.nepDate = (TextView) convertView.findViewById(R.id.nepaliDate);
            holder.engDate = (TextView) convertView.findViewById(R.id.englishDate);
            holder.curDate = (Button) convertView.findViewById(R.id.circle_back);
            holder.curEDate = (Button) convertView.findViewById(R.id.circle_backeng);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TextView nepDate = holder.nepDate;
        final TextView engDate = holder.engDate;
        final Button curDate = holder.curDate;
        final Button curEDate = holder.curEDate;

        // day stays 0 for blank cells, and the holiday lookup below then builds its key with day
        // 00.
        int day = 0;
        // The layout's colours, as a recycled cell may still hold white, red or an event's colour.
        nepDate.setTextColor(mContext.getResources().getColor(R.color.black));
        engDate.setTextColor(mContext.getResources().getColor(R.color.grey));

        if (position < mExtraDays) {

            // Worked example: with mExtraDays 6 and a 32-day month, noOfDays is 38, so positions 0
            // to 2 pass this test and show days 30, 31 and 32 (position + 36 - 6), while positions
            // 3 to 5 stay blank.
            if ((position) < noOfDays - 5 * 7) {
                day = ((position) + (36)) - mExtraDays;
                nepDate.setText(NepaliTranslator.getNumber(day + ""));
                engDate.setText((new Date(mDate.year, mDate.month, day))
                        .convertToEnglish().day + "");
                engDate.setVisibility(View.VISIBLE);
            } else {
                nepDate.setText("");
                engDate.setVisibility(View.GONE);
                // Blank cells get white text, so nothing readable shows.
                nepDate.setTextColor(Color.parseColor("#FFFFFF"));
                engDate.setTextColor(Color.parseColor("#FFFFFF"));
            }

        } else {
            // In the regular cells, position p holds day p + 1 - mExtraDays; with mExtraDays 3,
            // day 1 sits at position 3. Positions past the month's last day stay blank.
            if (noOfDays - 1 >= (position)) {
                day = (position + 1) - mExtraDays;
                nepDate.setText(NepaliTranslator.getNumber(day + ""));
                engDate.setText((new Date(mDate.year, mDate.month, day))
                        .convertToEnglish().day + "");
                engDate.setVisibility(View.VISIBLE);
            } else {
                nepDate.setText("");
                engDate.setVisibility(View.GONE);
                nepDate.setTextColor(Color.parseColor("#FFFFFF"));
                engDate.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
        // Every cell in the last column turns red, matching the red last heading in
        // CalendarHeaderAdapter; blank cells there turn red as well but have no text.
        if (position % 7 == 6) {
            nepDate.setTextColor(Color.parseColor("#FF0000"));
            engDate.setTextColor(Color.parseColor("#FF0000"));
        }

        // Today's cell is at position mToday.day - 1 + mExtraDays; for example, day 10 with 3
        // leading cells is position 12. Only that cell shows the circle button, with the day
        // number in white.
        if (mDate.year == mToday.year && mDate.month == mToday.month && position == (mToday.day - 1 + mExtraDays)) {
            curDate.setVisibility(View.VISIBLE);
            curEDate.setVisibility(View.GONE);
            curDate.setText(nepDate.getText());
            curDate.setTextColor(Color.parseColor("#FFFFFF"));

        } else {
            curDate.setVisibility(View.GONE);
            curEDate.setVisibility(View.GONE);
        }

        // The listener is set on every bind, so it always refers to this call's text views and
        // month.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                      lv = (ListView) parentView.findViewById(R.id.n_eventList);
                      String nepdate=nepDate.getText().toString().trim();
                    // Blank cells, and layouts without the event list, are ignored.
                    if((lv == null) || (nepdate.equals(""))){
                        return;
                    }


                                String searchdate;
                                DecimalFormat formatter = new DecimalFormat("00");
                                // The key has the form dd/MM/yyyy with two-digit padding; for
                                // example, day 5 of month 3 in 2080 gives "05/03/2080", and
                                // sortdate "03/2080" picks that month's events.
                                searchdate = formatter.format(Integer.parseInt(nepDate.getText().toString()))+"/"+formatter.format(mDate.month) + "/" +mDate.year;
                                String sortdate=formatter.format(mDate.month) + "/" +mDate.year;
                                // index counts the cursor rows before the match, so the list's
                                // rows must follow the cursor's order for setSelection to land on
                                // that day's event.
                                int index = 0;
                                DBHelper db = new DBHelper(mContext);
                                String datear=null;
                                Cursor c;
                                    // When the table is empty, the query is skipped.
                                    int n=db.numberOfRows("mCalendar");
                                    if(n>0){
                                        c=db.getEvent(sortdate);
                                        if(c!=null){
                                            if (c.moveToFirst()) {
                                                do {
                                                    lv.setItemsCanFocus(true);

                                                    datear=c.getString(c.getColumnIndex(TAG_MITI));
                                                    if(searchdate.equals(datear)){
                                                        lv.setSelector(R.drawable.list_selector);

                                                        lv.setSelection(index);


                                                        // The loop stops at the first matching row; with no
                                                        // match, no selection is made.
                                                        break;                                                    }
                                                    index+=1;
                                                } while (c.moveToNext());
                                            }
                                            // The cursor is closed whether or not a match was
                                            // found, and the helper is closed after it.
                                            c.close();
                                        }
                                    }
                                    db.close();

            }
        });

        final View finalRootView = convertView;
        // Posted so that it runs after the cell has been laid out, when getWidth returns the real
        // width rather than 0.
        convertView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = finalRootView
                        .getLayoutParams();
                params.height = finalRootView.getWidth() + 2;
                // Make the cell about as tall as it is wide
                finalRootView.setLayoutParams(params);
                finalRootView.invalidate();
            }
        });
        //set holiday calendar
        DecimalFormat formatter = new DecimalFormat("00");
        Cursor c;
        DBHelper db = new DBHelper(mContext);

        int n=db.numberOfRows("mCalendar");
        if(n>0){
            // The holiday key has the same dd/MM/yyyy form as the tap search and is built from the
            // day chosen above.
            String date=formatter.format(day)+"/"+formatter.format(mDate.month) + "/" +mDate.year;
            c=db.getEvent("mCalendar",date);
            if(c!=null){
                if (c.moveToFirst()) {
                    do {
                        // Each matching row's color column sets both texts, so with several rows
                        // the last one wins; this overrides both the red last column and the white
                        // of blank cells.
                        engDate.setTextColor(Color.parseColor(c.getString(c.getColumnIndex("color"))));
                        nepDate.setTextColor(Color.parseColor(c.getString(c.getColumnIndex("color"))));

                    } while (c.moveToNext());

                }
                c.close();
            }
        }
        // A DBHelper is opened and closed for every cell drawn.
        db.close();






        return convertView;
    }


}
