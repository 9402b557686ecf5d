/*
 * Fetches the chairman's message over the network each time the view is created and renders it in
 * a WebView. onCreateView checks connectivity, finds the WebView and starts JSONParse. The task's
 * onPreExecute shows a progress dialog, doInBackground downloads and parses the JSON, and
 * onPostExecute dismisses the dialog and loads the HTML. The pDialog field is shared between the
 * task and onDestroy, which dismisses the dialog if the fragment goes away first.
 */
package com.valviren.m_pathshala.ui.activity;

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
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the chairman's message (HTML) from andchairmanmsg.php in a WebView, as
 * VicePrincipalMessage shows the vice-principal's. Nothing is cached, so offline only the
 * no-internet dialog is shown.
 */
public class ChairmanMessage extends Fragment {
    private static final String TAG_OS = "android";

    private static final String TAG_NOTICETYPE = "message";
    private WebView webView;

    JSONArray androidArray = null;

    private String url;

    private ProgressDialog pDialog;
    Utilities globalclass = new Utilities();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.activity_principal_message, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // When there is no connection and the dialog reports that it was shown, the view is
        // returned without a WebView lookup or a request.
        if (!Utilities.haveNetworkConnection(getActivity())) {
            // Internet Connection is not present
            if (globalclass.showNoInternetDialog(getActivity())) {
                return rootView;
            }
        }

        webView = (WebView) rootView.findViewById(R.id.webviewMessage);

        loadData(rootView);
        return rootView;
    }

    private void loadData(View rootView) {
        // packagename is URL-encoded, so characters such as spaces or & cannot break the query
        // string.
        url = Utilities.mpathshalapath
                + "/stud/andchairmanmsg.php?packagename="
                + Uri.encode(Utilities.packageName);

        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        new JSONParse()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The text argument is not used.
     */
    public static ChairmanMessage newInstance(String text) {
        ChairmanMessage f = new ChairmanMessage();
        return f;
    }

    @Override
    public void onDestroy() {
        // Dismissing here avoids a leaked-window error if the fragment is destroyed while the
        // download is still running.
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
            // A failed fetch becomes an empty "android" array, so onPostExecute loops zero times
            // and the WebView stays blank. org.json accepts the unquoted key.
            if (json == null) {
                try {
                    json = new JSONObject("{" + TAG_OS + ":[]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Reached only if building the fallback object failed.
            if (json == null) {
                return;
            }

            try {
                androidArray = json.getJSONArray(TAG_OS);

                // Each element is loaded into the same WebView, so when there are several, only
                // the last one stays shown.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    String notype = c.getString(TAG_NOTICETYPE);
                    // Turns attribute values that start with /plugins into absolute addresses,
                    // because the base URL given below is empty and relative paths would not point
                    // at the server.
                    notype = notype.replace("\"/plugins", "\"http://app.school-portal.example/plugins");
                    // JavaScript is switched on before the HTML is loaded, so scripts in the
                    // message run.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadDataWithBaseURL("", notype, "text/html", "UTF-8", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
