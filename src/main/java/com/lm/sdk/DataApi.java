// History records and the records whose upload failed, kept in SQLite.
package com.lm.sdk;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.mode.HistoryDataErrorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods use the database through helper on the caller's thread, and only init is
 * synchronized; both tables share COLUMNS so the private insert and query serve either one.
 */
public class DataApi {
    /**
     * The single shared instance; init must run on it before any other call, because every read,
     * write and delete goes through helper, which is null until then.
     */
    public static final DataApi instance = new DataApi();

    private static final String HISTORY = "history";
    private static final String HISTORY_ERROR = "history_error";
    /**
     * UNIQUE (mac, time) makes a second record for the same ring and time collide with the stored
     * one, and insert settles that by replacing the older row.
     */
    private static final String COLUMNS = "(mac TEXT, time INTEGER, total_number INTEGER, index_number INTEGER,"
            + " step_count INTEGER, heart_rate INTEGER, blood_oxygen INTEGER, heart_rate_variability INTEGER,"
            + " stress_index INTEGER, temperature INTEGER, exercise_intensity INTEGER, sleep_type INTEGER,"
            + " measurement_marker INTEGER, reserve INTEGER, rr_count INTEGER, rr_bytes BLOB, time_zone INTEGER,"
            + " respiratory_rate TEXT, UNIQUE (mac, time))";

    private final Gson gson = new Gson();
    private SQLiteOpenHelper helper;

    public synchronized void init(Application application) {
        // Later calls keep the first helper, so the database is opened with the first Application
        // only; synchronized stops two threads from both creating one.
        if (helper == null) {
            helper = new Helper(application);
        }
    }

    public void insertBatch(List<HistoryDataBean> list) {
        insert(HISTORY, list);
    }

    /**
     * Records of the given ring (every ring when mac is empty) with time, in seconds, from start
     * to end inclusive, oldest first.
     */
    public List<HistoryDataBean> queryHistoryData(long start, long end, String mac) {
        String selection = "time BETWEEN ? AND ?";
        String[] args = {String.valueOf(start), String.valueOf(end)};
        // A null or empty mac adds no filter, so records of every ring in the range come back.
        if (mac != null && !mac.isEmpty()) {
            selection += " AND mac = ?";
            // The array is rebuilt because the third placeholder needs a third value; for example
            // start 100 and end 200 become the first two entries and mac the third.
            args = new String[]{args[0], args[1], mac};
        }
        return query(HISTORY, selection, args);
    }

    public void insertHistoryErrorBatch(List<HistoryDataErrorBean> list) {
        List<HistoryDataBean> beans = new ArrayList<>();
        for (HistoryDataErrorBean errorBean : list) {
            // Each error bean is copied into a HistoryDataBean through a JSON round trip: fields
            // with matching JSON names carry over, and the rest are dropped or left unset.
            beans.add(gson.fromJson(gson.toJson(errorBean), HistoryDataBean.class));
        }
        insert(HISTORY_ERROR, beans);
    }

    public List<HistoryDataErrorBean> queryHistoryErrorAllData() {
        List<HistoryDataErrorBean> errorBeans = new ArrayList<>();
        // A null selection and null args read the whole table, ordered by time like every query
        // here.
        for (HistoryDataBean bean : query(HISTORY_ERROR, null, null)) {
            errorBeans.add(gson.fromJson(gson.toJson(bean), HistoryDataErrorBean.class));
        }
        return errorBeans;
    }

    public void deleteHistoryErrorBatch() {
        // The entire error table is cleared whatever was read before, so rows inserted between a
        // query and this call are removed as well.
        helper.getWritableDatabase().delete(HISTORY_ERROR, null, null);
    }

