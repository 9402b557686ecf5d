/*
 * Shows the students marked absent on a chosen date, either across all classes or for one class
 * picked in a spinner. onCreateView checks that an account is selected, loads a cached response
 * when offline, shows today's date and calls loadData. loadData builds two server URLs and starts
 * JSONParse, which fetches the absentee records and the class names in the background. Its
 * onPostExecute caches the response through DBHelper, turns the records into maps in oslist, fills
 * the spinner and lists today's absentees. The date picker and the spinner then filter oslist
 * through getStudentList without another fetch, and a local broadcast receiver, live between
 * onStart and onStop, announces new notices.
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

public class Absentees_List extends Fragment {
    /**
     * Class array from the class response, filled on the background thread.
     */
    JSONArray jsonarray;
    /**
     * Result of the most recent getStudentList call; each call replaces it.
     */
    ArrayList<HashMap<String, String>> autoCompleteList;
    private Spinner classSpinner;
    private TextView textview, textviewclass;
    /**
     * Holds the last picked date and seeds every date picker dialog, starting at the current time.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * On a pick, stores the date, rewrites the date text, then re-filters oslist for the class now
     * selected in the spinner.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mYear = year;
            mMonth = monthOfYear;
            mMonthDay = dayOfMonth;
            updateDisplay();
            // The date is read back from the text updateDisplay just wrote, so the filter always
            // uses the date the user sees; text month parsing accepts the full month name written
            // by the "dd MMMM yyyy" pattern.
            String strjoining = textview.getText().toString();
            SimpleDateFormat spf = new SimpleDateFormat("dd MMMMM yyyy");
            Date newDate = null;
            try {
                newDate = spf.parse(strjoining);
                CharSequence currentDateTimeString = (DateFormat.format("MMMM d, yyyy ", newDate.getTime()));
                // getStudentList compares against the server's attdate with exact string equality,
                // so the date must be in this form, e.g. the picker's day 7 and zero-based month 5
                // become "07/06/" plus the year.
                SimpleDateFormat DateFormat_yyyyMMdd = new SimpleDateFormat("dd/MM/yyyy");
                if (!"All Class".equals(classSpinner.getSelectedItem())) {
                    // Until a load fills the spinner nothing is selected, and the list stays empty.
                    if (classSpinner.getSelectedItem() == null) {
                        if (textviewclass != null)
                            textviewclass.setVisibility(View.GONE);
                        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                                getStudentList((String) classSpinner.getSelectedItem(), DateFormat_yyyyMMdd.format(newDate.getTime())), R.layout.absentees_list_row, new String[]{"Student_name"},
                                new int[]{R.id.student_name});
                        list.setAdapter(adapter);
                    } else {
                        if (textviewclass != null)
                            textviewclass.setVisibility(View.VISIBLE);
                        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                                getStudentList(classSpinner.getSelectedItem().toString(), DateFormat_yyyyMMdd.format(newDate.getTime())), R.layout.absentees_list_allclass, new String[]{"Student_name", "Classname"},
                                new int[]{R.id.TextViewStudent, R.id.TextViewClass});

                        list.setAdapter(adapter);
                    }
                } else {
                    if (textviewclass != null)
                        textviewclass.setVisibility(View.VISIBLE);
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                            getStudentList(classSpinner.getSelectedItem().toString(), DateFormat_yyyyMMdd.format(newDate.getTime())), R.layout.absentees_list_allclass, new String[]{"Student_name", "Classname"},
                            new int[]{R.id.TextViewStudent, R.id.TextViewClass});

                    list.setAdapter(adapter);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Shown by JSONParse and dismissed on completion or in onDestroy, so it does not outlive the
     * fragment.
     */
    private ProgressDialog pDialog;
    private JSONObject jsonobject;
    /**
     * Record array from the absentee response, read in onPostExecute.
     */
    JSONArray androidJsonArray = null;
    ListView list;
    /**
     * Every absentee record from the last load, for all dates and classes, as maps with Classname,
     * Student_name and AttDate. loadData and the no-account path replace it with an empty list.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    /**
     * Root view of the last load; onPostExecute looks up the spinner, class heading and list
     * inside it.
     */
    private View v;
    /**
     * "All Class" followed by the server's class names, built in the background and bound to the
     * spinner in onPostExecute.
     */
    ArrayList<String> classlist = new ArrayList<String>();
    /**
     * Static and rebuilt by loadData before each task starts; doInBackground reads both, so
     * loadData must set them first.
     */
    private static String url;
    private static String urlClass;
    private static final String TAG_OS = "android";
    private ImageButton ImgButton;
    /**
     * Boxed values set by the date listener; updateDisplay unboxes them, so it must only run after
     * they are set or unboxing null would throw.
     */
    private Integer mYear, mMonth, mMonthDay;
    private TextView textviewStudent;
    private DatePickerDialog datePickerDialog;
    private SwipeRefreshLayout swipeContainer;
    private boolean mSearchCheck;
    /**
     * Cached absentee response loaded in onCreateView when offline; doInBackground falls back to
     * it when the fetch returns null.
     */
    private JSONObject jsonObj;
    private DBHelper mydb;

    @Override
    public void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public Absentees_List() {
    }

    public static Absentees_List newInstance(String param1) {
        Absentees_List fragment = new Absentees_List();
        return fragment;
    }

    /**
     * Shows a snackbar on the activity's list view; its View action replaces the container with
     * the notice fragment and sets the toolbar title.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice pfFragment = student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, pfFragment).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();

        }
    };

    /**
     * Registering here and unregistering in onStop limits notice handling to while the fragment is
     * started, when getActivity in the receiver is attached.
     */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so the cache write in onPostExecute normally has a helper.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Only a selected user id gets the absentee screen; otherwise a placeholder layout and a
        // toast.
        if (Utilities.userid != "" && Utilities.userid != null) {
            rootView = inflater.inflate(R.layout.fragment_absentees__list,
                    container, false);
            Utilities u = new Utilities();

            // Offline, the cached response for key "mAbsenteesList" and the encoded user id is
            // loaded. With no cache, a true result from the no-internet dialog returns the bare
            // layout with nothing wired and no load; otherwise setup continues and the fetch can
            // fall back to the cache.
            if (Utilities.haveNetworkConnection(getActivity()) != true) {
                jsonObj = Utilities.setJSON(getActivity(), "mAbsenteesList", Uri.encode(Utilities.userid));
                if (jsonObj.length() == 0) {
                    if (u.showNoInternetDialog(getActivity()) == true) {
                        return rootView;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            textview = (TextView) rootView.findViewById(R.id.textDt);
            textviewclass = (TextView) rootView.findViewById(R.id.TextViewClassName);
            textviewStudent = (TextView) rootView.findViewById(R.id.TextViewStudentName);

            classSpinner = (Spinner) rootView.findViewById(R.id.spinnerclass);
            list = (ListView) rootView.findViewById(R.id.absentlist);
            // Starts with today's date; tapping the text or the calendar button opens a picker
            // seeded from myCalendar.
            if (textview != null) {
                Date date = new Date();
                CharSequence currentDateTimeString = (DateFormat.format("MMMM d, yyyy ", date.getTime()));
                SimpleDateFormat spf = new SimpleDateFormat("dd MMMM yyyy");
                textview.setText(spf.format(date.getTime()));
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The local Date named date shadows the listener field in this block, so
                        // the field is qualified.
                        new DatePickerDialog(getActivity(), R.style.AppThemeDTDailog, Absentees_List.this.date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }
            ImgButton = (ImageButton) rootView.findViewById(R.id.BtnCalendar);
            ImgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DatePickerDialog(getActivity(), R.style.AppThemeDTDailog, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            // Clears the refresh indicator at once, since progress is shown by the task's progress
            // dialog.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(rootView);
                    swipeContainer.setRefreshing(false);
                }
            });

            loadData(rootView);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            // Empties the records so nothing from an earlier load remains, and points v at the
            // placeholder.
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the date from mYear, mMonth and mMonthDay; GregorianCalendar's month is zero-based
     * like the picker's, so no offset is needed.
     */
    private void updateDisplay() {
        Calendar mycal = new GregorianCalendar(mYear, mMonth, mMonthDay);
        SimpleDateFormat spf = new SimpleDateFormat("dd MMMM yyyy");
        if (textview != null) {
            textview.setText(spf.format(mycal.getTime()));
        }
        spf = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Both URLs carry the encoded package name and user id. oslist is reset before the task
     * starts, and the thread pool executor lets this task run alongside other AsyncTasks rather
     * than queue behind them.
     */
    private void loadData(View rootView) {
        Bundle bundle = getArguments();
        urlClass = Utilities.mpathshalapath + "/teacher/andclass.php?packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
        url = Utilities.mpathshalapath + "/teacher/andallabsent.php?packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
        oslist = new ArrayList<HashMap<String, String>>();
        v = rootView;
        JSONParse jp = new JSONParse();
        jp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Makes the search item and the change password item visible and sets the search hint and its
     * color.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);

        MenuItem mSearchMenu = menu.findItem(R.id.menu_search);
        mSearchMenu.setVisible(true);

        SearchView mSearchView = (SearchView) mSearchMenu.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));
        int mTextViewId = R.id.search_src_text;
        EditText mSearchTextView = (EditText) mSearchView.findViewById(mTextViewId);
        mSearchTextView.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        mSearchView.setOnQueryTextListener(onQuerySearchView);

        menu.findItem(R.id.change_password).setVisible(true);

        mSearchCheck = false;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) {
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Every item goes to Utilities.menuTask, and returning true reports each one as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities u = new Utilities();
        u.menuTask(item, getActivity(), getContext());
        return true;
    }

    // class JSONParse AsyncTask
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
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
            // A null absentee fetch is replaced by the cached response only if that cache is
            // non-empty; otherwise null reaches onPostExecute.
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json == null) {
                if (jsonObj != null && jsonObj.length() != 0) {
                    json = jsonObj;
                }
            }
            // Any failure in the class fetch is logged and caught, leaving classlist with "All
            // Class" and whatever names were read before the failure.
            try {
                jsonobject = jParser.getJSONFromUrl(urlClass);
                // A new list, so the one behind the spinner's current adapter is not changed
                // from this thread.
                classlist = new ArrayList<String>();
                classlist.add("All Class");
                jsonarray = jsonobject.getJSONArray("android");
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    String strClassName = jsonobject.getString("class");
                    classlist.add(strClassName);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Only the absentee response is returned; the class names travel through the classlist
            // field.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            // Null means neither the network nor the cache gave data, so the dialog closes and the
            // spinner and list stay as they were.
            if (object == null) {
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
            // getActivity is null once the fragment is detached, and the spinner is then left
            // unbound.
            if (getActivity() != null) {
                final Spinner mySpinner = (Spinner) v.findViewById(R.id.spinnerclass);
                // The same row layout is used for the closed spinner and its drop-down entries.
                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(getActivity(), R.layout.absentees_list_row, classlist);
                myAdapter.setDropDownViewResource(R.layout.absentees_list_row);
                mySpinner.setAdapter(myAdapter);
                // Each selection re-filters oslist by the chosen class and the date currently
                // displayed.
                mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        String strjoining = textview.getText().toString();
                        SimpleDateFormat spf = new SimpleDateFormat("dd MMMMM yyyy");
                        textviewclass = (TextView) v.findViewById(R.id.TextViewClassName);
                        Date newDate = null;
                        try {
                            newDate = spf.parse(strjoining);
                            CharSequence currentDateTimeString = (DateFormat.format("MMMM d, yyyy ", newDate.getTime()));
                            SimpleDateFormat DateFormat_yyyyMMdd = new SimpleDateFormat("dd/MM/yyyy");
                            if (textviewclass != null)
                                textviewclass.setVisibility(View.VISIBLE);//VISIBLE
                            // "All Class" lists every class for the date with the class column
                            // shown; a single class uses the one-column row and hides the class
                            // heading.
                            if (mySpinner.getSelectedItem().toString().equals("All Class")) {
                                SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                                        getStudentList(mySpinner.getSelectedItem().toString(), DateFormat_yyyyMMdd.format(newDate.getTime())), R.layout.absentees_list_allclass, new String[]{"Student_name", "Classname"},
                                        new int[]{R.id.TextViewStudent, R.id.TextViewClass});
                                list.setAdapter(adapter);
                            } else {
                                if (textviewclass != null)
                                    textviewclass.setVisibility(View.GONE);
                                SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                                        getStudentList(mySpinner.getSelectedItem().toString(), DateFormat_yyyyMMdd.format(newDate.getTime())), R.layout.absentees_list_row, new String[]{"Student_name"},
                                        new int[]{R.id.student_name});
                                list.setAdapter(adapter);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> ad) {
                    }
                });
            }
            // A missing "android" array or record field throws JSONException, which skips the rest
            // of this block, including the cache write and the adapter.
            try {
                // list is found again in the view this load fills. The date and spinner handlers
                // set their adapters on this field.
                list = (ListView) v.findViewById(R.id.absentlist);
                // Locate the array name in JSON
                androidJsonArray = object.getJSONArray("android");
                String jsnstr = object.toString();
                // The null check covers the case where onCreate has not created the helper.
                if (mydb != null) {
                    // Delete then insert keeps one cached response per user. A response
                    // that came from the cache is written back unchanged.
                    mydb.deleteJsonText(Uri.encode(Utilities.userid), "mAbsenteesList");
                    mydb.insertJsonText(jsnstr, "mAbsenteesList", Uri.encode(Utilities.userid));
                }
                // Server keys are renamed: "classname" becomes Classname and "attdate" becomes
                // AttDate, the keys getStudentList and the adapters read.
                for (int i = 0; i < androidJsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonobject = androidJsonArray.getJSONObject(i);
                    String Student_name = jsonobject.getString("Student_name");
                    String strClassName = jsonobject.getString("classname");
                    map.put("Classname", strClassName);
                    map.put("Student_name", Student_name);
                    map.put("AttDate", jsonobject.getString("attdate"));
                    oslist.add(map);
                }
                // After each load the list shows today's absentees in every class, matching the
                // All Class spinner entry.
                if (getActivity() != null) {
                    Date today = new Date();
                    CharSequence currentDateTimeString = (DateFormat.format("MMMM d, yyyy ", today.getTime()));
                    SimpleDateFormat DateFormat_yyyyMMdd = new SimpleDateFormat("dd/MM/yyyy");
                    if (textviewclass != null)
                        textviewclass.setVisibility(View.VISIBLE);//VISIBLE
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                            getStudentList("All Class", DateFormat_yyyyMMdd.format(today.getTime())), R.layout.absentees_list_allclass, new String[]{"Student_name", "Classname"},
                            new int[]{R.id.TextViewStudent, R.id.TextViewClass}) {
                        @Override
                        public View getView(final int position, View convertView,
                                            ViewGroup parent) {
                            return super.getView(position, convertView, parent);
                        }
                    };

                    list.setAdapter(adapter);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Scans oslist in order. "All Class" matches on date alone, any other name needs both class
     * and date equal, and a null class returns an empty list. E.g. records (A, d1), (B, d1), (A,
     * d2) give two rows for "All Class" on d1 and one for "A" on d1. The rows are the same map
     * objects held in oslist.
     */
    private ArrayList getStudentList(String Classname, String attdate) {
        autoCompleteList = new ArrayList<HashMap<String, String>>();
        if (Classname != null) {
            for (int j = 0; j < oslist.size(); j++) {
                if (Classname.equals("All Class")) {
                    if (oslist.get(j).get("AttDate").equals(attdate.toString())) {
                        autoCompleteList.add(oslist.get(j));
                    }

                } else {
                    if (oslist.get(j).get("Classname").equals(Classname.toString())) {

                        if (oslist.get(j).get("AttDate").equals(attdate.toString())) {

                            autoCompleteList.add(oslist.get(j));
                        }

                    }
                }
            }
        }
        return autoCompleteList;
    }

    private void setClassSpinner() {

    }


}
