/*
 * Gathers app-wide static state and helpers. The signed-in user's details live in public static
 * fields: getdatabasevalues fills them from DBHelper rows and logout clears them. Other helpers
 * parse and format dates, read HTTP streams into strings, animate view heights, check
 * connectivity, and turn cached responsetext rows into a JSONObject, falling back to an empty
 * object. The instance method menuTask handles menu choices only after the connectivity check
 * passes. Because the fields are shared statics, every screen sees the same values, and they last
 * only as long as the process.
 */
package com.valviren.m_pathshala;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.valviren.m_pathshala.ui.activity.feedback;
import com.valviren.m_pathshala.ui.fragment.nepaliCalendar;
import com.valviren.m_pathshala.ui.fragment.studentcalender;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Utilities {

        public static JSONObject JsonObj=null;
        public static String selecteditem="";
        public static String selecteditemdetail="";
        public static String strnotificationmsg="";
        /**
         * usertype starts as "-S", but logout sets it to an empty string, so code that compares it
         * meets either value.
         */
        public static String usertype="-S",userid="",regno="",username="";
		public static String logofilename = "";
		public static String companyaddress = "";
		public static String email = "";
		public static String MenuList;
		public static String[][] colorlist;
		public static int calpos;		
        public static String anduserid="";
		public static String packageName="";
		public static String loginuserid="";
		public static String websiteaddress="";
        /**
         * Base that server requests are built on, such as the unregister request in logout.
         */
        public static String mpathshalapath = "http://school-api.example/api";

		public static String AllEventList="";

    //Parses a date string using the given format; returns null for null input.
    public static  Date stringToDate(String sDate, String sFormat) {
        if (sDate == null) {
            return null;
        }

        // Given a ParsePosition, SimpleDateFormat.parse returns null on failure instead of
        // throwing, and it accepts trailing text after a matching prefix.
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(sFormat);
        Date stringDate = simpledateformat.parse(sDate, pos);

        return stringDate;
    }

    /**
     * Reads at most length chars. Each pass first adds the previous read count, so offset counts
     * the chars already stored. Example: with length 10 and a 6-char stream, the first read
     * returns 6, the next returns -1, offset is 6 and the loop stops, so 6 chars are returned.
     */
    public static String readStream(InputStream in, int length) throws IOException {
        InputStreamReader input = new InputStreamReader(in, "UTF-8");
        char[] buffer = new char[length];
        int offset = 0;
        int bytesRead = 0;
        while (offset < length && bytesRead != -1) {
            offset += bytesRead;
            bytesRead = input.read(buffer, offset, length - offset);
        }

        String data = null;
        if (offset != -1) {
            data = new String(buffer, 0, Math.min(offset, length));

        }
        return data;

    }

    /**
     * Joins all lines with their line breaks dropped, decoding with the platform default charset.
     * A null stream gives "". An IOException during reading is printed, and the lines read so far
     * are returned; closing the reader also closes the stream.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        String s = "";
        if(inputStream != null) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            BufferedReader bufferedReader = null;

            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = bufferedReader.readLine()) != null)
                    stringBuilder.append(line);
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {

                if(bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            s = stringBuilder.toString();
        }
        return  s;
    }

    /**
     * Only the exact string "yyyy-mm-dd" selects year-month-day order, and any other sFormat is
     * read as day-month-year. Text months are 1-based and Calendar months 0-based, hence the -1.
     * Example: for input year-03-05 the month field becomes 2, and element 1 reads "Mar 5, "
     * followed by the year.
     */
    public static String[] stringToDateinformat(String sDate, String sFormat) {
        final int year, month, day;
        String[] stringDate = sDate.split("-");
        if (sFormat.equals("yyyy-mm-dd")){
            String [] d = sDate.split("-");
            year = Integer.parseInt(d[0]);
            month = Integer.parseInt(d[1])-1;
            day = Integer.parseInt(d[2]);
        } else {
            String [] d = sDate.split("-");
            day = Integer.parseInt(d[0]);
            month = Integer.parseInt(d[1])-1;
            year = Integer.parseInt(d[2]);
        }
        // Starts from the current instant, so only year, month and day change. The default lenient
        // Calendar rolls an out-of-range day, such as 31 in a 30-day month, into the next month.
        Calendar week = Calendar.getInstance();
        week.set(Calendar.YEAR, year);
        week.set(Calendar.DAY_OF_MONTH, day);
        week.set(Calendar.MONTH, month);

        // Pattern "E" gives the abbreviated weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        String currentDayOfWeek = sdf.format(week.getTime());
        sdf = new SimpleDateFormat("MMM d, yyyy");
        String currentDate = sdf.format(week.getTime());

        return new String[]{currentDayOfWeek,currentDate};
    }

    /**
     * Background task sends logout request to server.
     */
    private static class LogoutTask extends AsyncTask<String, Void, Void> {

        /**
         * Sends the GET on a background thread and logs the reply. An IOException is dropped, so
         * logging out still completes locally when the server is unreachable.
         */
        @Override
        protected Void doInBackground (String... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                Log.i("RESULT", readStream(connection.getInputStream()));
            } catch (IOException e) {
            }
            return null;
        }
    }

    /*
        Logout by removing user data stored in local database.
     */
    public static void logout(Context context) {
        //unregister device from notification list.
        String FIREBASETOKEN = FirebaseInstanceId.getInstance().getToken();
        String request = mpathshalapath+"/stud/studentunregisterdevice.php?deviceid="+FIREBASETOKEN;

        // The database step, the field resets and the flag write all finish before the network
        // task starts, so local logout never waits on the server.
        DBHelper mydb = new DBHelper(context) ;
        mydb.deleteAllContact();

		// Resets every field that getdatabasevalues fills, plus the selection and notification
		// strings. MenuList, colorlist, JsonObj, calpos and AllEventList keep their values.
		Utilities.usertype = "";
        Utilities.userid = "";
        Utilities.regno = "";
        Utilities.username = "";
        Utilities.selecteditem = "";
        Utilities.selecteditemdetail = "";
        Utilities.strnotificationmsg = "";
        Utilities.logofilename = "";
        Utilities.companyaddress = "";
        Utilities.email = "";
        Utilities.anduserid = "";
        Utilities.loginuserid = "";
        Utilities.websiteaddress = "";

        //remove session status
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.user_logged_in), false);
        // commit writes synchronously, so the logged-out flag that MyFirebaseMessagingService
        // reads is on disk before the unregister task starts.
        editor.commit();

        //start unregister request.
        new LogoutTask().execute(request);
        
    }
	
    /**
     * Returns the drawable's own bitmap when it has one, without copying it. Otherwise it renders
     * the drawable into a new ARGB_8888 bitmap, and a drawable with no intrinsic size, such as a
     * color drawable, gets a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable paints into whatever bounds it
        // had, possibly empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Walks every network the system reports and returns true if one whose type name is WIFI or
     * MOBILE is connected. Other types, such as Ethernet, do not count.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        boolean haveConnectedWifi = false, haveConnectedMobile = false;

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Both branches set true, so any non-null applicationID gives true, and a null one throws.
     */
    public static boolean Show_billDetail(String applicationID){
        boolean show = false;
        if(applicationID.equals("com.valviren.m_pathshala.csadm")){
            show = true;
        } else { show = true;}

        return show;
    }

    /**
     * True only for the exact, case-sensitive package name com.valviren.m_pathshala.csadm. A null
     * argument throws.
     */
    public static boolean show_reciptDetail(String applicationID){
        boolean show = false;
        if(applicationID.equals("com.valviren.m_pathshala.csadm")){
            show = true;
        } else {
            show = false;}

        return show;
    }

    /**
     * Makes the view visible, then animates its layout height in pixels from its current height to
     * targetHeight with deceleration. Each frame writes the height into the layout params and
     * requests layout, so a GONE view, whose height is 0, grows from zero.
     */
    public static void expand(final View v, int duration, int targetHeight) {

        int prevHeight  = v.getHeight();

        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Runs the same animation as expand but leaves visibility unchanged, so a view collapsed to 0
     * stays VISIBLE with zero height.
     */
    public static void collapse(final View v, int duration, int targetHeight) {
        int prevHeight  = v.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }
	
	/**
	 * Copies the MenuList column of each row returned by getData into the static MenuList, so the
	 * last row wins. Every exception, including a null cursor at close, is swallowed silently.
	 */
	public static void getmenuList(DBHelper mydb)
	{	
		try{
		Cursor rs = mydb.getData();
		if(rs!=null && rs.moveToFirst())
		{
			do{
				
				MenuList = rs.getString(rs.getColumnIndex("MenuList"));	
			    
			}while(rs.moveToNext());
		}
			rs.close();
		}
		catch(Exception ex){}
	}

    /**
     * Loads the session fields from the rows of getData(0), and with several rows the last row's
     * values win. There is no try block, so a null cursor or a missing column (getString with
     * index -1) throws to the caller.
     */
    public static void getdatabasevalues(DBHelper mydb) {
        Cursor rs = mydb.getData(0);
        if (rs != null && rs.moveToFirst()) {
            do {

                Utilities.usertype = rs.getString(rs.getColumnIndex("usertype"));
                Utilities.userid = rs.getString(rs.getColumnIndex("userid"));
                Utilities.regno = rs.getString(rs.getColumnIndex("regno"));
                Utilities.username = rs.getString(rs.getColumnIndex("username"));
                Utilities.logofilename = rs.getString(rs.getColumnIndex("logofilename"));
                Utilities.companyaddress = rs.getString(rs.getColumnIndex("companyaddress"));
                Utilities.email = rs.getString(rs.getColumnIndex("email"));
                Utilities.anduserid = rs.getString(rs.getColumnIndex("anduserid"));
                Utilities.loginuserid = rs.getString(rs.getColumnIndex("loginuserid"));
                Utilities.websiteaddress = rs.getString(rs.getColumnIndex("websiteaddress"));

            } while (rs.moveToNext());
        }
        rs.close();
    }

    /**
     * numberOfRows sees code, methodcall, classname and id, but the row is read by code, id[0] and
     * id[1] only, so id needs at least two elements. With no rows, invalid JSON or any exception,
     * the empty object is returned.
     */
    public static JSONObject setJSON(Context context, String code, String methodcall, String classname, String[] id){

        JSONObject responsejson = new JSONObject();
        try {

            DBHelper mydb = new DBHelper(context);
            int numOfRows = mydb.numberOfRows(code, methodcall, classname, id);
            if (numOfRows > 0) {

                Cursor c = mydb.getData(code, id[0], id[1]);
                // "{}" is the fallback for an empty cursor, so the parse below still gives an
                // empty object; with several rows, the last row's text is used.
                String str = "{}";
                if (c != null && c.moveToFirst()) {
                    do {
                        str = c.getString(c.getColumnIndex("responsetext"));

                    } while (c.moveToNext());
                }
                if (c != null) {
                    c.close();
                }
                mydb.close();

                responsejson = new JSONObject(str);
            }
        } catch (Exception e) {
        }
        return responsejson;
    }

    /**
     * With no params, rows are looked up by code alone through getData(0, code); otherwise by code
     * and the params. The result follows the other overload's rules: last row wins, and no rows,
     * bad JSON or any exception give an empty object.
     */
    public static JSONObject setJSON (Context context, String code, String...param) {
        JSONObject responsejson = new JSONObject();
        try {

            DBHelper mydb = new DBHelper(context);

            if(param.length == 0){
                int numOfRows = mydb.numberOfRows(code);
                if (numOfRows > 0) {

                    Cursor c = mydb.getData(0, code);
                    String str = "{}";
                    if (c != null && c.moveToFirst()) {
                        do {
                            str = c.getString(c.getColumnIndex("responsetext"));

                        } while (c.moveToNext());
                    }
                    if (c != null) {
                        c.close();
                    }
                    mydb.close();
                    responsejson = new JSONObject(str);
                }

            } else {
                int numOfRows = mydb.numberOfRows(code, param);
                if(numOfRows > 0){
                    Cursor c = mydb.getData(code, param);
                    String str = "{}";
                    if (c != null && c.moveToFirst()) {
                        do {
                            str = c.getString(c.getColumnIndex("responsetext"));

                        } while (c.moveToNext());
                    }
                    if (c != null) {
                        c.close();
                    }
                    mydb.close();

                    responsejson = new JSONObject(str);
                }
            }


        } catch (Exception e) {
        }
        return responsejson;
    }

    /**
     * Shows a cancelable dialog whose OK button finishes the activity, and always returns true, so
     * menuTask stops before handling the item. Cancelling with back leaves the activity running.
     */
    public boolean showNoInternetDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("No Internet Connection")
                .setMessage("A working internet connection is required to use this app. Please try again when you have a working internet connection.")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        builder.create();
        builder.show();

        return true;
    }

    /**
     * Needs an instance because showNoInternetDialog is non-static. For the calendar item, context
     * must be a FragmentActivity, since it is cast to reach the fragment manager.
     */
    public void menuTask(MenuItem menuItem, Activity activity, Context context){
        boolean isInternet = Utilities.haveNetworkConnection(context);
        if(!isInternet){
            if(showNoInternetDialog(activity)){
                return;
            }
        }

        switch (menuItem.getItemId()) {
            // Clears local state and queues the unregister request, then opens LoginActivity and
            // finishes this screen so back does not return to it.
            case R.id.logout:
                Utilities.logout(activity.getApplicationContext());
                context.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
                activity.finish();
                break;
            // Like change password, this finishes the current screen after starting the new one.
            case R.id.feedback: {
                context.startActivity(new Intent(activity.getApplicationContext(), feedback.class));
                activity.finish();
            }
            break;

            case R.id.change_password: {
                context.startActivity(new Intent(activity, changepassword.class));
                activity.finish();
            }
            break;

            // Flips the checked state and stores it under the bs_calendar key in the default
            // preferences. The fragment in R.id.container is swapped only when it is one of the
            // two calendar fragments: checked shows nepaliCalendar, unchecked studentcalender.
            case R.id.bs_calendar:{
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                boolean check = !menuItem.isChecked();
                menuItem.setChecked(check);
                prefs.putBoolean(activity.getString(R.string.bs_calendar), check);
                // commit writes synchronously, so the saved choice is on disk before the fragment
                // swap begins.
                prefs.commit();

                nepaliCalendar nepaliCal = new nepaliCalendar();
                studentcalender srudentcal = new studentcalender();

                FragmentManager fmanager = ((FragmentActivity)context).getSupportFragmentManager();
                Fragment currentFragment = fmanager.findFragmentById(R.id.container);
                if(currentFragment instanceof nepaliCalendar || currentFragment instanceof studentcalender ) {
                    if (check) {
                        fmanager.beginTransaction().replace(R.id.container, nepaliCal).commit();
                    } else {
                        fmanager.beginTransaction().replace(R.id.container, srudentcal).commit();
                    }
                }

            }
            break;

            default:
                break;
        }
    }
}
