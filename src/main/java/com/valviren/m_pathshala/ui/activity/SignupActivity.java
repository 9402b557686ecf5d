/*
 * Lets a user request a password reset by mobile number. The reset button is enabled only when
 * Utilities reports a network connection. A click runs CheckValid, then passes a GET URL carrying
 * the trimmed, URI-encoded field text to LongOperation. LongOperation shows a progress dialog and
 * reads the server reply on a background thread. Back on the UI thread it shows either the I/O
 * error message or the reply as a toast, clearing the field when a reply arrives.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignupActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";
    @BindView(R.id.input_name)
    EditText _nameText;
    Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen uses the forget-password layout, and _nameText is bound by ButterKnife from
        // R.id.input_name, so the bind call has to come after setContentView.
        setContentView(R.layout.activity_forgetpassword);
        ButterKnife.bind(this);

        btn = (Button) findViewById(R.id.btnresetpassword);

        // Check Internet
        Boolean isInternetPresent = false;
        Utilities globalclass = new Utilities();
        isInternetPresent = globalclass.haveNetworkConnection(this);
        // Network state is checked only once, at creation; if a connection appears later, the
        // button stays disabled until the activity is created again.
        if (!isInternetPresent) {
            // Internet Connection is not present
            btn.setEnabled(false);
            Toast.makeText(getApplicationContext(), "No Internet Access on Device",
                    Toast.LENGTH_LONG).show();

        } else {
            btn.setEnabled(true);

        }
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // CheckValid returns true on error, so the request is sent only when it returns
                // false, that is, when the field is not empty.
                if (CheckValid() == false) {
                    String strHttp = "http://www.school-portal.example/includes/ajaxpage/";
                    // Uri.encode escapes the typed value, so input such as '98 76' is sent as
                    // '98%2076' instead of breaking the query string.
                    String url = strHttp + "resetpwdm.php?mob="
                            + Uri.encode(_nameText.getText()
                            .toString().trim());

                    new LongOperation().execute(url);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPathshalaApplication.activityResumed();
    }

    /**
     * Returns true, shows a toast and focuses the field when the text is exactly empty, and
     * returns false otherwise. Whitespace passes this check, and the URL builder then trims it to
     * an empty value.
     */
    public boolean CheckValid() {
        boolean error = false;

        // Check for a name.
        if (_nameText.getText().toString().isEmpty()) {
            error = true;
            Toast.makeText(getApplicationContext(), "Please Enter valid Name",
                    Toast.LENGTH_LONG).show();
            _nameText.requestFocus();
        } else {
            error = false;
        }
        return error;
    }

    private class LongOperation extends AsyncTask<String, Void, Void> {

        private final ProgressDialog Dialog = new ProgressDialog(SignupActivity.this);
        private String Error = null;
        private String Content;

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            // Start Progress Dialog (Message)
            Dialog.setMessage("Resetting password");
            Dialog.show();
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... params) {
            // Runs off the UI thread. Any IOException from opening or reading the connection is
            // not thrown; only its message is kept in Error for onPostExecute.
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connect = (HttpURLConnection) url
                        .openConnection();
                InputStream in = connect.getInputStream();
                Content = Utilities.readStream(in);

            } catch (IOException e) {
                Error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.
            Dialog.dismiss();
            // A reply of '0' after trimming gets a fixed 'Invalid user Id' message, and any other
            // reply text is shown as is. The field is cleared in both of those cases, but not
            // after an I/O error.
            if (Error != null) {
                Toast.makeText(getApplicationContext(),
                        Error, Toast.LENGTH_SHORT).show();
            } else {
                if (Content.toString().trim().equals("0")) {
                    Toast.makeText(getApplicationContext(),
                            "Invalid user Id", Toast.LENGTH_LONG).show();
                    _nameText.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), Content.toString()
                            .trim(), Toast.LENGTH_LONG).show();

                    _nameText.setText("");
                }
            }

        }
    }
}
