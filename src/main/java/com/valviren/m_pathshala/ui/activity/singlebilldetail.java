/*
 * Shows the lines of one bill in a ListView. onCreate sets the up button and the title, builds the
 * request from detailUrl plus the user, registration number and package name, and starts
 * JSONParse. The task shows a progress dialog and downloads on a background thread. It then turns
 * each element of the "android" array into a particulars/amount map for a SimpleAdapter. onResume
 * and onPause report visibility to MPathshalaApplication, and onDestroy dismisses a dialog that is
 * still showing.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

/**
 * Shows the lines (particulars and amount) of one bill, fetched from andbilldetail.php. Its
 * inputs are statics set by student_bills just before the start: Utilities.selecteditem holds the
 * bill's code and Utilities.selecteditemdetail its "billno-narration", which becomes the title.
 */
public class singlebilldetail extends AppCompatActivity {

    /**
     * JSON keys. TAG_PARTICULARS and TAG_AMOUNT also serve as the map keys that SimpleAdapter
     * reads.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_PARTICULARS = "particulars";
    private static final String TAG_AMOUNT = "amount";

    ListView list;
    JSONArray androidArray = null;
    /**
     * Filled only in onPostExecute.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    String url = "";
    private ProgressDialog pDialog;

    public void onDestroy() {
        // Avoids a leaked-window error when the activity closes while the request is still
        // running.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlebilldetail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes straight from the static that student_bills sets before starting this
        // activity.
        getSupportActionBar().setTitle(Utilities.selecteditemdetail);

        oslist = new ArrayList<HashMap<String, String>>();

        // detailUrl already contains '?', so the remaining parameters start with '&'. Each value
        // is URL-encoded.
        url = detailUrl()
                + "&companyinitial=" + Uri.encode(Utilities.userid)
                + "&registerationno=" + Uri.encode(Utilities.regno)
                + "&packagename=" + Uri.encode(Utilities.packageName);

        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // The request for the lines of the bill whose code is in Utilities.selecteditem.
    protected String detailUrl() {
        // Protected and overridable; onCreate appends the same three parameters to whatever it
        // returns.
        return Utilities.mpathshalapath + "/stud/andbilldetail.php?code=" + Uri.encode(Utilities.selecteditem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible while this screen is in front; onPause clears the flag again.
        MPathshalaApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow finishes this activity and returns to whatever started it.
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
            pDialog = new ProgressDialog(singlebilldetail.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // Nothing is cached for a single bill, so a failed fetch shows an empty list.
            if (json == null) {
                try {
                    // org.json accepts the unquoted key. The empty array makes onPostExecute
                    // attach an empty adapter.
                    json = new JSONObject("{android:[]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // Null only if even the fallback object could not be built.
            if (json == null)
                return;

            try {
                // The ListView is looked up here, on the UI thread, after the download finishes.
                list = (ListView) findViewById(R.id.list);

                androidArray = json.getJSONArray(TAG_OS);
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // getString throws when a row lacks either key, and the catch then skips
                    // setAdapter, so no rows are shown. The amount is kept as text, exactly as
                    // sent.
                    map.put(TAG_PARTICULARS, c.getString(TAG_PARTICULARS));
                    map.put(TAG_AMOUNT, c.getString(TAG_AMOUNT));
                    oslist.add(map);
                }

                // The two arrays pair by index: particulars goes to ledgername and amount goes to
                // amount in mgmt_singlesubledger_row.
                ListAdapter adapter = new SimpleAdapter(
                        singlebilldetail.this, oslist,
                        R.layout.mgmt_singlesubledger_row,
                        new String[]{TAG_PARTICULARS, TAG_AMOUNT}, new int[]{R.id.ledgername,
                        R.id.amount});
                list.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
