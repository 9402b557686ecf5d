/*
 * Shows the students of the class in Utilities.selecteditem for the login in Utilities.userid as a
 * searchable list, where each row opens a detail screen. onCreateView picks the data source. With
 * no login it shows a placeholder. Offline, it first reads a stored copy into jsonObj, and
 * loadData then starts a JSONParse task that fetches the list and falls back to that copy.
 * onPostExecute stores network replies through DBHelper, turns each student into a map in the list
 * loadData made, binds the maps to the ListView and wires up search filtering and item clicks. A
 * notice broadcast, listened for between onStart and onStop, offers a snackbar that switches to
 * the notice screen.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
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

import androidx.appcompat.app.ActionBar;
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
import com.valviren.m_pathshala.ui.activity.mgmt_singlestudentinfo;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_studentinfo extends Fragment {

    /**
     * Class name put in the request URL. loadData sets it from Utilities.selecteditem before each
     * load, and setGlobal can set it between loads. Being static, all instances share one value.
     */
    public static String aaclasstename;
    public View aview;
    /**
     * Assigned in onPreExecute from the loaded layout. The row loop declares locals with the same
     * names, so its lines don't touch these fields.
     */
    TextView classname, rollno, name;
    // Progress Dialog
    private ProgressDialog pDialog;
    // Offline copy of the student data
    private JSONObject jsonObj;
    private DBHelper mydb;

    /**
     * Looked up in onPostExecute. The search watcher and the click listener reuse it when they
     * swap adapters.
     */
    ListView list;
    /**
     * Built by loadData just before it starts a task. doInBackground reads this field, not a copy
     * of it.
     */
    public String url = "";

    /**
     * Inner text field of the action bar SearchView, looked up after each load. The filter watcher
     * reads its text on every change.
     */
    EditText mEditText;

    /**
     * Key of the students array in the reply. TAG_NAME through TAG_EF3 serve both as the field
     * names read from each student object and as the keys of the row maps.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_NAME = "name";
    private static final String TAG_CLASSNAME = "classname";
    private static final String TAG_ROLLNO = "rollno";
    private static final String TAG_FATHERSNAME = "fathersname";
    private static final String TAG_GUARDIANSNAME = "guardiansname";
    private static final String TAG_PHONE1 = "telno";
    private static final String TAG_PHONE2 = "mobile";
    private static final String TAG_PHONE3 = "tel2";
    private static final String TAG_ROOT = "rootno";
    private static final String TAG_SC1 = "sc1";
    private static final String TAG_SC2 = "sc2";
    private static final String TAG_SC3 = "sc3";
    private static final String TAG_EF1 = "ef1";
    private static final String TAG_EF2 = "ef2";
    private static final String TAG_EF3 = "ef3";

    /**
     * Map key for the derived phone shown in each row. No JSON field of this name is read.
     */
    private static final String TAG_CONTACT = "contact";
    private SwipeRefreshLayout swipeContainer;

    // students JSONArray
    JSONArray androidArray = null;
    /**
     * Rows of the latest load. loadData swaps in a new list before each task, and the search
     * filter reads whatever list is here at the time.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    private boolean mSearchCheck;
    /**
     * Both callbacks return false, so the SearchView keeps its default handling. Filtering is done
     * by the TextWatcher added in onPostExecute instead.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) {
                return false;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
    /**
     * Gets NEW_NOTICE_ACTION broadcasts while registered. The snackbar is anchored to the student
     * list view of the activity.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fm;
                            Fragment fragment;
                            fm = getActivity().getSupportFragmentManager();
                            fragment = student_viewnotice.newInstance("");
                            // Replaces whatever R.id.container holds with the notice fragment,
                            // then sets the bar title to match.
                            fm.beginTransaction().replace(R.id.container, fragment).commit(); //Initialize the fragments into containers
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    });

            // Changing action text color
            snackbar.setActionTextColor(Color.RED);

            snackbar.show();
        }
    };
    private View v;

    @Override
    public void onDestroy() {
        // Closes a dialog that a load left open, so it doesn't outlive the fragment.
        if (pDialog != null)
            if (pDialog.isShowing()) pDialog.dismiss();

        super.onDestroy();
    }

    /**
     * The argument is not stored, and each call returns a fresh fragment.
     */
    public static mgmt_studentinfo newInstance(String q) {
        mgmt_studentinfo fragment = new mgmt_studentinfo();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registered here and unregistered in onStop, so notices are offered only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPostExecute stores the offline copy through this helper.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The subtitle shows the selected class.
        actionBar.setSubtitle(Html.fromHtml("<font color=\"white\"><small>" + Utilities.selecteditem + "<small></font>"));
        // Without a login no request can be built. A placeholder layout is returned, loadData
        // never runs, and oslist is emptied so no earlier rows linger.
        if ((Utilities.userid == "") || (Utilities.userid == null)) {
            View view = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<>();
            v = view;
            return view;
        }

        View view = inflater.inflate(R.layout.mgmt_studentinfo, container, false);
        Utilities utilities = new Utilities();
        boolean netisAvailable = utilities.haveNetworkConnection(getActivity());
        if (!netisAvailable) {
            // Offline, the copy that onPostExecute stored for this login and class goes into
            // jsonObj. doInBackground uses it when the fetch fails.
            jsonObj = utilities.setJSON(getActivity(), "mStudentInfo", "Loginid", "Class", new String[]{Uri.encode(Utilities.userid),Uri.encode(Utilities.selecteditem)});
            if (jsonObj.length() == 0) {
                // With no stored copy, the no-internet dialog decides. When it returns true, the
                // bare layout is returned with no load and no refresh listener.
                if (utilities.showNoInternetDialog(getActivity())) {
                    return view;
                }
            }
        }
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // A swipe starts a new load. The spinner is cleared at once because the progress dialog
        // shows the load's progress.
        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(view);
                        swipeContainer.setRefreshing(false);
                    }
                }
        );
        loadData(view);
        return view;
    }

    /**
     * Each call builds the URL from the current login and class, gives the task a fresh oslist and
     * the view to fill, and runs the task on the thread pool, so several loads can run at the same
     * time.
     */
    private void loadData(View view) {

        // The class always comes from Utilities.selecteditem here, so a value given through setGlobal
        // lasts only until the next load.
        aaclasstename = Utilities.selecteditem;
        // Each value is escaped on its own. For class "5 A", for example, Uri.encode gives
        // classname=5%20A.
        url = Utilities.mpathshalapath + "/mgmt/andstudentinfo.php?companyinitial=" + Uri.encode(Utilities.userid) + "&classname=" + Uri.encode(aaclasstename) + "&packagename=" + Uri.encode(Utilities.packageName);

        oslist = new ArrayList<>();
        v = view;
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);
        MenuItem menuitem = menu.findItem(R.id.menu_search);
        menuitem.setVisible(true);

        final SearchView searchView = (SearchView) menuitem.getActionView();
        searchView.setQueryHint(getString(R.string.search));

        // This is the same view as searchView. It is kept so each finished load can find the
        // search field in it.
        aview = menuitem.getActionView();
        // search_src_text is the SearchView's inner EditText. Its hint is made white here.
        EditText search_edit_text = (EditText) searchView.findViewById(R.id.search_src_text);
        search_edit_text.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilobj = new Utilities();
        // Every item goes to Utilities.menuTask. Returning true marks the item as handled,
        // whatever it was.
        utilobj.menuTask(item, getActivity(), getContext());

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so the logout styling is applied again after every
        // rebuild.
        styleMenuButton();

    }

    private void styleMenuButton() {

        // Looked up in the activity rather than in the menu. When it is a TextView, it is drawn
        // blue at 24sp.
        View logout = getActivity().findViewById(R.id.logout);

        if (null != logout && logout instanceof TextView) {
            ((TextView) logout).setTextColor(Color.BLUE);
            ((TextView) logout).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        }
    }

    public void setGlobal(String classtend1) {
        aaclasstename = classtend1;
    }


    /**
     * One load. onPreExecute shows a dialog on the UI thread, doInBackground fetches off it, and
     * onPostExecute fills rows and the list back on the UI thread.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // The list loadData made for this load, so a second load running beside it fills
        // its own.
        private final ArrayList<HashMap<String, String>> rows = oslist;
        // Whether the reply came from the network, not from a fallback.
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // v is the view loadData passed in, so these lookups act on that layout.
            name = (TextView) v.findViewById(R.id.name);
            classname = (TextView) v.findViewById(R.id.classname);
            rollno = (TextView) v.findViewById(R.id.rollno);

            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelling only dismisses the dialog. Nothing here stops the task, which still fills
            // the list when it finishes.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            // A failed fetch has three outcomes. A non-empty stored copy is used. If there is no
            // stored copy at all (jsonObj null, as when online at creation), an empty students
            // array is used. If the stored copy is empty, json stays null and onPostExecute only
            // closes the dialog.
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        // Fall back to the offline copy
                        json = jsonObj;
                    }
                } else {
                    try {
                        // The org.json parser accepts the unquoted key, giving an object whose
                        // "android" array is empty, so the list shows no rows.
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // With nothing to show, the dialog is closed and the list stays as it was.
            if (json == null) {
                if (pDialog != null)
                    if (pDialog.isShowing()) pDialog.dismiss();
                return;
            }
            try {
                if (pDialog != null)
                    if (pDialog.isShowing()) pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Locate the ListView
                list = (ListView) v.findViewById(R.id.list);
                // Getting Array of Students
                androidArray = json.getJSONArray(TAG_OS);

                String stringjson;
                stringjson = json.toString();
                if (mydb != null && fetched) {
                    // Only a reply from the network is stored; a fallback leaves the stored copy as
                    // it was. Delete before insert so only one copy is kept per login and class;
                    // the keys match the setJSON read in onCreateView.
                    mydb.deleteJsonText(Uri.encode(Utilities.userid), "mStudentInfo", Uri.encode(Utilities.selecteditem));
                    mydb.insertJsonText(stringjson, "mStudentInfo", Uri.encode(Utilities.userid), Uri.encode(Utilities.selecteditem));
                }


                for (int i = 0; i < androidArray.length(); i++) {

                    JSONObject c = androidArray.getJSONObject(i);

                    // Storing  JSON item in a variable
                    String name = c.getString(TAG_NAME);
                    String classname = c.getString(TAG_CLASSNAME);
                    String rollno = c.getString(TAG_ROLLNO);
                    String fathersname = c.getString(TAG_FATHERSNAME);
                    String guardiansname = c.getString(TAG_GUARDIANSNAME);
                    String telno = c.getString(TAG_PHONE1);
                    String mobile = c.getString(TAG_PHONE2);
                    String tel2 = c.getString(TAG_PHONE3);
                    String rootno = c.getString(TAG_ROOT);
                    String sc1 = c.getString(TAG_SC1);
                    String sc2 = c.getString(TAG_SC2);
                    String sc3 = c.getString(TAG_SC3);
                    String ef1 = c.getString(TAG_EF1);
                    String ef2 = c.getString(TAG_EF2);
                    String ef3 = c.getString(TAG_EF3);
                    String contact = "";

                    // First non-empty phone number is shown as contact
                    if (telno.trim().equals("")) {
                        if (mobile.trim().equals("")) {
                            if (tel2.trim().equals("")) {
                                contact = "";
                            } else {
                                contact = c.getString(TAG_PHONE3);
                            }
                        } else {
                            contact = c.getString(TAG_PHONE2);
                        }
                    } else {
                        contact = c.getString(TAG_PHONE1);
                    }

                    // The map keeps every field, though the row layout binds only name and
                    // contact. The other fields go to the detail screen.
                    HashMap<String, String> map = new HashMap<>();

                    map.put(TAG_NAME, name);
                    map.put(TAG_CLASSNAME, classname);
                    map.put(TAG_ROLLNO, rollno);
                    map.put(TAG_FATHERSNAME, fathersname);
                    map.put(TAG_GUARDIANSNAME, guardiansname);
                    map.put(TAG_PHONE1, telno);
                    map.put(TAG_PHONE2, mobile);
                    map.put(TAG_PHONE3, tel2);
                    map.put(TAG_ROOT, rootno);
                    map.put(TAG_SC1, sc1);
                    map.put(TAG_SC2, sc2);
                    map.put(TAG_SC3, sc3);
                    map.put(TAG_EF1, ef1);
                    map.put(TAG_EF2, ef2);
                    map.put(TAG_EF3, ef3);
                    map.put(TAG_CONTACT, contact);

                    // Set the JSON Objects into the array
                    rows.add(map);
                }

                // getActivity is null if the fragment was detached during the load. The rows then
                // stay unbound.
                if (getActivity() != null) {
                    // Binds each map's name and contact to the row's two text views.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows,
                            R.layout.mgmt_studentinfo_row, new String[]{TAG_NAME, TAG_CONTACT},
                            new int[]{R.id.name, R.id.textContact});
                    list.setAdapter(adapter);

                    // aview is the SearchView set in onCreateOptionsMenu; a load that ends before the
                    // menu is made has no search field to filter with.
                    mEditText = aview == null ? null : (EditText) aview.findViewById(R.id.search_src_text);

                    // Every finished load adds one more watcher to the same search field.
                    if (mEditText != null) mEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                            // Filter the students by the entered text
                            ArrayList<HashMap<String, String>> filteredStudents = new ArrayList<>();
                            String text = mEditText.getText().toString();
                            // oslist holds the rows of the latest load (none while a refresh runs).
                            // The map's string form is matched case-insensitively, so any stored
                            // field, phone numbers included, can match.
                            for (int index = 0; index < oslist.size(); index++) {
                                // The string form of a map holds its keys as well as its values,
                                // so text such as "rollno" matches every row. Empty text also
                                // matches every row.
                                if (oslist.get(index).toString().trim().toLowerCase().contains(text.toLowerCase())) {
                                    filteredStudents.add(oslist.get(index));
                                }
                            }
                            // A new adapter over the matches replaces the list on every change.
                            // Clicks then read rows from it by position.
                            SimpleAdapter adapter = new SimpleAdapter(getActivity(), filteredStudents,
                                    R.layout.mgmt_studentinfo_row, new String[]{TAG_NAME, TAG_CONTACT},
                                    new int[]{R.id.name, R.id.textContact});
                            list.setAdapter(adapter);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });


                    // Capture ListView item click
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            Intent intent = new Intent(getActivity(), mgmt_singlestudentinfo.class);
                            // Row as shown by the current (possibly filtered) adapter
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> student = (HashMap<String, String>) parent.getItemAtPosition(position);
                            // Pass all data name, Class, Rollno
                            Bundle extras = new Bundle();
                            // The extras keys differ from the map keys for the class ("Class") and
                            // the phones (phone1 to phone3).
                            extras.putString("name", student.get(TAG_NAME));
                            extras.putString("Class", student.get(TAG_CLASSNAME));
                            extras.putString("rollno", student.get(TAG_ROLLNO));
                            extras.putString("fathersname", student.get(TAG_FATHERSNAME));
                            extras.putString("guardiansname", student.get(TAG_GUARDIANSNAME));
                            extras.putString("phone1", student.get(TAG_PHONE1));
                            extras.putString("phone2", student.get(TAG_PHONE2));
                            extras.putString("phone3", student.get(TAG_PHONE3));
                            extras.putString("rootno", student.get(TAG_ROOT));
                            extras.putString("sc1", student.get(TAG_SC1));
                            extras.putString("sc2", student.get(TAG_SC2));
                            extras.putString("sc3", student.get(TAG_SC3));
                            extras.putString("ef1", student.get(TAG_EF1));
                            extras.putString("ef2", student.get(TAG_EF2));
                            extras.putString("ef3", student.get(TAG_EF3));
                            intent.putExtras(extras);
                            // Start mgmt_singlestudentinfo
                            Utilities utilities = new Utilities();
                            boolean netisAvailable = utilities.haveNetworkConnection(getActivity());
                            if (!netisAvailable) {
                                // Offline, the no-internet dialog can stop the detail screen from
                                // opening. If it returns false, the screen opens anyway.
                                if (utilities.showNoInternetDialog(getActivity())) {
                                    return;
                                }
                            }
                            getActivity().startActivity(intent);
                        }
                    });
                }
            } catch (JSONException e) {
                // After a JSON error the dialog is already closed and the list keeps its previous
                // adapter.
                e.printStackTrace();
            }
        }
    }
}
