/*
 * Keeps a local SQLite cache for the app. The contacts table holds profile fields, Menu holds menu
 * text and mCalendar holds parsed calendar events. Most other tables store a responsetext blob
 * keyed by Loginid, and sometimes also by Class. The insert, update, count and delete overloads
 * pair with the getData overloads by table shape. Write and count methods close the shared
 * database before returning, but the Cursor-returning methods leave it open, so the caller must
 * close each cursor. Table names are spliced into the SQL text, so they must be names created in
 * onCreate.
 */
package com.valviren.m_pathshala;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.HashMap;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the file has no schema and onUpgrade
 * when DATABASE_VERSION is higher than the stored version, before getReadableDatabase or
 * getWritableDatabase returns.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's private database storage; changing it opens a new, empty database
     * rather than carrying the old rows over.
     */
    public static final String DATABASE_NAME = "mpathshala.db";
    public static final String CONTACTS_TABLE_NAME = "contacts";
    /**
     * These names must match the contacts column list in onCreate; the insert and update methods
     * below use string literals, so renaming a constant alone does not rename a column.
     */
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_USERTYPE = "usertype";
    public static final String CONTACTS_COLUMN_USERID = "userid";
    public static final String CONTACTS_COLUMN_REGNO = "regno";
    public static final String CONTACTS_COLUMN_USERNAME = "username";
    public static final String CONTACTS_COLUMN_LOGOFILENAME = "logofilename";
    public static final String CONTACTS_COLUMN_COMPANYADDRESS = "companyaddress";
    public static final String CONTACTS_COLUMN_EMAIL = "email";
    public static final String CONTACTS_COLUMN_ANDUSERID = "anduserid";
    public static final String CONTACTS_COLUMN_LOGINUSERID = "loginuserid";
    public static final String CONTACTS_COLUMN_WEBSITEADDRESS = "websiteaddress";
    private HashMap hp;
    /**
     * Raising this number makes onUpgrade drop and rebuild every table, discarding all cached
     * rows; going from 3 to 4 calls onUpgrade(db, 3, 4).
     */
    private static final int DATABASE_VERSION = 3;



    public DBHelper(Context context) {
        // No CursorFactory is passed, so default cursors are used; the file itself is not opened
        // until the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every id column is integer primary key, so SQLite assigns it when an insert leaves id
        // out, as every insert in this class does.
        db.execSQL(
                "create table contacts " +
                        "(id integer primary key, usertype text,userid text,regno text,username text,logofilename text,companyaddress text,email text,anduserid text,loginuserid text,websiteaddress text)"
        );
        db.execSQL(
                "create table Menu " +
                        "(id integer primary key,MenuList text)"
        );
        db.execSQL(
                "create table dashboard " +
                        "(id integer primary key,responsetext text)"
        );
        // Notice and the tables that follow mostly share the shape id, Loginid, responsetext,
        // which is what the Loginid-keyed insertJsonText, getData, numberOfRows and deleteJsonText
        // overloads expect.
        db.execSQL(
                "create table Notice " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table Calendar " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table ExamRoutine " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table ClassRoutine " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table StudentBill " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table StudentReceipt " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        // Declared as LoginId rather than Loginid; SQLite matches column names without regard to
        // case, so the Loginid keys used by inserts and deletes still reach this column.
        db.execSQL(
                "create table StudentStatement " +
                        "(id integer primary key,LoginId text,responsetext text)"
        );
        db.execSQL(
                "create table StudentHomeWork " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table StudentAttendance " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table Achievement " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table MessageToSchool " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        // Only mStudentInfo, mStudentDueList and mSingalSubLedger have a Class column, so only
        // they suit the four-argument insertJsonText, the three-argument getData and the
        // Class-aware deleteJsonText.
        db.execSQL(
                "create table mStudentInfo " +
                        "(id integer primary key,Loginid text,Class text,responsetext text)"
        );
        db.execSQL(
                "create table mClassSummary " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mDueList " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mAbsenteesList " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mTodaysCollection " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mTrialBalance " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mReceiptPayment " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mFundPosition " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mVendor " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mSubLedger " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mMonthlyBill " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mMonthlyRecipt " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
        db.execSQL(
                "create table mStudentDueList " +
                        "(id integer primary key,Loginid text,Class text,responsetext text)"
        );
        db.execSQL(
                "create table mSingalSubLedger " +
                        "(id integer primary key,Loginid text,Class text,responsetext text)"
        );
        // The one table holding parsed fields instead of a response blob; insertCalendarEvent
        // fills it and both getEvent overloads query its Miti column.
        db.execSQL(
                "create table mCalendar " +
                        "(id integer primary key,Title text,EventDescription text,EventDate text,Miti text,color text,mYear int,mMonth int,mDay int,Month text)"
        );
        db.execSQL(
                "create table download " +
                        "(id integer primary key,Loginid text,responsetext text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase discards all cached data. A table added to onCreate also needs a
        // DROP line here, or its create statement fails on upgrade because the old table still
        // exists.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS Menu");
        db.execSQL("DROP TABLE IF EXISTS dashboard");
        db.execSQL("DROP TABLE IF EXISTS Notice");
        db.execSQL("DROP TABLE IF EXISTS Calendar");
        db.execSQL("DROP TABLE IF EXISTS ExamRoutine");
        db.execSQL("DROP TABLE IF EXISTS ClassRoutine");
        db.execSQL("DROP TABLE IF EXISTS StudentBill");
        db.execSQL("DROP TABLE IF EXISTS StudentReceipt");
        db.execSQL("DROP TABLE IF EXISTS StudentStatement");
        db.execSQL("DROP TABLE IF EXISTS StudentHomeWork");
        db.execSQL("DROP TABLE IF EXISTS StudentAttendance");
        db.execSQL("DROP TABLE IF EXISTS Achievement");
        db.execSQL("DROP TABLE IF EXISTS MessageToSchool");
        db.execSQL("DROP TABLE IF EXISTS mStudentInfo");
        db.execSQL("DROP TABLE IF EXISTS mClassSummary");
        db.execSQL("DROP TABLE IF EXISTS mDueList");
        db.execSQL("DROP TABLE IF EXISTS mAbsenteesList");
        db.execSQL("DROP TABLE IF EXISTS mTodaysCollection");
        db.execSQL("DROP TABLE IF EXISTS mTrialBalance");
        db.execSQL("DROP TABLE IF EXISTS mReceiptPayment");
        db.execSQL("DROP TABLE IF EXISTS mFundPosition");
        db.execSQL("DROP TABLE IF EXISTS mVendor");
        db.execSQL("DROP TABLE IF EXISTS mSubLedger");
        db.execSQL("DROP TABLE IF EXISTS mMonthlyBill");
        db.execSQL("DROP TABLE IF EXISTS mMonthlyRecipt");
        db.execSQL("DROP TABLE IF EXISTS mStudentDueList");
        db.execSQL("DROP TABLE IF EXISTS mSingalSubLedger");
        db.execSQL("DROP TABLE IF EXISTS mCalendar");
        db.execSQL("DROP TABLE IF EXISTS download");
        // Rebuilding through onCreate keeps a single schema definition; the drops must come first
        // so that no create statement meets an existing table.
        onCreate(db);

    }

    /**
     * Appends a new Menu row instead of replacing one, so holding a single menu entry depends on
     * deleteMenu running first; any failure is swallowed without a signal.
     */
    public void insertMenuval(String response)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("MenuList",response);
            db.insert("Menu", null, contentValues);
            if (db.isOpen()) {
                db.close();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Clears every Menu row; unlike the insert methods it leaves the database open, and exceptions
     * are swallowed.
     */
    public void deleteMenu()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("Menu",null,null);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * EventDate goes through String.valueOf, so a null EventDate is stored as the text "null"
     * rather than SQL NULL. mYear, mMonth and mDay are stored as integers, while Miti holds the
     * text that getEvent matches. True comes back whenever no exception escapes.
     */
    public boolean insertCalendarEvent(String Title, String EventDescription, String EventDate,String Miti,String Color,int mYear, int mMonth, int mDay, String mMonthName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Title",Title);
        contentValues.put("EventDescription",EventDescription);
        contentValues.put("EventDate",String.valueOf(EventDate));
        contentValues.put("Miti",Miti);
        contentValues.put("color",Color);
        contentValues.put("mYear",mYear);
        contentValues.put("mMonth",mMonth);
        contentValues.put("mDay",mDay);
        contentValues.put("Month",mMonthName);
        db.insert("mCalendar", null, contentValues);
        if (db.isOpen()) {
            db.close();
        }
        return true;
    }

    /**
     * An empty loginuserid is replaced with a fixed default before storing. A null loginuserid
     * throws NullPointerException from equals, and nothing here catches it.
     */
    public boolean insertContact(String usertype, String userid,String regno, String  username, String  logofilename, String  companyaddress, String  email, String  anduserid,String  loginuserid, String  websiteaddress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usertype", usertype);
        contentValues.put("userid", userid);
        contentValues.put("regno", regno);
        contentValues.put("username", username);
        contentValues.put("logofilename", logofilename);
        contentValues.put("companyaddress", companyaddress);
        contentValues.put("email", email);
        contentValues.put("anduserid", anduserid);
        contentValues.put("loginuserid", (loginuserid.equals(""))? "1122" : loginuserid);
        contentValues.put("websiteaddress", websiteaddress);
        db.insert("contacts", null, contentValues);
        if (db.isOpen()) {
            db.close();
        }
        return true;
    }

    /**
     * Adds one responsetext row with no Loginid, for tables shaped like dashboard. Returns true
     * once insert returns and false only if an exception is thrown, closing the database on both
     * paths.
     */
    public boolean insertJsonText(String Jsontext,String TableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean Response = false;
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("responsetext", Jsontext);
            db.insert(TableName, null, contentValues);
            Response = true;

            if (db.isOpen()) {
                db.close();
            }

            return  Response;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            Response = false;
            return  Response;
        }
    }

    /**
     * Same as above, but also stores the Loginid key. Nothing here stops duplicate rows for one
     * login, so keeping one row per login depends on numberOfRows plus updateJsonText, or on a
     * prior deleteJsonText.
     */
    public boolean insertJsonText(String Jsontext,String TableName,String LoginId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean Response = false;
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("responsetext", Jsontext);
            contentValues.put("Loginid", LoginId);
            db.insert(TableName, null, contentValues);
            Response = true;

            if (db.isOpen()) {
                db.close();
            }

            return  Response;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            Response = false;
            return  Response;
        }
    }

    /**
     * Keyed by both Loginid and Class; the target table must have a Class column.
     */
    public boolean insertJsonText(String Jsontext,String TableName,String LoginId,String Class)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean Response = false;
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("responsetext", Jsontext);
            contentValues.put("Loginid", LoginId);
            contentValues.put("Class", Class);
            db.insert(TableName, null, contentValues);
            Response = true;

            if (db.isOpen()) {
                db.close();
            }

            return  Response;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            Response = false;
            return  Response;
        }
    }

    /**
     * Returns every contacts row with all columns; the cursor stays tied to the open database, and
     * the caller must close it.
     */
    public Cursor getData(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + CONTACTS_TABLE_NAME, null );
        return res;
    }

    /**
     * All Menu rows with id and MenuList; if insertMenuval ran several times without deleteMenu,
     * several rows come back.
     */
    public Cursor getData() throws  Exception
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery("select * from Menu", null );
        return res;
    }

    /**
     * Only the responsetext column of every row in TableName, with no Loginid filter.
     */
    public Cursor getData(int id,String TableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select responsetext from " + TableName, null );
        return res;
    }

    /**
     * With no Loginid, responsetext of every row is returned. With one, only rows whose Loginid
     * matches; the value is bound, not spliced in.
     */
    public Cursor getData(String TableName,String... Loginid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = (Loginid.length == 0) ? db.rawQuery("select responsetext from " + TableName, null) : db.rawQuery("select responsetext from " + TableName + " where LoginId = ?", Loginid);
        return res;
    }

    /**
     * Both keys are bound as arguments, and String.valueOf turns a null key into the text "null",
     * so such a call matches only rows stored with that text. Returns null if the query throws,
     * for example on a table with no Class column.
     */
    public Cursor getData(String TableName,String Loginid,String Class)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res = db.rawQuery("select responsetext from " + TableName + " where LoginId = ? and Class = ?", new String[]{String.valueOf(Loginid), String.valueOf(Class)});
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns the color column for rows whose Miti equals Date exactly; returns null when the
     * query fails, such as on a table lacking Miti or color.
     */
    public Cursor getEvent(String table,String Date)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor res = db.rawQuery("select color from " + table + " where  Miti = ?", new String[]{String.valueOf(Date)});
            return  res;
        }
        catch (Exception e)
        {
            Log.i("TAG",e.getMessage());
            return null;
        }
    }

    /**
     * Substring match: the date is wrapped in % signs, so "05" matches any Miti containing 05
     * anywhere, and a % or _ inside date also acts as a wildcard. Returns all mCalendar columns.
     */
    public Cursor getEvent(String date)
    {
        SQLiteDatabase db = this.getReadableDatabase();


        try {
            Cursor res = db.rawQuery("select * from mCalendar where  Miti like ?", new String[]{"%" + date + "%"});
            return res;
        }
        catch (Exception e)
        {
            Log.i("TAG",e.getMessage());
            return null;
        }
    }

    /**
     * DatabaseUtils.queryNumEntries returns a long, which is narrowed to int here; 0 is returned
     * if the count throws.
     */
    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
            if(db.isOpen())
            {
                db.close();
            }
            return numRows;
        }
        catch (Exception e)
        {
            return 0;
        }

    }

    /**
     * With no Loginid this counts all rows, and with one it counts only rows whose Loginid
     * matches. Passing two or more gives more bind arguments than placeholders, which lands in the
     * catch and yields 0.
     */
    public int numberOfRows(String TableName, String... Loginid){
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            int numRows = (int) ((Loginid.length == 0) ? DatabaseUtils.queryNumEntries(db, TableName) : DatabaseUtils.queryNumEntries(db, TableName, "Loginid = ?", Loginid));
            if (db.isOpen()) {
                db.close();
            }
            return numRows;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            return 0;
        }
    }

    /**
     * Counts rows where two named columns equal the two values in whereCondition, in order. For
     * example, COL1 "Loginid", COl2 "Class" and whereCondition {"7","X"} count rows with Loginid 7
     * and Class X. A failing query returns 0.
     */
    public int numberOfRows(String TableName, String COL1,String COl2,String[] whereCondition){
        SQLiteDatabase db = this.getReadableDatabase();

        try {

            int numRows = (int) DatabaseUtils.queryNumEntries(db, TableName,  COL1 + " = ? AND " + COl2 + " = ?", whereCondition);
            if (db.isOpen()) {
                db.close();
            }
            return numRows;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            return 0;
        }

    }

    /**
     * Rewrites every profile column of the contacts row with this id, applying the same
     * empty-loginuserid default as insertContact; true comes back once update returns, whatever
     * number of rows changed.
     */
    public boolean updateContact (Integer id, String usertype, String userid,String regno, String  username, String  logofilename, String  companyaddress, String  email, String  anduserid,String  loginuserid, String  websiteaddress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usertype", usertype);
        contentValues.put("userid", userid);
        contentValues.put("regno", regno);
        contentValues.put("username", username);
        contentValues.put("logofilename", logofilename);
        contentValues.put("companyaddress", companyaddress);
        contentValues.put("email", email);
        contentValues.put("anduserid", anduserid);
        contentValues.put("loginuserid", (loginuserid.equals(""))? "1122" : loginuserid);
        contentValues.put("websiteaddress", websiteaddress);
        db.update("contacts", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        if (db.isOpen()) {
            db.close();
        }
        return true;

    }

    /**
     * id is bound as text, but the integer affinity of the id column makes SQLite compare it as a
     * number, so "5" still matches the row with id 5.
     */
    public boolean updateJsonText (Integer id, String Jsontext,String tablename)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean response = false;
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("responsetext", Jsontext);
            db.update(tablename, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
            response = true;

            if (db.isOpen()) {
                db.close();
            }

            return response;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            response = false;
            return response;
        }
    }

    /**
     * Replaces responsetext in every row whose Loginid matches, so any duplicate rows for one
     * login all receive the same text; returns false only if an exception is thrown.
     */
    public boolean updateJsonText (String loginid, String Jsontext,String tablename)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        boolean response = false;
        try
        {
            contentValues.put("responsetext", Jsontext);
            db.update(tablename, contentValues, "LoginId = ? ", new String[] { loginid } );
            response = true;
            if (db.isOpen()) {
                db.close();
            }
            return response;
        }
        catch (Exception e)
        {
            if (db.isOpen()) {
                db.close();
            }
            response = false;
            return response;
        }
    }

    /**
     * Deletes the contacts row with this id; 0 comes back on both the normal and the exception
     * path, so the return carries no count.
     */
    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("contacts", "id = ? ", new String[]{Integer.toString(id)});
            if (db.isOpen()) {
                db.close();
            }
            return 0;
        }
        catch (Exception e )
        {
            if (db.isOpen()) {
                db.close();
            }
            return 0;
        }

    }

    /**
     * Same pattern for any table keyed by id; the return value is 0 on every path.
     */
    public Integer deleteJsonText (Integer id,String TableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.delete(TableName, "id = ? ", new String[]{Integer.toString(id)});
            if (db.isOpen()) {
                db.close();
            }
            return 0;
        }
        catch (Exception e )
        {
            if (db.isOpen()) {
                db.close();
            }
            return 0;
        }

    }

    /**
     * Compiling the count query throws if TableName does not exist; that reaches the outer catch,
     * which logs and returns 0. Otherwise the rows whose Loginid matches are deleted and their
     * number is returned, for example 2 when two cached rows share that login.
     */
    public Integer deleteJsonText (String loginid,String TableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = 0;
        try {
            String selectQuery = "Select count(*) FROM " + TableName;
            SQLiteStatement statement = db.compileStatement(selectQuery);
            boolean executed = false;
            try {
                // If running the count fails, executed stays false, so no delete is attempted and
                // 0 is returned.
                statement.simpleQueryForLong();
                executed = true;
            } catch (Throwable throwable) {
            }

            if (executed) {
                int rowAffected = db.delete(TableName, "Loginid = ? ", new String[]{loginid});
                if (Integer.toString(rowAffected) == null) {
                    if (db.isOpen()) {
                        db.close();
                    }
                    return result;
                } else {
                    result = rowAffected;
                    if (db.isOpen()) {
                        db.close();
                    }
                    return result;
                }

            } else {
                if (db.isOpen()) {
                    db.close();
                }
                return result;
            }


        }
        catch (Throwable t)
        {
            if (db.isOpen()) {
                db.close();
            }
            t.toString();
            Log.e("TAG", "deleteJsonText: ",t);
            return result;
        }
    }



    /**
     * Deletes rows that match both Loginid and Class; the table needs a Class column, and 0 is
     * returned on every path.
     */
    public Integer deleteJsonText (String loginid,String TableName,String Class)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String [] strings = {loginid,Class};

        try
            {
                db.delete(TableName, "Loginid = ?  AND Class = ?", strings);
                if (db.isOpen()) {
                    db.close();
                }
                return 0;
            }
        catch (Exception e )
            {
                if (db.isOpen()) {
                    db.close();
                }
                return 0;
            }
    }

    /**
     * Clears the contacts table entirely; exceptions are swallowed and the database stays open.
     */
    public void deleteAllContact()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("contacts",null,null);

        }
        catch (Exception e)
        {

        }

    }

    /**
     * Clears any named table; a nonexistent name makes delete throw, and that exception is
     * swallowed, so the call does nothing.
     */
    public void deleteAllJsonText(String TableName)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TableName,null,null);

        }
        catch (Exception e)
        {

        }

    }
}
