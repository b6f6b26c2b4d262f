/*
 * Opens the valuation rule screen from the home activity's send and buy pages and checks the fees
 * and ranges it shows. openRules waits for both tabs and the wanted page, then taps that page's
 * rule link. It checks that the started intent targets ValuationRuleActivity and builds that
 * activity from the same intent, so the screen shows only what the page put into that intent.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.activities.ValuationRuleActivity;
import com.ixdelin.mobile.module.errand.fragments.ErrandBuyFragment;
import com.ixdelin.mobile.module.errand.fragments.HelpToSendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The pricing rules, handed over by the page that opens them. */
public class PricingRulesJobTest extends ErrandTestBase {

    private ActivityController<ValuationRuleActivity> openRules(Class<?> pageType, int linkId) {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // The page must exist as well as the tabs before its link can be clicked.
        idleUntil(() -> tabs.getTabCount() == 2 && page(home, (Class) pageType) != null);
        page(home, (Class) pageType).getView().findViewById(linkId).performClick();
        Intent intent = nextStarted(home);
        assertEquals(ValuationRuleActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity, so a test can recreate the activity
        // before reading it.
        return Robolectric.buildActivity(ValuationRuleActivity.class, intent).setup();
    }

    @Test
    public void sendPageShowsTheSendRules() {
        ValuationRuleActivity rules = openRules(HelpToSendFragment.class, R.id.tv_rule_fee).get();
        // Amounts show with two decimals after the ¥ sign, for example "¥5.00".
        assertEquals("¥5.00", text(rules, R.id.tv_errand_fee));
        assertEquals("0-3公里", text(rules, R.id.tv_base_male));
        assertEquals("¥6.00", text(rules, R.id.tv_base_male_fee));
        assertEquals("3-10公里", text(rules, R.id.tv_min_max_male));
        assertEquals("每1公里+¥2.00", text(rules, R.id.tv_min_max_male_fee));
        assertEquals("超出10.00公里", text(rules, R.id.tv_over_max_male));
        assertEquals("0-5.00千克", text(rules, R.id.tv_base_weight));
        // The send rules carry two special-time fee entries.
        assertEquals(2, ((RecyclerView) rules.findViewById(R.id.rv_special_time_fee)).getAdapter().getItemCount());
    }

    @Test
    public void buyPageShowsTheBuyRulesAlsoWhenRecreated() {
        // recreate destroys the activity and builds it again, so the buy rules must still show
        // once it has been rebuilt.
        ValuationRuleActivity rules = openRules(ErrandBuyFragment.class, R.id.tv_buy_rule_fee).recreate().get();
        assertEquals("0-3公里", text(rules, R.id.tv_buy_base_male));
        assertEquals("¥8.00", text(rules, R.id.tv_buy_base_male_fee));
        // The buy range label carries 公里 on both ends, unlike the send page's "3-10公里".
        assertEquals("3公里-10公里", text(rules, R.id.tv_buy_min_max_male));
        assertEquals("超出10.00公里", text(rules, R.id.tv_buy_over_max_male));
        assertEquals("每1公里+¥3.00", text(rules, R.id.tv_buy_over_max_male_fee));
    }
}
