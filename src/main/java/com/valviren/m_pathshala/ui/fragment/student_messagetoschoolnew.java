/*
 * Shows the student's message history with school replies in a read-only expandable list.
 * onCreateView picks the layout, builds the list address from the shared Utilities values and
 * starts JSONParse. JSONParse fetches the JSON, turns each row of the "android" array into a
 * Message and binds an ExpandableMessageAdapter whose expand listener collapses the group opened
 * before. There is no offline cache fallback, so a failed fetch leaves the list unbound.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.ExpandableMessageAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_messagetoschoolnew extends Fragment {

	private static final String TAG_OS = "android";
	private static final String TAG_MSGTILLE = "messagetitle";
	private static final String TAG_MSG = "message";
	private static final String TAG_REPLYTILTLE = "replymessagetitle";
	private static final String TAG_REPLYMSG = "replymessage";
	
	private static final String TAG_MSGDATE = "messagedatetime";
	private static final String TAG_REPLYDATE = "replymessagedatetime";

	ExpandableListView listView;
	public String url = "";
	ArrayList<Message> messageList = new ArrayList<Message>();
	JSONArray androidArray = null;
	/**
	 * Index of the group expanded most recently, or -1 before any expansion.
	 */
	private int lastExpandedGroup = -1;

	public static student_messagetoschoolnew newInstance(String text) {

		student_messagetoschoolnew f = new student_messagetoschoolnew();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView;

		// With no selected account the placeholder layout is shown, but the list load below still
		// starts.
		if(Utilities.userid == null || Utilities.userid.equals(""))
		{
			rootView = inflater.inflate(R.layout.noaccountselection,container,false);
			Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();

		}
		else
		{
			rootView = inflater.inflate(R.layout.student_fragment_messagetoschool_new,container,false);

			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		}

		// Each parameter is percent-encoded; this is the same address the sending screen uses for
		// its list.
		url = Utilities.mpathshalapath+"/stud/andshowmsg.php?companyinitial="+Uri.encode(Utilities.userid)
				+"&registerationno="+Uri.encode(Utilities.regno)+"&packagename="+Uri.encode(Utilities.packageName);
		// Reset on each view creation so that rows from an earlier load are not added twice.
		messageList = new ArrayList<Message>();

		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


		return rootView;

	}
	  

    private class JSONParse extends AsyncTask<String, String, JSONObject> {

    	/**
    	 * This dialog is owned by the task, so nothing outside the task dismisses it if the
    	 * fragment is destroyed mid-load.
    	 */
    	private ProgressDialog pDialog;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog( getActivity() );
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
        	JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
           
            // Dismissed before the null check so that a failed fetch still closes the dialog.
            pDialog.dismiss();

            if (json == null) {
                return;
            }
            
            try {
                            
                // Getting JSON Array
                androidArray = json.getJSONArray(TAG_OS);
                int length = androidArray.length();
    	        
                for (int i = 0; i < length; i++) {
                       // Storing each json item in variable
                       JSONObject c = androidArray.getJSONObject(i);
                       
                       // Each row must carry "id" here; a missing id throws JSONException, which
                       // skips binding the list entirely.
                       String id = c.getString("id");
                       
                       String ldate = c.getJSONObject(TAG_MSGDATE).getString("date");
                       
                Date msgdate = Utilities.stringToDate(ldate, "yyyy-MM-dd HH:mm:ss");
                // The reply date is read directly, with no fallback to the message date.
                Date replydate = Utilities.stringToDate(c.getJSONObject(TAG_REPLYDATE).getString("date"), "yyyy-MM-dd HH:mm:ss");
                       
                       String msgtitle = c.getString(TAG_MSGTILLE);
                       String msg = c.getString(TAG_MSG);

					   String replymsgtitle = c.getString(TAG_REPLYTILTLE);
					   String replymsg = c.getString(TAG_REPLYMSG);
                                                     
                       
                       Message os = new Message(id,msgtitle,msg,msgdate,replymsgtitle,replymsg,replydate );
                       // adding message to list
                       
                	   messageList.add(os);
                       
                }
                
                // The task can finish after the fragment detaches; the rows are then collected but
                // not shown.
                if ( getActivity() != null )
				{
					// Getting List View
					listView = (ExpandableListView) getActivity().findViewById(R.id.messagelist_new);

					// This listener forces the ExpandableListView to remember the last
					// group expanded by the user, and does not allow more than one
					// group open simultaneously.
					listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							// For example, expanding group 2 first finds -1 and collapses nothing;
							// expanding group 5 next collapses 2 and stores 5; re-expanding 5
							// collapses nothing.
							if (lastExpandedGroup != -1 && groupPosition != lastExpandedGroup) {
								listView.collapseGroup(lastExpandedGroup);
							}
							lastExpandedGroup = groupPosition;
						}
					});

					ExpandableMessageAdapter adapter = new ExpandableMessageAdapter(getActivity().getApplicationContext(),messageList);

					// Setting the list adapter

					listView.setAdapter(adapter);

				}
            
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
