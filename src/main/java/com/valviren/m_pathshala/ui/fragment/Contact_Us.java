/*
 * Loads the contact page as HTML from a server endpoint built from Utilities.mpathshalapath and
 * the package name, and shows it in a WebView behind a progress dialog. When there is no network,
 * it first reads cached "Notice" JSON; if that is empty and the no-internet dialog returns true,
 * the bare view is returned and nothing is loaded. JSONParse fetches on a background thread and
 * falls back to the cached object or an empty "android" array. onPostExecute then stores the
 * response when mydb is set and puts each entry's "abtus" HTML into the WebView.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Us extends Fragment {
    private static final String TAG_OS = "android";
    private static final String TAG_NOTICETYPE = "abtus";
    private ProgressDialog pDialog;
    private TextView textView;
    private WebView webView;
    private String url;
    private JSONObject jsonObj;
    JSONArray jsonArray = null;
    Utilities globalclass = new Utilities();
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    DBHelper mydb;

    public Contact_Us() {

    }

    public static Contact_Us newInstance(String param1) {
        Contact_Us fragment = new Contact_Us();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_principal_message, container,
                false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // jsonObj is only filled when offline, so online it stays null and the background fallback
        // uses the empty array instead of a cache.
        if (!Boolean.valueOf(Utilities.haveNetworkConnection(getActivity()))) {
            jsonObj = Utilities.setJSON(getActivity(),  "Notice",Uri.encode(Utilities.regno));
            if (jsonObj.length() == 0) {
                if (globalclass.showNoInternetDialog(getActivity())) {
                    return rootView;
                }
            }
        }
        webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        loadData(rootView);
        return rootView;
    }

    private void loadData(View view) {
        url = Utilities.mpathshalapath + "/stud/andcontactus.php?packagename=" + Uri.encode(Utilities.packageName);
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);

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
            // A null fetch is replaced by the cache when the cache has entries, or by an empty
            // array when there is no cache; when a cache object exists but is empty, json stays
            // null.
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        // org.json accepts the unquoted key, giving an "android" array with no
                        // entries, so onPostExecute loads nothing.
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
            // Null only reaches here when the fetch failed and the cached object was empty; the
            // dialog is still dismissed so it does not stay on screen.
            if (json == null) {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }
            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jsonArray = json.getJSONArray(TAG_OS);
                // The database write happens only when mydb has been set; older "Notice" rows are
                // deleted before the new response is inserted, and a failed insert is ignored.
                if (mydb != null) {
                    mydb.deleteAllJsonText("Notice");
                    try {
                        mydb.insertJsonText(json.toString(), "Notice", Uri.encode(Utilities.regno));
                    } catch (Throwable t) {
                    }
                }
                // Each entry is loaded into the same WebView and replaces the one before, so with
                // several entries only the last stays visible.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject q = jsonArray.getJSONObject(i);
                    String text = q.getString(TAG_NOTICETYPE);
                    Html.fromHtml(text);
                    // The base URL is empty, so quoted root-relative "/plugins" paths would not
                    // resolve; the school-portal host is put in front of them so that scripts and
                    // images load.
                    text = text.replace("\"/plugins", "\"" + "http://school-portal.example/plugins");
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
