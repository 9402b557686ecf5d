/*
 * Shows a list of download entries, each with a title, a description and an HTML link, in
 * fragment_download rows. getView reuses or inflates the row, looks the holder's views up again,
 * then fills them from the download item at that position.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.ui.download;

import java.util.ArrayList;

public class DownloadAdapter extends ArrayAdapter<download> {
Context mContext;
    private ArrayList<download> dataSet;
    public DownloadAdapter(ArrayList<download> dataSet, Context mContext) {
        // The base class gets fragment_download_list along with the list, but getView inflates its
        // rows from fragment_download.
        super(mContext, R.layout.fragment_download_list, dataSet);
        this.dataSet = dataSet;
        this.mContext = mContext;

    }

    // View lookup cache
    private static class ViewHolder {
        TextView title;
        TextView desc;
        TextView link;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        download dt = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fragment_download, parent, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The lookups run on every call, recycled or not, so the holder saves only the object
        // allocation.
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
        viewHolder.link = (TextView) convertView.findViewById(R.id.link);
        // LinkMovementMethod makes the clickable spans that Html.fromHtml builds from anchor tags
        // respond to taps.
        viewHolder.link.setMovementMethod(LinkMovementMethod.getInstance());
          viewHolder.title.setText(dt.getTitle());
        viewHolder.desc.setText(dt.getDesc());
        viewHolder.link.setText(Html.fromHtml(dt.getLink()));
        viewHolder.link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Return the completed view to render on screen
        return convertView;
    }
}
