/*
 * Hosts the app's navigation drawer and swaps the fragment shown in its content area. onInt builds
 * the drawer list once from static state in Utilities (user type, user name, package name and, in
 * one management case, a list of enabled menu ids). It hands that list to the NavigationLiveo
 * builder and then sets up the header and the version footer. onItemClick reads the clicked item's
 * name back from the same HelpLiveo list and, using the same user-type rule, picks the fragment
 * for R.id.container and the action-bar title. The options-menu callback stores the calendar
 * choice that the Calendar cases read, and the lifecycle hooks report resume and pause to
 * MPathshalaApplication.
 */
package com.valviren.m_pathshala.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.fragment.Absentees_List;
import com.valviren.m_pathshala.ui.fragment.Contact_Us;
import com.valviren.m_pathshala.ui.fragment.DashBoard;
import com.valviren.m_pathshala.ui.fragment.DownloadFragment;
import com.valviren.m_pathshala.ui.fragment.MainFragment;
import com.valviren.m_pathshala.ui.fragment.mgmt_classsummary;
import com.valviren.m_pathshala.ui.fragment.mgmt_classsummary_duelist;
import com.valviren.m_pathshala.ui.fragment.mgmt_collectionandpayments;
import com.valviren.m_pathshala.ui.fragment.mgmt_fundposition;
import com.valviren.m_pathshala.ui.fragment.mgmt_subledger;
import com.valviren.m_pathshala.ui.fragment.mgmt_thismonthbill;
import com.valviren.m_pathshala.ui.fragment.mgmt_thismonthreceipt;
import com.valviren.m_pathshala.ui.fragment.mgmt_todayscollection;
import com.valviren.m_pathshala.ui.fragment.mgmt_trail;
import com.valviren.m_pathshala.ui.fragment.mgmt_vendor;
import com.valviren.m_pathshala.ui.fragment.nepaliCalendar;
import com.valviren.m_pathshala.ui.fragment.student_aboutschool;
import com.valviren.m_pathshala.ui.fragment.student_account;
import com.valviren.m_pathshala.ui.fragment.student_achievement;
import com.valviren.m_pathshala.ui.fragment.student_attendance;
import com.valviren.m_pathshala.ui.fragment.student_bills;
import com.valviren.m_pathshala.ui.fragment.student_days_for_clssroutine;
import com.valviren.m_pathshala.ui.fragment.student_examroutine;
import com.valviren.m_pathshala.ui.fragment.student_homework;
import com.valviren.m_pathshala.ui.fragment.student_homework_allclass;
import com.valviren.m_pathshala.ui.fragment.student_messagetoschool;
import com.valviren.m_pathshala.ui.fragment.student_receipt;
import com.valviren.m_pathshala.ui.fragment.student_result;
import com.valviren.m_pathshala.ui.fragment.student_viewnotice;
import com.valviren.m_pathshala.ui.fragment.studentcalender;
import com.mpathshala.Model.HelpLiveo;
import com.mpathshala.interfaces.OnItemClickListener;
import com.mpathshala.interfaces.OnPrepareOptionsMenuLiveo;
import com.mpathshala.navigationliveo.NavigationLiveo;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends NavigationLiveo, which supplies the drawer views used here (rlback, userName, userPhoto,
 * mTitleFooter) and the with builder, since none of them are declared in this class; implementing
 * OnItemClickListener routes drawer taps to onItemClick.
 */
public class MainActivity extends NavigationLiveo implements OnItemClickListener {

    /**
     * Drawer entries in display order, sub-headers and separators included. It is filled in onInt
     * and read by position in onItemClick, so it has to stay the same list that was given to
     * addAllHelpItem.
     */
    private HelpLiveo mHelpLiveo;
    /**
     * Database helper created in onInt and passed to Utilities to load menu ids and stored user
     * values.
     */
    DBHelper mydb;

    @Override
    protected void onResume() {
        // Paired with activityPaused in onPause so MPathshalaApplication hears about both
        // transitions; dropping either call leaves the two reports out of step.
        super.onResume();
        MPathshalaApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();

    }

    private void checkInternetConnection() {

        Utilities u = new Utilities();

        Boolean haveconnection = u.haveNetworkConnection(this);

        if (haveconnection == false) {
            showNoInternetDialog();
        }

    }


