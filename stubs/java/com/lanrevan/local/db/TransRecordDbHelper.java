// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's transaction database: table transRecord with the columns TransRecordStore reads. */
public class TransRecordDbHelper extends SQLiteOpenHelper {
    public TransRecordDbHelper(Context context) {
        super(context, "lanrevan_trans.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionId TEXT,"
                + " productId TEXT, promotinId TEXT, imsi TEXT, imei TEXT, timestamp TEXT, sdkVersion TEXT,"
                + " romVersion INTEGER, payType TEXT, uploadflag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
