/*
 * Fetches the entries of one sub-ledger named in the Intent and lists each ledger name with its
 * amount, in bold when its attributes value is not "N". onCreate builds the request URL from the
 * extra and Utilities statics, then runs JSONParse. JSONParse shows a progress dialog and
 * downloads the JSON in the background. If the download gives null, it falls back to
 * Utilities.JsonObj or an empty "android" array. Back on the main thread it caches the raw JSON
 * through DBHelper, fills oslist and attaches a SimpleAdapter. onDestroy closes a dialog that is
 * still showing, so it does not outlive the activity.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_singlesubledger extends AppCompatActivity {

    private static final String TAG_OS = "android";
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_ATTRIBUTES = "attributes";

    TextView ledgername;
    TextView  amount;
    ListView list;
    EditText mEditText;
    private View v;
    JSONArray androidArray = null;
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    String url = "";
    private ProgressDialog pDialog;
    TextView txtssubledgername;
    private DBHelper mydb;

    /**
     * Covers the user leaving while the download is still running; the dialog would otherwise stay
     * tied to a destroyed activity window.
     */
    public void onDestroy() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgmt_singlesubledger);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // oslist is only reset here; JSONParse appends to it without clearing.
        oslist = new ArrayList<HashMap<String, String>>();

        Bundle bundle = getIntent().getExtras();

        String subledgername = bundle.getString("subledgername");
        // The sub-ledger name, user id and package name are each URL-encoded, so a name containing
        // spaces or '&' stays a single parameter.
        url = Utilities.mpathshalapath + "/mgmt/andsinglesubledgerdisplay.php?subledgername="
                + Uri.encode(subledgername) + "&companyinitial=" + Uri.encode(Utilities.userid)
                + "&packagename=" + Uri.encode(Utilities.packageName);

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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
            // Views are looked up on the main thread before the result arrives, so onPostExecute
            // can use them directly.
            ledgername = (TextView) findViewById(R.id.ledgername);
            amount = (TextView) findViewById(R.id.amount);
            pDialog = new ProgressDialog(mgmt_singlesubledger.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setInverseBackgroundForced(true);
            pDialog.setIndeterminate(false);
            // Being cancelable, Back dismisses only the dialog; the task keeps running and still
            // fills the list when it completes.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser();
            JSONObject  json = jParser.getJSONFromUrl(url);
            // Fallback order: the downloaded JSON, then Utilities.JsonObj if it is non-null and
            // has at least one key, then an empty "android" array. If JsonObj is non-null but
            // empty, json stays null and onPostExecute only dismisses the dialog.
            if (json == null)
            {
                if((Utilities.JsonObj!=null))
                {
                    if (Utilities.JsonObj.length()!=0)
                        json=Utilities.JsonObj;
                }
                else
                {
                    try {
                        // org.json accepts the unquoted key, giving an "android" array with zero
                        // entries, so the list shows no rows and the empty result is still cached.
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
            if (json == null)
            {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                return;
            }
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }catch(Exception e)
            {e.printStackTrace();}

            try {
                list = (ListView) findViewById(R.id.list);

                // Getting JSON Array from URL
                androidArray = json.getJSONArray(TAG_OS);
                mydb = new DBHelper(mgmt_singlesubledger.this.getApplicationContext());
                String jsontext = json.toString();
                // Deleting before inserting keeps a single cached copy per user id and
                // Utilities.selecteditem under the "mSingalSubLedger" key; the sub-ledger name
                // from the Intent is not part of that key.
                mydb.deleteJsonText(Uri.encode(Utilities.userid), "mSingalSubLedger", Uri.encode(Utilities.selecteditem));
                mydb.insertJsonText(jsontext, "mSingalSubLedger", Uri.encode(Utilities.userid), Uri.encode(Utilities.selecteditem));
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);
                    // getString throws if any of the three keys is missing, which ends the loop;
                    // rows already added stay in oslist, but the row that failed is not shown.
                    String str_ledgername = c.getString(TAG_LEDGERNAME);
                    String str_amount = c.getString(TAG_AMOUNT);
                    String str_attributes = c.getString(TAG_ATTRIBUTES);


                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_LEDGERNAME, str_ledgername);
                    map.put(TAG_AMOUNT, str_amount);
                    map.put(TAG_ATTRIBUTES, str_attributes);


                    oslist.add(map);

                    ListAdapter adapter;

                    // Each pass builds a new adapter over the same growing oslist and sets it on
                    // the list, so after the last pass the list shows every row.
                    adapter = new SimpleAdapter(
                            mgmt_singlesubledger.this, oslist,
                            R.layout.mgmt_singlesubledger_row,
                            new String[]{TAG_LEDGERNAME, TAG_AMOUNT}, new int[]{R.id.ledgername,
                            R.id.amount}) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // An attributes value other than "N", compared after trimming and
                            // uppercasing, selects bold text; "N" resets a recycled row to normal.
                            String check = oslist.get(position).get("attributes").toString();

                            if (!(check.trim().toUpperCase().equals("N"))) {
                                TextView ledgernameView = (TextView) view.findViewById(R.id.ledgername);
                                ledgernameView.setTypeface(null, Typeface.BOLD);
                                TextView amountView = (TextView) view.findViewById(R.id.amount);
                                amountView.setTypeface(null, Typeface.BOLD);
                            } else {
                                TextView ledgernameView = (TextView) view.findViewById(R.id.ledgername);
                                ledgernameView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                TextView amountView = (TextView) view.findViewById(R.id.amount);
                                amountView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            }
                            return view;
                        }
                    };

                    list.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
