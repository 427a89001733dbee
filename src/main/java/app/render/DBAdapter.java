/*
 * Keeps per-image records (path, data string, size, angle string, timestamp) in one SQLite table,
 * with insert-or-update, lookup, delete and listing. open() must be called before any other method
 * because it creates the helper and the database handle, and close() releases the helper.
 * saveRecord asks hasPath whether the path is present, then either updates or inserts; both writes
 * give up when the file no longer exists on disk. DbHelper creates the table on first use and
 * migrates version 1 databases by adding the euler column.
 */
package app.render;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBAdapter {

    public static final String TAG = "[ DBAdapter ]";

    public final Context context;

    public static final String DATABASE_NAME = "hfacemorph.db";
    public static final String TABLE_LOCAL_HIST = "local_hist";
    /**
     * Opening a version 1 database with this value triggers onUpgrade, which adds the euler
     * column.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_REG_DATE = "reg_date";
    public static final String COLUMN_DATA_ARRAY = "data_array";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_EULER = "euler";

    /**
     * Both handles stay null until open() assigns them.
     */
    public DbHelper helper;
    public SQLiteDatabase database;

    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets every column, euler included, at version 2, so it never passes
            // through onUpgrade.
            db.execSQL("create table " + TABLE_LOCAL_HIST +
                    " ( " +
                    COLUMN_UID + " integer primary key autoincrement, " +
                    COLUMN_PATH + " TEXT, " +
                    COLUMN_REG_DATE + " integer, " +
                    COLUMN_DATA_ARRAY + " TEXT, " +
                    COLUMN_WIDTH + " integer, " +
                    COLUMN_HEIGHT + " integer, " +
                    COLUMN_EULER + " TEXT" +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a starting version of 1 is migrated; any other old version leaves the schema as
            // it is. SQL failures are printed and swallowed, so the open still succeeds, for
            // instance when the column already exists.
            if (oldVersion == 1) {
                //add new column "euler"
                try {
                    db.execSQL("alter table " + TABLE_LOCAL_HIST + " ADD COLUMN " + COLUMN_EULER + " TEXT");
                    // Existing rows receive three zero angles, so code that reads this column
                    // finds a value instead of null.
                    db.execSQL("update " + TABLE_LOCAL_HIST + " set " + COLUMN_EULER + " = '0.0,0.0,0.0'");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public DBAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Each call builds a new helper and returns this so calls can be chained.
     */
    public DBAdapter open() throws SQLException {
        helper = new DbHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Requires a prior open(), because helper is only assigned there.
     */
    public void close() {
        helper.close();
    }


    /**
     * Runs raw SQL with no bound arguments on the open database.
     */
    public void execSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * Returns -1 when the file is missing, 0 when an existing path was updated, and otherwise the
     * new row id.
     */
    public long saveLocalHist(String path, String array, int width, int height, String angles) {
        return saveRecord(TABLE_LOCAL_HIST, path, array, width, height, angles);
    }

    public boolean deleteLocalHist(String path) {
        return deleteByPath(TABLE_LOCAL_HIST, path);
    }

    /**
     * A null or empty path returns false without querying. The result is true only when at least
     * one row was removed.
     */
    public final boolean deleteByPath(String tableName, String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return database.delete(tableName, COLUMN_PATH
                + "=?", new String[]{path}) > 0;
    }

    public void clearLocalHist() {
        database.delete(TABLE_LOCAL_HIST, null, null);
    }

    public Cursor queryByPath(String path) {
        return queryByPathInTable(TABLE_LOCAL_HIST, path);
    }

    /**
     * String.valueOf turns a null path into "null", so such a call matches only rows that store
     * that literal text. The caller must close the returned cursor.
     */
    public final Cursor queryByPathInTable(String tableName, String path) {
        return database.query(tableName, new String[]{
                        COLUMN_UID,
                        COLUMN_PATH,
                        COLUMN_REG_DATE,
                        COLUMN_DATA_ARRAY,
                        COLUMN_WIDTH,
                        COLUMN_HEIGHT,
                        COLUMN_EULER
                },
                COLUMN_PATH + "=?", new String[]{String.valueOf(path)}, null, null, null);
    }

    public Cursor queryByUid(long uid) {
        return queryByUidInTable(TABLE_LOCAL_HIST, uid);
    }

    /**
     * The uid is written into the where clause as a quoted literal rather than a bound argument.
     * The caller closes the cursor.
     */
    public final Cursor queryByUidInTable(String tableName, long uid) {
        return database.query(tableName, new String[]{COLUMN_UID,
                        COLUMN_PATH,
                        COLUMN_REG_DATE,
                        COLUMN_DATA_ARRAY,
                        COLUMN_WIDTH,
                        COLUMN_HEIGHT,
                        COLUMN_EULER
                },
                COLUMN_UID + "='" + uid + "'", null, null, null, null);
    }

    public Cursor queryAllLocalHist() {
        return queryAllInTable(TABLE_LOCAL_HIST);
    }

    /**
     * Rows come newest first by reg_date. The limit clause appended to the order-by caps the
     * result at 300 rows.
     */
    public final Cursor queryAllInTable(String tableName) {
        return database.query(tableName, new String[]{COLUMN_UID, COLUMN_PATH, COLUMN_REG_DATE, COLUMN_DATA_ARRAY, COLUMN_WIDTH,
                        COLUMN_HEIGHT,
                        COLUMN_EULER
                },
                null, null, null, null, COLUMN_REG_DATE + " desc limit 0, 300");  //最新順
    }

    /**
     * Runs a distinct query only to count matches, and closes the cursor before returning.
     */
    public final boolean hasPath(String tableName, String path) {
        Cursor cursor = database.query(true,
                tableName,
                new String[]{COLUMN_UID},
                COLUMN_PATH + "=?",
                new String[]{String.valueOf(path)}, null, null, null, null);
        boolean has = cursor.getCount() > 0;
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return has;
    }

    /**
     * Returns -1 when no row matches; otherwise the uid of the first returned row.
     */
    public long getUidByPath(String path) {
        Cursor cursor = database.query(true,
                TABLE_LOCAL_HIST,
                new String[]{COLUMN_UID},
                COLUMN_PATH + "=?",
                new String[]{String.valueOf(path)}, null, null, null, null);
        long r = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            r = cursor.getLong(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return r;
    }

    /**
     * Returns -1 when the file is gone, otherwise the number of rows changed. The path itself is
     * never rewritten, and the new reg_date moves the record to the front of queryAllInTable.
     */
    public final int updateRecord(String tableName, String path, String array, int width, int height, String euler) {
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        ContentValues args = new ContentValues();
        args.put(COLUMN_DATA_ARRAY, array);
        args.put(COLUMN_REG_DATE, System.currentTimeMillis());
        args.put(COLUMN_WIDTH, width);
        args.put(COLUMN_HEIGHT, height);
        args.put(COLUMN_EULER, euler);
        return database.update(tableName, args,
                COLUMN_PATH + "=?", new String[]{path});
    }

    public final long saveRecord(String tableName, String path, String array, int width, int height, String euler) {
        // An existing path returns 0 even when updateRecord itself reported -1 for a missing file.
        if (hasPath(tableName, path)) { //更新
            updateRecord(tableName, path, array, width, height, euler);
            return 0;
        }

        //檢查有沒有這張圖
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_PATH, path);
        initialValues.put(COLUMN_REG_DATE, System.currentTimeMillis());
        initialValues.put(COLUMN_DATA_ARRAY, array);
        initialValues.put(COLUMN_WIDTH, width);
        initialValues.put(COLUMN_HEIGHT, height);
        initialValues.put(COLUMN_EULER, euler);

        // insert yields the new row id, or -1 when SQLite rejects the row.
        return database.insert(tableName, null, initialValues);
    }

}
