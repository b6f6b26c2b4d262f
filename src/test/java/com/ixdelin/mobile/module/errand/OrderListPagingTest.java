/*
 * Checks OrderListFragment's paging offsets and empty view without a backend. Page swaps in a
 * presenter that only records each requested skip, and open hosts it in a bare activity until the
 * first request arrives. The tests then feed canned MaxResponse answers, parsed from JSON,
 * straight into onGetOrderListSuccess or onGetError. pull waits for the refresh layout to be at
 * rest before each pull and for a new recorded request after it, so skips index n always belongs
 * to the n-th request.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.contracts.presenter.OrderListPresenter;
import com.ixdelin.mobile.module.errand.fragments.OrderListFragment;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order list page's paging offset and empty view, on answers handed to it by a recording presenter. */
public class OrderListPagingTest extends OrderTestSupport {

    /** The real page, with a presenter that records the offsets asked for instead of calling the backend. */
    public static class Page extends OrderListFragment {
        /**
         * Skips in request order; index 0 is the load the page starts by itself when it is first
         * shown.
         */
        final List<Integer> skips = new ArrayList<>();

        @Override
        protected void initPresenter() {
            // getOrderList never answers and ignores status, so every list change comes from the
            // test calling the page's callbacks.
            presenter = new OrderListPresenter() {
                @Override
                public void getOrderList(int skip, int status) {
                    skips.add(skip);
                }
            };
        }
    }

    static Page open() {
        Page page = new Page();
        Bundle args = new Bundle();
        // order_type is the status the page lists, the same key tab() matches on.
        args.putInt("order_type", 1);
        page.setArguments(args);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // open returns with exactly one recorded request, the initial skip 0.
        settle(() -> page.skips.size() == 1);
        return page;
    }

    /** An answer of n orders, numbered from first, out of count. */
    static MaxResponse<ErrandOrder> answer(int first, int n, int count) {
        // answer(20, 20, 45) yields bills B20 to B39, each status 1 and type 1, under a total
        // count of 45.
        StringBuilder json = new StringBuilder("{\"count\":" + count + ",\"results\":[");
        for (int i = first; i < first + n; i++) {
            json.append(i > first ? "," : "").append("{\"billNum\":\"B").append(i).append("\",\"status\":1,\"type\":1}");
        }
        return new Gson().fromJson(json + "]}", new TypeToken<MaxResponse<ErrandOrder>>() { }.getType());
    }

    /** Pulls the page's layout once it is at rest: up to load more, or down to refresh. */
    static void pull(Page page, boolean more) {
        SmartRefreshLayout layout = page.findView(R.id.srl_errand_order);
        int asked = page.skips.size();
        settle(() -> layout.getState() == RefreshState.None);
        if (more) {
            layout.autoLoadMore();
        } else {
            layout.autoRefresh();
        }
        // A pull counts only once it has added a request, so a pull that was ignored fails here
        // instead of at the next index.
        settle(() -> page.skips.size() > asked);
    }

    @Test
    public void loadMoreSkipsWhatIsLoadedAndRefreshStartsOver() {
        Page page = open();
        assertEquals(0, (int) page.skips.get(0));
        // 20 of 45 loaded, so the next load-more asks for skip 20; after 40 it asks for 40, and
        // the final 5 bring the list to 45.
        page.onGetOrderListSuccess(answer(0, 20, 45));
        pull(page, true);
        assertEquals(20, (int) page.skips.get(1));
        page.onGetOrderListSuccess(answer(20, 20, 45));
        assertEquals("B39", bills(page).get(39));
        pull(page, true);
        assertEquals(40, (int) page.skips.get(2));
        page.onGetOrderListSuccess(answer(40, 5, 45));
        assertEquals(45, bills(page).size());

        // A refresh asks for skip 0 again and replaces the rows instead of appending, leaving 20
        // rows that start at B0.
        pull(page, false);
        assertEquals(0, (int) page.skips.get(3));
        page.onGetOrderListSuccess(answer(0, 20, 45));
        assertEquals(20, bills(page).size());
        assertEquals("B0", bills(page).get(0));
    }

    @Test
    public void emptyViewFollowsTheServerCountAndErrorsWithNothingLoaded() throws IOException {
        Page page = open();
        View empty = page.findView(R.id.empty);
        // An error with nothing loaded shows the empty view.
        page.onGetError(new IOException("offline"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        page.onGetOrderListSuccess(answer(0, 3, 3));
        assertEquals(View.GONE, empty.getVisibility());
        // An error once rows are loaded keeps the view hidden and the 3 rows in place.
        page.onGetError(new IOException("offline"));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(3, bills(page).size());
        // A success with count 0 shows the empty view again.
        page.onGetOrderListSuccess(answer(0, 0, 0));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
