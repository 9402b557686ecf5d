/*
 * Shows a management sub-ledger summary as a list of name and amount rows, fetched in the
 * background from a PHP endpoint keyed by the selected userid and cached per userid in the local
 * database. onCreateView requires a selected account and, when offline, reads the cached reply
 * before calling loadData. loadData resets the row list and root view, then starts a JSONParse
 * task; swipe-to-refresh calls loadData again. JSONParse shows a progress dialog and fetches the
 * JSON, falling back to the cached or an empty reply. It then stores a network reply as the new
 * cache and binds the rows to the list, where a tap opens the single sub-ledger screen. While the
 * fragment is started, a local broadcast receiver offers a Snackbar link to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.mgmt_singlesubledger;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_subledger extends Fragment {
	private View v;
	TextView subledgername, amount;
	EditText mEditText;
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_SUBLEDGERNAME = "subledgername";
	private static final String TAG_ATTRIBUTES = "attributes";
	/**
	 * Built by loadData and read by JSONParse.doInBackground on a worker thread; each load
	 * overwrites it just before starting its task.
	 */
	public	String url = "";
	private ProgressDialog pDialog;
	ListView list;
	/**
	 * Cached reply read in onCreateView, set only when there is no network at that moment; it is
	 * kept for later refreshes and is the fallback whenever a fetch returns null.
	 */
	private JSONObject jsonObj;
	/**
	 * Replaced by a new list on each loadData; the task started there keeps a reference to it and
	 * fills it.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Key of the row array in every reply, whether fetched or cached.
	 */
	private static final String TAG_OS = "android";
	JSONArray androidArray = null;
	private DBHelper mydb;
	private SwipeRefreshLayout swipeContainer;

	// dismiss progress dialog on destroy
	@Override
	public void onDestroy() {
		// A load may still show its dialog when the fragment is destroyed; closing it here keeps
		// it from staying on screen after the fragment is gone.
		if(pDialog!=null&&pDialog.isShowing()){
			pDialog.dismiss();
		}
		super.onDestroy();

	}

	public static mgmt_subledger newInstance(String param1) {
        mgmt_subledger fragment = new mgmt_subledger();
        return fragment;
    }

	//브로드케이스트 리시버. 액션 등록
	@Override
	public void onStart() {
		// Registering here and unregistering in onStop keeps the receiver active only while the
		// fragment is started, so a notice that arrives while it is stopped shows no Snackbar.
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,filter);
	}

	//브로드 케스트 리시버 등록 중지
	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	//브로드케스트 리시버 내용
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The Snackbar is anchored to the activity's list view; its View action replaces the
			// container with the notice fragment and sets a white "Notice" title on the action
			// bar.
			Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
					.setAction("View", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							Fragment fragment = student_viewnotice.newInstance("");
							fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
							((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
						}
					})
					.setActionTextColor(Color.RED).show();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getActivity() returns the attached activity here, which is not yet available when the
		// field initialisers run at construction.
		mydb = new DBHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		Utilities utilities;
		// Without a selected userid no request URL can be built, so the no-account layout is shown
		// and nothing is fetched.
		if(Utilities.userid!=null&&!Utilities.userid.isEmpty()) {
			rootView = inflater.inflate(R.layout.mgmt_subledger, container,
					false);
			utilities = new Utilities();
			// Offline, the cached reply for this userid under "mSubLedger" goes into jsonObj. If
			// it is empty and showNoInternetDialog returns true, the bare layout is returned with
			// no load and no refresh listener; otherwise the load still runs so JSONParse can fall
			// back to jsonObj.
			if(!Utilities.haveNetworkConnection(getActivity())) {
				jsonObj=Utilities.setJSON(getActivity(),"mSubLedger",Uri.encode(Utilities.userid));
				if (jsonObj.length() == 0&&utilities.showNoInternetDialog(getActivity())) {
					return rootView;
				}
			}
			swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadData(rootView);
					// The swipe spinner is cleared right after the task starts, not when it
					// finishes; the progress dialog is what shows the load.
					swipeContainer.setRefreshing(false);
				}
			});
			loadData(rootView);
		}else {
			rootView = inflater.inflate(R.layout.noaccountselection, container,
					false);
			Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
			oslist = new ArrayList<HashMap<String, String>>();
			v=rootView;
		}
		return rootView;
	}

	private void loadData(View rootView) {
		// For example, userid "AB 1" is encoded as "AB%201", giving
		// companyinitial=AB%201&packagename= followed by the encoded package name.
		url = Utilities.mpathshalapath+"/mgmt/andsubledgersummary.php?companyinitial=" + Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
		// Order matters: oslist and v must be set before the task is constructed, because
		// JSONParse copies oslist into rows at construction and reads v in onPreExecute. A refresh
		// therefore fills a fresh list instead of adding to the old one.
		oslist = new ArrayList<HashMap<String, String>>();
		v=rootView;
		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without setHasOptionsMenu(true), neither onCreateOptionsMenu nor onOptionsItemSelected
		// is called for this fragment.
		super.onActivityCreated(savedInstanceState);

		//to register with menu.
		setHasOptionsMenu(true);
	}

	private boolean mSearchCheck;

	// search Listener
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String query) {
			return false;
		}
	};

	// bind with search view
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//inflate menu
		super.onCreateOptionsMenu(menu, inflater);
		// After inflating the shared menu, the search and change-password items are made visible
		// explicitly for this screen.
		inflater.inflate(R.menu.menu, menu);

		//inflate menu
		MenuItem mSearchMenuItem = menu.findItem(R.id.menu_search);
		mSearchMenuItem.setVisible(true);

		SearchView mSearchView = (SearchView) mSearchMenuItem.getActionView();
		mSearchView.setQueryHint(getString(R.string.search));
		//customize searchView hint color
		EditText searchPlate = (EditText) mSearchView.findViewById(R.id.search_src_text);
		searchPlate.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		mSearchView.setOnQueryTextListener(onQuerySearchView);

		//menu show
		final MenuItem changePassword = menu.findItem(R.id.change_password);
		changePassword.setVisible(true);

		//initial setting
		mSearchCheck = false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item goes to Utilities.menuTask, and true is returned for any of them, so the
		// selection counts as handled here.
		new Utilities().menuTask(item, getActivity(), getContext());
		return true;
	}

	//DB에서 데이터 받아옴
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		// The list loadData made for this load, so a second load running beside it fills
		// its own.
		private final ArrayList<HashMap<String, String>> rows = oslist;
		// Whether the reply came from the network, not from a fallback.
		private boolean fetched;
		/**
		 * This dialog is dismissed in onPostExecute. The fragment's pDialog field holds it too, so
		 * onDestroy closes it when the fragment goes first.
		 */
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the fetch; v is the root view stored by the loadData
			// call that created this task.
			subledgername = (TextView)  v.findViewById(R.id.subledgername);
			amount =  (TextView)  v.findViewById(R.id.amount);
			pDialog = mgmt_subledger.this.pDialog = new ProgressDialog(mgmt_subledger.this.getActivity());
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			// The back key can dismiss the dialog, but no cancel handling is attached, so the task
			// keeps running and still fills the list.
			pDialog.setCancelable(true);
			pDialog.show();

		}
		@Override
		protected JSONObject doInBackground(String... args) {

			// Runs on a worker thread, so no views are touched here; url was fixed by loadData
			// before the task started.
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl(url);
			fetched = json != null;

			// When the fetch returns null there are three cases. A non-empty cached jsonObj is
			// shown instead. An empty one yields null, so onPostExecute only closes the dialog.
			// With no cache read at all, because the device was online at start, an empty
			// "android" array yields an empty list.
			if(json==null) {
				if (jsonObj != null) {
					if (jsonObj.length() == 0) {
						json = null;
					} else {
						json = jsonObj;
					}
				} else {
					try {
						json = new JSONObject("{" + TAG_OS + ":[]}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return json;
		}
		@Override
		protected void onPostExecute(final JSONObject json) {
			// A null result leaves the list with whatever adapter it already had.
			if(json==null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}else {
				try {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Getting JSON Array from URL
				try {
					// The list is looked up in v, the root view of the load that started this
					// task.
					list = (ListView) v.findViewById(R.id.list);
					// Getting JSON Array of lists
					androidArray = json.getJSONArray(TAG_OS);
					//save in DB
					String jsonstr = json.toString();
					// Delete then insert keeps one cached reply per userid under "mSubLedger".
					// Only a reply from the network becomes the new cache; a fallback leaves it.
					if (mydb != null && fetched) {
						mydb.deleteJsonText(Uri.encode(Utilities.userid), "mSubLedger");
						mydb.insertJsonText(jsonstr, "mSubLedger", Uri.encode(Utilities.userid));
					}

					// Each entry must hold subledgername, amount and attributes. getString throws
					// on a missing key, which ends the loop before the adapter is set, while the
					// cache written above stays.
					for (int i = 0; i < androidArray.length(); i++) {
						JSONObject c = androidArray.getJSONObject(i);
						String mSLname = c.getString(TAG_SUBLEDGERNAME);
						String amt = c.getString(TAG_AMOUNT);
						String isAttribute = c.getString(TAG_ATTRIBUTES);

						// Hash map for single list
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_SUBLEDGERNAME, mSLname);
						map.put(TAG_AMOUNT, amt);
						map.put(TAG_ATTRIBUTES, isAttribute);
						rows.add(map);

					}
					// If the fragment was detached while the fetch ran, getActivity() is null and
					// nothing is bound, although rows is already filled.
					if (mgmt_subledger.this.getActivity() != null) {

						// Only name and amount are bound to row views; attributes stays in each
						// map for the styling in getView.
						SimpleAdapter adapter = new SimpleAdapter(mgmt_subledger.this.getActivity(), rows,
								R.layout.mgmt_subledger_row,
								new String[]{TAG_SUBLEDGERNAME, TAG_AMOUNT},
								new int[]{
										R.id.subledgername,
										R.id.amount}) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// attributes is trimmed and upper-cased first, so "n" or " N "
								// keep normal weight, also in a view recycled from a bold row. Any
								// other value, empty included, bolds both columns.
								View view = super.getView(position, convertView, parent);

								// bold rows whose attribute is not N
								if (!((HashMap<String, String>) getItem(position)).get(TAG_ATTRIBUTES).toString().trim().toUpperCase().equals("N")) {
									((TextView) view.findViewById(R.id.subledgername))
											.setTypeface(null, Typeface.BOLD);
									((TextView) view.findViewById(R.id.amount))
											.setTypeface(null, Typeface.BOLD);
								} else {
									((TextView) view.findViewById(R.id.subledgername))
											.setTypeface(null, Typeface.NORMAL);
									((TextView) view.findViewById(R.id.amount))
											.setTypeface(null, Typeface.NORMAL);
								}
								return view;
							}
						};
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
							// Opens mgmt_singlesubledger for the tapped row, passing its name in
							// the "subledgername" extra.
							Intent intent = new Intent(getActivity(),mgmt_singlesubledger.class);

							// The row comes from the list's own adapter, which a refresh does not
							// replace before its data arrives.
							String mtext = ((HashMap<String, String>) parent.getItemAtPosition(position)).get(TAG_SUBLEDGERNAME) ;
							Bundle mBundle = new Bundle();
							// The assignment also stores the name in Utilities.selecteditem, which
							// the offline lookup below reads.
							mBundle.putString("subledgername", (Utilities.selecteditem = mtext));
							intent.putExtras(mBundle);
							Utilities utilities = new Utilities();

							// Offline, the cached single sub-ledger reply under "mSingalSubLedger"
							// for this userid and name is loaded into Utilities.JsonObj before the
							// activity starts. If it is empty and showNoInternetDialog returns
							// true, the tap ends here.
							if (!Utilities.haveNetworkConnection(getActivity())) {
								Utilities.JsonObj=Utilities.setJSON(getActivity(),"mSingalSubLedger","Loginid","Class",new String[]{Uri.encode(Utilities.userid),Uri.encode(Utilities.selecteditem)});
								if (Utilities.JsonObj.length() == 0&&utilities.showNoInternetDialog(getActivity())) {
									return ;
								}
							}
							getActivity().startActivity(intent);

							}
						});
					}

				} catch (JSONException e) {
					// A parse error is only printed; the list is not rebound for this load.
					e.printStackTrace();
				}
			}
		}
	}
}
