/*
 * Displays one student's details passed in through the launching Intent's extras, hiding rows that
 * hold no data. Name, class, roll number, father and guardian are shown as given. Each phone,
 * route, scholarship and extra-fee value has all spaces removed and is hidden when it is empty or
 * the literal text "null". Route, scholarship and extra-fee values also raise a flag for their
 * group. After every field is processed, the flags hide each empty group layout, and the whole
 * other-info card disappears when all three groups are empty.
 */
package com.valviren.m_pathshala.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;

public class mgmt_singlestudentinfo extends AppCompatActivity {


    TextView ClassText;
    TextView rollno;
    TextView studentinfo1;
    TextView fathersname;
    TextView guardiansname;
    TextView phone1;
    TextView phone2;
    TextView phone3;
    TextView rootno;
    TextView sc1;
    TextView sc2;
    TextView sc3;
    TextView ef1;
    TextView ef2;
    TextView ef3;

    LinearLayout llRoute;
    LinearLayout llScholardhip;
    LinearLayout llExtrafee;

    boolean route,scholarship,extrafee;

    CardView CV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgmt_singlestudentinfo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Html.fromHtml turns the font tag into styled text, so the title renders in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\"><large>Student Detail<large></font>"));

        studentinfo1 = (TextView) findViewById(R.id.studentinfo);
        ClassText = (TextView) findViewById(R.id.Class);
        rollno = findViewById(R.id.rollno);
        fathersname = findViewById(R.id.fathersname);
        guardiansname = findViewById(R.id.guardiansname);
        phone1 = findViewById(R.id.phone1);
        phone2 = findViewById(R.id.phone2);
        phone3 = findViewById(R.id.phone3);
        rootno = findViewById(R.id.root);

        llRoute = findViewById(R.id.layoutRoute);
        llScholardhip = findViewById(R.id.layoutScholarship);
        llExtrafee = findViewById(R.id.layoutExtraFee);

        CV = findViewById(R.id.card_viewOtherInfo);

        sc1 = findViewById(R.id.sc1);
        sc2 = findViewById(R.id.sc2);
        sc3 = findViewById(R.id.sc3);

        ef1 = findViewById(R.id.ef1);
        ef2 = findViewById(R.id.ef2);
        ef3 = findViewById(R.id.ef3);

        // Every key read below must be present: the optional values call replace straight away, so
        // an absent key would throw a NullPointerException rather than hide the row.
        Bundle bundle = getIntent().getExtras();
        String studentname = bundle.getString("name");
        // Name, class, roll number, father's and guardian's names are set as received, with no
        // empty or "null" check.
        studentinfo1.setText(studentname);

        String classname = bundle.getString("Class");
        ClassText.setText(classname);

        String studentrollno = bundle.getString("rollno");
        rollno.setText(studentrollno);

        String studentfathername = bundle.getString("fathersname");
        fathersname.setText(studentfathername);

        String studentguardianname = bundle.getString("guardiansname");
        guardiansname.setText(studentguardianname);

        String studentphone1 = bundle.getString("phone1");
        // All spaces are removed, not just trimmed, so "98 76 54" is shown as "987654" and a value
        // of only spaces becomes empty and hides the row; the "null" test catches the literal
        // word, not a missing value.
        studentphone1 = studentphone1.replace(" ","");
        if (studentphone1.trim().equals("") || studentphone1.equals("null"))
        {
            phone1.setVisibility(View.GONE);
        }
        else {
            phone1.setText(studentphone1);
        }

        String studentphone2 = bundle.getString("phone2");
        studentphone2 = studentphone2.replace(" ","");
        if (studentphone2.trim().equals("") || studentphone2.equals("null"))
        {
            phone2.setVisibility(View.GONE);
        }
        else {
            phone2.setText(studentphone2);
        }

        String studentphone3 = bundle.getString("phone3");
        studentphone3 = studentphone3.replace(" ","");
        if (studentphone3.trim().equals("") || studentphone3.equals("null"))
        {
            phone3.setVisibility(View.GONE);
        }
        else {
            phone3.setText(studentphone3);
        }


        // route tracks the single route field: it is true only when a route number is shown.
        route = false;
        String studentrootno = bundle.getString("rootno");
        studentrootno = studentrootno.replace(" ","");
        if (studentrootno.trim().equals("") || studentrootno.equals("null"))
        {
            rootno.setVisibility(View.GONE);
            route = false;
        }
        else {
            rootno.setText(studentrootno);
            route = true;
        }

        // scholarship starts false, and any one of the three non-empty values turns it true. For
        // example, if only sc2 has text, sc1 and sc3 are hidden and the scholarship section stays.
        scholarship = false
        ;
        String sc1text = bundle.getString("sc1");
        sc1text = sc1text.replace(" ","");
        if (sc1text.trim().equals("") || sc1text.equals("null"))
        {
            sc1.setVisibility(View.GONE);
        }
        else {
            sc1.setText(sc1text);
            scholarship = true;
        }

        String sc2text = bundle.getString("sc2");
        sc2text = sc2text.replace(" ","");
        if (sc2text.trim().equals("") || sc2text.equals("null"))
        {
            sc2.setVisibility(View.GONE);
        }
        else {
            sc2.setText(sc2text);
            scholarship = true;
        }

        String sc3text = bundle.getString("sc3");
        sc3text = sc3text.replace(" ","");
        if (sc3text.trim().equals("") || sc3text.equals("null"))
        {
            sc3.setVisibility(View.GONE);
        }
        else {
            sc3.setText(sc3text);
            scholarship = true;
        }


        // Same pattern as scholarship: any one shown extra-fee value keeps the extra-fee section
        // visible.
        extrafee = false;
        String ef1text = bundle.getString("ef1");
        ef1text = ef1text.replace(" ","");
        if (ef1text.trim().equals("") || ef1text.equals("null"))
        {
            ef1.setVisibility(View.GONE);
        }
        else {
            ef1.setText(ef1text);
            extrafee = true;
        }

        String ef2text = bundle.getString("ef2");
        ef2text = ef2text.replace(" ","");
        if (ef2text.trim().equals("") || ef2text.equals("null"))
        {
            ef2.setVisibility(View.GONE);
        }
        else {
            ef2.setText(ef2text);
            extrafee = true;
        }

        String ef3text = bundle.getString("ef3");
        ef3text = ef3text.replace(" ","");
        if (ef3text.trim().equals("") || ef3text.equals("null"))
        {
            ef3.setVisibility(View.GONE);
        }
        else {
            ef3.setText(ef3text);
            extrafee = true;
        }

        // Group visibility is decided only after all fields are processed, because any field in a
        // group may raise its flag.
        if (!route)
            llRoute.setVisibility(View.GONE);
        if (!scholarship)
            llScholardhip.setVisibility(View.GONE);
        if (!extrafee)
            llExtrafee.setVisibility(View.GONE);
        // The card is hidden only when all three groups are empty; otherwise just the empty groups
        // are hidden inside it.
        if (!route && !scholarship && !extrafee)
            CV.setVisibility(View.GONE);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
