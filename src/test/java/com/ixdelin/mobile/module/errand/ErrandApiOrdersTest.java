/*
 * Creates orders through the support helpers, then calls ErrandApi synchronously with
 * blockingFirst. It checks that the list call returns only status 3 in the backend's own order
 * with the newest canceled bill first, and that the detail call returns the requested bill for
 * each type argument.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** ErrandApi's order list filter and its detail endpoint by type, against the backend. */
public class ErrandApiOrdersTest extends OrderTestSupport {

    @Test
    public void orderListAsksForOnlyTheGivenStatusNewestFirst() throws Exception {
        String canceled = createCanceled(2);
        createBill(1);
        // blockingFirst waits for the first emission, so the assertions below see the finished
        // response.
        MaxResponse<ErrandOrder> page = ErrandApi.getInstance().getOrderList(0, 3).blockingFirst();
        List<String> bills = new ArrayList<>();
        for (ErrandOrder o : page.getResults()) {
            assertEquals(3, o.getStatus());
            bills.add(o.getBillNum());
        }
        // The app's list must equal the page read from the backend directly, item for item; the
        // canceled bill created just above then has to lead it.
        assertEquals(backendPage(3, 0, 20), bills);
        assertEquals(canceled, bills.get(0));
    }

    @Test
    public void detailEndpointFollowsTheType() throws Exception {
        String send = createBill(1);
        String buy = createBill(2);
        assertEquals(send, ErrandApi.getInstance().getOrderDetail(send, 1).blockingFirst().getBillNum());
        assertEquals(buy, ErrandApi.getInstance().getOrderDetail(buy, 2).blockingFirst().getBillNum());
        assertEquals(buy, ErrandApi.getInstance().getOrderDetail(buy, 0).blockingFirst().getBillNum());
    }
}
