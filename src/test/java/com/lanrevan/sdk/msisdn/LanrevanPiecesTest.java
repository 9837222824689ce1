package com.lanrevan.sdk.msisdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornelia.mhsy.StandIns;
import com.lanrevan.data.TransactionInfo;
import com.lanrevan.local.db.TransRecordStore;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanrevanPiecesTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @Test
    public void recordStoreKeepsPendingRecordsUntilDeleted() {
        TransRecordStore store = new TransRecordStore(RuntimeEnvironment.getApplication());
        // An empty store gives null, not an empty list.
        assertNull(store.getPendingRecords());
        // Must be set before insertRecord: the stored record's imsi is checked against this value.
        Client.m_iIMSI = "510101234567890";
        assertTrue(store.insertRecord("T1", "20261212", 3));
        List<?> pending = store.getPendingRecords();
        assertEquals(1, pending.size());
        TransactionInfo info = (TransactionInfo) pending.get(0);
        assertEquals("T1", info.transactionId);
        assertEquals("20261212", info.timestamp);
        // The int pay type 3 comes back as the string "3", and a new record's upload flag is "1".
        assertEquals("3", info.payType);
        assertEquals("510101234567890", info.imsi);
        assertEquals("1", info.uploadFlag);
        assertTrue(store.deleteRecord("T1"));
        // A second delete of the same ID finds nothing and returns false.
        assertFalse(store.deleteRecord("T1"));
        assertNull(store.getPendingRecords());
    }

    @Test
    public void numberLookupStoresTheNumberAndAnErrorEndsTheTask() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        Client.m_iIMSI = "510101234567890";
        // run is called on the test thread, so results are filled in before the next line.
        new MsisdnTask(results::add, RuntimeEnvironment.getApplication()).run();
        // The number looked up for this IMSI is "62" followed by the IMSI.
        assertEquals("62510101234567890", Client.getMsNum());
        assertEquals(1, (int) results.get(0));

        results.clear();
        // With an empty IMSI the lookup fails. The task reports -1 exactly once and ends within 10
        // seconds.
        Client.m_iIMSI = "";
        long start = System.currentTimeMillis();
        new MsisdnTask(results::add, RuntimeEnvironment.getApplication()).run();
        assertEquals(1, results.size());
        assertEquals(-1, (int) results.get(0));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
