/*
 * Shows the list of entries (company name and status) linked to the logged-in mobile number, and
 * lets the user pick one as the current account. onCreateView builds url1 from Utilities.usertype.
 * When there is no network it first loads the cached reply through setJSON. It then starts
 * JSONParse, whose background step reuses that cached jObj when isresponse is set and otherwise
 * fetches url1. onPostExecute fills oslist, caches the reply and binds a SimpleAdapter. A row tap
 * copies that row into the static Utilities fields, stores it as the contact row and hands control
 * to MainActivity. Between onStart and onStop a local broadcast receiver turns new-notice
 * broadcasts into a dialog and a Snackbar.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends Fragment  {
    ListView list;
    private ProgressDialog pDialog;
    DBHelper mydb;
    private JSONObject jObj;
    private boolean isresponse;
    private String TestMessage;
    boolean hasNotification;
    boolean notificationDialogClosed;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent ni) {
            // Shows the dialog only when the broadcast intent carries a notification title or
            // message. The Snackbar below is shown for every broadcast.
            showNotificationDialog(ni);
            // We have received a new notice.

            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Open the notice list
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Swaps the notice-list fragment into the shared container, replacing
                            // this dashboard, and retitles the action bar to match.
                            student_viewnotice fragment=student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .commit();
                            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            bar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();

        }
    };
    /**
     * Server address for the account list, set in onCreateView. It stays empty when usertype
     * matches none of the three handled values.
     */
    public String url1="";
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registered here and unregistered in onStop, so notices only reach this fragment while it
        // is started. It also keeps the receiver from outliving the activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        // Remove notifications from this app
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, each time the fragment starts.
        notificationManager.cancelAll();

    }

    /**
     * One map per accepted row, keyed by the TAG_ constants. The adapter and the click handler
     * both read it by list position, so its order must match the ListView.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    private static final String TAG_COMPANYNAME ="companyname";
    private static final String TAG_companyinitial = "companyinitial";
    private static final String TAG_regno = "regno";
    private static final String TAG_companyaddress = "companyaddress";
    private static final String TAG_logofilename = "logofilename";
    private static final String TAG_email = "email";
    private static final String TAG_STATUS = "status";
    private static final String TAG_OS = "android";

    JSONArray androidList = null;

    /**
     * param1 is ignored. Every instance is created empty.
     */
    public static DashBoard newInstance(String param1) {
        DashBoard fragment = new DashBoard();
        return fragment;
    }

    public DashBoard() {
        // Required empty public constructor
    }


    @Override
    public void onDestroy()
    {
        // Dismisses a still-showing progress dialog so its window does not outlive the fragment if
        // it is destroyed mid-load.
        if(pDialog!=null && pDialog.isShowing()) {pDialog.dismiss();}
        super.onDestroy();
    }
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Handles a notice that arrived through the launching intent. The extras are removed after
        // the dialog is shown, so a recreated view does not show it again.
        showNotificationDialog(getActivity().getIntent());

        View view = inflater.inflate(R.layout.fragment_dashboard,container,false);

        imageViewIcon = (ImageView) view.findViewById(R.id.img_select);

        // Reloads the stored login values from the database when the static login id has been
        // lost, e.g. after process restart, because url1 needs it.
        if (Utilities.loginuserid== null || Utilities.loginuserid.equals("")) {
            Utilities.getdatabasevalues(new DBHelper(getActivity()));
        }
        if (Utilities.packageName.equals("")) {
            Utilities.packageName = getActivity().getPackageName().toString();
        }
        // "-S" uses the student endpoint, while "-M" and "-T" share the management endpoint. Both
        // endpoints take the mobile number and the encoded package name.
        if(Utilities.usertype.equals("-S"))
        {
            url1 = Utilities.mpathshalapath + "/andgetusercompanystudent.php?mobile=" + Utilities.loginuserid
                    + "&package=" + Uri.encode(Utilities.packageName);
        }
        else if(Utilities.usertype.equals("-M"))
        {
            url1 = Utilities.mpathshalapath + "/andgetusercompanymanagement.php?mobile=" + Utilities.loginuserid
                    + "&package=" + Uri.encode(Utilities.packageName);
        }
        else if(Utilities.usertype.equals("-T"))
        {
            url1 = Utilities.mpathshalapath + "/andgetusercompanymanagement.php?mobile=" + Utilities.loginuserid
                    + "&package=" + Uri.encode(Utilities.packageName);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Call AsyncTask
        Utilities globalclass = new Utilities();
        // Offline path. setJSON sets isresponse when a usable cached reply exists. Without one,
        // and if showNoInternetDialog returns true, the view is returned and no task is started.
        // Otherwise the task still runs and serves the cached jObj.
        if (Boolean.valueOf(Utilities.haveNetworkConnection(getActivity())) == false) {
            // Offline: fall back to the cached response if there is one
            setJSON();
            if (isresponse == false) {
                if (globalclass.showNoInternetDialog(getActivity())) {
                    return view;
                }
            }
        }
        // Runs on the thread pool so it is not queued behind other AsyncTasks in the app.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;

    }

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
            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();

            JSONObject json;
            // Uses the cached object only when setJSON succeeded. In every other case it goes to
            // the network, which may return null.
            if(isresponse && jObj!=null){
                json=jObj;
            }
            else json = jParser.getJSONFromUrl(url1);

            // return JSON String
            return json;

        }

        protected void onPostExecute(JSONObject json) {
            // A null reply only dismisses the progress dialog. The list is left as it was.
            if(json!=null) {
                    // The whole reply is kept as text so it can be stored in the local cache
                    // below.
                    String dashboard = json.toString();
                    String companyname;
                    String companyinitial;
                    String regno;
                    String companyaddress;
                    String logofilename;
                    String status;
                    String email;
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                        androidList = json.getJSONArray(TAG_OS);
                        for (int i = 0; i < androidList.length(); i++) {
                            int check = 1;
                            JSONObject c = androidList.getJSONObject(i);

                            // A row whose company name is empty or equals the fixed marker string
                            // logs the user out and is not added to the list.
                            if (c.getString("companyname").equals("XXXXXXXX") || c.getString("companyname").equals("")) {
                                Utilities.logout(getActivity().getApplicationContext());
                                check = 0;
                            }
                            else {
                                check = 1;
                            }
                            if (check == 1) {
                                // Storing  JSON item in a Variable
                                companyname = c.getString(TAG_COMPANYNAME);
                                companyinitial = c.getString(TAG_companyinitial);
                                regno = c.getString(TAG_regno);
                                companyaddress = c.getString(TAG_companyaddress);
                                logofilename = c.getString(TAG_logofilename);
                                email = c.getString(TAG_email);
                                status = c.getString(TAG_STATUS);
                                // Set all extracted JSON data in Hashmap
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(TAG_COMPANYNAME, companyname);
                                map.put(TAG_companyinitial, companyinitial);
                                map.put(TAG_regno, regno);
                                map.put(TAG_companyaddress, companyaddress);
                                map.put(TAG_logofilename, logofilename);
                                map.put(TAG_email, email);
                                map.put(TAG_STATUS, status);
                                oslist.add(map);
                                // The task can finish after the fragment is detached, and
                                // getActivity() would then be null.
                                if (getActivity() != null) {
                                    if (mydb != null) {
                                        // Deleting before inserting keeps a single cached
                                        // dashboard reply in the table.
                                        mydb.deleteAllJsonText("DashBoard");
                                        mydb.insertJsonText(dashboard, "DashBoard");
                                    }
                                    list = (ListView) getActivity().findViewById(R.id.list);
                                    ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                            R.layout.dashboard_row, new String[]{TAG_COMPANYNAME, TAG_STATUS}
                                            , new int[]{R.id.companyname, R.id.status}) {
                                        @Override
                                        public View getView(final int position, View view, ViewGroup content) {
                                            View v = super.getView(position, view, content);
                                            Context context = getActivity().getApplicationContext();
                                            int iconResId = 0;
                                            // Mark the currently selected company
                                            if (oslist.get(position).get(TAG_COMPANYNAME).toString().trim().toUpperCase().equals(Utilities.username)) {
                                                iconResId = context.getResources().getIdentifier("drawable/" + "ic_shortcut_check", null, getActivity().getPackageName().toString());
                                                ((ImageView) v.findViewById(R.id.img_select)).setVisibility(View.VISIBLE);
                                                ((ImageView) v.findViewById(R.id.img_select)).setImageResource(iconResId);
                                            } else {
                                                iconResId = context.getResources().getIdentifier("mipmap/" + "ic_action_6", null, Utilities.packageName);
                                                ((ImageView) v.findViewById(R.id.img_select)).setVisibility(View.INVISIBLE);
                                            }
                                            return v;
                                        }
                                    };

                                    list.setAdapter(adapter);
                                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            // Records the logged-in flag. commit() writes
                                            // synchronously before the static fields are changed.
                                            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putBoolean(getString(R.string.user_logged_in), true);
                                            editor.commit();
                                            // The chosen row becomes the current account through
                                            // these static fields, which other screens read. Email
                                            // is lower-cased and the other fields upper-cased.
                                            Utilities.userid = oslist.get(position).get(TAG_companyinitial).toString().trim().toUpperCase();
                                            Utilities.username = oslist.get(position).get(TAG_COMPANYNAME).toString().trim().toUpperCase();
                                            Utilities.logofilename = oslist.get(position).get(TAG_logofilename).toString().trim().toUpperCase();
                                            Utilities.companyaddress = oslist.get(position).get(TAG_companyaddress).toString().trim().toUpperCase();
                                            Utilities.email = oslist.get(position).get(TAG_email).toString().trim().toLowerCase();
                                            Utilities.regno = oslist.get(position).get(TAG_regno).toString().trim().toUpperCase();
                                            ((MainActivity) getActivity()).onItemClick(2);
                                            // The contact table is cleared first, so it holds only
                                            // the account just selected, together with the login
                                            // values.
                                            if (mydb != null) {
                                                mydb.deleteAllContact();
                                                mydb.insertContact(Utilities.usertype, Utilities.userid, Utilities.regno, Utilities.username,
                                                        Utilities.logofilename, Utilities.companyaddress, Utilities.email,
                                                        Utilities.anduserid, Utilities.loginuserid, Utilities.websiteaddress);

                                            }
                                        }
                                    });
                                }
                            }
                        }
            }catch (JSONException e) {
                e.printStackTrace();
            }

                }
            else if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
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
     * Set to false whenever the menu is created. The query listener only checks it.
     */
    private boolean mSearchCheck;
    ImageView imageViewIcon;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu,menu);

        // Search is hidden on this screen, while logout and change password stay available.
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.logout).setVisible(true);
        menu.findItem(R.id.change_password).setVisible(true);


        mSearchCheck = false;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Utilities utilities=new Utilities();
        // All menu handling is delegated to Utilities. Returning true marks every item as consumed
        // here.
        utilities.menuTask(item,getActivity(),getContext());
        return true;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        styleMenuButton();

    }
    private void styleMenuButton(){
        // Styles the logout action only when its view exists in the activity and is a TextView.
        View v = getActivity().findViewById(R.id.logout);
        if(v!=null) if(v instanceof TextView){
            TextView b = (TextView) v;
            b.setTextColor(Color.BLUE);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
    }
    private void showNotificationDialog(Intent ni){
        String title=ni.getStringExtra("notificationTitle");
        String message=ni.getStringExtra("notificationMessage");

        // A notice counts as present when either extra is set, so a title-only or message-only
        // notice still opens a dialog.
        hasNotification=(title!=null || message!=null);
        if(hasNotification){
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            hasNotification=false;
                            notificationDialogClosed=true;
                        }
                    })
                    .create();
            alertDialog.show();
            // Reset after showing, and set back to true only by the OK button.
            notificationDialogClosed=false;
            // Clear the notification data from the intent
            getActivity().getIntent().removeExtra("notificationTitle");
            getActivity().getIntent().removeExtra("notificationMessage");
        }
    }
    /**
     * Loads the cached dashboard response into jObj. It sets isresponse to false when there is no
     * database, no cached row, or the cached text fails to parse.
     */
    private JSONObject setJSON(){
        // Starts out as true, and each path that finds no usable cache clears it.
        isresponse=true;
        String savedjsonparsed = " ";
        jObj=new JSONObject();
        try {
            if (mydb!=null) {
                int Total = mydb.numberOfRows("dashboard");
                // With zero cached rows, isresponse is cleared and jObj stays an empty object.
                if (Total > 0) {
                    Cursor res = mydb.getData(0, "dashboard");
                    if (res != null && res.moveToFirst()) {
                        // Walks every cached row, so the text of the last row is the one parsed.
                        do {
                            savedjsonparsed = res.getString(res.getColumnIndex("responsetext"));
                        } while (res.moveToNext());
                    } else {
                        // With no rows, the single space fails to parse as JSON below. The catch
                        // then clears isresponse.
                        savedjsonparsed = " ";
                    }
                    if (res != null) res.close();
                    jObj = new JSONObject(savedjsonparsed);
                    if (savedjsonparsed.equals("")) isresponse = false;
                }
                else isresponse = false;
            }
            else
            {
                isresponse=false;
            }
        } catch (Exception e) {
            isresponse = false;
        }
        return jObj;




    }
}
