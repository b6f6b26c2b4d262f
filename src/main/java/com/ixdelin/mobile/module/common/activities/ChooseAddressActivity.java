/*
 * Reuses AddressActivity's list, adapter and load path, but fetches places by keyword instead of
 * the member's addresses. A tap always returns the place under "address" and finishes, without
 * checking the choose flag. The search field re-runs initData on every text change, and load drops
 * the answer of the previous request.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.errand.R;

/**
 * Known places to choose from; with enableSearch the list follows a keyword. A tap hands the place
 * back under "address".
 */
public class ChooseAddressActivity extends AddressActivity {
    private EditText searchEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_choose_address;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.common_choose_address_title);
    }

    @Override
    protected void initViews() {
        // super builds the adapter first. The search field must be found here, because
        // BaseActivity calls initData, which reads it, right after initViews.
        super.initViews();
        searchEdit = findViewById(R.id.etv_search);
        // When enableSearch is absent the field is hidden, but the first load still runs, with an
        // empty keyword.
        searchEdit.setVisibility(getIntent().getBooleanExtra("enableSearch", false) ? View.VISIBLE : View.GONE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new search. Because load disposes the previous
                // subscription, only the latest keyword's results are shown.
                initData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onAddressChosen(Address address) {
        setResult(RESULT_OK, new Intent().putExtra("address", address));
        finish();
    }

    @Override
    protected void initData() {
        // The keyword is trimmed, so "  park " is sent as "park".
        load(CommonApiManager.getInstance().getApi().searchPlaces(searchEdit.getText().toString().trim()));
    }
}
