/*
 * Shows the student's message history with school replies and lets the student send a new message.
 * onCreateView builds the send form and wires the send button to CheckValid and then
 * LongOperation, which sends a GET request. It then starts JSONParse to load the list, first
 * loading the cached JSON into jsonObj when offline, which JSONParse falls back on. JSONParse
 * fills oslist, refreshes the cache only after a real fetch, and binds an
 * ExpandableMessageAdapter. While the fragment is started, a local broadcast receiver offers a
 * snackbar that switches to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.ExpandableMessageAdapter;
import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_messagetoschool  extends Fragment {

	/**
	 * Keys read from each JSON reply: TAG_OS names the array holding the message rows, and the
	 * others name fields inside each row.
	 */
	private static final String TAG_OS = "android";
	private static final String TAG_MSGTILLE = "messagetitle";
	private static final String TAG_MSG = "message";
	private static final String TAG_REPLYTILTLE = "replymessagetitle";
	private static final String TAG_REPLYMSG = "replymessage";
	
	private static final String TAG_MSGDATE = "messagedatetime";
	private static final String TAG_REPLYDATE = "replymessagedatetime";

	Button btn;
	Button imgBtn;
	private View stickyViewSpacer;
	private View heroImageView;
	private TextView stickyView;
	private ExpandableListView listView;
	/**
	 * Held at fragment level so that onDestroy can dismiss the loading dialog started by JSONParse
	 * if the fragment goes away mid-load.
	 */
	private ProgressDialog pDialog;
	EditText msgtitle;
	EditText msg;
	/**
	 * Cached reply loaded from the database only when the device is offline at view creation;
	 * otherwise it stays null, which JSONParse reads as "no cache".
	 */
	private JSONObject jsonObj;
	private DBHelper mydb;
	/**
	 * Message-list address built in onCreateView and read by JSONParse on its background thread.
	 */
	public String url = "";
	Utilities globalclass = new Utilities();
	JSONArray androidArray = null;
	/**
	 * Rows shown in the list; recreated in each onCreateView and appended to in
	 * JSONParse.onPostExecute.
	 */
	ArrayList<Message> oslist = new ArrayList<Message>();
	private int MAX_ROWS = 20;

	/**
	 * Receives only while registered, between onStart and onStop, so the snackbar is built only
	 * while the fragment is started.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
					.setAction("View", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The action swaps this fragment out of R.id.container for the notice
							// screen and renames the action bar to match.
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							student_viewnotice fragment = student_viewnotice.newInstance("");
							fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

							( (AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
						}
					}).setActionTextColor(Color.RED).show();
		}
	};

	@Override
	public void onDestroy()
	{
		// Guards both the case where no load has started and a dialog that was already dismissed.
		if ( pDialog != null && pDialog.isShowing() )
		{
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The text argument is ignored; the instance carries no arguments.
	 */
	public static student_messagetoschool newInstance(String text) {

		student_messagetoschool f = new student_messagetoschool();

		return f;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter iff = new IntentFilter();
		iff.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
		// Local broadcasts stay inside the app process; the same receiver object must be passed to
		// unregisterReceiver in onStop.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, iff);
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Database helper used by JSONParse to replace the cached message list.
		mydb = new DBHelper( getActivity() );

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView;
		View rootView1;

		// With no selected account the placeholder layout is used and no form wiring happens, but
		// the list load below still runs.
		if(Utilities.userid == null || Utilities.userid.equals(""))
		{
			rootView = inflater.inflate(R.layout.noaccountselection,container,false);
			Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();

		}
		else
		{
			rootView = inflater.inflate(R.layout.student_fragment_messagetoschool,container,false);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

			// This second layout is inflated only to look up imgBtn; it is neither returned nor
			// attached.
			rootView1 = inflater.inflate(R.layout.student_fragment_messagetoschool_new,container,false);
			rootView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

			imgBtn = (Button) rootView1.findViewById(R.id.btnImage);

			btn = (Button) rootView.findViewById(R.id.btnsend);
			msgtitle = (EditText)rootView.findViewById(R.id.messagetitle);
			msg = (EditText)rootView.findViewById(R.id.message);

			Utilities ut = new Utilities();

			// Connectivity is checked once, at view creation, so the button stays disabled until
			// the view is created again.
			Boolean isInternetPresent = ut.haveNetworkConnection(getActivity().getApplicationContext());
			if(isInternetPresent == false)
			{
				btn.setEnabled(false);
				Toast.makeText(getActivity().getApplicationContext(), "No Internet Access on Device", Toast.LENGTH_LONG).show();
			}
			else
				btn.setEnabled(true);

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// CheckValid returns true for invalid input, so the send runs only when both
					// fields are non-empty.
					if(!CheckValid())
					{
						// Each value is trimmed and percent-encoded so that separators in user
						// text cannot split the query; for example, a title "A&B" is sent as
						// "A%26B".
						String sendUrl = Utilities.mpathshalapath+"/stud/andmessagetoschool.php?msgtitle="+Uri.encode(msgtitle.getText().toString().trim())+"&msg="
							+Uri.encode(msg.getText().toString().trim())+"&companyinitial="+Uri.encode(Utilities.userid)
							+"&registerationno="+Uri.encode(Utilities.regno)+"&packagename="+Uri.encode(Utilities.packageName);
						new LongOperation().execute(sendUrl);


					}

				}
			});

		}

		url = Utilities.mpathshalapath+"/stud/andshowmsg.php?companyinitial="+Uri.encode(Utilities.userid)
				+"&registerationno="+Uri.encode(Utilities.regno)+"&packagename="+Uri.encode(Utilities.packageName);
		oslist = new ArrayList<Message>();

		// Offline: fall back to the cached JSON
		Boolean isInternetPresent = Utilities.haveNetworkConnection(getActivity());
		if(isInternetPresent == false)
		{
			// The cache key is the encoded registration number plus "MessageToSchool", the same
			// key JSONParse writes after a successful fetch.
			jsonObj = Utilities.setJSON(getActivity(), "MessageToSchool", Uri.encode(Utilities.regno));
		}

		// The thread pool executor lets this load run alongside a LongOperation instead of
		// queueing behind it on the default serial executor.
		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


		return rootView;

	}


	// Returns true when the input is invalid
	public boolean CheckValid()
	{
		String errorText = null;

		boolean cancel = false;

		// Both fields are checked even after the first one fails, so with both blank two toasts
		// appear and focus ends on the message field.
		if (msgtitle.getText().toString().isEmpty()) {
			errorText = "Message title should not be blank";
			cancel = true;
			Toast.makeText(getActivity().getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
			msgtitle.requestFocus();

		}
		if (msg.getText().toString().isEmpty()) {
			errorText = "Message should not be blank";
			cancel = true;
			Toast.makeText(getActivity().getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
			msg.requestFocus();


		}

		return cancel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}

	private boolean mSearchCheck;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu );

		MenuItem item = menu.findItem(R.id.menu_search);
		item.setVisible( true );

		// Both query callbacks of the listener return false, which leaves the SearchView's default
		// handling in place.
		SearchView searchView = (SearchView) item.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);

		menu.findItem(R.id.change_password).setVisible( true );
		// mSearchCheck is reset each time the menu is built and is set only when the search item
		// is selected.
		mSearchCheck = false;
	}

	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item, including unknown ones, is reported as handled because the method returns
		// true.
		switch (item.getItemId()) {
			case R.id.menu_search:
				mSearchCheck = true;
				break;
			case R.id.change_password:
				startActivity(new Intent(getActivity(), changepassword.class));
				break;
			case R.id.logout:
				// Session state is cleared before the login screen starts; the current activity is
				// not finished here.
				Utilities.logout(getActivity().getApplicationContext());
				startActivity(new Intent(getActivity().getApplicationContext(),LoginActivity.class));
				break;

			default:
				break;
		}
		return true;
	}


	/**
	 * Sends one message: doInBackground performs a GET on the given URL and stores either the
	 * response body or the exception message, and onPostExecute reports the outcome on the UI
	 * thread.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		private String Error = null;
		private String result;

		/**
		 * Created when the task is constructed, so the task must be created while the fragment is
		 * attached.
		 */
		private ProgressDialog Dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {


			Dialog.setMessage("Sending Message");
			Dialog.show();
		}

		// Call after onPreExecute method
		protected Void doInBackground(String... urls) {

			// Make web request for URL in background
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream in = conn.getInputStream();
				result = Utilities.readStream(in);
			} catch (IOException e) {
				// onPostExecute still runs, dismisses the dialog and shows this error.
				Error = e.getMessage();
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			try {
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The dialog is closed first; a detached fragment then gets no toast, since
			// getActivity() would be null.
			if(getActivity() == null) {
				return;
			}

			// The reply counts as success only if it equals "S" once trimmed and uppercased; for
			// example, " s\n" succeeds and clears both fields, while anything else shows the
			// failure toast.
			if (Error != null) {

				Toast.makeText(getActivity().getApplicationContext(), Error,Toast.LENGTH_SHORT).show();
			}
		   else if (!result.trim().toUpperCase().equals("S"))
			{
				Toast.makeText(getActivity().getApplicationContext(), "Message Sending Failed", Toast.LENGTH_LONG).show();
			}
		   else
			{
				msg.setText("");
				msgtitle.setText("");
				Toast.makeText(getActivity().getApplicationContext(), "Message Successfully Send", Toast.LENGTH_LONG).show();
			}

		}
	}
	
    /**
     * Loads the message list: the background step fetches JSON and picks a fallback, and
     * onPostExecute caches the result, builds Message rows and binds the adapter.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.AppTheme_Dark_Dialog);
        /**
         * True only when the network fetch returned JSON, so cached or placeholder data is never
         * written back to the cache.
         */
        private boolean fetched;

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
            fetched = json != null;

			 // When the fetch fails, a non-empty offline cache is used and an empty cache leaves
			 // json null. With no cache at all (jsonObj null, as whenever the device was online at
			 // view creation), an empty "android" array produces an empty list.
			 if ( json == null)
			 {
				 if ( jsonObj != null )
				 {
					 if ( jsonObj.length() != 0 )
						 json = jsonObj;
				 }
				 else
				 {
					 try {
						 json = new JSONObject( "{android:[]}");
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 }

			 }
         
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

			// A null result ends the load with the dialog closed and the list left unbound.
			if ( json == null) {
				if ( pDialog != null && pDialog.isShowing() ) {
					pDialog.dismiss();
				}

				return;
			}

            try {
                if ( pDialog != null && pDialog.isShowing() )
                {
                       pDialog.dismiss();
                }
            }
            catch(Exception e) {
                       e.printStackTrace();
            }
            
            try {
                            
                // Getting JSON Array
                androidArray = json.getJSONArray(TAG_OS);
                String content = json.toString();
                int length = androidArray.length();
                        
                // Replace the cached copy with the fresh response, but not with the cache itself
                // or the empty fallback of a failed fetch
                if (fetched) {
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "MessageToSchool");
                    mydb.insertJsonText(content,"MessageToSchool",Uri.encode(Utilities.regno));
                }
    	        
                for (int i = 0; i < length; i++) {
                       // Storing each json item in variable
                       JSONObject c = androidArray.getJSONObject(i);
                       
                       
                       
                       // Each date field is an object whose "date" string is parsed with the
                       // pattern yyyy-MM-dd HH:mm:ss; the reply date starts out as the message
                       // date.
                       String ldate = c.getJSONObject(TAG_MSGDATE).getString("date");
	                   String ldate1 = ldate;

                	   if(c.getJSONObject(TAG_REPLYDATE).getString("date") != null)
                		   ldate1 =  c.getJSONObject(TAG_REPLYDATE).getString("date");
                	   else
                		   ldate1 = ldate;

                Date msgdate = Utilities.stringToDate(ldate, "yyyy-MM-dd HH:mm:ss");
                Date replydate = Utilities.stringToDate(ldate1, "yyyy-MM-dd HH:mm:ss");
                       
                       String msgtitle = c.getString(TAG_MSGTILLE);
                       String msg = c.getString(TAG_MSG);

					   String replymsgtitle = c.getString(TAG_REPLYTILTLE);
					   String replymsg = c.getString(TAG_REPLYMSG);
                                                     
                       
                       // The id is left empty for rows on this screen.
                       Message os = new Message("",msgtitle,msg,msgdate,replymsgtitle, replymsg, replydate );
                       // adding message to list
                       
                       oslist.add(os);
                       
                }

				// The task can finish after the fragment detaches; the rows are then collected but
				// not shown.
				if ( getActivity() != null )
				{
					// Getting List View
					listView = (ExpandableListView) getActivity().findViewById(R.id.expanable_messagelist);

					if ( getActivity() != null && oslist != null )
					{
						// A new adapter is built over the whole list each time a load completes.
						ExpandableMessageAdapter adapter = new ExpandableMessageAdapter(getActivity().getApplicationContext(), oslist);

						// Setting the list adapter

						listView.setAdapter(adapter);

					}
				}
            
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
}
