/*
 * Shows the errand orders split into six tabs, one per order status, each backed by its own
 * OrderListFragment in a ViewPager. The BaseActivity hooks supply the layout, a plain
 * BasePresenter, the toolbar and the two view lookups, and initData then runs setupTabs. setupTabs
 * builds two parallel lists, titles and fragments, hands both to TabPagerAdapter and binds the tab
 * strip to the pager. It therefore depends on tabLayout and viewPager having been found in
 * initViews first.
 */
package com.ixdelin.mobile.module.errand.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.adapter.TabPagerAdapter;
import com.ixdelin.mobile.module.errand.fragments.OrderListFragment;
import com.ixdelin.mobile.module.errand.model.ErrandStatus;

import java.util.ArrayList;

public class ErrandOrderListActivity extends BaseActivity<BasePresenter> {
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private Toolbar toolbar;

    /**
     * Parallel with fragments: the title at index i labels the page at index i, so the two lists
     * must keep the same order and length.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_activity_order_list;
    }

    @Override
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.errand_order_list_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow simply closes this screen rather than navigating to a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPresenter() {
        presenter = new BasePresenter<>();
    }

    @Override
    protected void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    protected void setupTabs() {
        // The order here fixes the tab order: wait-pay, wait-take-order, wait-get-item, in
        // distribution, finished, canceled. It matches the status order of the fragments added
        // below.
        titles.add(getResources().getString(R.string.errand_order_status_wait_pay));
        titles.add(getResources().getString(R.string.errand_order_status_wait_take_order));
        titles.add(getResources().getString(R.string.errand_order_status_wait_get_item));
        titles.add(getResources().getString(R.string.errand_order_status_in_distribution));
        titles.add(getResources().getString(R.string.errand_order_status_finished));
        titles.add(getResources().getString(R.string.errand_order_status_canceled));

        //设置tab名称
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(4)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(5)));

        // Fragments are created only while the list is empty, so a repeated call reuses the
        // existing six instead of stacking duplicates. Each fragment is told which ErrandStatus
        // value it lists.
        if (fragments.size() == 0) {
            //按照tab名称去添加对应数量的fragment
            fragments.add(OrderListFragment.newInstance(ErrandStatus.WAIT_PAY.value));
            fragments.add(OrderListFragment.newInstance(ErrandStatus.WAIT_TAKE_ORDER.value));
            fragments.add(OrderListFragment.newInstance(ErrandStatus.WAIT_GET_ITEM.value));
            fragments.add(OrderListFragment.newInstance(ErrandStatus.IN_DISTRIBUTION.value));
            fragments.add(OrderListFragment.newInstance(ErrandStatus.FINISHED.value));
            fragments.add(OrderListFragment.newInstance(ErrandStatus.CANCELED.value));
        }

        // The adapter reads each page and its title from the two lists by position.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The screen opens on the first page, the wait-pay orders.
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    @Override
    protected void initData() {
        setupTabs();
    }
}
