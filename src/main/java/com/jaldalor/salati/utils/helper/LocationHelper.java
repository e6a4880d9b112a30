/*
 * Reads countries and cities from Locations.db, a database that SQLiteAssetHelper copies from the
 * app's assets. getAllCountry and findCityByCountry return fixed-size pages, optionally filtered
 * by a LIKE search. They pick the name column to search and sort by from the device language:
 * French, the languages ar, ur and fa, or the English default. The two findCityGps methods find
 * cities near a point, one by a box of ±0.25 degrees across all countries, the other by distance
 * under 15 km inside one country. Every query method reopens the database into the shared db field
 * and closes it before returning.
 */
package com.jaldalor.salati.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldalor.salati.models.City;
import com.jaldalor.salati.models.Country;
import com.jaldalor.salati.utils.Debug;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Locale;

public class LocationHelper extends SQLiteAssetHelper {
    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/"
            + GlobalVariables.folder_name + "/";

    private static final String DATABASE_NAME = "Locations.db";
    /**
     * Version 2 with setForcedUpgrade: an installed file with an older version is replaced by the
     * asset copy when the database is next opened.
     */
    private static final int DATABASE_VERSION = 2;
    private PreferencesManager preferenceManager;
    private SQLiteDatabase db;

    public LocationHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setForcedUpgrade();
        preferenceManager = new PreferencesManager(context);
        // Opening here makes any asset copy or forced upgrade happen at construction; each query
        // method still calls getReadableDatabase again, since they close the database when done.
        db = this.getReadableDatabase();
    }

    //Get all country
    public ArrayList<Country> getAllCountry(int page, String querySearch) {
        int pageSize = 100;
        // Pages are 1-based with 100 rows each: page 1 gives offset 0, and page 3 gives offset 200.
        int offset = (page - 1) * pageSize;
        ArrayList<Country> countries = new ArrayList<>();
        // Reopens the database, which an earlier method call may have closed.
        db = this.getReadableDatabase();
        String selectQuery;
        String[] selectionArgs = new String[]{};
        // getLanguage gives the lowercase language code, e.g. "fr" on a French device, which picks
        // the French name column below.
        String localLang = Locale.getDefault().getLanguage();
        // isEmpty is true for both null and "", so either one lists all countries unfiltered.
        if(!TextUtils.isEmpty(querySearch)){
            // Search text is bound as a parameter
            selectionArgs = new String[]{"%" + querySearch + "%"};
            // Languages not listed fall to default and use the English name column, e.g. "de"
            // searches and sorts by country_name.
            switch (localLang) {
                case "fr":
                    // Limit and offset are int values put into the SQL text, and only the search
                    // text goes through a placeholder, wrapped as %text%, so "ma" matches any name
                    // containing ma. SQLite's LIKE ignores ASCII case by default.
                    selectQuery = "SELECT * FROM  countries where countries.country_name_fr like ? order by countries.country_name_fr limit " + pageSize + " offset " + offset;
                    break;
                case "ar":
                case "ur":
                case "fa":
                    selectQuery = "SELECT * FROM  countries where countries.country_name_ar like ? order by countries.country_name_ar limit " + pageSize + " offset " + offset;
                    break;
                default:
                    selectQuery = "SELECT * FROM  countries where countries.country_name like ? order by countries.country_name limit " + pageSize + " offset " + offset;
                    break;
            }

        }else{
            // These queries have no placeholders, so selectionArgs stays the empty array; the
            // argument count must match the number of ? marks.
            switch (localLang) {
                case "fr":
                    selectQuery = "SELECT * FROM  countries order by countries.country_name_fr limit " + pageSize + " offset " + offset;
                    break;
                case "ar":
                case "ur":
                case "fa":
                    selectQuery = "SELECT * FROM  countries order by countries.country_name_ar limit " + pageSize + " offset " + offset;
                    break;
                default:
                    selectQuery = "SELECT * FROM  countries order by countries.country_name limit " + pageSize + " offset " + offset;
                    break;
            }
        }

        Debug.e("getAllCountry", selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        // moveToFirst is false for an empty page, e.g. a page past the last row, and an empty list
        // is returned.
        if (cursor.moveToFirst()) {
            do {
                Country country = new Country();
                // The countries table is queried alone, so column names such as the id are not
                // ambiguous here, unlike in the city joins.
                country.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                // Only the id, the code, the three names and the method are read; other columns of
                // countries are ignored.
                country.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                country.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                country.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                country.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                country.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));
                countries.add(country);
            } while (cursor.moveToNext());
        }
        Debug.e("countries count", "" + countries.size());
        cursor.close();
        // Closes the database the helper holds, including the one opened by the constructor; a
        // later call reopens it.
        db.close();
        return countries;
    }

    //Select the city from db
    public ArrayList<City> findCityByCountry(String country, int page, String querySearch) {
        int pageSize = 70;
        // Pages hold 70 rows and are 1-based, so page 2 gives offset 70.
        int offset = (page - 1) * pageSize;

        ArrayList<City> listCity = new ArrayList<>();
        db = this.getReadableDatabase();

        String selectQueryCity;
        // The country code is always the first argument; the search pattern, when present, is
        // second, in the same order as the ? marks.
        String[] selectionArgs = new String[]{country};
        String localLang = Locale.getDefault().getLanguage();
        if(!TextUtils.isEmpty(querySearch)){
            // Search text is bound as a parameter
            selectionArgs = new String[]{country, "%" + querySearch + "%"};
            // Only ar, ur and fa use city_name_ar; French uses city_name, the same column as the
            // default branch.
            switch (localLang) {
                case "fr":
                    selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?  and  cities.city_name like ? order by cities.city_name limit " + pageSize + " offset " + offset;
                    break;
                case "ar":
                case "ur":
                case "fa":
                    selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?  and  cities.city_name_ar like ? order by cities.city_name_ar limit " + pageSize + " offset " + offset;
                    break;
                default:
                    selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?  and  cities.city_name like ? order by cities.city_name limit " + pageSize + " offset " + offset;
                    break;
            }

        }else{
            // Without a search, the language only changes the sort column.
            switch (localLang) {
                case "fr":
                    selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ? order by cities.city_name limit " + pageSize + " offset " + offset;
                    break;
                case "ar":
                case "ur":
                case "fa":
                    selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ? order by cities.city_name_ar limit " + pageSize + " offset " + offset;
                    break;
                default:
                    selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ? order by cities.city_name limit " + pageSize + " offset " + offset;
                    break;
            }
        }

        Debug.e("findCityByCountry", selectQueryCity);

        // The inner join drops any city whose country_code has no match in countries, and each
        // city row also carries its country's names and method.
        Cursor cursor = db.rawQuery(selectQueryCity, selectionArgs);


        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                // The join holds two id columns and the name finds the country's; the city's is first.
                city.setId(cursor.getInt(0));
                // The remaining fields are found by name, and the country name columns come from
                // the joined countries row.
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

                listCity.add(city);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listCity;
    }

    //get similar city GPS
    public ArrayList<City> findCityGps(double myLat, double myLng) {
        // Half-width of the search box in degrees: for myLat 21.42667 the latitude range is
        // 21.17667 to 21.67667, and longitude gets the same ±0.25.
        double ch = 0.25;

        // A degree of longitude covers less distance away from the equator, so the box is narrower
        // east to west than north to south in km.
        double minLat = myLat - ch;
        double maxLat = myLat + ch;

        double minLng = myLng - ch;
        double maxLng = myLng + ch;

        Debug.e("findCityGps", "min lat " + minLat + " maxLat  " + maxLat + " minLng " + minLng + " maxLng " + maxLng);

        ArrayList<City> listCity = new ArrayList<>();
        db = this.getReadableDatabase();

        // BETWEEN includes both ends, so a city exactly on the box edge is kept; results come
        // unsorted and unpaged.
        String selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where (latitude between ? and ?) and (longitude between ? and ?)";

        // Bound in the order the ? marks appear: minLat, maxLat, minLng, maxLng.
        Cursor cursor = db.rawQuery(selectQueryCity, new String[]{String.valueOf(minLat), String.valueOf(maxLat),String.valueOf(minLng), String.valueOf(maxLng)});


        if (cursor.moveToFirst()) {
            do {
                // Same field mapping as findCityByCountry, from the same join.
                City city = new City();
                // The join holds two id columns and the name finds the country's; the city's is first.
                city.setId(cursor.getInt(0));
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

                listCity.add(city);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listCity;
    }

    //get similar city GPS
    public ArrayList<City> findCityGps(double myLat, double myLng, String countryCode) {
        // The provider strings only label the Location objects; only the coordinates are used by
        // distanceTo.
        Location currentLoc = new Location("current");
        currentLoc.setLatitude(myLat);
        currentLoc.setLongitude(myLng);

        ArrayList<City> listCity = new ArrayList<>();
        db = this.getReadableDatabase();

        // Loads every city of the country and filters by distance in Java, since the query has no
        // distance condition.
        String selectQueryCity = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?";

        Cursor cursor = db.rawQuery(selectQueryCity, new String[]{countryCode});


        if (cursor.moveToFirst()) {
            do {
                Location sqlLoc = new Location("sqlLoc");
                sqlLoc.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                sqlLoc.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));

                // distanceTo gives the distance in meters along the earth's surface between the
                // two points.
                float distance = currentLoc.distanceTo(sqlLoc);
                // Strictly under 15000 m, so a city 15 km or farther away is skipped, while one at
                // 14999.5 m is kept.
                if (distance < 15000) {


                    City city = new City();
                    // Column 0 is the city id, for the same join reason as in the other city
                    // lookups.
                    city.setId(cursor.getInt(0));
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

                    listCity.add(city);
                }
            } while (cursor.moveToNext());
            // Logged only when the country has any cities; the count can still be 0 if none were
            // near.
            Debug.e("listCity gps", "" + listCity.size());
        }

        cursor.close();
        db.close();
        return listCity;
    }
}
