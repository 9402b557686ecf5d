/*
 * Lists downloadable items (title, description, link) for the account held in Utilities.userid and
 * Utilities.regno. With no account selected, onCreateView shows a separate layout and stops. When
 * offline it loads the cached reply into jsonObj through Utilities.setJSON, and may stop after the
 * no-internet dialog. loadData builds the request URL, starts a fresh list and runs JSONParse;
 * swipe-to-refresh calls it again. The background step falls back to jsonObj or to an empty list
 * when the fetch fails. onPostExecute caches network replies, builds download objects and binds a
 * DownloadAdapter.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.DownloadAdapter;
import com.valviren.m_pathshala.ui.download;
import com.valviren.m_pathshala.ui.fragment.dummy.DummyContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class DownloadFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the arguments under ARG_COLUMN_COUNT and defaults to 1.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    ListView list;
    private ProgressDialog pDialog;
    DBHelper mydb;
    /**
     * Cached reply, set only on the offline path in onCreateView. It stays null when the fragment
     * starts online.
     */
    JSONObject jsonObj;
    SwipeRefreshLayout swipeContainer;
    View v;

    public String url="";
    ArrayList<download> oslist = new ArrayList<download>();

    private static final String TAG_DTITTLE = "Title";
    private static final String TAG_DDEC ="Description";
    private static final String TAG_DLINK = "Link";

    private static final String TAG_OS = "android";

    Utilities globalclass = new Utilities();
    JSONArray androidList = null;
    public static DownloadFragment newInstance(String param1) {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DownloadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // No selected account: the placeholder layout is returned, and no fetch or refresh
        // listener is set up.
        if (Utilities.userid==null || Utilities.userid.equals("")) {
            view = inflater.inflate(R.layout.noaccountselection, container,false);
            oslist=new ArrayList<>();
            return view;
        }
        else
        {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_download_list, container,false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if(Boolean.valueOf(Utilities.haveNetworkConnection(getActivity()))==false) {
            // Offline: fall back to the cached response if there is one
            jsonObj = Utilities.setJSON(getActivity(), "download", Uri.encode(Utilities.regno));
            if (jsonObj.length() == 0) {
                if (globalclass.showNoInternetDialog(getActivity())) {
                    return view;
                }
            }
        }
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        final View rootView=view;
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(rootView);
                // The swipe spinner is stopped right after the task starts. The progress dialog
                // then shows the load.
                swipeContainer.setRefreshing(false);
            }
        });

        loadData(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }
    private void loadData(View v) {

        // The request is keyed by the encoded account initial, registration number and package
        // name, so it must be rebuilt after the account changes.
        url = Utilities.mpathshalapath + "/stud/anddownloads.php?companyinitial=" + Uri.encode(Utilities.userid) +
                 "&registerationno="+Uri.encode(Utilities.regno) + "&packagename="+Uri.encode(Utilities.packageName);
        // A new list on each load, so a refresh replaces rows instead of appending to them.
        oslist = new ArrayList<download>();
        this.v=v;
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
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
            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();

            json = jParser.getJSONFromUrl(url);
            // Set before any fallback, so onPostExecute caches only real network replies.
            fetched = json != null;
            // On failure use the cached response, or an empty list if none was loaded
            if (json==null)
            {
                // After a failed fetch, a non-empty cached reply is used instead. An empty one
                // leaves json null, and onPostExecute then only closes the dialog.
                if(jsonObj!=null) {
                    if (jsonObj.length() == 0){
                    }
                    else
                        json=jsonObj;
                }
                else
                {
                    try {
                        // Reached when no cache was ever loaded (online start). The empty
                        // "android" array makes onPostExecute bind an empty list.
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return json;

        }

        protected void onPostExecute(JSONObject json) {
            if(json==null)
            {
                if(pDialog!=null && pDialog.isShowing()) {pDialog.dismiss();}
                return;
            }
            String title;
            String link;
            String description;
            try {
                if(pDialog!=null && pDialog.isShowing()) {pDialog.dismiss();}
            }
            catch (Exception e){e.printStackTrace();}
            try {
                androidList = json.getJSONArray(TAG_OS);
                if (mydb!=null && fetched) {
                    // Only a reply from the network is stored, under the "download" key that the
                    // offline path reads. The previous copy is deleted before storing. A failed
                    // insert is swallowed so the list is still built.
                    mydb.deleteAllJsonText("download");
                    try {
                        mydb.insertJsonText(json.toString(), "download", Uri.encode(Utilities.regno));
                    } catch (Throwable e) {
                    }
                }


                // A row missing any of the three keys throws JSONException. That ends the loop
                // early and skips binding the adapter.
                int len=androidList.length();
                for(int i = 0; i < len; i++){
                    JSONObject c = androidList.getJSONObject(i);

                    // Storing  JSON item in a Variable
                    title = c.getString(TAG_DTITTLE);
                    description = c.getString(TAG_DDEC);
                    link= c.getString(TAG_DLINK);
                    download item = new download(title,description,link);
                    oslist.add(item);

                }
                // The fragment may already be detached when the task finishes. Binding is then
                // skipped, but the reply has already been cached.
                if(getActivity()!=null) {
                    list = (ListView) getActivity().findViewById(R.id.downloadlist);
                    DownloadAdapter adapter = new DownloadAdapter(oslist,getActivity());
                    list.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }



}
