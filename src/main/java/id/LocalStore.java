/*
 * Keeps two tables in one SQLite file. The json table maps a key to the last document text saved
 * under it. The items table holds favourites as Gson-serialized objects, keyed by a name the
 * caller upper-cases, together with the time each was added. Saving under an existing key or name
 * replaces the row, and items are read back oldest first.
 */
package id;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;

/**
 * The app's local SQLite store: the last fetched json documents by key, and the favourite items
 * by their upper-case name.
 */
public class LocalStore extends SQLiteOpenHelper {

    public LocalStore(Context context) {
        super(context, "content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE json (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE items (name TEXT PRIMARY KEY, item TEXT, added INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveJson(String json, String key) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", json);
        // CONFLICT_REPLACE deletes any row with the same key before inserting, so saving under
        // "main" twice keeps only the second text.
        getWritableDatabase().insertWithOnConflict("json", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // null when nothing is stored yet
    public String getMainJson() {
        // Reads only the row under the key "main".
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM json WHERE key = ?", new String[]{"main"})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public ArrayList<BannerItem> getItems() {
        ArrayList<BannerItem> items = new ArrayList<>();
        // Ordering by added keeps the insertion order, and an item that is replaced gets a new
        // time and moves to the end.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT item FROM items ORDER BY added", null)) {
            while (c.moveToNext()) {
                // Each row holds the JSON text that addItem wrote, and it is turned back into a
                // BannerItem with a new Gson instance.
                items.add(new Gson().fromJson(c.getString(0), BannerItem.class));
            }
        }
        return items;
    }

    public boolean hasItem(String upperName) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM items WHERE name = ?", new String[]{upperName})) {
            // The name must already be upper-cased by the caller, since "knit" and "KNIT" would be
            // different rows.
            return c.moveToFirst();
        }
    }

    public void addItem(String upperName, BannerItem item) {
        ContentValues values = new ContentValues();
        values.put("name", upperName);
        values.put("item", new Gson().toJson(item));
        values.put("added", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
