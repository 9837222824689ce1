package com.lanrevan.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrevan.data.TransactionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite store of transaction records; uploadflag "1" marks a record as still waiting for
 * upload.
 */
public class TransRecordStore
{
    private SQLiteDatabase database;
    private static String tableName;
    private TransRecordDbHelper dbHelper;
    private Context context;

    static
    {
        tableName = "transRecord";
    }

    /**
     * Opens a writable database at construction, so creating the store may create or upgrade the
     * database file.
     */
    public TransRecordStore(Context paramContext)
    {
        this.dbHelper = new TransRecordDbHelper(paramContext);
        this.database = this.dbHelper.getWritableDatabase();
        this.context = paramContext;
    }

    // Records still waiting for upload, or null when there are none.
    public List getPendingRecords()
    {
        List localObject1 = null;
        List localList = new ArrayList();
        new ContentValues();
        // Reads every row still flagged "1"; the column is spelled "promotinId" in the table,
        // matching the insert below.
        Cursor localCursor = this.database.query(tableName, null, "uploadflag=?", new String[] { "1" }, null, null, null);
        while (localCursor.moveToNext())
        {
            TransactionInfo localTransactionInfo = new TransactionInfo();
            localTransactionInfo.transactionId = localCursor.getString(localCursor.getColumnIndex("transactionId"));
            localTransactionInfo.productId = localCursor.getString(localCursor.getColumnIndex("productId"));
            localTransactionInfo.promotionId = localCursor.getString(localCursor.getColumnIndex("promotinId"));
            localTransactionInfo.imsi = localCursor.getString(localCursor.getColumnIndex("imsi"));
            localTransactionInfo.imei = localCursor.getString(localCursor.getColumnIndex("imei"));
            localTransactionInfo.timestamp = localCursor.getString(localCursor.getColumnIndex("timestamp"));
            localTransactionInfo.sdkVersion = localCursor.getString(localCursor.getColumnIndex("sdkVersion"));
            localTransactionInfo.payType = localCursor.getString(localCursor.getColumnIndex("payType"));
            localTransactionInfo.uploadFlag = localCursor.getString(localCursor.getColumnIndex("uploadflag"));
            localTransactionInfo.romVersion = localCursor.getInt(localCursor.getColumnIndex("romVersion"));
            localList.add(localTransactionInfo);
        }
        localCursor.close();
        // An empty result becomes null, so callers must check for null rather than for an empty
        // list.
        if ((localList != null) && (localList.size() > 0)) {
            localObject1 = localList;
        }
        return localObject1;
    }

    /**
     * Returns true when at least one row with that transaction id was removed.
     */
    public boolean deleteRecord(String paramString)
    {
        boolean bool = false;
        if (this.database.delete(tableName, "transactionId=?", new String[] { paramString }) != 0) {
            bool = true;
        }
        return bool;
    }

    /**
     * paramString1 is the transaction id and paramString2 the timestamp; product, promotion, IMSI,
     * IMEI and ROM version are read from the client and device at insert time. New rows always
     * start pending with uploadflag "1".
     */
    public boolean insertRecord(String paramString1, String paramString2, int paramInt)
    {
        boolean bool1 = false;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("transactionId", paramString1);
        localContentValues.put("productId", Integer.valueOf(com.lanrevan.pay.Client.getProductId()));
        localContentValues.put("promotinId",com.lanrevan.pay.Client.getPromotionId());
        localContentValues.put("imsi", com.lanrevan.pay.Client.m_iIMSI);
        localContentValues.put("imei", com.lanrevan.sdk.msisdn.DeviceUtils.getImei(this.context));
        localContentValues.put("timestamp", paramString2);
        localContentValues.put("sdkVersion", Integer.valueOf(100030003));
        localContentValues.put("romVersion", Integer.valueOf(com.lanrevan.sdk.msisdn.DeviceUtils.getRomVersion()));
        localContentValues.put("payType", Integer.valueOf(paramInt));
        localContentValues.put("uploadflag", "1");
        // SQLiteDatabase.insert returns -1 on failure, which is reported as false with no log.
        if (this.database.insert(tableName, null, localContentValues) == -1) {
            bool1 = false;
        } else {
            boolean bool2 = true;
            Log.i("LanreVan", "create a trans");
            bool1 = bool2;
        }
        return bool1;
    }
}
