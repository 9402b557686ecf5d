/*
 * Shows the class routine for one day. onCreate titles the screen with Utilities.selecteditem and
 * builds a URL from the registration number, that day, the package name and Utilities.userid.
 * JSONParse then fetches it on the thread-pool executor. onPostExecute dismisses the progress
 * dialog and turns each entry of the 'android' array into a period/teacher map in oslist. It then
 * binds oslist to the ListView with a SimpleAdapter. A null fetch result only dismisses the
 * dialog, leaving the list empty.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dayclassroutine extends AppCompatActivity {

    private static final String TAG_OS = "android";
    TextView period;
    TextView teacher;
    TextView txtbillno;
    private static final String TAG_PERIOD = "period";
    private static final String TAG_TEACHER = "teacher";
    private static final String TAG_SUBJECT = "subject";

    JSONArray androidArray = null;

    /**
     * Backing list for the adapter; it is reset in onCreate and gets one map added for each JSON
     * entry.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    ListView list;

    private ProgressDialog pDialog;

    String url = "";

    @Override
    public void onDestroy() {
        // The fetch can outlive the screen; dismissing the dialog here keeps its window from
        // outliving the activity.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPathshalaApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_dayroutine);

        // The same selected day serves as the screen title and as the nday query value below.
        this.setTitle(Utilities.selecteditem);
        oslist = new ArrayList<HashMap<String, String>>();

        url = Utilities.mpathshalapath
                + "/stud/andstudentclassroutine.php?"
                + "registerationno="
                + Uri.encode(Utilities.regno)
                + "&nday="
                + Uri.encode(Utilities.selecteditem)
                + "&packagename="
                + Uri.encode(Utilities.packageName)
                + "&companyinitial="
                + Uri.encode(Utilities.userid);

        new JSONParse()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Up navigation is handled in onOptionsItemSelected, which simply finishes the activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            period = (TextView) findViewById(R.id.period);

            teacher = (TextView) findViewById(R.id.teacher);

            pDialog = new ProgressDialog(dayclassroutine.this);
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
            // Returns whatever JSONParser gives, with no cached fallback, so a null result goes
            // straight to the early return in onPostExecute.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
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
                androidArray = json.getJSONArray(TAG_OS);

                for (int i = 0; i < androidArray.length(); i++) {

                    JSONObject c = androidArray.getJSONObject(i);

                    // Storing JSON item in a Variable
                    String nameperiod = c.getString(TAG_PERIOD);

                    String teachername = c.getString(TAG_TEACHER);

                    String teachersubject = c.getString(TAG_SUBJECT);

                    // Teacher and subject share one cell on two lines: teacher 'A' with subject
                    // 'Math' gives 'A', a line break, then '(Math)'. An empty subject yields '()',
                    // which the next line strips, leaving 'A' followed by a line break.
                    teachername = teachername + System.getProperty("line.separator") + "(" + teachersubject + ")";
                    teachername = teachername.replace("()", "");
                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();

                    // These keys are also the adapter's from-columns, which map to R.id.period and
                    // R.id.teacher in the row layout.
                    map.put(TAG_PERIOD, nameperiod);
                    map.put(TAG_TEACHER, teachername);


                    oslist.add(map);

                    list = (ListView) findViewById(R.id.list);


                    // A new adapter over the whole oslist is built and set after each entry, so
                    // when the loop ends, the list shows every row parsed.
                    SimpleAdapter adapter = new SimpleAdapter(dayclassroutine.this, oslist,
                            R.layout.single_dayroutinerow, new String[]{TAG_PERIOD,
                            TAG_TEACHER}, new int[]{R.id.period,
                            R.id.teacher}) {

                        // Returns the row SimpleAdapter has already bound, without any change.
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            return view;
                        }
                    };

                    list.setAdapter(adapter);

                }
            } catch (JSONException e) {
                // A missing key or a non-object entry stops parsing at that entry; rows added
                // before it stay in oslist and on screen.
                e.printStackTrace();
            }

        }
    }

}
