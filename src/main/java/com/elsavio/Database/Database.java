/*
 * Keeps the app's local SQLite data in four tables: users, a page table with espid, lat, lon and
 * location, a table with locationin, locationout and km, and a table of remote codes. Every column
 * except ID is TEXT, so numbers are stored and returned as strings. The add and delete methods
 * open the writable database, run one insert or delete and close it; the read methods turn each
 * cursor row into a map from column name to string value. Several edit methods touch only the row
 * whose ID is 1, so they rely on that row being the one kept in its table.
 */
package com.elsavio.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Database extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on devices whose
     * database has an older version.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "elsavio";
    private static final String TABLE_USER = "TBL_USER";
    private static final String TABLE_PAGE = "TBL_PAGE";
    private static final String TABLE_KONUM = "TBL_KONUM";
    private static final String TABLE_CODES = "TABLE_CODES";
    private static String ID = "ID";
    private static String LAT = "lat";
    private static String LON = "lon";
    private static String LOCATION = "location";
    private static String LOCATIONIN = "locationin";
    private static String LOCATIONOUT = "locationout";
    private static String LOCATIONOUTA = "locationouta";
    private static String ESPID = "espid";
    private static String PAGE = "page";
    private static String USERID = "userID";
    private static String USER = "user";
    private static String PASS = "pass";
    private static String ROLE = "role";
    private static String NAME = "name";
    private static String KM = "km";
    private static String MODE = "mode";
    private static String DATAFORMAT = "dataformat";
    private static String BRAND = "brand";
    private static String REMOTEMODEL = "remotemodel";
    private static String MARK = "mark";
    private static String SPACE = "space";
    private static String SPACE0 = "space0";
    private static String BITLENGHT = "bitlenght";
    private static String MARKSTART = "markstart";
    private static String SPACESTART = "spacestart";
    private static String ALTER_TABLE;

    String CREATE_TABLEKONUM;
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * The helper calls this only when the database file does not exist yet, so schema changes here
     * do not reach installs that already have the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {//userıd user pass role name
        CREATE_TABLEKONUM = "CREATE TABLE " + TABLE_KONUM + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LOCATIONIN + " TEXT,"
                + LOCATIONOUT + " TEXT,"
                + KM + " TEXT" + ")";
        db.execSQL(CREATE_TABLEKONUM);

        String CREATE_TABLEUSER = "CREATE TABLE " + TABLE_USER + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + USERID + " TEXT,"
                + USER + " TEXT,"
                + PASS + " TEXT,"
                + ROLE + " TEXT,"
                + NAME + " TEXT" + ")";
        db.execSQL(CREATE_TABLEUSER);

        String CREATE_TABLEPAGE = "CREATE TABLE " + TABLE_PAGE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ESPID + " TEXT,"
                + LAT + " TEXT,"
                + LON + " TEXT,"
                + LOCATION + " TEXT,"
                + PAGE + " TEXT" + ")";
        db.execSQL(CREATE_TABLEPAGE);

        String CREATE_TABLECODES = "CREATE TABLE " + TABLE_CODES + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MODE + " TEXT,"
                + DATAFORMAT + " TEXT,"
                + BRAND + " TEXT,"
                + REMOTEMODEL + " TEXT,"
                + MARKSTART + " TEXT,"
                + SPACESTART + " TEXT,"
                + MARK + " TEXT,"
                + SPACE + " TEXT,"
                + SPACE0 + " TEXT,"
                + BITLENGHT + " TEXT" + ")";
        db.execSQL(CREATE_TABLECODES);
    }
    public void addKonum(String locationin,String locationout,String km) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCATIONIN, locationin);
        values.put(LOCATIONOUT, locationout);
        values.put(KM, km);
        db.insert(TABLE_KONUM, null, values);
        db.close();
    }
    /**
     * Returns one map per row keyed by column name, with ID read as text such as "1"; an empty
     * table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> KonumList(){
        String selectQuery = "SELECT * FROM " + TABLE_KONUM;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        // moveToFirst returns false on an empty result, which skips the do-while so the loop never
        // reads from a cursor with no rows.
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i<cursor.getColumnCount(); i++){
                    map.put(cursor.getColumnName(i),cursor.getString(i));
                }
                arrayList.add(map);

            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return arrayList;
    }
    /**
     * The body is empty, so a database created under an older version keeps its tables and rows as
     * they were when opened as version 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    public void editKonum(String locationin,String locationout,String km)  {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOCATIONIN, locationin);
        contentValues.put(LOCATIONOUT, locationout);
        contentValues.put(KM, km);
        // Rewrites only the row whose ID is 1; SQLite AUTOINCREMENT never gives a deleted row's ID
        // to a new row, so after deleteLocation and then addKonum the new row has a larger ID and
        // this update matches no row.
        db.update(TABLE_KONUM, contentValues, ID + " = ?",new String[] {String.valueOf(1)});
    }
    /**
     * Same row-to-map reading as KonumList, over the page table's ID, espid, lat, lon, location
     * and page columns.
     */
    public ArrayList<HashMap<String, String>> PageSituation(){
        String selectQuery = "SELECT * FROM " + TABLE_PAGE;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i<cursor.getColumnCount(); i++){
                    map.put(cursor.getColumnName(i),cursor.getString(i));
                }
                arrayList.add(map);

            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return arrayList;
    }

    public void editUser(String name,String user)  {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NAME, name);
        // Matches on the user column, so every row with that user value gets the new name, and a
        // value not present changes no row.
        db.update(TABLE_USER, contentValues, USER + " = ?",new String[] {user});
    }

    public void editPage(String page,String espid)  {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PAGE, page);
        contentValues.put(ESPID, espid);
        // Like editKonum, changes only the row with ID 1, here setting its page and espid.
        db.update(TABLE_PAGE, contentValues, ID + " = ?",new String[] {String.valueOf(1)});
    }

    public void editPageLocation(String page,String espid,String lat,String lon,String location)  {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PAGE, page);
        contentValues.put(ESPID, espid);
        contentValues.put(LAT, lat);
        contentValues.put(LON, lon);
        contentValues.put(LOCATION, location);
        // Finds rows by espid and writes the same espid back along with the other four values; no
        // row changes when no stored row has that espid.
        db.update(TABLE_PAGE, contentValues, ESPID + " = ?",new String[] {String.valueOf(espid)});
    }
    public void editLocation(String lat,String lon)  {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LAT, lat);
        contentValues.put(LON, lon);
        // Updates only lat and lon of the row with ID 1, leaving its page, espid and location as
        // they were.
        db.update(TABLE_PAGE, contentValues, ID + " = ?",new String[] {String.valueOf(1)});
    }
    public ArrayList<HashMap<String, String>> GetCodesFromDB(String mode){
        // The literal mode in the WHERE clause is the MODE column; the value goes in as a bound
        // argument, so quotes in it are not read as SQL, and a null mode becomes the text "null"
        // through String.valueOf.
        String selectQuery = "SELECT * FROM " + TABLE_CODES + " WHERE mode=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[] {String.valueOf(mode)});
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i<cursor.getColumnCount(); i++){
                    map.put(cursor.getColumnName(i),cursor.getString(i));
                }
                arrayList.add(map);
            }while (cursor.moveToNext());
        }
        database.close();
        return arrayList;
    }
    /**
     * Stores one code row with all ten values as given in TEXT columns; GetCodesFromDB later
     * returns them by mode.
     */
    public void addCode(String mode,String dataformat,String brand,String remotemodel,
                        String markstart,String spacestart,String mark,String space,String space0,String bitlenght) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MODE, mode);
        values.put(DATAFORMAT, dataformat);
        values.put(BRAND, brand);
        values.put(REMOTEMODEL, remotemodel);
        values.put(MARKSTART, markstart);
        values.put(SPACESTART, spacestart);
        values.put(MARK, mark);
        values.put(SPACE, space);
        values.put(SPACE0, space0);
        values.put(BITLENGHT, bitlenght);
        db.insert(TABLE_CODES, null, values);
        db.close();
    }
    /**
     * Each call adds a row; the edit methods that match ID 1 reach it only if it is the first row
     * ever inserted into this table.
     */
    public void addPage(String page,String espid,String lat,String lon,String location) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PAGE, page);
        values.put(ESPID, espid);
        values.put(LAT, lat);
        values.put(LON, lon);
        values.put(LOCATION, location);
        db.insert(TABLE_PAGE, null, values);
        db.close();
    }
    /**
     * A null where clause removes every row but leaves the table, and its AUTOINCREMENT counter,
     * in place.
     */
    public void deleteCodes(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_CODES, null, null);
        database.close();

    }
    public void deleteLocation(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_KONUM, null, null);
        database.close();

    }
    public void deletePage(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_PAGE, null, null);
        database.close();
    }
    /**
     * Clears only the user table, while deleteClient below clears users and pages together.
     */
    public void deleteUser(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_USER, null, null);
        database.close();

    }
    public void deleteClient(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_USER, null, null);
        database.delete(TABLE_PAGE, null, null);
        database.close();
    }
    /**
     * userID comes last here but is the second column; ContentValues places each value by column
     * name, so the order of put calls does not change which column it lands in, and ClientDetail's
     * positional reads still line up.
     */
    public void addClient(String user,String pass,String role,String name,String userID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER, user);
        values.put(USERID, userID);
        values.put(PASS, pass);
        values.put(ROLE, role);
        values.put(NAME, name);
        db.insert(TABLE_USER, null, values);
        db.close();
    }
    /**
     * Looks up by the ID primary key; the lowercase id in the SQL still names that column because
     * SQLite compares column names without regard to case. An id with no row gives an empty map
     * rather than null.
     */
    public HashMap<String, String> ClientDetail(int id){
        HashMap<String,String> map = new HashMap<>();
        String selectQuery = "SELECT * FROM " + TABLE_USER + " WHERE id=" + id;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery,null);
        // The count check, not moveToFirst's result, decides whether to read; with zero rows the
        // map stays empty.
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            // Values are read by position 2 to 5 rather than by column name, so what each key
            // holds follows the column order set in onCreate.
            map.put(USER,cursor.getString(2));
            map.put(PASS,cursor.getString(3));
            map.put(ROLE,cursor.getString(4));
            map.put(NAME,cursor.getString(5));
        }
        cursor.close();
        database.close();
        return map;
    }
    /**
     * Returns every user row as a map keyed by column name, including the ID and userID columns
     * that ClientDetail leaves out.
     */
    public ArrayList<HashMap<String, String>> ListClient(){
        String selectQuery = "SELECT * FROM " + TABLE_USER;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i<cursor.getColumnCount(); i++){
                    map.put(cursor.getColumnName(i),cursor.getString(i));
                }
                arrayList.add(map);
            }while (cursor.moveToNext());
        }
        database.close();
        return arrayList;
    }
}
