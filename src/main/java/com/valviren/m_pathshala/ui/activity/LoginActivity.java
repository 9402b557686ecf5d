/*
 * Shows a login screen where the user picks Student or Management, enters a login id and password,
 * and posts them to a server login endpoint chosen by that type. Before that, setGlobals checks
 * DBHelper, and if any row is stored it loads the saved values into Utilities and starts
 * MainActivity straight away. A successful reply is a pipe-separated string starting with R. Its
 * tokens fill static Utilities fields (user type, user id, website address, and the menu list for
 * M users, which is also written to DBHelper) before MainActivity starts. Notification extras,
 * whether from the launching intent or from local broadcasts, are shown as dialogs, and the
 * no-internet dialog is held back while one is pending.
 */
package com.valviren.m_pathshala.ui.activity;

import static android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class LoginActivity extends AppCompatActivity {
    private static final String mnuList = "31,32,33,34,35,36,38,39";
    private static final String TAG = "LoginActivity";
    /**
     * Request code passed to startActivityForResult when opening SignupActivity, and the only code
     * onActivityResult acts on.
     */
    private static final int REQUEST_SIGNUP = 0;
    AppCompatButton _loginButton;
    Spinner spinner;
    /**
     * Text of the spinner selection, read on each login attempt; it picks the endpoint by exact
     * comparison with the spinnerItems strings.
     */
    String userType;
    DBHelper mydb;
    /**
     * Tokens of the last login reply: first holds the Register-prefixed type, second the user id,
     * third the website address, and menu the fourth token (read only for M users).
     */
    String first, second, third, menu;
    /**
     * login() compares these strings literally, so if one is renamed here without changing
     * login(), the request URL stays empty for that choice.
     */
    String spinnerItems[] = {
            "Student",
            "Management"
    };
    List<String> stringlist;
    /**
     * Together these gate showNoInternetDialog: it only appears when no notification is pending
     * and the last notification dialog has been dismissed with OK.
     */
    boolean hasNotification, notificationDialogClosed;
    @BindView(R.id.link_signup)
    TextView _signupLink;
    @BindView(R.id.privacypolicy)
    TextView _privacypolicy;
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_password)
    EditText _passwordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // _loginButton has no @BindView, so this lookup is its only assignment;
        // checkInternetConnection and setLoginButton need it non-null.
        _loginButton = (AppCompatButton) findViewById(R.id.btn_login);
        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _privacypolicy = (TextView) findViewById(R.id.privacypolicy);
        ButterKnife.bind(this);

        // setSpinner must run before any login reads the spinner, and setGlobals needs to create
        // mydb before LoginTask uses it. setGlobals may finish this activity and start
        // MainActivity, but the rest of onCreate still runs.
        setSpinner();
        setGlobals();
        setLoginButton();
        setPrivacyPolicy();
        // Lets the login screen appear over the lock screen, turn the display on and keep it on.
        getWindow().addFlags(FLAG_KEEP_SCREEN_ON |
                FLAG_DISMISS_KEYGUARD |
                FLAG_SHOW_WHEN_LOCKED |
                FLAG_TURN_SCREEN_ON);

        // Resets both flags, then lets showNotificationDialog set them from the launching intent
        // before the connection check, so a notification opened from the tray suppresses the
        // no-internet dialog.
        hasNotification = false;
        notificationDialogClosed = true;
        showNotificationDialog(getIntent());

        checkInternetConnection();
        // The topic name is the URI-encoded package name; the subscription is made only when a
        // messaging token already exists.
        String packageName = Uri.encode(getApplication().getPackageName());
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(packageName);
        }
    }

    /**
     * Broadcast receiver to show a dialog when a new notice is broadcast
     * while the app is in foreground.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotificationDialog(intent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports foreground state to MPathshalaApplication; paired with activityPaused in
        // onPause.
        MPathshalaApplication.activityResumed();
        // Runs again on every resume so the button state follows the network after the user
        // returns, for example from the system settings.
        checkInternetConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    /**
     * Login is possible only while Utilities.haveNetworkConnection reports a connection; otherwise
     * the button is disabled and the dialog is attempted.
     */
    private void checkInternetConnection() {
        if (Utilities.haveNetworkConnection(this) == false) {
            _loginButton.setEnabled(false);
            showNoInternetDialog();
        } else {
            _loginButton.setEnabled(true);
        }
    }

    /**
     * Shows a popup dialog explaining the no internet connection. OK dismisses the dialog and exits the app.
     */
    private void showNoInternetDialog() {
        // Skipped while a notification is pending; the notification dialog's OK handler calls
        // checkInternetConnection again, so this dialog can still appear after it.
        if (!hasNotification && notificationDialogClosed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection")
                    .setMessage("A working internet connection is required to use this app. Please try again when you have a working internet connection.")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Show a popup dialog displaying the notification's title and message.
     * OK dismisses the dialog.
     *
     * @param intent - {@link Intent} data from a notification.
     */
    private void showNotificationDialog(final Intent intent) {
        String title = intent.getStringExtra("notificationTitle");
        String message = intent.getStringExtra("notificationMessage");
        // Either extra is enough: a notice with only a title still opens a dialog, with a null
        // message.
        hasNotification = title != null || message != null;

        if (hasNotification) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            hasNotification = false;
                            notificationDialogClosed = true;
                            checkInternetConnection();
                        }
                    })
                    .create().show();
            // Marks the dialog as open until OK resets the flag, which blocks the no-internet
            // dialog meanwhile.
            notificationDialogClosed = false;
            // Removes the extras from the activity's own launching intent, even when the notice
            // came from a broadcast, so the same notice is not shown again from that intent.
            getIntent().removeExtra("notificationTitle");
            getIntent().removeExtra("notificationMessage");
        }
    }

    /**
     * Re-checks the network, validates the fields, then builds a GET-style URL carrying the mobile
     * number, package name and messaging token. LoginTask sends the password separately in the
     * request body.
     */
    public void login() {
        checkInternetConnection();
        userType = spinner.getSelectedItem().toString();
        if (!validate()) {
            onLoginFailed();
            return;
        }

        String mobilenumber = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        // The package name sent to the server is the app's own, except for two fixed mobile
        // numbers that use a fixed alternate name; setGlobals applies the same rule to a saved
        // login.
        Utilities.packageName = getPackageName();
        if (mobilenumber != null) {
            if   (mobilenumber.equals("9800000001") || mobilenumber.equals("9800000002")) {
                Utilities.packageName = "com.valviren.m_pathshala.csadm";
            }
        }
        String deviceid = FirebaseInstanceId.getInstance().getToken();
        String url = "";
        // Only the two spinner strings produce a URL. Any other value leaves it empty, and new
        // URL("") then throws MalformedURLException, an IOException, which ends up as the error
        // toast.
        if (userType.equals("Management")) {
            url = Utilities.mpathshalapath + "/andloginmanagement.php?mobile=" + Uri.encode(mobilenumber) + "&package=" + Uri.encode(Utilities.packageName) + "&deviceid=" + deviceid + "&devicetype=a";
        } else if (userType.equals("Student")) {
            url = Utilities.mpathshalapath + "/andloginstudents.php?mobile=" + Uri.encode(mobilenumber) + "&package=" + Uri.encode(Utilities.packageName) + "&deviceid=" + deviceid + "&devicetype=a";
        }

        // The password goes in the POST body, not in the URL.
        new LoginTask().execute(url, "pwd=" + Uri.encode(password));
    }

    /**
     * Shows a progress dialog, POSTs the form body on a background thread, then parses the reply
     * on the UI thread. The result and Error fields carry the outcome from doInBackground to
     * onPostExecute.
     */
    private class LoginTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog pDialog;
        private String Error = null;
        private String result;

        protected void onPreExecute() {

            pDialog = new ProgressDialog(
                    LoginActivity.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send a POST; urls[1] is the already
                // encoded "pwd=..." form body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(urls[1].getBytes("UTF-8"));
                outputStream.close();
                // Stream used for reading the data from the internet
                InputStream inputStream = urlConnection.getInputStream();
                // Utilities.readStream turns the response body into the text that onPostExecute
                // parses.
                result = Utilities.readStream(inputStream);
            } catch (IOException e) {
                // Any I/O failure, including an HTTP error status raised by getInputStream, leaves
                // result null and stores the message in Error.
                Error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            // NOTE: You can call UI Element here.
            try {
                // An exception while dismissing the dialog is swallowed so that the reply is still
                // handled.
                pDialog.dismiss();
            } catch (Exception ex) {
            }

            if (Error == null) {
                // Example reply "Register-M|42|site|31,32": it starts with R and contains a pipe,
                // so the tokens are "Register-M", "42", "site" and "31,32". Removing "Register-"
                // leaves "M", so the fourth token becomes the menu.
                String responseValue = result.trim();
                if (responseValue.toString().trim().toUpperCase().startsWith("R") && responseValue.contains("|")) {
                    StringTokenizer stv = new StringTokenizer(responseValue, "|");
                    first = stv.nextToken();
                    second = stv.nextToken();
                    third = stv.nextToken();

                    String usertype = first.replace("Register-", "");
                    if (usertype.equals("M")) {
                        menu = stv.nextToken();
                        // The old stored menu is deleted before the new one is inserted, so
                        // DBHelper and Utilities.MenuList hold the same list.
                        mydb.deleteMenu();
                        mydb.insertMenuval(menu);
                        Utilities.MenuList = menu;
                    }
                }
                if (responseValue.toString().trim().toUpperCase().startsWith("R") && responseValue.contains("|")) {
                    // This removes "Register" without the hyphen, so for "Register-M"
                    // Utilities.usertype becomes "-M".
                    String usertype = first.replace("Register", "");
                    Utilities.usertype = usertype;
                    Utilities.anduserid = second;

                    Utilities.loginuserid = _emailText.getText().toString().trim();
                    // validate() has already rejected an empty id, so "567" is used only when the
                    // id was all whitespace and trim() emptied it.
                    if (Utilities.loginuserid.equals("")) {
                        Utilities.loginuserid = "567";
                    }

                    Utilities.websiteaddress = third;
                    Intent intent = new Intent(LoginActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish(); // do not keep this activity in back activity list for user

                } else {
                    // Any reply that does not start with R and contain a pipe is shown as-is, for
                    // example a server error text.
                    Toast.makeText(LoginActivity.this, responseValue, Toast.LENGTH_LONG).show();
                    _loginButton.setEnabled(true);
                }
                // Both fields are cleared after any server reply, successful or not; after a
                // network error they keep their input.
                _emailText.setText("");
                _passwordText.setText("");

            } else {
                Toast.makeText(LoginActivity.this, Error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from SignupActivity closes the login screen; other results
        // leave it open.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                // Successful signup closes the login screen
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the login screen
        // stays on its stack.
        moveTaskToBack(true);
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    /**
     * Checks the id first, then the password; it stops at the first empty field and moves focus
     * there so the user can correct it.
     */
    public boolean validate() {
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (email.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Login Id", Toast.LENGTH_LONG).show();
            _emailText.requestFocus();
            return false;
        } else if (password.isEmpty() || password.length() < 1) {
            Toast.makeText(getApplicationContext(), "Please Enter the password", Toast.LENGTH_LONG).show();
            _passwordText.requestFocus();
            return false;
        }
        return true;
    }

    public void setGlobals() {
        // The same DBHelper is later used by LoginTask to store the menu, so it has to be created
        // before any login.
        mydb = new DBHelper(this);

        // Any stored row counts as a saved session: values are loaded with errors ignored, the
        // package-name rule is applied to the saved loginuserid, and then MainActivity starts in
        // place of this screen.
        if (mydb.numberOfRows() > 0) {
            try {
                Utilities.getdatabasevalues(mydb);
            } catch (Throwable ignored) {
            }

            Utilities.packageName = getPackageName();
            if (Utilities.loginuserid.equals("9800000001") || Utilities.loginuserid.equals("9800000002")) {
                Utilities.packageName = "com.valviren.m_pathshala.csadm";
            }
            this.finish();
            final Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
        }
    }

    private void setSpinner() {
        // The adapter gets a mutable copy of spinnerItems. The selection listener does nothing,
        // because login() reads the current item when the button is pressed.
        stringlist = new ArrayList<>(Arrays.asList(spinnerItems));
        spinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_textview, stringlist);
        adapter.setDropDownViewResource(R.layout.spinner_textview);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setLoginButton() {
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Signup starts with REQUEST_SIGNUP, so a successful signup returns through
        // onActivityResult and closes this screen.
        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), SignupActivity.class), REQUEST_SIGNUP);
            }
        });
    }

    private void setPrivacyPolicy() {
        // Opens the policy page in an external viewer through ACTION_VIEW, not inside the app.
        _privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://schoolapp.example/PrivacyPolicy.html"));
                startActivity(i);
            }
        });

    }
}
