package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;

import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import retrofit2.HttpException;

/** ErrandApi's order list filter and its detail endpoint by type, against the backend. */
public class ErrandApiOrdersTest extends OrderTestSupport {

    @Test
    public void orderListAsksForOnlyTheGivenStatusNewestFirst() throws Exception {
        String canceled = createCanceled(2);
        String waitPay = createBill(1);
        for (int status = 1; status <= 6; status++) {
            MaxResponse<ErrandOrder> page = ErrandApi.getInstance().getOrderList(0, status).blockingFirst();
            List<String> bills = new ArrayList<>();
            for (ErrandOrder o : page.getResults()) {
                assertEquals(status, o.getStatus());
                bills.add(o.getBillNum());
            }
            assertEquals(backendPage(status, 0, 20), bills);
            if (status == 1 || status == 3) {
                assertEquals(status == 1 ? waitPay : canceled, bills.get(0));
            }
        }
    }

    @Test
    public void detailEndpointFollowsTheType() throws Exception {
        String send = createBill(1);
        String buy = createBill(2);
        assertEquals(send, ErrandApi.getInstance().getOrderDetail(send, 1).blockingFirst().getBillNum());
        assertEquals(buy, ErrandApi.getInstance().getOrderDetail(buy, 2).blockingFirst().getBillNum());
        assertEquals(buy, ErrandApi.getInstance().getOrderDetail(buy, 0).blockingFirst().getBillNum());
        assertEquals(send, ErrandApi.getInstance().getOrderDetail(send, 3).blockingFirst().getBillNum());
        for (String[] wrong : new String[][]{{buy, "1"}, {send, "2"}}) {
            Throwable e = ErrandApi.getInstance().getOrderDetail(wrong[0], Integer.parseInt(wrong[1]))
                    .test().awaitDone(5, TimeUnit.SECONDS).assertError(HttpException.class).errors().get(0);
            assertEquals("订单不存在: " + wrong[0], ApiErrors.getErrorMessage(e));
        }
    }
}