    private void showNoInternetDialog() {

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is cancelable, back or an outside tap only dismisses it; only the OK
        // button goes on to finish the activity.
        builder.setTitle("No Internet Connection")
                .setMessage("A working internet connection is required to use this app. Please try again when you have a working internet connection.")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Finishing after the dismiss closes this screen, not just the dialog, so
                        // the user cannot stay in the app from here without a connection.
                        finish();
                    }

                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Scratch holder for the user-name text colour, reloaded from R.color.usernamecolor each time
     * the name is set.
     */
    int userColorCode;
    private Boolean useBsCalendar;
    /**
     * Default shared preferences, fetched again on every options-menu preparation rather than
     * once.
     */
    private SharedPreferences preferences;
    private static final String mnuList="31,32,33";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only delegates to NavigationLiveo; the set-up for this screen is done in onInt instead.
        super.onCreate(savedInstanceState);


    }

    /**
     * Builds the drawer for the current user. It loads stored user values when no name is in
     * memory, settles the package name and user type, then fills mHelpLiveo through one of three
     * branches ("-S", "-M", anything else). It passes the list to the drawer builder and finally
     * refreshes the header and writes the version footer. The labels added here must match the
     * case strings in onItemClick, which dispatches by name.
     */
    @Override
    public void onInt(Bundle savedInstanceState) {

        // Starts the messaging service each time onInt runs; startService on a service that is
        // already running delivers another start request instead of creating a second instance.
        Intent i = new Intent(getApplicationContext(), MyFirebaseMessagingService.class);
        getApplicationContext().startService(i);

        // The action-bar colour doubles as the drawer header background, applied here and again in
        // several branches and after the build.
        int schoolcolor =this.getResources().getColor(R.color.actionbarcolor);

        Utilities.packageName= getPackageName();
        rlback.setBackgroundColor(schoolcolor);
        mydb = new DBHelper(this);
        // Called before the branches below; for two package names, the "-M" branch later reads
        // Utilities.MenuList.
        Utilities.getmenuList(mydb);
        // With no user name in memory, the stored values are loaded from the database and a fixed
        // placeholder name is shown; the name is set again from Utilities.username after the
        // drawer is built.
        if (Utilities.username== null)
        {
            Utilities.getdatabasevalues(mydb);

            userName.setText("Sam Rivers");
        }else
        {
            // userPhoto can be null, so every place that sets the logo checks it first;
            // setMinimumWidth takes pixels, so the logo is at least 450 pixels wide.
            if(userPhoto !=null) {
                Drawable drawable = this.getResources().getDrawable(R.drawable.logo);
                userPhoto.setMinimumWidth(450);

                userPhoto.setImageDrawable(drawable);
            }
            rlback.setBackgroundColor(schoolcolor);
            userName.setText(Utilities.username);
            userColorCode = getResources().getColor(R.color.usernamecolor);
            userName.setTextColor(userColorCode);
        }

        // The package name is reset to the real one here, so the override below for two fixed
        // login ids always starts from the installed package.
        Utilities.packageName= getPackageName();


        // For these two login ids the package name is replaced, so the package-dependent items
        // below are chosen as for that other package.
        if (Utilities.loginuserid.equals("9800000001") || Utilities.loginuserid.equals("9800000002"))
            Utilities.packageName = "com.valviren.m_pathshala.csadm";

        String userType = Utilities.usertype;

        // A null or empty user type falls back to "-S", the student menu. Only "-S" and "-M" have
        // their own branch; every other value gets the last branch.
        if (userType==null) userType = "-S";

        userType = (userType.equals(""))? "-S" : userType;

        // Student drawer: a Dashboard entry, then Information, Account and Misc groups, each
        // opened by a sub-header, with separators between groups. Some items depend on the
        // school-name string or the package name, so the list length, and with it every later
        // position, varies from build to build.
        if (userType.equals("-S")) {


            userName.setText(Utilities.username);
            userColorCode = getResources().getColor(R.color.usernamecolor);
            userName.setTextColor(userColorCode);



            if(userPhoto !=null) {
                Drawable drawable = this.getResources().getDrawable(R.drawable.logo);
                userPhoto.setMinimumWidth(450);

                userPhoto.setImageDrawable(drawable);
            }
            int color = this.getResources().getColor(R.color.actionbarcolor);
            rlback.setBackgroundColor(color);

            //Creating items navigation
            mHelpLiveo = new HelpLiveo();

            // Labels come from string resources, while onItemClick compares them with fixed
            // literals, so changing a resource's text without changing the matching case sends
            // that item to the default MainFragment.
            mHelpLiveo.add(getString(R.string.dashboard),R.mipmap.sic_action_01);

            mHelpLiveo.addSubHeader(getString(R.string.Information));
            mHelpLiveo.add(getString(R.string.notice),R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.calender),R.mipmap.sic_action_05);
            mHelpLiveo.add(getString(R.string.routine), R.mipmap.sic_action_06);
            // Class routine here, and homework below, are left out when R.string.school_name
            // equals this one school name, so onItemClick never receives those labels in that
            // build.
            if (!getString(R.string.school_name).equals("Modern Indian School"))
                mHelpLiveo.add(getString(R.string.classroutine),R.mipmap.sic_action_07);
            mHelpLiveo.addSeparator();

            mHelpLiveo.addSubHeader(getString(R.string.account));
            mHelpLiveo.add(getString(R.string.bill), R.mipmap.sic_action_03);
            mHelpLiveo.add(getString(R.string.receipt), R.mipmap.ic_action_4);
            mHelpLiveo.add(getString(R.string.statement), R.mipmap.sic_action_04);
            mHelpLiveo.addSeparator();

            mHelpLiveo.addSubHeader(getString(R.string.misc));
            if (!getString(R.string.school_name).equals("Modern Indian School"))
                mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.myattendance), R.mipmap.sic_action_06);
            // These two labels are literals rather than resources, and onItemClick matches them
            // with the same literals.
            mHelpLiveo.add("Progress Report", R.mipmap.sic_action_08);
            mHelpLiveo.add("Achievements", R.mipmap.sic_action_07);

            mHelpLiveo.add(getString(R.string.messagetoschool), R.mipmap.sic_action_09);
            // Chairman and vice-principal entries appear only for these two package names; the
            // principal entry appears for every package except one.
            if (Utilities.packageName.equals("com.valviren.m_pathshala.csadm") ||
                    Utilities.packageName.equals("com.valviren.m_pathshala.nirvana"))
                mHelpLiveo.add(getString(R.string.chairman), R.mipmap.sic_action_01);

            if (!Utilities.packageName.equals("com.valviren.m_pathshala.littleangels"))
                mHelpLiveo.add(getString(R.string.principalmessage), R.mipmap.sic_action_02);
            if (Utilities.packageName.equals("com.valviren.m_pathshala.csadm") ||
                    Utilities.packageName.equals("com.valviren.m_pathshala.nirvana"))
                mHelpLiveo.add(getString(R.string.viceprincipal), R.mipmap.sic_action_03);

            mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
            mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);

        } else if (userType.equals("-M")) {

            // Management drawer. For these two package names the fixed student-related items are
            // followed by items switched on by the ids in Utilities.MenuList; every other package
            // gets a fixed list from the else branch.
            if (Utilities.packageName.equals("com.valviren.m_pathshala.hillside_college") ||
                    Utilities.packageName.equals("com.valviren.m_pathshala.littleangels"))
            {
                mHelpLiveo = new HelpLiveo();
                mHelpLiveo.add("Dashboard",R.mipmap.ic_action_1);



                    mHelpLiveo.addSubHeader(getString(R.string.studentrelated));


                    mHelpLiveo.add(getString(R.string.notice), R.mipmap.ic_action_4);
                    mHelpLiveo.add(getString(R.string.calender), R.mipmap.ic_action_11);
                    mHelpLiveo.add(getString(R.string.routine), R.mipmap.ic_action_7);

                    mHelpLiveo.add(getString(R.string.classroutine),R.mipmap.ic_action_6);
                    mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.absentees), R.mipmap.ic_action_11);

                // The remaining items depend on the menu ids enabled for this school
                String[] menuitems = Utilities.MenuList.split(",");
                // Each flag makes sure its separator and sub-header are added once, before the
                // first item of that group, whatever order the ids arrive in.
                boolean FinApptitleadded = false;
                boolean MiscTileadded = false;

                // Ids are compared after removing spaces. For example, "8, 9,13" gives "8", "9"
                // and "13": a separator and the Financial header, Due List, Today's Collection,
                // then a separator and the Misc header, then Vendor. Ids with no case are skipped,
                // and a repeated id adds its item twice.
                for (String item : menuitems) {
                    item = item.replace(" ","");
                    switch (item) {


                            // Student details has no header of its own, so it lands under
                            // whichever header was added last: the student-related one if no
                            // financial or misc id came first.
                            case "7":
                        mHelpLiveo.add(getString(R.string.studentdetails), R.mipmap.ic_action_7);
                        break;

                        case "8":

                            if (FinApptitleadded == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.financial));
                                FinApptitleadded = true;
                            }

                        mHelpLiveo.add(getString(R.string.duelist), R.mipmap.ic_action_5);
                        break;

                    case "9":

                        if (FinApptitleadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.financial));
                            FinApptitleadded = true;
                        }

                        mHelpLiveo.add(getString(R.string.todayscollection), R.mipmap.ic_action_2);
                        break;

                    case "10":
                        if (FinApptitleadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.financial));
                            FinApptitleadded = true;
                        }
                        mHelpLiveo.add(getString(R.string.trailbalance), R.mipmap.ic_action_7);
                        break;

                    case "11":

                        if (FinApptitleadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.financial));
                            FinApptitleadded = true;
                        }
                        mHelpLiveo.add(getString(R.string.receiptpayment), R.mipmap.ic_action_4);
                        break;
                    case "12":

                        mHelpLiveo.add(getString(R.string.netpositionoffund), R.mipmap.ic_action_6);
                        if (MiscTileadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.misc));
                            MiscTileadded = true;
                        }
                        break;


                    case "13":

                        if (MiscTileadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.misc));
                            MiscTileadded = true;
                        }

                        mHelpLiveo.add(getString(R.string.vendor), R.mipmap.ic_action_8);
                        break;

                    case "14":

                        if (MiscTileadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.misc));
                            MiscTileadded = true;
                        }
                        mHelpLiveo.add(getString(R.string.subledger), R.mipmap.ic_action_9);
                        break;

                    case "15":

                        if (MiscTileadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.misc));
                            MiscTileadded = true;
                        }
                        mHelpLiveo.add(getString(R.string.thismonthbill), R.mipmap.ic_action_10);

                        if (MiscTileadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.misc));
                            MiscTileadded = true;
                        }

                        break;


                    case "16":

                        if (MiscTileadded == false) {
                            mHelpLiveo.addSeparator();
                            mHelpLiveo.addSubHeader(getString(R.string.misc));
                            MiscTileadded = true;
                        }

                        mHelpLiveo.add(getString(R.string.thismonthreceipt), R.mipmap.ic_action_11);
                        break;



                }
            }
            // Downloads, Contact Us and About School close the list for these two packages,
            // whatever ids were enabled.
            mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
            mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);

            } else {

                // Fixed management list for every other package. The Financial group with Due List
                // and Today's Collection is always present; the school-name check then adds either
                // the remaining financial items and the full Misc group, or a shorter Misc group.
                mHelpLiveo = new HelpLiveo();
                mHelpLiveo.add("Dashboard", R.mipmap.ic_action_1);


                mHelpLiveo.addSubHeader(getString(R.string.studentrelated));


                mHelpLiveo.add(getString(R.string.notice), R.mipmap.ic_action_4);
                mHelpLiveo.add(getString(R.string.calender), R.mipmap.ic_action_11);
                mHelpLiveo.add(getString(R.string.routine), R.mipmap.ic_action_7);
                // For the named school, homework and class routine are dropped here, and the else
                // branch below replaces the ledger items with principal message and downloads.
                if (!getString(R.string.school_name).equals("Modern Indian School")) {
                    mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.classroutine), R.mipmap.ic_action_6);
                }
                mHelpLiveo.add(getString(R.string.absentees), R.mipmap.ic_action_11);


                mHelpLiveo.add(getString(R.string.studentdetails), R.mipmap.ic_action_7);


                mHelpLiveo.addSeparator();
                mHelpLiveo.addSubHeader(getString(R.string.financial));


                mHelpLiveo.add(getString(R.string.duelist), R.mipmap.ic_action_5);
                mHelpLiveo.add(getString(R.string.todayscollection), R.mipmap.ic_action_2);

                if (!getString(R.string.school_name).equals("Modern Indian School")) {
                    mHelpLiveo.add(getString(R.string.trailbalance), R.mipmap.ic_action_7);
                    mHelpLiveo.add(getString(R.string.receiptpayment), R.mipmap.ic_action_4);
                    mHelpLiveo.add(getString(R.string.netpositionoffund), R.mipmap.ic_action_6);

                    mHelpLiveo.addSeparator();
                    mHelpLiveo.addSubHeader(getString(R.string.misc));


                    mHelpLiveo.add(getString(R.string.vendor), R.mipmap.ic_action_8);
                    mHelpLiveo.add(getString(R.string.subledger), R.mipmap.ic_action_9);

                    mHelpLiveo.add(getString(R.string.thismonthbill), R.mipmap.ic_action_10);
                    mHelpLiveo.add(getString(R.string.thismonthreceipt), R.mipmap.ic_action_11);


                    mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
                    mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);


                } else {

                    mHelpLiveo.addSeparator();
                    mHelpLiveo.addSubHeader(getString(R.string.misc));
                    if (!Utilities.packageName.equals("com.valviren.m_pathshala.littleangels"))
                        mHelpLiveo.add(getString(R.string.principalmessage), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
                    mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);


                }
            }


        } else {
            // Any other user type: an Information group and a Misc group holding absentees and the
            // principal message, with no account or financial items.
            rlback.setBackgroundColor(schoolcolor);

            mHelpLiveo = new HelpLiveo();

            mHelpLiveo.add(getString(R.string.dashboard),R.mipmap.sic_action_01);

            mHelpLiveo.addSubHeader(getString(R.string.Information));
            mHelpLiveo.add(getString(R.string.notice),R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.calender),R.mipmap.sic_action_05);
            mHelpLiveo.add(getString(R.string.routine), R.mipmap.sic_action_06);
            if (!getString(R.string.school_name).equals("Modern Indian School"))
                mHelpLiveo.add(getString(R.string.classroutine),R.mipmap.sic_action_07);

            mHelpLiveo.addSeparator();

            mHelpLiveo.addSubHeader(getString(R.string.misc));
            if (!getString(R.string.school_name).equals("Modern Indian School"))
                mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.absentees), R.mipmap.sic_action_06);
            if (!Utilities.packageName.equals("com.valviren.m_pathshala.littleangels"))
                mHelpLiveo.add(getString(R.string.principalmessage), R.mipmap.sic_action_02);

            mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
            mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);
        }

        // Hands the finished list to the drawer and wires the user-header, options-menu and footer
        // callbacks. Position 0 is the first entry added, which is the Dashboard item in every
        // branch above.
        with(this).startingPosition(0) //Starting position in the list
                .addAllHelpItem(mHelpLiveo.getHelp())  //Menus of the list
                .colorItemIcon(R.color.nliveo_transparent)  //Color list icons
                .colorItemSelected(R.color.nliveo_blue_colorPrimary)  //Color of the selected text and icon
                .colorNameSubHeader(R.color.nliveo_blue_colorPrimary)    //Color of the subheader text
                .footerItem("A", R.drawable.mpathshala_power)
                .removeHeader()
                .footerNameColor(R.color.black)
                .footerBackground(R.color.white)

                .setOnClickUser(onClickPhoto)
                .setOnPrepareOptionsMenu(onPrepare)
                .setOnClickFooter(onClickFooter)
                .build();

        // Name and colour are applied again after the build, using whatever Utilities.username
        // holds at this point.
        userName.setText(Utilities.username);
        userColorCode = getResources().getColor(R.color.usernamecolor);
        userName.setTextColor(userColorCode);

        // Loads the stored values again when no login id is in memory, using a fresh DBHelper
        // rather than mydb.
        if (Utilities.loginuserid == null || Utilities.loginuserid.equals("")) {

            Utilities.getdatabasevalues(new DBHelper(this));

        }




        if(userPhoto !=null) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.logo);
            userPhoto.setMinimumWidth(450);

            userPhoto.setImageDrawable(drawable);
        }
        int color = this.getResources().getColor(R.color.actionbarcolor);
        rlback.setBackgroundColor(color);



        // Elevation is 0 when the current position is 2 and 15 otherwise; onItemClick applies the
        // same rule after each selection.
        setElevationToolBar(getCurrentPosition()==2 ? 0 : 15);

        try {
            // The footer shows the first three characters of the version name, a dot and the
            // version code: name "2.1.4" with code 37 gives "Version: 2.1.37". A name shorter than
            // three characters makes substring throw, and the catch below leaves the footer text
            // as the builder set it.
            PackageInfo pInfo  = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode=pInfo.versionCode;
            String versionName=pInfo.versionName;
            mTitleFooter.setText("Version: "+ versionName.substring(0,3)+"." + versionCode);
            int color1 = getResources().getColor(R.color.grey);
            mTitleFooter.setTextColor(color1);
        } catch (Throwable e) {
            // the version label in the footer is optional
        }


    }


    /**
     * Runs each time the options menu is prepared. It syncs the bs_calendar check item with the
     * stored preference, which defaults to true. It also stores the value in useBsCalendar, which
     * onItemClick reads to choose the calendar fragment.
     */
    private OnPrepareOptionsMenuLiveo onPrepare = new OnPrepareOptionsMenuLiveo() {
        @Override
        public void onPrepareOptionsMenu(Menu menu, int position, boolean visible) {

            // findItem returns null when the menu being prepared has no bs_calendar item.
            checkable = menu.findItem(R.id.bs_calendar);

            // Reading the preference on every preparation means a value saved elsewhere is picked
            // up the next time the menu is prepared.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // useBsCalendar is only assigned here. The Calendar cases in onItemClick unbox it, so they rely
            // on the options menu having been prepared before a Calendar item is chosen.
            useBsCalendar = preferences.getBoolean(getApplicationContext().getString(R.string.bs_calendar),true);
            if(checkable != null) {
                checkable.setChecked(useBsCalendar);
            }
        }
    };

    /**
     * Holds the calendar check item from the latest menu preparation; it is assigned only in
     * onPrepare.
     */
    private MenuItem checkable;


    // Item Click Listener
    @Override
    public void onItemClick(int position) {
        // Dispatch works by label, not by position. The clicked entry's name is read from
        // mHelpLiveo, normalised, and matched against the case strings for the current user type.
        // The chosen fragment replaces whatever is in R.id.container, and the action-bar title is
        // set in white through Html.fromHtml.
        Fragment mFragment;

        String subtitle = mHelpLiveo.get(position).getName();
        String mystring = subtitle;
        // Any name starting with "About" is folded into one key, so a label such as "About School"
        // reaches the "About US" case in every branch.
        String prefix = subtitle.substring(0,5);
        if (prefix.equals("About"))
            mystring = "About US";

        // The action bar and fragment manager come from the support library, matching the androidx
        // Fragment types the cases create.
        ActionBar actionBar = getSupportActionBar();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The header is refreshed on every selection, so a user name loaded after the drawer was
        // built is shown from the first tap on.
        userName.setText(Utilities.username);
        userColorCode = getResources().getColor(R.color.usernamecolor);
        userName.setTextColor(userColorCode);



        if(userPhoto !=null) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.logo);
            userPhoto.setMinimumWidth(450);

            userPhoto.setImageDrawable(drawable);
        }
        int color = this.getResources().getColor(R.color.actionbarcolor);
        rlback.setBackgroundColor(color);


        if (Utilities.username != null) {
            userName.setText(Utilities.username);
            userColorCode = getResources().getColor(R.color.usernamecolor);
            userName.setTextColor(userColorCode);
        }
        // As in onInt, a null or empty user type is taken as "-S", matching the drawer; unlike
        // onInt, it is written back to Utilities.usertype, so later reads see "-S" as well.
        if (Utilities.usertype==null || Utilities.usertype.equals("")) Utilities.usertype="-S";



        // These cases have to match the labels the "-S" drawer branch adds. A label without a case
        // falls to default, which opens MainFragment with the raw item name.
        if (Utilities.usertype.equals("-S")) {

            switch (mystring) {

                case "Dashboard":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Dashboard</font>"));

                    mFragment = DashBoard.newInstance("");
                    break;


                case "Notice":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Notice</font>"));

                    mFragment = student_viewnotice.newInstance("");
                    break;

                // true opens nepaliCalendar, false opens studentcalender.
                case "Calendar":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Calendar</font>"));
                    if (useBsCalendar)
                        mFragment = nepaliCalendar.newInstance("");
                    else
                        mFragment = studentcalender.newInstance("");
                    break;

                case "Exam Routine":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Exam Routine</font>"));
                    mFragment = student_examroutine.newInstance("");
                    break;

                case "Class Routine":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Class Routine</font>"));
                    mFragment = student_days_for_clssroutine.newInstance("");
                    break;
                // The vice-principal and chairman cases are reached only in builds whose package
                // name adds those drawer items.
                case "Vice-Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Vice-Principal Desk</font>"));
                    mFragment = VicePrincipalMessage.newInstance("");
                    break;
                case "Chairman Desk":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Chairman Desk</font>"));
                    mFragment = ChairmanMessage.newInstance("");
                    break;

                case  "Bills":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>My Bills</font>"));
                    mFragment = student_bills.newInstance("");
                    break;

                case "Progress Report":
                    // The title shown here differs from the drawer label "Progress Report".
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Result/Bills (PDF)</font>"));
                    mFragment = student_result.newInstance("");
                    break;




                case "Achievements":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Achievements</font>"));
                    mFragment =student_achievement.newInstance("");
                    break;
                case "Attendance":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>My Attendance</font>"));
                    mFragment =student_attendance.newInstance("");
                    break;
                case "Homework":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>My Home Work</font>"));
                    mFragment =student_homework.newInstance();
                    break;

                case "Statement":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>My Statement</font>"));
                    mFragment = student_account.newInstance("");
                    break;

                case "Receipt":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>My Receipt</font>"));
                    mFragment = student_receipt.newInstance("");
                    break;

                case "About US":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>About Us</font>"));
                    mFragment = student_aboutschool.newInstance("");
                    break;
                case "Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Principal Desk</font>"));
                    mFragment = PrincipalMessage.newInstance("");
                    break;

                case "Contact Us":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Contact Us</font>"));
                    mFragment = Contact_Us.newInstance("");
                    break;

                case "Message To School":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Message to School</font>"));
                    mFragment = student_messagetoschool.newInstance("");
                    break;


                case "Downloads":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Downloads</font>"));
                    mFragment = DownloadFragment.newInstance("");
                    break;


                default:

                    mFragment = MainFragment.newInstance(mHelpLiveo.get(position).getName());
            }

            // replace without addToBackStack drops the previous fragment, so back does not return
            // to the screen chosen before.
            if (mFragment != null) {
                fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
            }


        }
        else if (Utilities.usertype.equals("-M")) {
            // The subtitle is cleared with an empty white span before the fragment is chosen; the
            // "-S" branch leaves it unchanged.
            actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff'></font>"));
            // Management cases. Besides the shared student screens, they map the financial and
            // ledger labels to the mgmt_ fragments, and Homework opens the all-class view rather
            // than the student's own list.
            switch (mystring) {

                case "Dashboard":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Dashboard</font>"));
                    mFragment = DashBoard.newInstance("");
                    break;


                case "Notice":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Notice</font>"));

                    mFragment = student_viewnotice.newInstance("");
                    break;

                case "Calendar":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Calendar</font>"));
                    if (useBsCalendar)
                        mFragment = nepaliCalendar.newInstance("");
                    else
                        mFragment = studentcalender.newInstance("");
                    break;

                case "Exam Routine":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Exam Routine</font>"));
                    mFragment = student_examroutine.newInstance("");
                    break;

                case "Class Routine":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Class Routine</font>"));
                    mFragment = student_days_for_clssroutine.newInstance("");
                    break;

                case "Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Principal Desk</font>"));
                    mFragment = PrincipalMessage.newInstance("");
                    break;




                case "About US":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>About US</font>"));
                    mFragment = student_aboutschool.newInstance("");
                    break;

                // Due List opens the due-list class summary, while Student Details opens the plain
                // class summary.
                case "Due List":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Due List</font>"));
                    mFragment = mgmt_classsummary_duelist.newInstance("");
                    break;

                case "Student Details":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Student Details</font>"));
                    mFragment = mgmt_classsummary.newInstance("");
                    break;


                case "Receipt & Payment":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Receipt & Payments</font>"));
                    mFragment = mgmt_collectionandpayments.newInstance("");
                    break;

                case "Fund Position":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Fund Position</font>"));
                    mFragment = mgmt_fundposition.newInstance("");
                    break;

                case "Trail Balance":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Trail Balance</font>"));
                    mFragment = mgmt_trail.newInstance("");
                    break;

                case "Today's Collection":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Today's Collection</font>"));
                    mFragment = mgmt_todayscollection.newInstance("");
                    break;

                case "Absentees":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Absentees</font>"));
                    mFragment = Absentees_List.newInstance("");
                    break;

                case "This Month Bill":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>This Month Bill</font>"));
                    mFragment =mgmt_thismonthbill.newInstance("");
                    break;

                case "This Month Receipt":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>This Month Receipt</font>"));
                    mFragment =mgmt_thismonthreceipt.newInstance("");
                    break;

                case "Sub-Ledger":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Sub-Ledger</font>"));
                    mFragment = mgmt_subledger.newInstance("");
                    break;

                case "Vendor":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Vendor</font>"));
                    mFragment = mgmt_vendor.newInstance("");
                    break;

                case "Homework":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Home Work</font>"));
                    mFragment =student_homework_allclass.newInstance();
                    break;

                case "Contact Us":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Contact Us</font>"));
                    mFragment = Contact_Us.newInstance("");
                    break;


                case "Downloads":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Downloads</font>"));
                    mFragment = DownloadFragment.newInstance("");
                    break;

                default:

                    mFragment = MainFragment.newInstance(mHelpLiveo.get(position).getName());
            }

            if (mFragment != null) {
                fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
            }


        }
        else
        {
            // Switch for any other user type. It matches the R.string.absentees label that the
            // drawer adds, so that item opens Absentees_List.
            actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff'></font>"));
            switch (mystring) {




                case "Notice":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Notice</font>"));

                    mFragment = student_viewnotice.newInstance("");
                    break;

                case "Calendar":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Calendar</font>"));
                    if (useBsCalendar)
                        mFragment = nepaliCalendar.newInstance("");
                    else
                        mFragment = studentcalender.newInstance("");
                    break;

                case "Exam Routine":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Exam Routine</font>"));
                    mFragment = student_examroutine.newInstance("");
                    break;

                case "Class Routine":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Class Routine</font>"));
                    mFragment = student_days_for_clssroutine.newInstance("");
                    break;

                case "Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Principal Desk</font>"));
                    mFragment = PrincipalMessage.newInstance("");
                    break;




                case "About US":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>About US</font>"));
                    mFragment = student_aboutschool.newInstance("");
                    break;



                // The title here reads "Absentees List", although the drawer label it matches is
                // "Absentees".
                case "Absentees":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Absentees List</font>"));
                    mFragment =Absentees_List.newInstance("");
                    break;

                case "Dashboard":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Dashboard</font>"));
                    mFragment = DashBoard.newInstance("");
                    break;



                case "Contact Us":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Contact Us</font>"));
                    mFragment = Contact_Us.newInstance("");
                    break;


                case "Downloads":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Downloads</font>"));
                    mFragment = DownloadFragment.newInstance("");
                    break;

                // As for "-M", Homework opens the all-class view.
                case "Homework":
                    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Home Work</font>"));
                    mFragment =student_homework_allclass.newInstance();
                    break;


                default:

                    mFragment = MainFragment.newInstance(mHelpLiveo.get(position).getName());
            }

            if (mFragment != null) {
                fragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
            }

        }


        // Elevation follows the clicked position with the same rule as in onInt: position 2 gives
        // 0, any other gives 15.
        setElevationToolBar(position==2 ? 0 : 15);
    }


    /**
     * Tapping the user header only closes the drawer.
     */
    private View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override public void onClick(View v) {

            closeDrawer();

        }
    };

    /**
     * Footer tap opens the school web page in a browser once a network is found.
     */
    private View.OnClickListener onClickFooter = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.schoolapp.example"));
            Utilities u1 = new Utilities();
            Boolean forcedclose=false;
            Boolean haveconnection = false;
            haveconnection = u1.haveNetworkConnection(MainActivity.this);



            // With no network, Utilities' dialog runs first; when it returns true the click ends
            // here, and on false the browser is still started.
            if (haveconnection == false)
            {
                forcedclose = u1.showNoInternetDialog(MainActivity.this);
                if (forcedclose == true) return;



            }

            // The page is opened through an ACTION_VIEW intent, so whichever browser handles the
            // URI shows it outside this app.
            startActivity(browserIntent);

        }
    };

    String url;

    private void setdatafordates(CaldroidFragment caldroidFragment1) {


        SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy");
        Date datevalue= null;
        try {

            String myDate = "02-08-2015";
            datevalue = formatter.parse(myDate);

            if (caldroidFragment1!=null)
                caldroidFragment1.setTextColorForDate(R.color.white, datevalue );
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    final CaldroidListener listener = new CaldroidListener() {


        @Override
        public void onSelectDate(Date date, View view) {
            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }

        @Override
        public void onCaldroidViewCreated() {
        }

    };

}
