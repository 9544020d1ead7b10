/*
 * Tests the server-side call records reachable through the facade: paged reads in either order,
 * deletion of chosen records or all of them, and the list of calls still in progress. Records come
 * from `endedCall`, which starts and cancels a call and returns only once its record has arrived,
 * so each record exists before it is queried. Paging passes the `syncTime` of one page into the
 * next request, and `isHasMore` tells whether another page follows.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 12: call records through the facade. */
public class CallRecordsTest extends CallTestBase {

    /**
     * The completed records' call ids are kept in page order, so a page compares directly with the
     * ids `endedCall` returned.
     */
    private static List<String> ids(RCCallPlusRecordInfo info) {
        List<String> ids = new ArrayList<>();
        for (RCCallPlusCallRecord record : info.getCompletedCallRecords()) {
            ids.add(record.getCallId());
        }
        return ids;
    }

    /** The next page: asserts success and the order echoed, returns the page. */
    private RCCallPlusRecordInfo page(long syncTime, int count, RCCallPlusOrder order) {
        // A null order selects the two-argument overload, so that the default order is tested as
        // well as the explicit one.
        if (order == null) {
            client.getCallRecordsFromServer(syncTime, count);
        } else {
            client.getCallRecordsFromServer(syncTime, count, order);
        }
        Object[] result = events.await("onGetCallRecordsFromServer");
        assertEquals(RCCallPlusCode.SUCCESS, result[0]);
        // The callback carries the code and the page, plus the order echoed back when one was
        // given. For example, `page(0, 2, DESCENDING)` gets three values and `page(0, 2, null)`
        // gets two.
        assertEquals(order == null ? 2 : 3, result.length);
        return (RCCallPlusRecordInfo) result[1];
    }

    @Test
    public void pagesAscendingAndDescending() {
        String first = endedCall();
        String second = endedCall();
        String third = endedCall();
        // Three records with a page size of 2: the first ascending page is [first, second] with
        // more to come, and the `syncTime` from it fetches [third] with nothing after.
        RCCallPlusRecordInfo info = page(0, 2, null);
        assertEquals(Arrays.asList(first, second), ids(info));
        assertTrue(info.isHasMore());
        info = page(info.getSyncTime(), 2, null);
        assertEquals(Collections.singletonList(third), ids(info));
        assertFalse(info.isHasMore());

        // Starting again from 0 in `DESCENDING` order gives newest first, so the pages become
        // [third, second] and then [first].
        info = page(0, 2, RCCallPlusOrder.DESCENDING);
        assertEquals(Arrays.asList(third, second), ids(info));
        assertTrue(info.isHasMore());
        info = page(info.getSyncTime(), 2, RCCallPlusOrder.DESCENDING);
        assertEquals(Collections.singletonList(first), ids(info));
        assertFalse(info.isHasMore());
    }

    @Test
    public void deleteSomeThenAll() {
        String first = endedCall();
        String second = endedCall();
        client.deleteCallRecordsFromServer(Collections.emptyList());
        // An empty id list is rejected with `CALL_ID_INVALID`. The single-id delete that follows
        // still leaves exactly second.
        assertEquals(RCCallPlusCode.CALL_ID_INVALID, events.await("onDeleteCallRecordsFromServer")[0]);
        client.deleteCallRecordsFromServer(Collections.singletonList(first));
        Object[] deleted = events.await("onDeleteCallRecordsFromServer");
        assertEquals(RCCallPlusCode.SUCCESS, deleted[0]);
        // On success the deleted ids are echoed as the callback's second argument.
        assertEquals(Collections.singletonList(first), deleted[1]);
        assertEquals(Collections.singletonList(second), ids(page(0, 10, null)));
        client.deleteAllCallRecordsFromServer();
        assertEquals(RCCallPlusCode.SUCCESS, events.await("onDeleteAllCallRecordsFromServer")[0]);
        assertTrue(ids(page(0, 10, null)).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void availableRecordsAreTheCallsNotEnded() {
        endedCall();
        // This call is started but never answered or ended, so it is the only available record;
        // the earlier ended call is not listed.
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.VIDEO, "bob");
        client.getAvailableCallRecordsFromServer();
        Object[] result = events.await("onGetAvailableCallRecordsFromServer");
        assertEquals(RCCallPlusCode.SUCCESS, result[0]);
        List<RCCallPlusCallRecord> records = (List<RCCallPlusCallRecord>) result[1];
        assertEquals(1, records.size());
        assertEquals(callId, records.get(0).getCallId());
        assertEquals(RCCallPlusMediaType.VIDEO, records.get(0).getMediaType());
        hangup();
    }
}
