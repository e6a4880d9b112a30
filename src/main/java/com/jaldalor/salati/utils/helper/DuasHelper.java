/*
 * Reads dua and category rows from Duas.db, a database that SQLiteAssetHelper copies from the
 * app's assets on first open. Each query method opens the database into the db field and reads
 * every matching row into model objects by column position. It then closes the cursor and the
 * database.
 */
package com.jaldalor.salati.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.jaldalor.salati.models.douae.Category;
import com.jaldalor.salati.models.douae.Douae;
import com.jaldalor.salati.utils.GlobalVariables;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class DuasHelper extends SQLiteAssetHelper {

    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/"
            + GlobalVariables.folder_name + "/";

    private static final String DATABASE_NAME = "Duas.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Reassigned and closed by each query method, so it holds no open connection between calls.
     */
    private SQLiteDatabase db;

    public DuasHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With a forced upgrade, a version change replaces the installed copy with the asset file
        // instead of running upgrade scripts.
        setForcedUpgrade();
    }

    public ArrayList<Category> getAllCategory() {
        ArrayList<Category> categoryArrayList = new ArrayList<>();
        db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM category";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                // Reads by position: column 0 is taken as the id and 1 as the name, so a reordered
                // category table would break this mapping.
                category.setId(cursor.getInt(0));
                category.setName(cursor.getString(1));
                categoryArrayList.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return categoryArrayList;
    }

    public ArrayList<Douae> getDouaeByCategory(int catId) {
        ArrayList<Douae> douaeArrayList = new ArrayList<>();
        db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM dua where dua_category = ?";
        // The category id is bound as text, and a category with no rows gives an empty list.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(catId)});
        if (cursor.moveToFirst()) {
            do {
                Douae douae = new Douae();
                douae.setId(cursor.getInt(0));
                douae.setCategoryId(cursor.getInt(1));
                douae.setTitle(cursor.getString(2));
                douae.setText(cursor.getString(3));
                douae.setDescription(cursor.getString(4));
                douaeArrayList.add(douae);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return douaeArrayList;
    }

    public Douae getRandomDouae() {
        Douae douae = new Douae();

        db = this.getReadableDatabase();
        // RANDOM() orders all rows and LIMIT 1 keeps one, so the loop runs at most once; on an
        // empty table the blank Douae is returned.
        String selectQuery = "SELECT * FROM dua ORDER BY RANDOM() LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                douae.setId(cursor.getInt(0));
                douae.setCategoryId(cursor.getInt(1));
                douae.setTitle(cursor.getString(2));
                douae.setText(cursor.getString(3));
                douae.setDescription(cursor.getString(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return douae;
    }
}
