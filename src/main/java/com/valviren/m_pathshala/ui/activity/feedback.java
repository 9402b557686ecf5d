/*
 * Collects a subject and message from the user, checks the form, and sends it to the server's mail
 * script as an HTTP GET in the background. onCreate wires the views and disables the send button
 * when there is no network. The click handler runs CheckValid, copies the login details from
 * Utilities statics, and calls sendEmail, which builds the encoded URL and starts LongOperation.
 * LongOperation shows a progress dialog and reads the response body off the main thread. It then
 * reports success only when the trimmed body is "1" and closes the screen, but on an IOException
 * it shows the exception message and keeps the screen open.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class feedback extends AppCompatActivity {
    Button btn;
    TextView textEmail;
    TextView texttitle;
    TextView textmessage;
    private String packageName;
    private String subject;
    private String message;
    private String login_user_name;

    private String loginPhNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        texttitle = (TextView)findViewById(R.id.messagetitle);
        textmessage = (TextView)findViewById(R.id.message);
        textEmail = (TextView)findViewById(R.id.input_email);
        ButterKnife.bind(this);
        getSupportActionBar().setTitle("mPathshala");

        btn = findViewById(R.id.btnsend);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connectivity is checked once, when the screen is created, so the button keeps this state
        // even if the network changes while the screen is open.
        Utilities u = new Utilities();
        if(!u.haveNetworkConnection(this)) {
            // There is no internet access. Display something like an error message or disable button
            btn.setEnabled(false);
            Toast.makeText(getApplicationContext(), "No Internet Access on Device", Toast.LENGTH_LONG).show();
        }
        else
            btn.setEnabled(true);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CheckValid returns true when a field is missing, so the send happens only when
                // it returns false.
                boolean invalid = CheckValid();
                if (!invalid) {
                    // These values are read from Utilities statics when the button is pressed, so
                    // they reflect the login in effect at that moment rather than when the screen
                    // opened.
                    packageName = Utilities.packageName;
                    loginPhNo = Utilities.loginuserid;
                    subject = texttitle.getText().toString();
                    message = textmessage.getText().toString();
                    login_user_name = Utilities.username;

                    sendEmail(packageName, loginPhNo, subject, message, login_user_name);

                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        MPathshalaApplication.activityResumed();
    }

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

    /**
     * Checks email, then subject, then message, and stops at the first empty one, showing a toast
     * and focusing that field; true means the form is incomplete and false means all three have
     * text. There is no trimming, so a field holding only spaces counts as filled.
     */
    public boolean CheckValid() {

        if (textEmail.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter email address", Toast.LENGTH_LONG).show();
            textEmail.requestFocus();
            return true;
        } else if (texttitle.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter subject", Toast.LENGTH_LONG).show();
            texttitle.requestFocus();
            return true;
        } else if (textmessage.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter the comment or feedback", Toast.LENGTH_LONG).show();
            textmessage.requestFocus();
            return true;
        }

        return false;
    }

    protected void sendEmail(String packageName, String loginPhNo, String subject, String message1, String login_user_name) {
        // Each piece goes through Uri.encode, so spaces, newlines, '&' or '=' in the user's text
        // cannot split the query string. The msg parameter joins a fixed address header with the
        // package name, the login phone number and the message body.
        String url = Utilities.mpathshalapath + "/mail.php?title=" + Uri.encode(subject)
                + "&msg=" + Uri.encode("\n Address:\n") + Uri.encode("\nPackage Name:" + packageName
                + "\n  Login Phone No.: " + loginPhNo + "\n" + message1) + "&senderid=" + Uri.encode("mPathshalaApp");

        new LongOperation().execute(url);
    }

    private class LongOperation extends AsyncTask<String, Void, Void> {
        private String Error = null;
        private String Content;
        /**
         * The dialog is built when the task is constructed, which happens on the main thread
         * inside sendEmail, and it is bound to this activity.
         */
        private ProgressDialog Dialog = new ProgressDialog(feedback.this, R.style.AppTheme_White_Dialog);

        protected void onPreExecute() {
            Dialog.setMessage("Sending Feedback");
            Dialog.show();
        }

        protected Void doInBackground(String... urls) {
            try {

                URL url = new URL(urls[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                // getInputStream throws an IOException when the connection fails or the server
                // answers with an HTTP error code, so such cases land in the catch below and never
                // reach Content.
                this.Content = Utilities.readStream(httpConnection.getInputStream());

            } catch (IOException e) {
                // Error stays null on success; any non-null value makes onPostExecute show it
                // instead of reading Content.
                Error = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Void unused) {
            // Dismissing can throw if the activity's window is already gone; the exception is
            // swallowed so the result toast below still runs.
            if (Dialog != null && Dialog.isShowing()) {
                try {
                    Dialog.dismiss();
                } catch (Exception e) {
                    // nothing
                }
            }
            // here Check if there is any error or not
            if (Error != null) {
                Toast.makeText(getApplicationContext(), Error, Toast.LENGTH_SHORT).show();

            } else {

                // The server signals success with the body "1", and surrounding whitespace is
                // ignored. For example, "1\n" counts as sent, while "0" or any other text shows
                // the error toast.
                if (this.Content.toString().trim().equals("1")) {
                    Toast.makeText(getApplicationContext(), "Email sent succesfuly", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(), "Sending email error", Toast.LENGTH_LONG).show();
                }
                // Reached on both success and failure once a response was read. An IOException
                // skips this, leaving the form filled so the user can try again.
                finish();
            }
        }
    }

}
