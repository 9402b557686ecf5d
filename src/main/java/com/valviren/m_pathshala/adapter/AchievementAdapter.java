/*
 * Binds a list of StudentAchievement records to RecyclerView rows, each showing days, date, miti,
 * author and remarks inside a comment panel. onCreateViewHolder inflates student_achievement_row,
 * and MyViewHolder looks up its views once per row. onBindViewHolder fills those views and resets
 * the panel to a five-line remark. A tap on the row switches the panel between a fixed 145-pixel
 * height and its full wrapped height, using the holder's views and Utilities.expand.
 */
package com.valviren.m_pathshala.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.StudentAchievement;
import com.valviren.m_pathshala.Utilities;

import java.util.List;

public class AchievementAdapter  extends RecyclerView.Adapter<AchievementAdapter.MyViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it on every
     * call, so the adapter must be notified before the list shrinks below a bound position.
     */
    private List<StudentAchievement> studentachievementlist;

    public class MyViewHolder  extends RecyclerView.ViewHolder {
        public TextView TextViewDays;
        public TextView TextViewDate;
        public TextView TextViewMiti;
        public TextView TextViewCommentBy;
        public TextView TextViewRemarks;
        public LinearLayout linearLayout;


        /**
         * Looks each view up once per inflated row, so binds don't repeat the search; linearLayout
         * is the comment panel whose height a tap toggles.
         */
        public MyViewHolder (View view) {
            super(view);

            TextViewDays = (TextView)  view.findViewById(R.id.Textview_Days);
            TextViewDate = (TextView)  view.findViewById(R.id.Textview_Date);
            TextViewMiti= (TextView)  view.findViewById(R.id.Textview_Miti);
            TextViewCommentBy = (TextView)  view.findViewById(R.id.Textview_commentedby);
            TextViewRemarks = (TextView)  view.findViewById(R.id.Textview_remarks);
            linearLayout=(LinearLayout)view.findViewById(R.id.layout_comment);


        }


    }


    public AchievementAdapter(List<StudentAchievement> studentachievementlist) {
        this.studentachievementlist = studentachievementlist;
    }

    @Override
    public MyViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_achievement_row, parent, false);

        return new MyViewHolder (itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder  holder, int position) {
        StudentAchievement achievement = studentachievementlist.get(position);
        holder.TextViewDays.setText(achievement .getRemarks_Days());
        holder.TextViewDate.setText(achievement .getRemarks_Date());
        holder.TextViewMiti.setText(achievement .getRemarksMiti());
        holder.TextViewCommentBy.setText(achievement .getCommentedBy());
        holder.TextViewRemarks.setText(achievement .getRemarks());
        // A recycled holder may hold another row's expanded or collapsed panel; start as laid out.
        holder.linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Remarks start clipped to five lines ending in an ellipsis, to match the collapsed panel.
        holder.TextViewRemarks.setMaxLines(5);
        holder.TextViewRemarks.setEllipsize(TextUtils.TruncateAt.END);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clamp is removed before the height test so that an expansion measures the
                // full remark text; the collapse branch puts the clamp back.
                holder.TextViewRemarks.setMaxLines(Integer.MAX_VALUE);
                holder.TextViewRemarks.setEllipsize(null);
                // view is the tapped itemView, so this finds the same panel as
                // holder.linearLayout.
                LinearLayout ll = (LinearLayout ) view.findViewById(R.id.layout_comment);
               // After binding, the panel is wrap-content, so unless it measures exactly 145
               // pixels the first tap takes the else branch and fixes the height at 145; a second
               // tap then finds 145 and expands the panel back to its wrapped height.
               if(ll.getHeight()==145) {
                   Utilities.expand(ll, 1, LinearLayout.LayoutParams.WRAP_CONTENT);
               }
                else{
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.height = 145;
                    holder.linearLayout.setLayoutParams(params);
                    holder.TextViewRemarks.setMaxLines(5);
                    holder.TextViewRemarks.setEllipsize(TextUtils.TruncateAt.END);

                }
            }

        });

    }


    @Override
    public int getItemCount() {
        return studentachievementlist.size();



    }
}
