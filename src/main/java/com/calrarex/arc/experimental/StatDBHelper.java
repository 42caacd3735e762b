/*
 * Stores queued events in one SQLite table and maps its rows to StatisticTable objects. save
 * inserts a request's event and time, findAll reads every row for the upload loop, and del removes
 * a row by the id that findAll returned. Keys come from SQLite's autoincrement. Times are kept as
 * text, so readers parse them back to long.
 */
package com.calrarex.arc.experimental;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class StatDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "experimental.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "experimental_table";
    public static final String EXP_ID = "exp_id";
    public static final String EXP_TYPE = "exp_type";
    public static final String EXP_ARG1 = "exp_arg1";
    public static final String EXP_ARG2 = "exp_arg2";
    public static final String EXP_TIME = "exp_time";

    public StatDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // exp_time has text affinity, so the long written by insert is stored as a digit string.
        String sql = "CREATE TABLE experimental_table (exp_id INTEGER primary key autoincrement, exp_type text, exp_arg1 text, exp_arg2 text, exp_time text);";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS experimental_table";
        // Any version change drops all queued events before the table is recreated.
        db.execSQL(sql);onCreate(db);
    }
    // 查询语句：
    public Cursor select() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns all columns of all rows in no set order; the caller must close the cursor, as
        // findAll does.
        return db.query(TABLE_NAME, null, null, null,null, null, null);
    }
    //插入语句：
    public long insert(int id,String type,String arg1,String arg2, long time) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // exp_id receives arg1; when that is null, as it is from save, SQLite assigns the next
        // autoincrement key.
        cv.put(EXP_ID, arg1);
        cv.put(EXP_TYPE, type);
        cv.put(EXP_ARG1, arg1);
        cv.put(EXP_ARG2, arg2);
        cv.put(EXP_TIME, time);
        // Returns the new row id, or -1 if the insert failed.
        return db.insert(TABLE_NAME, null, cv);
    }
    // 删除语句：
    public void delete(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String where = EXP_ID + " = ?";
        // An id that matches no row deletes nothing and raises no error.
        String[] whereValue = { Integer.toString(id) };db.delete(TABLE_NAME, where, whereValue);
    }
    // 删除语句：
    public void del(StatRequest statRequest) {
        // The id must be the table key; convert copies it from the row that findAll read.
        delete(statRequest.getId());
    }

    // 更新语句：
    public void update(int id, String type, String time) {
        SQLiteDatabase db = getWritableDatabase();
        String where = EXP_ID + " = ?";
        String[] whereValue = { Integer.toString(id) };
        ContentValues cv = new ContentValues();
        cv.put(EXP_TYPE, type);
        cv.put(EXP_TIME, time);
        db.update(TABLE_NAME, cv, where, whereValue);
    }
    // 插入语句：
    public void save(StatRequest statRequest) {
        // Only the event and the time are stored, and both arg columns stay null.
        insert(statRequest.getId(), statRequest.getEvent(), null, null, statRequest.getTime());
    }

    public List<StatisticTable> findAll() {
        List<StatisticTable> ret = new ArrayList<StatisticTable>();
        Cursor cursor = select();
        while (cursor.moveToNext()) {
            StatisticTable ins = new StatisticTable();
            ins.setId(cursor.getInt(cursor.getColumnIndex(EXP_ID)));
            ins.setType(cursor.getString(cursor.getColumnIndex(EXP_TYPE)));
            ins.setArgs1(cursor.getString(cursor.getColumnIndex(EXP_ARG1)));
            ins.setArgs2(cursor.getString(cursor.getColumnIndex(EXP_ARG2)));
            ins.setTime(cursor.getString(cursor.getColumnIndex(EXP_TIME)));
            ret.add(ins);
        }
        // Closes the cursor, while the database itself stays open in the helper.
        cursor.close();
        return ret;
    }
}
