/*
 * Shows a student's homework, filtered by class and date, using data loaded in the background.
 * When an account is selected, onCreateView wires up the date controls and calls loadData, which
 * builds two request URLs and starts JSONParse. The task fetches the homework rows and the class
 * names; if the homework fetch fails, it falls back to the copy cached in DBHelper. onPostExecute
 * fills oslist and the class spinner, then shows the rows for today. Picking a class or a date
 * afterwards runs gethHomwworkList over oslist, so oslist must be filled before either control
 * gives results. Between onStart and onStop a local broadcast receiver offers a Snackbar link to
 * the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.DatePickerDialog;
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_homework_allclass extends Fragment {

    /**
     * Class names for the spinner. The background task appends to this list, and loadData replaces
     * it before each run.
     */
    ArrayList<String> classlist=new ArrayList<String>();
    View v;


    /**
     * These keys name fields in the server's JSON and also keys in each row map; SimpleAdapter
     * binds rows to views through the same keys.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_SUBJECTNAME = "subjectname";
    private static final String TAG_HOMEWORK = "homework";
    private static final String TAG_HWDate= "hwdate";
    private static final String TAG_TECHER = "teacher";
    Button changeDate;

    ArrayList<HashMap<String, String>> autoCompleteList;

    private static String urlClass;

    TextView displayDate;
    /**
     * Holds the last picked date, so each DatePickerDialog opens on the previous choice rather
     * than on today.
     */
    Calendar myCalendar = Calendar.getInstance();
    private Spinner classSpinner;
    private ListView MyListview;
    /**
     * Set only by the date listener; updateDisplay reads them, so it must run after they are
     * assigned.
     */
    private Integer mYear, mMonth, mMonthDay;
    /**
     * Stores the picked day, rewrites the date label, then reads the label back. The label's text
     * is parsed and reformatted as "dd/MM/yyyy", the form gethHomwworkList compares against each
     * row's hwdate.
     */
    DatePickerDialog.OnDateSetListener date =
    new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mYear = year;
            mMonth = monthOfYear;
            mMonthDay = dayOfMonth;
            updateDisplay();
            // The label is read back instead of using the picker values, so the filter and the
            // on-screen date always come from the same text.
            String userEnteredDate = textview.getText().toString();
            final SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy");
            Date d = null;
            try {
                d = format.parse(userEnteredDate);
                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                // An empty spinner, for example before the class list has loaded, leaves the list
                // unchanged.
                if (classSpinner.getSelectedItem() != null) {
                    String className = classSpinner.getSelectedItem().toString();
                    // Always replaces the list, so a date with no homework for the class clears it.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), gethHomwworkList(className, newFormat.format(d.getTime())),
                            R.layout.student_homework_row,
                            new String[]{TAG_SUBJECTNAME, TAG_TECHER, TAG_HOMEWORK},
                            new int[]{R.id.subject, R.id.teacher, R.id.homework});
                    list.setAdapter(adapter);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    private void updateDisplay() {
        // Months are zero-based in both DatePicker and GregorianCalendar, so monthOfYear passes
        // through unchanged.
        GregorianCalendar cal = new GregorianCalendar( mYear, mMonth, mMonthDay);
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        if ( textview != null ) {
            textview.setText(df.format(cal.getTime()));
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so notices are announced only while the
     * fragment is started.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Snackbar is anchored on the activity's list view, and its action swaps the
            // container to the notice fragment.
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            Fragment fragment = student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    });
            snackbar.setActionTextColor(Color.RED).show();
        }
    };


    /**
     * Created in onCreate; it caches the homework response under the registration number for
     * offline use.
     */
    private DBHelper mydb ;
    public String url = "";
    Utilities globalclass = new Utilities();
    JSONArray jsonarray;
    private JSONObject jsonobject;
    /**
     * One map per homework row, with teacher, hwdate, homework, subjectname and "CLASS". Both
     * filters read from it, and loadData replaces it before every load.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    JSONArray android = null;
    private ProgressDialog pDialog;
    private TextView textview;
    private ImageButton ImgButton;
    ListView list;
    private SwipeRefreshLayout swipeContainer;
    private JSONObject jsonObj;
    private String ssdate;
    /**
     * The search listener reads mSearchCheck; onCreateOptionsMenu resets it to false.
     */
    private boolean undo = false;
    int month;
    private boolean mSearchCheck;

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (mSearchCheck) {


            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // Dismisses the progress dialog so it does not outlive the fragment when the task is still
        // running at destroy time.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();

    }


    // ---------factory used to create instances --------
    public static student_homework_allclass newInstance() {
        student_homework_allclass fragment = new student_homework_allclass();
        return fragment;
    }

    /**
     * *  Fragment Lifecycle
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb= new DBHelper(getActivity());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView;
            // Without a user id, this branch is skipped and the no-account layout is shown
            // instead.
            if (Utilities.userid != "" && Utilities.userid != null) {


                rootView = inflater.inflate(R.layout.fragment_student_homework_allclass, container, false);
                // When online, nothing is preloaded. When offline, the cached response is read
                // into jsonObj so that JSONParse can return it when the live fetch fails.
                if (Utilities.haveNetworkConnection(getActivity())) {
                    //do Nothing
                } else {
                    jsonObj = Utilities.setJSON(getActivity(), "StudentHomeWork", Uri.encode(Utilities.regno));
                    if (jsonObj.length() != 0) {
                        //do nothing
                    } else {
                        // With no network and no cache, if the dialog call returns true, the bare
                        // layout is returned before any listeners are set or data is loaded.
                        if (globalclass.showNoInternetDialog(getActivity())) {
                            return rootView;
                        }
                    }

                }

                // Both v and textview must be set before loadData runs, because onPostExecute and
                // the selection listeners read them.
                v = rootView;
                swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
                textview = rootView.findViewById(R.id.textDt);
                classSpinner= (Spinner)rootView.findViewById(R.id.spinnerclass);
                if ( textview != null ) {
                    Date c = new Date();
                    final SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                    textview.setText(format.format(c.getTime()));
                    textview.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            new DatePickerDialog
                                    (getActivity(), R.style.AppThemeDTDailog,
                                            date,
                                            myCalendar.get(Calendar.YEAR),
                                            myCalendar.get(Calendar.MONTH),
                                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });
                }
                // The calendar button opens the same picker as tapping the date label, and both
                // share the date listener.
                ImgButton =(ImageButton) rootView.findViewById(R.id.BtnCalendar);
                ImgButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        new DatePickerDialog(getActivity(), R.style.AppThemeDTDailog, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                // The spinner is stopped right after the task starts; the progress dialog shows
                // the load instead.
                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(rootView);
                        //refresh data here
                        swipeContainer.setRefreshing(false);

                    }
                });
                // The initial load; a pull to refresh repeats it.
                loadData(rootView);

            } else {
                rootView = inflater.inflate(R.layout.noaccountselection, container, false);
                Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
                oslist = new ArrayList<HashMap<String, String>>();
                v = rootView;
            }

        return rootView;

    }



    /**
     * Builds both URLs and resets the lists before starting the task, because doInBackground reads
     * url and urlClass and appends to classlist.
     */
    private void loadData(View Rootview) {
        getArguments();
        urlClass = Utilities.mpathshalapath + "/teacher/andclass.php?packagename="+Uri.encode(Utilities.packageName)+"&companyinitial="+ Uri.encode(Utilities.userid);
        url = Utilities.mpathshalapath +"/teacher/andhomework.php?companyinitial="+ Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        oslist = new ArrayList<HashMap<String, String>>();
        // A new class list too, so a reload does not add every class to the spinner again.
        classlist = new ArrayList<String>();
        v=Rootview;  // get root view here
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The shared menu resource is inflated, and then the search and change-password items are
        // made visible for this screen.
        searchItem.setVisible(true);
        SearchView sv = (SearchView) searchItem.getActionView();
        sv.setQueryHint(getString(R.string.search));
        final EditText searchEditText = (EditText) sv.findViewById(R.id.search_src_text);
        // Looks up the SearchView's inner text field by its appcompat id to recolour the hint.
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        sv.setOnQueryTextListener(onQuerySearchView);
        MenuItem setting_cp = menu.findItem(R.id.change_password);
        setting_cp.setVisible(true);

        mSearchCheck = false;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is passed to Utilities.menuTask, and returning true marks each one as
        // handled here.
        globalclass.menuTask(item, getActivity(),getContext());
        return true;
    }

    /**
     * Loads homework and class data off the main thread. onPreExecute shows a progress dialog,
     * doInBackground fetches both URLs, and onPostExecute fills the list and the spinner on the UI
     * thread.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        /**
         * True only when the live homework fetch returned an object; onPostExecute uses it to
         * decide whether to refresh the cache.
         */
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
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
            // Only the homework request decides the fallback; the class request is handled
            // separately below.
            fetched = json != null;

            // The class response is expected to hold an "android" array whose items each carry a
            // "class" string. The jsonobject field is reused as the loop variable.
            jsonobject = jParser.getJSONFromUrl(urlClass);

            if (jsonobject != null) {
                try {
                    jsonarray = jsonobject.getJSONArray(TAG_OS);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonobject = jsonarray.getJSONObject(i);
                        String classname = jsonobject.getString("class");
                        classlist.add(classname);

                    }
                } catch (final Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();

                }
            }


            // Fallback order: a non-empty cached jsonObj; otherwise, if no cache was read, an
            // empty "android" array. An offline start with an empty cache returns null, and
            // onPostExecute then just closes the dialog.
            if (json == null) {
                // If we can't get the data from url so get it from the saved copy
                if (jsonObj != null) {
                    if(jsonObj.length()!=0)
                        return jsonObj;
                } else {
                    try {
                        // org.json accepts the unquoted key, giving an object with an empty
                        // "android" array, so the UI builds with no rows.
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return json;
        }

        /**
         * All the data has been fetched.
         */

        @Override
        protected void onPostExecute(JSONObject json) {
            Date c = new Date();
            // A null result means there is nothing to show; only the dialog is closed, and the
            // list and spinner stay as they were.
            if (json == null)
            {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Getting JSONArray from the response
                android = json.getJSONArray(TAG_OS);
                String jsosnText = json.toString();
                // Writes to the cache only after a live fetch, so a cached or empty fallback never
                // overwrites stored data.
                if(mydb != null && fetched) {
                    // Replaces the cached response for this registration number with the one just
                    // fetched. The cache itself and the empty fallback of a failed fetch are not
                    // written back.
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "StudentHomeWork");
                    mydb.insertJsonText(jsosnText, "StudentHomeWork", Uri.encode(Utilities.regno));
                }

                // Each item must have teacher, hwdate, homework, subjectname and class; a missing
                // key throws and stops the rest of the method. The "CLASS" entry is what
                // gethHomwworkList matches on.
                for (int i = 0; i < android.length(); i++) {
                    JSONObject item = android.getJSONObject(i);
                    String teacher = item.getString(TAG_TECHER);

                    String hwdate = item.getString(TAG_HWDate);

                    String homework = item.getString(TAG_HOMEWORK);

                    String subjectname = item.getString(TAG_SUBJECTNAME);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_TECHER, teacher);
                    map.put(TAG_HWDate, hwdate);
                    map.put(TAG_HOMEWORK, homework);
                    map.put(TAG_SUBJECTNAME, subjectname);
                    map.put("CLASS", item.getString("class"));
                    oslist.add(map);
                    list = (ListView) v.findViewById(R.id.list);

                }
                // Skipped if the fragment has been detached while the task ran, because the
                // adapters need an activity context.
                if (getActivity() != null) {
                    Spinner mySpinner = (Spinner) v.findViewById(R.id.spinnerclass);
                    // The spinner reuses a row layout for both its closed view and its dropdown.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.absentees_list_row, classlist);
                    adapter.setDropDownViewResource(R.layout.absentees_list_row);
                    mySpinner.setAdapter(adapter);
                    mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                            // Filters by the selected class and the date currently on the label.
                            // The "dd MMMM yyyy" label is parsed and reformatted to "dd/MM/yyyy"
                            // to match hwdate.
                            String userEnteredDate = textview.getText().toString();
                            final SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy");

                            list = (ListView) v.findViewById(R.id.list);
                            Date d = null;
                            try {
                                d = format.parse(userEnteredDate);


                                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                                // Like the date listener, this always sets the adapter. A class
                                // with no homework on the shown date therefore clears the list.
                                SimpleAdapter adapter = new SimpleAdapter(getActivity(), gethHomwworkList(mySpinner.getSelectedItem().toString(), newFormat.format(d.getTime())),
                                        R.layout.student_homework_row,
                                        new String[]{TAG_SUBJECTNAME, TAG_TECHER, TAG_HOMEWORK},
                                        new int[]{R.id.subject, R.id.teacher, R.id.homework});
                                list.setAdapter(adapter);

                            } catch(ParseException e)
                            {
                                e.printStackTrace();
                            }


                        }

                        @Override

                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

                    // The first display ignores the class spinner and matches today's "dd/MM"
                    // against the whole text of each row map. A day of 7 in month 9 gives "07/09",
                    // which can also match any other field that contains that text.
                    if(oslist.size()!=0) {
                        // Show today's homework: rows whose text contains today's "dd/MM"
                        ArrayList<HashMap<String, String>> autoCompleteList = new ArrayList<HashMap<String, String>>();
                        String dd  = (String) DateFormat.format("dd", c);
                        String mm  = (String) DateFormat.format("MM", c);
                        // Pads a single-digit month with a zero so the search text keeps the
                        // two-digit "dd/MM" form.
                        if (mm.length()==1) mm= "0".concat(mm);
                        dd = dd.concat("/").concat(mm);

                        // Runs up to the array's length, which equals oslist's size because oslist
                        // was rebuilt from that same array just above.
                        for (int i = 0; i < android.length(); i++) {
                            if (oslist.get(i).toString().trim().toLowerCase().contains(dd.toLowerCase())) {
                                autoCompleteList.add(oslist.get(i));
                            }
                        }
                        SimpleAdapter homeworkAdapter = new SimpleAdapter(getActivity(), autoCompleteList,
                                R.layout.student_homework_row,
                                new String[]{TAG_SUBJECTNAME, TAG_TECHER, TAG_HOMEWORK},
                                new int[]{R.id.subject, R.id.teacher, R.id.homework});
                        // Setting the adapter to the listView
                        list.setAdapter(homeworkAdapter);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the rows of oslist whose "CLASS" equals classname and whose hwdate equals
     * userEnteredDate exactly. The result is stored in the autoCompleteList field, not the local
     * list in onPostExecute. A null class, or an oslist that has not loaded yet, gives an empty
     * list.
     */
    private ArrayList gethHomwworkList(String  classname, String userEnteredDate){
        autoCompleteList = new ArrayList<HashMap<String, String>>();
        if(classname != null)
        {

            for (int i = 0; i < oslist.size(); i++) {
                // Exact string equality means hwdate must be stored in the same zero-padded
                // "dd/MM/yyyy" form the callers produce.
                if(oslist.get(i).get("CLASS").equals(classname.toString()) && oslist.get(i).get("hwdate").equals(userEnteredDate.toString()) ) {
                    autoCompleteList.add(oslist.get(i));
                }
            }
        }

        return autoCompleteList;
    }

}
