/*
 * Lists addresses in a RecyclerView and, when the caller asks to choose, returns the tapped one as
 * the activity result. initViews builds the adapter with the id to highlight and routes taps to
 * onAddressChosen. initData then starts load, which subscribes on an io thread and swaps the
 * adapter's list on the main thread. Subclasses change the source by overriding initData, and
 * change the title, layout and tap handling through the other hooks; ChooseAddressActivity
 * overrides all of them.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The member's saved addresses. Started with intent_choose_key, a tap hands the address back under
 * intent_address_key; intent_selected_address_id marks the one in use.
 */
public class AddressActivity extends BaseActivity<BasePresenter> {
    /**
     * Created in initViews before initData runs, so load can always fill it; subclasses reach it
     * through this field.
     */
    protected AddressAdapter adapter;
    /**
     * Subscription of the newest load, kept so that the next load can dispose it.
     */
    private Disposable loading;

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_address;
    }

    @Override
    protected void initPresenter() {
        presenter = new BasePresenter<>();
    }

    @Override
    protected void initToolbar() {
        setBackToolbar(getTitleText());
    }

    /**
     * Title hook read by initToolbar; ChooseAddressActivity returns its own string here.
     */
    protected String getTitleText() {
        return getString(R.string.common_address_title);
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findViewById(R.id.rv_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A missing extra gives a null id, and then no row is highlighted, because convert only
        // highlights a row whose non-null id equals it.
        adapter = new AddressAdapter(getIntent().getStringExtra("intent_selected_address_id"));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // Goes through the overridable onAddressChosen, so a subclass decides what a tap
                // does without touching the listener.
                onAddressChosen(adapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    protected void onAddressChosen(Address address) {
        // The flag defaults to false, so without it a tap does nothing and the screen stays open.
        if (getIntent().getBooleanExtra("intent_choose_key", false)) {
            setResult(RESULT_OK, new Intent().putExtra("intent_address_key", address));
            finish();
        }
    }

    @Override
    protected void initData() {
        load(CommonApiManager.getInstance().getApi().getMemberAddresses());
    }

    /**
     * Shows the addresses once they arrive; a newer load drops the answer of the one before.
     */
    protected void load(Observable<MaxResponse<Address>> addresses) {
        if (loading != null) {
            loading.dispose();
        }
        // The subscription is also handed to the presenter, so detachView in onDestroy disposes it
        // and no list reaches a destroyed screen. The adapter is only touched on the main thread.
        presenter.addSubscribe(loading = addresses
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MaxResponse<Address>>() {
                    @Override
                    public void accept(MaxResponse<Address> response) {
                        adapter.setList(response.getResults());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The toast shows the backend's errorMessage when the error body has one,
                        // else the throwable's own message.
                        showError(ApiErrors.getErrorMessage(e));
                    }
                }));
    }

    /**
     * One row an address: contact and phone, then the address; the marked one is highlighted.
     */
    public static class AddressAdapter extends BaseQuickAdapter<Address, BaseViewHolder> {
        private final String selectedId;

        public AddressAdapter(String selectedId) {
            super(R.layout.common_item_address);
            this.selectedId = selectedId;
        }

        @Override
        protected void convert(BaseViewHolder holder, Address address) {
            // A null name becomes empty. For example, name "Li" with tel "138" shows "Li  138",
            // and a null tel shows just "Li".
            String contact = address.getName() == null ? "" : address.getName();
            holder.setText(R.id.tv_address_contact, address.getTel() == null ? contact : contact + "  " + address.getTel());
            holder.setText(R.id.tv_address_text, address.getBuildingAndStreetNum()
                    + (address.getDetailAddress() == null ? "" : " " + address.getDetailAddress()));
            // Highlight only when this row's id is non-null and equals the id passed at
            // construction.
            holder.setTextColor(R.id.tv_address_contact, getContext().getResources().getColor(
                    address.getId() != null && address.getId().equals(selectedId) ? R.color.text_color_high_light : R.color.r_color_major));
        }
    }
}
