package com.zenvolio.app.module.base.city.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvolio.app.module.base.city.model.City;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local city database for the city picker. The database ships as the asset "china_cities.db"
 * (table city: name, pinyin, code) and is copied to the app's database folder by init(). Without
 * the asset, or before init(), every query answers an empty list or null.
 */
public class CityDataManager {

    private static final String DB_NAME = "china_cities.db";

    private Context context;
    private SQLiteDatabase db;

    public CityDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Copies the asset database once and opens it read-only. Runs off the main thread.
     */
    public void init() {
        File dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            File tmpFile = new File(dbFile.getPath() + ".tmp");
            try {
                in = context.getAssets().open(DB_NAME);
                dbFile.getParentFile().mkdirs();
                out = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                tmpFile.delete();
                return;
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!tmpFile.renameTo(dbFile)) {
                tmpFile.delete();
                return;
            }
        }
        db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * All cities ordered by pinyin, so cities with the same first letter sit together.
     */
    public List<City> getAllCities() {
        return query("SELECT name, pinyin, code FROM city ORDER BY pinyin", null);
    }

    /**
     * Cities whose name or pinyin contains the key.
     */
    public List<City> searchCity(String key) {
        String like = "%" + key + "%";
        return query("SELECT name, pinyin, code FROM city WHERE name LIKE ? OR pinyin LIKE ? ORDER BY pinyin",
                new String[]{like, like});
    }

    /**
     * The city with the given code (the code the location service reports), or null.
     */
    public City getCityByCode(String code) {
        if (code == null) {
            return null;
        }
        List<City> list = query("SELECT name, pinyin, code FROM city WHERE code = ?", new String[]{code});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<City> query(String sql, String[] args) {
        List<City> result = new ArrayList<>();
        if (db == null) {
            return result;
        }
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.add(new City(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
