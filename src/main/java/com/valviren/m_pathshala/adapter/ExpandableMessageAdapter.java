/*
 * Feeds an ExpandableListView from a list of Message objects. Each message is a group whose row
 * shows the sent title, text and date, and expanding it shows exactly one child row built from the
 * same Message's reply fields. Both row types recycle convertView and pass their date through
 * formatDate before display.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the messages sent to the school as groups; each group has one child, the school's reply.
 */
public class ExpandableMessageAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Held by reference. The group count follows its size, so the adapter has to be notified after
     * the list changes.
     */
    private ArrayList<Message> messages;

    public ExpandableMessageAdapter(Context mContext, ArrayList<Message> messages) {
        this.mContext = mContext;
        this.messages = messages;
    }

    @Override
    public int getGroupCount() {
        return messages.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every message gets one reply row, whether or not a reply exists.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return messages.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the same Message as its group; the child view reads the reply fields from
        // it.
        return messages.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, as there is only one child. Since hasStableIds is false, these IDs are not
        // relied on across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The group and reply layouts differ, but both must contain msgtitle, msgtext and
            // msgdate.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_group_row, parent, false);
        }
        Message message = messages.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.msgtitle)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.msgtext)).setText(message.getMessage());
        ((TextView) convertView.findViewById(R.id.msgdate)).setText(formatDate(message.getDate()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_reply_row, parent, false);
        }
        Message message = messages.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.msgtitle)).setText(message.getReplytitle());
        ((TextView) convertView.findViewById(R.id.msgtext)).setText(message.getReplymsg());
        ((TextView) convertView.findViewById(R.id.msgdate)).setText(formatDate(message.getReplyDate()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reply rows do not respond to taps.
        return false;
    }

    // A date that did not parse (for example a reply not yet given) is shown blank.
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // The pattern gives a short month name, the day without a leading zero and a four-digit
        // year, in the default locale.
        return new SimpleDateFormat("MMM d, yyyy").format(date);
    }
}
