/*
 * Changes the logged-in user's password. The button is enabled only when a network connection is
 * reported. A click validates the two fields with CheckValid and builds a URL carrying the user
 * id, user type and package name from Utilities. It then starts LongOperation with the encoded new
 * password as a form body and finishes the activity right away. LongOperation shows a dialog,
 * sends the POST, and toasts the server reply or the I/O error message, while the outer Dialog
 * field shares that dialog so onDestroy can close it.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class changepassword extends AppCompatActivity {
    private static final String TAG = "ChangePassword";
    /**
     * Set by LongOperation.onPreExecute to the task's own dialog; stays null until a change is
     * started.
     */
    private ProgressDialog Dialog;
    @BindView(R.id.newpassword)
    EditText _newpassword;
    @BindView(R.id.confirmnewpassword)
    EditText _confirmpassword;
    Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        ButterKnife.bind(this);

        btn = (Button) findViewById(R.id.btnresetpassword);

        // Relies on the theme providing an action bar; the up arrow it shows is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reassigns the same views ButterKnife has already bound to these ids; either way, both
        // fields are set before CheckValid can run.
        _newpassword = (EditText) findViewById(R.id.newpassword);
        _confirmpassword = (EditText) findViewById(R.id.confirmnewpassword);

        // Check Internet
        Boolean isInternetPresent = false;
        Utilities globalclass = new Utilities();
        isInternetPresent = globalclass.haveNetworkConnection(this);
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

                if (CheckValid() == false) {
                    String strHttp = Utilities.mpathshalapath;
                    // The identity values come from Utilities statics and are URI-encoded, so
                    // characters such as '&' cannot split the query.
                    String url = strHttp + "/andchangepassword.php?" + "id="
                            + Uri.encode(Utilities.loginuserid) + "&usertype="
                            + Uri.encode(Utilities.usertype) + "&package="
                            + Uri.encode(Utilities.packageName);

                    // The new password goes in the POST body, not in the URL.
                    new LongOperation().execute(url, "pwd="
                            + Uri.encode(_newpassword.getText().toString().trim()));
                    finish();

                }
            }
        });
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
    public void onDestroy() {
        // Closes the dialog published by LongOperation, so its window is not left attached when
        // the activity goes away.
        if (Dialog != null && Dialog.isShowing()) {
            Dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the input must be rejected. With both fields empty it toasts 'Please Enter
     * Password', and the equality check then passes, so no second toast appears. With new 'abc'
     * and confirm '', the first check does not apply because only one field is empty, and the
     * mismatch check sets the error instead. Matching non-empty values return false. Neither value
     * is trimmed here, although the password that is sent is trimmed.
     */
    public boolean CheckValid() {
        boolean error = false;

        // Check for a password.
        if (_newpassword.getText().toString().isEmpty()
                && _confirmpassword.getText().toString().isEmpty()) {
            error = true;
            Toast.makeText(getApplicationContext(), "Please Enter Password",
                    Toast.LENGTH_LONG).show();
            _newpassword.requestFocus();
        } else {
            error = false;
        }

        if (!_newpassword.getText().toString().equals(_confirmpassword
                .getText().toString())) {
            error = true;
            Toast.makeText(getApplicationContext(), "Password Mismatch",
                    Toast.LENGTH_LONG).show();
            _newpassword.requestFocus();
        }
        return error;
    }

    private class LongOperation extends AsyncTask<String, Void, Void> {

        private final ProgressDialog Dialog = new ProgressDialog(changepassword.this, R.style.AppTheme_White_Dialog);
        private String Error = null;
        private String Content;

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            // Start Progress Dialog (Message)
            Dialog.setMessage("Changing password");
            Dialog.show();
            // The screen closes at once; its onDestroy dismisses this dialog.
            changepassword.this.Dialog = Dialog;
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connect = (HttpURLConnection) url
                        .openConnection();
                // setDoOutput makes this a POST; the body has to be written and closed before
                // getInputStream reads the reply.
                connect.setDoOutput(true);
                connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connect.getOutputStream();
                // params[1] is already 'pwd=' plus the URI-encoded password, which matches the
                // form-urlencoded content type set above.
                out.write(params[1].getBytes("UTF-8"));
                out.close();
                InputStream in = connect.getInputStream();
                Content = Utilities.readStream(in);

            } catch (IOException e) {
                Error = e.getMessage();
            }
            return null;
        }

        /**
         * This may run after finish() has taken effect, so the dismiss is guarded and its
         * exceptions are ignored, and the toasts use the application context instead of the
         * activity.
         */
        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.
            if (Dialog != null && Dialog.isShowing()) {
                // in case dialog is showing but activity is not binded
                try {
                    Dialog.dismiss();
                } catch (Exception e) {

                }
            }
            if (Error != null) {
                Toast.makeText(getApplicationContext(), Error, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // When the server answers, its reply text is shown and both fields are cleared.
                Toast.makeText(getApplicationContext(), Content.toString().trim(), Toast.LENGTH_LONG).show();
                _newpassword.setText("");
                _confirmpassword.setText("");
            }

        }
    }
}
