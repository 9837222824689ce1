/*
 * Keeps payment transaction records in a local SQLite table so they can be uploaded later.
 * insertRecord adds a row marked pending with uploadflag "1", getPendingRecords reads every
 * pending row into TransactionInfo objects, and deleteRecord removes a row by transactionId. The
 * constructor opens the writable database once, and all three methods use it.
 */
package com.lanrevan.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrevan.data.TransactionInfo;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.msisdn.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TransRecordStore
{
    private SQLiteDatabase database;
    private static String tableName = "transRecord";
    private TransRecordDbHelper dbHelper;
    private Context context;

    public TransRecordStore(Context context)
    {
        this.dbHelper = new TransRecordDbHelper(context);
        // Opened once here, so each method call reuses this handle instead of reopening the
        // database.
        this.database = this.dbHelper.getWritableDatabase();
        this.context = context;
    }

    // Records still waiting for upload, or null when there are none.
    public List getPendingRecords()
    {
        List records = new ArrayList();
        // Selects only rows with uploadflag "1", the value every new insert writes.
        Cursor cursor = this.database.query(tableName, null, "uploadflag=?", new String[] { "1" }, null, null, null);
        while (cursor.moveToNext())
        {
            TransactionInfo record = new TransactionInfo();
            record.transactionId = cursor.getString(cursor.getColumnIndex("transactionId"));
            record.productId = cursor.getString(cursor.getColumnIndex("productId"));
            // The column is named "promotinId" both here and in insertRecord; the two names must
            // stay the same, or getColumnIndex returns -1.
            record.promotionId = cursor.getString(cursor.getColumnIndex("promotinId"));
            record.imsi = cursor.getString(cursor.getColumnIndex("imsi"));
            record.imei = cursor.getString(cursor.getColumnIndex("imei"));
            record.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            record.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
            record.payType = cursor.getString(cursor.getColumnIndex("payType"));
            record.uploadFlag = cursor.getString(cursor.getColumnIndex("uploadflag"));
            record.romVersion = cursor.getInt(cursor.getColumnIndex("romVersion"));
            records.add(record);
        }
        cursor.close();
        return records.size() > 0 ? records : null;
    }

    public boolean deleteRecord(String transactionId)
    {
        // True when at least one row matched the id; false when none did.
        return this.database.delete(tableName, "transactionId=?", new String[] { transactionId }) != 0;
    }

    /**
     * Product, promotion, IMSI, IMEI and ROM version are read from the client and device at insert
     * time. New rows always start pending with uploadflag "1".
     */
    public boolean insertRecord(String transactionId, String timestamp, int payType)
    {
        ContentValues values = new ContentValues();
        values.put("transactionId", transactionId);
        values.put("productId", Client.getProductId());
        values.put("promotinId", Client.getPromotionId());
        values.put("imsi", Client.m_iIMSI);
        values.put("imei", DeviceUtils.getImei(this.context));
        values.put("timestamp", timestamp);
        values.put("sdkVersion", 100030003);
        values.put("romVersion", DeviceUtils.getRomVersion());
        values.put("payType", payType);
        values.put("uploadflag", "1");
        // SQLiteDatabase.insert returns -1 on failure, so a false result means nothing was stored.
        if (this.database.insert(tableName, null, values) == -1) {
            return false;
        }
        Log.i("LanreVan", "create a trans");
        return true;
    }
}
