/*
 * Hosts the errand screen: initData shows a loading dialog and asks the presenter for the errand
 * setting, and on success two tabs and two pages (send and buy) are built from that setting. A
 * blocking notice covers the pages when the current time falls outside the configured business
 * hours. While started, the fragment is registered with EventBus for sticky RebuyEvents, which
 * switch tabs and prefill the matching page after a delay. A pending event is replayed once the
 * pages exist. refreshFragment swaps one page for a fresh instance.
 */
package com.ixdelin.mobile.module.errand.fragments;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.ixdelin.mobile.module.common.base.BaseMvpFragment;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToolbarUtils;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.adapter.TabPagerAdapter;
import com.ixdelin.mobile.module.errand.contracts.ErrandRootContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.ErrandRootPresenter;
import com.ixdelin.mobile.module.errand.model.ErrandCommonSetting;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;
import com.ixdelin.mobile.module.errand.model.Event.RebuyEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ErrandRootFragment extends BaseMvpFragment<ErrandRootPresenter> implements ErrandRootContract.View {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private LoadingDialog loadingDialog;
    private TabPagerAdapter adapter;
    /**
     * Kept in step with titles: index 0 is the send page and index 1 the buy page, and
     * onErrandOrderEvent casts by those indexes.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    private ErrandSetting setting;
    private LinearLayout layoutBg;
    private TextView tvContent;

    /**
     * The dialog is built and shown on the first call and reused afterwards; with no activity
     * nothing is shown.
     */
    public void showLoading() {
        if (loadingDialog == null && activity != null) {
            loadingDialog = new LoadingDialog.Builder(activity).setLayout(R.layout.merrand_dialog_progress).build();
            loadingDialog.show();
        } else if (activity != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && activity != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_fragment_root;
    }

    @Override
    protected void initPresenter() {
        presenter = new ErrandRootPresenter();
    }

    @Override
    protected void initView(View view) {
        toolbar = findView(R.id.toolbar);
        ToolbarUtils.initToolbar(getActivity(), toolbar, R.bool.hidden_nav_title_errand, R.string.activity_main_tab_errand, R.string.activity_main_nav_errand);
        viewPager = findView(R.id.view_pager);
        tabLayout = findView(R.id.tab_layout);
        layoutBg = findView(R.id.layout_bg);
        tvContent = findView(R.id.tv_content);
    }

    @Override
    protected void initData() {
        showLoading();
        presenter.getErrandSetting();
    }

    @Override
    public void onGetSettingSuccess(ErrandSetting setting) {
        DebugLog.log("errand setting");
        // Undoes the INVISIBLE set by onGetSettingError if an earlier load failed.
        viewPager.setVisibility(View.VISIBLE);
        hideLoading();
        this.setting = setting;

        titles.clear();
        titles.add(getResources().getString(R.string.errand_help_to_send));
        titles.add(getResources().getString(R.string.errand_help_to_buy));

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        fragments.clear();
        fragments.add(HelpToSendFragment.newInstance(this.setting));
        fragments.add(ErrandBuyFragment.newInstance(this.setting));

        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

        // When closed, the overlay is made visible and clickable so taps do not reach the pages
        // underneath.
        if (!isBusinessTime()) {
            layoutBg.setVisibility(View.VISIBLE);
            layoutBg.setClickable(true);
            tvContent.setText(getString(R.string.errand_store_non_business));
        } else {
            layoutBg.setVisibility(View.GONE);
            layoutBg.setClickable(false);
        }

        // A rebuy that arrived before the pages existed is handled now that they do.
        RebuyEvent pendingRebuy = EventBus.getDefault().getStickyEvent(RebuyEvent.class);
        if (pendingRebuy != null) {
            onErrandOrderEvent(pendingRebuy);
        }
    }

    /**
     * Returns true (open) when the setting, its common part or its business-time list is missing.
     * Otherwise it looks for an entry listing today's weekday whose time range holds the current
     * second of the day.
     */
    private boolean isBusinessTime() {
        if (setting != null
                && setting.getCommonSetting() != null
                && setting.getCommonSetting().getBusinessTime() != null) {
            for (ErrandCommonSetting.BusinessTimeEntity businessTimeEntity : setting.getCommonSetting().getBusinessTime()) {
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // Converts Calendar's Sunday-first numbering to 1 = Monday through 7 = Sunday:
                // Sunday gives 1 - 1 = 0, which becomes 7, and Monday gives 2 - 1 = 1.
                int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                currentDay = currentDay == 0 ? 7 : currentDay;

                // Seconds since midnight, e.g. 14:30:15 gives 52,215, which lies inside an entry
                // from 32,400 to 64,800; both ends count as open.
                long currentTime = 60 * 60 * calendar.get(Calendar.HOUR_OF_DAY) + 60 * calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);
                for (Integer day : businessTimeEntity.getWeekday()) {
                    if (day == currentDay) {
                        if (businessTimeEntity.getTime() != null) {
                            for (ErrandCommonSetting.BusinessTimeEntity.TimeEntity timeEntity : businessTimeEntity.getTime()) {
                                long startTime = timeEntity.getStartTime();
                                long endTime = timeEntity.getEndTime();
                                if (currentTime >= startTime && currentTime <= endTime) {
                                    return true;
                                }
                            }
                        }
                    }
                }

            }
            // A present but empty business-time list also ends here, so it counts as closed.
            return false;
        }
        return true;
    }

    @Override
    public void onGetSettingError() {
        hideLoading();
        showError();
        // INVISIBLE hides the pages but keeps their space in the layout.
        viewPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the given page with a new instance built from the current setting: type 0 goes back
     * at index 0, any other type at index 1. If the page is not in the list, only the adapter is
     * notified.
     */
    public void refreshFragment(Fragment fragment, int type) {
        DebugLog.log("type-->" + type);
        if (null != fragments && fragments.contains(fragment)) {
            fragments.remove(fragment);
            if (type == 0) {
                fragments.add(0, HelpToSendFragment.newInstance(setting));
            } else {
                fragments.add(1, ErrandBuyFragment.newInstance(setting));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any stored RebuyEvent to onErrandOrderEvent straight away, because
        // the subscriber is sticky.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true)
    public void onErrandOrderEvent(final RebuyEvent rebuyEvent) {
        DebugLog.trace();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once this rebuy has been handled and removed.
                if (EventBus.getDefault().getStickyEvent(RebuyEvent.class) == rebuyEvent) {
                    // Event type 1 selects the send tab; every other type selects the buy tab.
                    if (rebuyEvent.type == 1) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                    ErrandOrder errandOrder = rebuyEvent.getErrandOrder();
                    // Prefilling needs both pages; an order of type 1 goes to the send page, any
                    // other type to the buy page.
                    if (errandOrder != null && fragments.size() == 2) {
                        if (errandOrder.getType() == 1) {
                            if (fragments.get(0) != null) {
                                ((HelpToSendFragment) fragments.get(0)).fillOrderInfo(rebuyEvent.errandOrder);
                            }
                        } else {
                            if (fragments.get(1) != null) {
                                ((ErrandBuyFragment) fragments.get(1)).showOrderInfo(rebuyEvent.errandOrder);
                            }
                        }
                    }

                    // Removed after handling so the same rebuy isn't delivered again on the next
                    // registration. Before the pages exist it stays for onGetSettingSuccess.
                    if (fragments.size() == 2) {
                        EventBus.getDefault().removeStickyEvent(rebuyEvent);
                    }

                }
            }
        }, 800);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while stopped are not delivered here, but a sticky RebuyEvent stays stored
        // and arrives on the next onStart.
        EventBus.getDefault().unregister(this);
    }

}
