/*
 * Loads the surah list, or the verses of one surah, from a database bundled as an app asset. Each
 * query method opens the readable database, reads its cursor row by row into a new model object,
 * then closes the cursor and the database before returning the list. The db field holds the open
 * connection only for the length of one call, and each call opens it again.
 */
package com.jaldalor.salati.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldalor.salati.models.quran.Surah;
import com.jaldalor.salati.models.quran.Verses;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Reads Quran.db, which SQLiteAssetHelper copies from the app's bundled assets when it is first
 * opened. Table surah holds one row per surah, table verse one row per ayah with the Arabic text,
 * the translations and a phonetic rendering.
 */
public class QuranHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "Quran.db";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;

    public QuranHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With SQLiteAssetHelper, a forced upgrade replaces the device copy with the asset
        // whenever DATABASE_VERSION is raised, instead of running upgrade scripts, so bumping the
        // version is how a new Quran.db reaches users.
        setForcedUpgrade();
    }

    public ArrayList<Surah> getAllSurah() {
        ArrayList<Surah> surahArrayList = new ArrayList<>();
        db = this.getReadableDatabase();
        // The query has no placeholders, so the argument array stays empty; ORDER BY number keeps
        // the list in surah order.
        Cursor cursor = db.rawQuery("SELECT number, name, name_ar, ayah_count, info, info_ar"
                + " FROM surah ORDER BY number", new String[]{});
        // On an empty table moveToFirst is false and the empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Surah surah = new Surah();
                // Positions follow the column list of the query above.
                surah.setNumber(cursor.getInt(0));
                surah.setName(cursor.getString(1));
                surah.setNameAr(cursor.getString(2));
                surah.setAyahCount(cursor.getInt(3));
                surah.setInfo(cursor.getString(4));
                surah.setInfoAr(cursor.getString(5));
                surahArrayList.add(surah);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return surahArrayList;
    }

    public ArrayList<Verses> getVersesBySurah(int surahNumber) {
        ArrayList<Verses> versesArrayList = new ArrayList<>();
        db = this.getReadableDatabase();
        // The surah number is bound as a string argument, and ORDER BY ayah keeps the verses in
        // reading order.
        Cursor cursor = db.rawQuery("SELECT surah, ayah, arabic, english, french, turkish, urdu,"
                + " persian, malay, indonesian, dutch, norwegian, swedish, phonetic"
                + " FROM verse WHERE surah = ? ORDER BY ayah",
                new String[]{String.valueOf(surahNumber)});
        // An unknown surah number gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                Verses verses = new Verses();
                // Indices follow the column list above, so adding a column before phonetic means
                // shifting every later index, such as phonetic from 13 to 14.
                verses.setSurahNumber(cursor.getInt(0));
                verses.setAyahNumber(cursor.getInt(1));
                verses.setArabicContent(cursor.getString(2));
                verses.setEnglishContent(cursor.getString(3));
                verses.setFrenchContent(cursor.getString(4));
                verses.setTurkishContent(cursor.getString(5));
                verses.setUrduContent(cursor.getString(6));
                verses.setPersianContent(cursor.getString(7));
                verses.setMalayContent(cursor.getString(8));
                verses.setIndonesianContent(cursor.getString(9));
                verses.setDutchContent(cursor.getString(10));
                verses.setNorwegianContent(cursor.getString(11));
                verses.setSwedishContent(cursor.getString(12));
                verses.setPhoneticContent(cursor.getString(13));
                versesArrayList.add(verses);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return versesArrayList;
    }
}
