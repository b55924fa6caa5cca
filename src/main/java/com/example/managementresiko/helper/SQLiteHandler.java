package com.example.managementresiko.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

// The signed-in user, stored on the device.
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, "managementresiko", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, name TEXT, email TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    // The user's row as column name to value; empty when no user is stored.
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_USER, null, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    user.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        return user;
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
