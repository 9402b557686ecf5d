/*
 * Fragment that inflates the privacy policy layout and fills its WebView from the same
 * principal-message endpoint, using the same "android"/"message" JSON shape. When offline,
 * onCreateView loads a stored object through Utilities.setJSON and may return the bare layout if
 * that object is empty and the no-internet dialog is shown. Otherwise loadData starts JSONParse on
 * the thread pool. If the download returns null, JSONParse uses the stored object or an empty
 * array, then writes each message's HTML into the WebView.
 */
package com.valviren.m_pathshala.ui.activity;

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
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicy extends Fragment {

    // url of the message page
    private String url;
    private WebView webView;
    private TextView textView;

    // JSON Node names
    private static final String TAG_OS = "android";
    /**
     * Reply keys: the array under "android", and each element's HTML under "message".
     */
    private static final String TAG_NOTICETYPE = "message";

    // Notice JSONArray
    JSONArray androidArray = null;
    /**
     * Filled only when offline; a null value here makes doInBackground substitute an empty array
     * after a failed download.
     */
    private JSONObject jsonObj;
    Utilities globalclass = new Utilities();
    DBHelper mydb;

    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    // Progress Dialog
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.privacypolicy, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // If no stored data exists and showNoInternetDialog returns true, the view is returned
        // before webView is looked up or any request starts.
        if (Boolean.valueOf(globalclass.haveNetworkConnection(this.getActivity())) == false) {
            jsonObj = globalclass.setJSON(this.getActivity(), "Notice", Uri.encode(globalclass.regno));
            if (jsonObj.length() == 0) {
                if (globalclass.showNoInternetDialog(this.getActivity())) {
                    return rootView;
                }
            }
        }

        webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        loadData(rootView);
        return rootView;
    }

    private void loadData(View wholePage) {

        // Uses the principal-message endpoint with the URI-encoded Utilities.packageName, which
        // login sets.
        url = Utilities.mpathshalapath + "/stud/andprincipalmsg.php?packagename=" + Uri.encode(Utilities.packageName);
        // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
        // queuing behind them.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {


        final ProgressDialog progressDialog = new ProgressDialog(
                PrivacyPolicy.this.getActivity(),
                R.style.AppTheme_Dark_Dialog);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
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
            JSONObject json = new JSONObject();
            // A null download result is replaced by the stored object when it has content, or by
            // {android:[]} when none was loaded. An empty stored object leaves null, which
            // onPostExecute treats as nothing to show.
            json = jParser.getJSONFromUrl(url);
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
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
            // Null only in the offline case with an empty stored object: the progress dialog
            // closes and the page stays empty.
            if (json == null) {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                return;
            }
            try {
                // Dismiss the progress dialog
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Getting JSON Array obtained from url
                androidArray = json.getJSONArray(TAG_OS);
                if (mydb != null) {
                    mydb.deleteAllJsonText("Notice");
                    try {
                        mydb.insertJsonText(json.toString(), "Notice", Uri.encode(globalclass.regno));
                    } catch (Throwable t) {
                        // nothing
                    }
                }
                // looping for all os json items
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);
                    String message = c.getString(TAG_NOTICETYPE);
                    Html.fromHtml(message);
                    // The page loads with an empty base URL, so quoted "/plugins paths are made
                    // absolute on the server host for their resources to load.
                    String messageHtml = message.replace("\"/plugins", "\"http://schoolapp.example/plugins");

                    webView.getSettings().setJavaScriptEnabled(true);

                    webView.loadDataWithBaseURL("", messageHtml, "text/html", "UTF-8", "");


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns a fresh fragment with no arguments; callers use this instead of the constructor.
     */
    public static PrivacyPolicy newInstance(String text) {

        PrivacyPolicy f = new PrivacyPolicy();

        return f;
    }
}