    private void insert(String table, List<HistoryDataBean> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole list is one transaction: rows become visible together, and if the loop throws,
        // endTransaction runs without the success mark and rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (HistoryDataBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("mac", bean.getMac());
                values.put("time", bean.getTime());
                values.put("total_number", bean.getTotalNumber());
                values.put("index_number", bean.getIndexNumber());
                values.put("step_count", bean.getStepCount());
                values.put("heart_rate", bean.getHeartRate());
                values.put("blood_oxygen", bean.getBloodOxygen());
                values.put("heart_rate_variability", bean.getHeartRateVariability());
                values.put("stress_index", bean.getStressIndex());
                values.put("temperature", bean.getTemperature());
                values.put("exercise_intensity", bean.getExerciseIntensity());
                values.put("sleep_type", bean.getSleepType());
                values.put("measurement_marker", bean.getMeasurementMarker());
                values.put("reserve", bean.getReserve());
                values.put("rr_count", bean.getRrCount());
                values.put("rr_bytes", bean.getRrBytes());
                values.put("time_zone", bean.getTimeZone());
                values.put("respiratory_rate", bean.getRespiratoryRate());
                // CONFLICT_REPLACE deletes a stored row with the same mac and time and writes this
                // one, so sending the same batch twice overwrites rows instead of adding
                // duplicates.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // This is reached only when the loop finished without an exception; without it,
            // endTransaction discards the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<HistoryDataBean> query(String table, String selection, String[] args) {
        List<HistoryDataBean> list = new ArrayList<>();
        // Rows come back ordered by time ascending. The try-with-resources closes the cursor even
        // when getColumnIndexOrThrow throws for a missing column.
        try (Cursor c = helper.getReadableDatabase().query(table, null, selection, args, null, null, "time")) {
            while (c.moveToNext()) {
                HistoryDataBean bean = new HistoryDataBean();
                bean.setMac(c.getString(c.getColumnIndexOrThrow("mac")));
                bean.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                bean.setTotalNumber(c.getLong(c.getColumnIndexOrThrow("total_number")));
                bean.setIndexNumber(c.getLong(c.getColumnIndexOrThrow("index_number")));
                bean.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
                bean.setHeartRate(c.getInt(c.getColumnIndexOrThrow("heart_rate")));
                bean.setBloodOxygen(c.getInt(c.getColumnIndexOrThrow("blood_oxygen")));
                bean.setHeartRateVariability(c.getInt(c.getColumnIndexOrThrow("heart_rate_variability")));
                bean.setStressIndex(c.getInt(c.getColumnIndexOrThrow("stress_index")));
                bean.setTemperature(c.getInt(c.getColumnIndexOrThrow("temperature")));
                bean.setExerciseIntensity(c.getInt(c.getColumnIndexOrThrow("exercise_intensity")));
                bean.setSleepType(c.getInt(c.getColumnIndexOrThrow("sleep_type")));
                bean.setMeasurementMarker(c.getInt(c.getColumnIndexOrThrow("measurement_marker")));
                bean.setReserve(c.getInt(c.getColumnIndexOrThrow("reserve")));
                bean.setRrCount(c.getInt(c.getColumnIndexOrThrow("rr_count")));
                bean.setRrBytes(c.getBlob(c.getColumnIndexOrThrow("rr_bytes")));
                // time_zone is narrowed to a byte, so only the low 8 bits of the stored integer
                // survive; for example -5 comes back as -5, but 300 would come back as 44.
                bean.setTimeZone((byte) c.getInt(c.getColumnIndexOrThrow("time_zone")));
                bean.setRespiratoryRate(c.getString(c.getColumnIndexOrThrow("respiratory_rate")));
                list.add(bean);
            }
        }
        return list;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The file is lm_sdk.db at schema version 1; onCreate runs only when the file does not
            // exist yet.
            super(context, "lm_sdk.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables get identical columns, which lets insert and query address either one
            // with the same column names.
            db.execSQL("CREATE TABLE " + HISTORY + " " + COLUMNS);
            db.execSQL("CREATE TABLE " + HISTORY_ERROR + " " + COLUMNS);
        }

        /**
         * Raising the version passed to the constructor would run this empty body, leaving both
         * tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
