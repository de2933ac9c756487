/*
 * Keeps two SQLite tables in one database: favorites, holding image URLs, and ratings, holding
 * status strings, each keyed by an autoincrement id. SQLiteOpenHelper calls onCreate on first open
 * and onUpgrade when DATABASE_VERSION rises, and onUpgrade drops both tables and rebuilds them, so
 * saved rows are lost. Each write opens the writable database, fills ContentValues and runs one
 * statement. The reads walk a cursor from the first row to the last and build JapanGirl objects
 * for favorites or Ratings objects for ratings.
 */
package bravotro.com.japangirlsexywallpaper4k.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;
import bravotro.com.japangirlsexywallpaper4k.Model.Ratings;

import java.util.ArrayList;

public class DBManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    /**
     * Public and not final, so any code may change it; the constructor passes whatever value it
     * holds at that moment.
     */
    public static String DATABASE_NAME = "JapanGirlWallpaperDB";

    /*
     Table name
     */

    private static final String TABLE_JAPANGIRL_FAVORITE = "JapanGirlFavorite";
    private static final String TABLE_JAPANGIRL_RATING = "JapanGirlRating";

    // Common column Name
    private static final String KEY_ID = "mId";

    // Table: JapanGirlFavorite
    private static final String KEY_URL = "mUrlImage";

    // Table: JapanGirlRating

    private static final String KEY_CHECK = "mStatus";

    /*
     Tạo bảng
    */

    private static final String CREATE_TABLE_JAPANGIRL_FAVORITE = "CREATE TABLE " + TABLE_JAPANGIRL_FAVORITE + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_URL +" TEXT );";

    /**
     * The status column is TEXT, so ratings go in and come out as strings, not numbers.
     */
    private static final String CREATE_TABLE_JAPANGIRL_RATING = "CREATE TABLE " + TABLE_JAPANGIRL_RATING + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_CHECK +" TEXT );";

    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_JAPANGIRL_FAVORITE);
        sqLiteDatabase.execSQL(CREATE_TABLE_JAPANGIRL_RATING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when a table is absent.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + TABLE_JAPANGIRL_FAVORITE + "'");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + TABLE_JAPANGIRL_RATING + "'");
        // Rebuild right after dropping; without this, later queries would hit missing tables.
        onCreate(sqLiteDatabase);
    }


    /**
     * Every call inserts a new row with a fresh id, so the same status added twice gives two rows.
     */
    public void addToRate(String status) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CHECK, status);
        sqLiteDatabase.insert(TABLE_JAPANGIRL_RATING, null, contentValues);
        sqLiteDatabase.close(); // Closing database connection
    }

    public void updateRate(String id, String status) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CHECK, status);
        // The id is bound to the ? placeholder as a string; an id with no matching row changes
        // nothing and raises no error.
        sqLiteDatabase.update(TABLE_JAPANGIRL_RATING, contentValues, KEY_ID + " = ?", new String[]{id});
    }

    /**
     * Without ORDER BY, rows come back in whatever order SQLite returns them.
     */
    public ArrayList<Ratings> getAllRate() {
        ArrayList<Ratings> ratingsList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_JAPANGIRL_RATING;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table, moveToFirst leaves the cursor past the end, so isAfterLast is true at
        // once and an empty list is returned.
        cursor.moveToFirst();
        Ratings ratings = null;
        if (cursor != null) {
            while (!cursor.isAfterLast()) {
                ratings = new Ratings(cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_CHECK)));
                ratingsList.add(ratings);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ratingsList;
    }


    /**
     * The URL column has no uniqueness rule, so adding the same URL twice stores two rows.
     */
    public void addToFavorite(String mUrlImage) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_URL, mUrlImage);
        sqLiteDatabase.insert(TABLE_JAPANGIRL_FAVORITE, null, contentValues);
        sqLiteDatabase.close(); // Closing database connection
    }


    public ArrayList<JapanGirl> getAllFavorite() {
        ArrayList<JapanGirl> favoriteList = new ArrayList<>();
        // DESC on the autoincrement id puts the newest favorite first; ids 1, 2, 3 come back as 3,
        // 2, 1.
        String selectQuery = "SELECT * FROM " + TABLE_JAPANGIRL_FAVORITE +" ORDER BY "+KEY_ID +" DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        JapanGirl japanGirl = null;
        if (cursor != null) {
            while (!cursor.isAfterLast()) {
                japanGirl = new JapanGirl(cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL)));
                favoriteList.add(japanGirl);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return favoriteList;
    }

    public void deleteFavorite(String url) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Deletes by URL, so every row with that URL is removed, including duplicates.
        sqLiteDatabase.delete(TABLE_JAPANGIRL_FAVORITE, KEY_URL + " = ?", new String[]{url});
        sqLiteDatabase.close();
    }

    /**
     * Returns true when at least one row matches the URL exactly; any match count above zero gives
     * true.
     */
    public Boolean searchFavorite(String url){
        String selectQuery = "SELECT "+KEY_URL+" FROM " + TABLE_JAPANGIRL_FAVORITE + " WHERE "+KEY_URL+" = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null url into the text "null", so a null argument searches for
        // that literal string.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        cursor.moveToFirst();
        boolean check = false;
        if (cursor != null) {
            while (!cursor.isAfterLast()){
                check = true;
                cursor.moveToNext();
            }
        }
        cursor.close();
        return check;
    }
}
