/*
 * Stores one selected city in a local SQLite table and reads it back as a City. onCreate builds
 * the table from DB_CREATE_CITY and inserts a Mecca row, so the table holds a row before anything
 * is saved. addLocation first empties the table through clearBd, which drops and rebuilds it from
 * the same DB_CREATE_CITY string, then inserts the given city, so the table keeps one row.
 * getLocationBD maps the first row back into a City by column name.
 */
package com.jaldalor.salati.utils.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaldalor.salati.models.City;
import com.jaldalor.salati.utils.GlobalVariables;

public class DbHelperPrayer extends SQLiteOpenHelper {

    private static String DB_NAME = "Prayer.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file, and onUpgrade here
     * leaves the table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by onCreate and clearBd so both build the same columns. The id is INTEGER PRIMARY
     * KEY, so a second insert with the same id fails. The Arabic city name, altitude and time zone
     * may be null, and every other column is NOT NULL.
     */
    private static final String DB_CREATE_CITY = "CREATE TABLE "
            + " " + GlobalVariables.table_name
            + "("
            + GlobalVariables.column_Id + " INTEGER PRIMARY KEY , "
            + GlobalVariables.column_CityName + " " + "TEXT" + " NOT NULL,"
            + GlobalVariables.column_CityNameAr + " " + "TEXT" + ","
            + GlobalVariables.column_Latitude + " " + "REAL" + " NOT NULL,"
            + GlobalVariables.column_Longitude + " " + "REAL" + " NOT NULL,"
            + GlobalVariables.column_Altitude + " " + "REAL" + ","
            + GlobalVariables.column_TimeZone + " " + "REAL" + ","
            + GlobalVariables.column_CountryCode + " " + "TEXT" + " NOT NULL ,"
            + GlobalVariables.column_CountryName + " " + "TEXT" + " NOT NULL ,"
            + GlobalVariables.column_CountryNameFr + " " + "TEXT" + " NOT NULL ,"
            + GlobalVariables.column_CountryNameAr + " " + "TEXT" + " NOT NULL ,"
            + GlobalVariables.column_MethodCalc + " " + "INTEGER" + " NOT NULL"
            + ")";


    public DbHelperPrayer(Context context) {
        // The file is not opened here; the first getWritableDatabase or getReadableDatabase call
        // opens it and runs onCreate if the file does not exist yet.
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE_CITY);

        // The seed values are given as text, and SQLite's column affinity stores the numeric ones
        // as INTEGER or REAL, so getLocationBD's getInt and getDouble read them as numbers.
        ContentValues contentValues = new ContentValues();
        contentValues.put(GlobalVariables.column_Id, "123200");
        contentValues.put(GlobalVariables.column_CityName, "Mecca");
        contentValues.put(GlobalVariables.column_CityNameAr, "مكة");
        contentValues.put(GlobalVariables.column_Latitude, "21.42667");
        contentValues.put(GlobalVariables.column_Longitude, "39.82611");
        contentValues.put(GlobalVariables.column_Altitude, "333");
        contentValues.put(GlobalVariables.column_TimeZone, "3.0");
        contentValues.put(GlobalVariables.column_CountryCode, "AS");
        contentValues.put(GlobalVariables.column_CountryName, "Saudi Arabia");
        contentValues.put(GlobalVariables.column_CountryNameFr, "Arabie Saoudite");
        contentValues.put(GlobalVariables.column_CountryNameAr, "المملكة العربية السعودية");
        contentValues.put(GlobalVariables.column_MethodCalc, "4");

        db.insert(GlobalVariables.table_name, null, contentValues);
        Log.d("on create Bd", "on create bd fin");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do no thing
    }

    //Clear all db
    private void clearBd() {
        // Dropping and recreating, rather than deleting rows, also rebuilds the table from the
        // current DB_CREATE_CITY string.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + GlobalVariables.table_name);
        db.execSQL(DB_CREATE_CITY);
    }

    //Add city to DB
    public void addLocation(City city) {
        // Runs before the insert so the new city is the only row, which is the row getLocationBD
        // reads first.
        clearBd();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(GlobalVariables.column_Id, city.getId());
        contentValues.put(GlobalVariables.column_CityName, city.getName());
        contentValues.put(GlobalVariables.column_CityNameAr, city.getNameAr());
        contentValues.put(GlobalVariables.column_Latitude, city.getLatitude());
        contentValues.put(GlobalVariables.column_Longitude, city.getLongitude());
        contentValues.put(GlobalVariables.column_Altitude, city.getAltitude());
        contentValues.put(GlobalVariables.column_TimeZone, city.getTimeZone());
        contentValues.put(GlobalVariables.column_CountryCode, city.getCountryCode());
        contentValues.put(GlobalVariables.column_CountryName, city.getCountryName());
        contentValues.put(GlobalVariables.column_CountryNameFr, city.getCountryNameFr());
        contentValues.put(GlobalVariables.column_CountryNameAr, city.getCountryNameAr());
        contentValues.put(GlobalVariables.column_MethodCalc, city.getMethod());

        db.insert(GlobalVariables.table_name, null, contentValues);
        // Closes the connection the helper holds; the next get...Database call opens a new one.
        db.close();
    }

    //Get the city from the Bd
    public City getLocationBD() {
        SQLiteDatabase db = this.getReadableDatabase();
        City city = new City();
        String selectQuery = "SELECT  * FROM " + GlobalVariables.table_name;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // The reads below need a current row, so the table must hold at least one; the onCreate
        // seed or addLocation provides it.
        cursor.moveToFirst();

        // Columns are looked up by name, so the order in DB_CREATE_CITY does not matter here.
        city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
        city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
        city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
        city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
        city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
        city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
        city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
        city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
        city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
        city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
        city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
        city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));

        cursor.close();
        db.close();
        return city;
    }


}
