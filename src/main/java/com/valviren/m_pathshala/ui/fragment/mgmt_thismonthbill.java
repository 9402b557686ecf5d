/*
 * Lists the current month's bill ledgers as name and amount rows, fetched in the background from
 * the endpoint named by request and cached per userid under cacheTable. onCreateView requires a
 * selected userid and, without a network, reads the cached reply before calling loadData. loadData
 * builds the URL, resets the row list and root view, then starts a JSONParse task;
 * swipe-to-refresh calls it again. JSONParse shows a progress dialog and fetches the JSON, falling
 * back to the cache or an empty array. It caches only a network reply and binds the rows, bolding
 * those not marked N, and a tap shows the row's ledger name in a Toast. While the fragment is
 * started, a local broadcast receiver offers a Snackbar link to the notice screen.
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_thismonthbill extends Fragment {
	private View v;
	TextView ledgername, amount;
	EditText mEditText;
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_LEDGERNAME = "ledgername";
	private static final String TAG_ATTRIBUTES = "attributes";
	/**
	 * Set by loadData from request and read on the worker thread in doInBackground.
	 */
	public	String url = "";
	private ProgressDialog pDialog;
	ListView list;
	/**
	 * Filled only by the offline branch of onCreateView; it persists across refreshes and is what
	 * a failed fetch falls back to.
	 */
	private JSONObject jsonObj;
	/**
	 * A new list is made on every loadData, and the task built right after holds on to it.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	private static final String TAG_OS = "android";
	JSONArray androidArray = null;
	private DBHelper mydb;
	private SwipeRefreshLayout swipeContainer;
	// The request and cache table of this screen; mgmt_thismonthreceipt sets its own.
	String request = "/mgmt/andmonthbill.php";
	/**
	 * The same key is used both to read the cache offline in onCreateView and to replace it after
	 * a fetch, so reads and writes always meet.
	 */
	String cacheTable = "mMonthlyBill";

	// dismiss progress dialog on destroy
	@Override
	public void onDestroy() {
		// Closes the progress dialog of an unfinished load so it does not remain once the fragment
		// is destroyed.
		if(pDialog!=null&&pDialog.isShowing()){
			pDialog.dismiss();
		}
		super.onDestroy();

	}

	public static mgmt_thismonthbill newInstance(String param1) {
        mgmt_thismonthbill fragment = new mgmt_thismonthbill();
        return fragment;
    }

	//브로드케이스트 리시버. 액션 등록
	@Override
	public void onStart() {
		// The receiver is registered here and removed in onStop, so notices only raise a Snackbar
		// while this fragment is started.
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
			// The action swaps R.id.container to the notice fragment and sets a white title; the
			// Snackbar itself hangs off the activity's list view.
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

	};	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Built in onCreate, where the fragment is attached and getActivity() gives the activity
		// context.
		mydb = new DBHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		Utilities utilities;
		// A null or empty userid means no account is chosen, so the no-account layout is inflated
		// and no request is made.
		if(Utilities.userid!=null&&!Utilities.userid.isEmpty()) {
			rootView = inflater.inflate(R.layout.mgmt_thismonthbill, container,
					false);
			utilities = new Utilities();
			// Offline, jsonObj takes the cached reply under cacheTable. An empty cache plus a true
			// answer from showNoInternetDialog returns the layout without loading or a refresh
			// listener; otherwise the load runs and can fall back to the cache.
			if(!Utilities.haveNetworkConnection(getActivity())) {
				jsonObj=Utilities.setJSON(getActivity(),cacheTable,Uri.encode(Utilities.userid));
				if (jsonObj.length() == 0&&utilities.showNoInternetDialog(getActivity())) {
					return rootView;
				}
			}
			swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadData(rootView);
					// Clearing the spinner right away means the refresh gesture ends as soon as
					// the task starts; completion is shown by the dialog closing.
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
		// For example, with request "/mgmt/andmonthbill.php" and userid "X Y", the URL ends in
		// andmonthbill.php?companyinitial=X%20Y&packagename= followed by the encoded package name.
		url = Utilities.mpathshalapath+request+"?companyinitial=" + Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
		// oslist and v must be assigned before new JSONParse(): its rows field captures oslist at
		// construction, and onPreExecute reads v. Reversing this would make a refresh append to
		// the earlier list.
		oslist = new ArrayList<HashMap<String, String>>();
		v=rootView;
		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setHasOptionsMenu(true) is what makes the fragment receive onCreateOptionsMenu and
		// onOptionsItemSelected.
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
		// The search and change-password items are switched visible after inflation, since this
		// screen uses both.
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
		// Any item is delegated to Utilities.menuTask and reported as handled by returning true.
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
		 * A dialog of its own, dismissed in onPostExecute. The fragment's pDialog field holds it
		 * too, so onDestroy closes it when the fragment goes first.
		 */
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ledgername = (TextView)  v.findViewById(R.id.ledgername);
			amount =  (TextView)  v.findViewById(R.id.amount);
			pDialog = mgmt_thismonthbill.this.pDialog = new ProgressDialog(mgmt_thismonthbill.this.getActivity());
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			// Cancelable means back can close the dialog; the task is not cancelled by that and
			// still binds the list when done.
			pDialog.show();

		}
		@Override
		protected JSONObject doInBackground(String... args) {

			// Executes off the UI thread; only url and jsonObj are read, and no view is touched.
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl(url);
			fetched = json != null;

			// On a failed fetch: a non-empty cached jsonObj stands in; an empty cache gives null,
			// so only the dialog closes; no cache read at all (online at creation) gives
			// {"android":[]} and an empty list.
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
			// With null, the previous adapter and rows on screen are left as they were.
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
					// The list belongs to v, the root view set by the loadData that created this
					// task.
					list = (ListView) v.findViewById(R.id.list);
					// Getting JSON Array of lists
					androidArray = json.getJSONArray(TAG_OS);
					//save in DB
					String jsonstr = json.toString();
					// The old cache row for this userid is removed before the new one is stored,
					// so only the latest reply from the network is kept; a fallback leaves it.
					if (mydb != null && fetched) {
						mydb.deleteJsonText(Uri.encode(Utilities.userid), cacheTable);
						mydb.insertJsonText(jsonstr, cacheTable, Uri.encode(Utilities.userid));
					}

					// Every entry needs ledgername, amount and attributes. A missing key throws
					// inside the loop, so the adapter is never set, though the cache was already
					// rewritten above.
					for (int i = 0; i < androidArray.length(); i++) {
						JSONObject c = androidArray.getJSONObject(i);
						String mSLname = c.getString(TAG_LEDGERNAME);
						String amt = c.getString(TAG_AMOUNT);
						String isAttribute = c.getString(TAG_ATTRIBUTES);

						// Hash map for single list
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_LEDGERNAME, mSLname);
						map.put(TAG_AMOUNT, amt);
						map.put(TAG_ATTRIBUTES, isAttribute);
						rows.add(map);

					}
					// A fragment detached during the fetch has no activity, so binding is skipped
					// even though rows is filled.
					if (mgmt_thismonthbill.this.getActivity() != null) {

						// Only ledgername and amount map to row views; attributes is read back
						// from the map in getView to pick the typeface.
						SimpleAdapter adapter = new SimpleAdapter(mgmt_thismonthbill.this.getActivity(), rows,
								R.layout.mgmt_thismonthbill_row,
								new String[]{TAG_LEDGERNAME, TAG_AMOUNT},
								new int[]{
										R.id.ledgername,
										R.id.amount}) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// The attribute is compared after trim and upper-case, so "n"
								// counts as N and stays normal, also in a view recycled from a bold
								// row. Every other value, empty included, makes the row bold.
								View view = super.getView(position, convertView, parent);

								// bold rows whose attribute is not N
								if (!((HashMap<String, String>) getItem(position)).get(TAG_ATTRIBUTES).toString().trim().toUpperCase().equals("N")) {
									((TextView) view.findViewById(R.id.ledgername))
											.setTypeface(null, Typeface.BOLD);
									((TextView) view.findViewById(R.id.amount))
											.setTypeface(null, Typeface.BOLD);
								} else {
									((TextView) view.findViewById(R.id.ledgername))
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
								// A tap only shows the ledger name of the list's own row; nothing is
								// opened.
								Toast.makeText(mgmt_thismonthbill.this.getActivity(),
										"You Clicked at " + ((HashMap<String, String>) parent.getItemAtPosition(position)).get("ledgername"), Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (JSONException e) {
					// The error is printed and the list keeps its earlier contents.
					e.printStackTrace();
				}
			}
		}
	}
}
