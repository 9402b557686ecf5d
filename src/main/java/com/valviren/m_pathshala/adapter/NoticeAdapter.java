package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.Notice;
import com.valviren.m_pathshala.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists notices in student_notice_row: title, date and the first 180 characters of the text (as
 * HTML). The full text and the image are shown by CustomDialogClass when a row is tapped.
 */
public class NoticeAdapter extends ArrayAdapter<Notice> {

    private ArrayList<Notice> notices;
    private Context mContext;

    public NoticeAdapter(ArrayList<Notice> notices, Context mContext) {
        super(mContext, R.layout.student_notice_row, notices);
        this.notices = notices;
        this.mContext = mContext;
    }

    // View lookup cache
    private static class ViewHolder {
        TextView title;
        TextView noticecut;
        TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.student_notice_row, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.noticecut = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notice notice = notices.get(position);
        viewHolder.title.setText(notice.getTitle());
        // The notice text is HTML; the row shows its 180-character preview.
        viewHolder.noticecut.setText(Html.fromHtml(notice.getNoticecut()));
        viewHolder.date.setText(new SimpleDateFormat("MMM d, yyyy").format(notice.getDate()));

        return convertView;
    }
}
