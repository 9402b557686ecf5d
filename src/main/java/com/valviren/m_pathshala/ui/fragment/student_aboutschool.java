/*
 * Fetches the school's about-us HTML for the current package and shows it in a WebView.
 * onCreateView checks connectivity and, unless the no-internet dialog stops it, loadData builds
 * the request into url and starts JSONParse. The task shows a progress dialog, downloads the JSON
 * off the main thread, then on the main thread dismisses the dialog and loads each element's abtus
 * text into the WebView. pDialog is shared by the task and onDestroy.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the school's about text (HTML) from andaboutus.php in a WebView, as Contact_Us shows its
 * text. Nothing is cached, so offline only the no-internet dialog is shown.
 */
public class student_aboutschool extends Fragment {
    /**
     * Key of the response array; each element holds one HTML block under TAG_ABOUTUS.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_ABOUTUS = "abtus";
    private ProgressDialog pDialog;
    private WebView webView;
    private String url;
    JSONArray jsonArray = null;
    Utilities globalclass = new Utilities();

    public student_aboutschool() {

    }

    /**
     * param1 is ignored; the fragment takes no arguments.
     */
    public static student_aboutschool newInstance(String param1) {
        student_aboutschool fragment = new student_aboutschool();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_principal_message, container,
                false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Offline, the view is returned empty only when showNoInternetDialog returns true; if it
        // returns false the load still runs, and a null fetch result becomes an empty array.
        if (!Utilities.haveNetworkConnection(getActivity())) {
            if (globalclass.showNoInternetDialog(getActivity())) {
                return rootView;
            }
        }
        webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        loadData(rootView);
        return rootView;
    }

    private void loadData(View view) {
        url = Utilities.mpathshalapath + "/stud/andaboutus.php?packagename=" + Uri.encode(Utilities.packageName);
        // executeOnExecutor runs the task on the shared thread pool, so it is not queued behind
        // other AsyncTasks on the serial default executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a still-running task's dialog from outliving the fragment's
        // window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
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
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json == null) {
                try {
                    // An empty array in place of a failed fetch makes the loop in onPostExecute
                    // run zero times, leaving the WebView blank instead of throwing.
                    json = new JSONObject("{android:[]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json == null) {
                return;
            }
            try {
                jsonArray = json.getJSONArray(TAG_OS);
                // Each element reloads the same WebView, so with several elements only the last
                // one's text stays shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject q = jsonArray.getJSONObject(i);
                    String text = q.getString(TAG_ABOUTUS);
                    // With an empty base URL, root-relative paths cannot resolve, so "/plugins
                    // paths get the portal host prefixed; e.g. src="/plugins/a.js" becomes
                    // src="<host>/plugins/a.js".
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
