/*
 * Opens the app's SQLite database through SQLiteOpenHelper using App.CONTEXT and builds tables
 * from the statements in TABLE_SCHEMA. Android calls onCreate the first time the database is
 * opened, and calls onUpgrade or onDowngrade when DB_VERSION differs from the stored version.
 */
package Database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.sysalio.charity.App;

import java.util.ArrayList;

public class DB extends SQLiteOpenHelper {
    private final static ArrayList<String> TABLE_SCHEMA     = new ArrayList<>();
    private static final String DB_NAME                     = "aaa";
    private static int DB_VERSION                           = 1;

    public DB() {
        super(App.CONTEXT, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.create(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.drop(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.drop(db);
        this.create(db);
    }

    private void create(SQLiteDatabase db) {
        // All schema statements run in one transaction. Calling setTransactionSuccessful before
        // endTransaction commits them, and without it endTransaction would roll every statement
        // back.
        db.beginTransaction();
        for (String query: TABLE_SCHEMA) {
            db.execSQL(query);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"DBNAME\"");
    }
}
