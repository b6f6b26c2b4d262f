/*
 * Lists errand orders of one type, loading them page by page through OrderListPresenter and a
 * SmartRefreshLayout. A pull-to-refresh resets the offset loadedCount to 0 and sets isRefreshing,
 * so the next successful response replaces the list; a load-more call keeps the offset, so the
 * response is appended. Each row's two action buttons behave according to the order status:
 * cancel, delete, call the courier, pay, or buy again. Later callbacks such as the confirm dialogs
 * and the payment result act on the order kept in choosedOrder. A successful cancel or delete, or
 * a ReFreshEvent posted on EventBus, starts a fresh refresh from the first page.
 */
package com.ixdelin.mobile.module.errand.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.base.BaseMvpFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DisplayUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.adapter.OrderAdapter;
import com.ixdelin.mobile.module.errand.contracts.OrderListContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.OrderListPresenter;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandStatus;
import com.ixdelin.mobile.module.errand.model.Event.ReFreshEvent;
import com.ixdelin.mobile.module.errand.model.Event.RebuyEvent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderListFragment extends BaseMvpFragment<OrderListPresenter> implements OrderListContract.View {
    private int orderType = 0;
    private SmartRefreshLayout refreshLayout;
    private OrderAdapter orderAdapter;
    private RecyclerView recyclerView;
    private boolean isRefreshing = false;
    private int loadedCount;
    private ErrandOrder choosedOrder;
    private TextView emptyView;

    /**
     * Stores the order type in the arguments under "order_type"; onAttach and initView both read
     * it from there, so the fragment must be built through this method.
     */
    public static OrderListFragment newInstance(int type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_fragment_order_list;
    }

    @Override
    protected void initPresenter() {
        presenter = new OrderListPresenter();
    }

    @Override
    protected void initView(View rootView) {
        orderType = getArguments().getInt("order_type");
        recyclerView = findView(R.id.recycler_view_errand_order);
        refreshLayout = findView(R.id.srl_errand_order);
        emptyView = findView(R.id.empty);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Schedules the header to close after 1000 ms; onGetOrderListSuccess and
                // onGetError also close it when the request ends.
                OrderListFragment.this.refreshLayout.finishRefresh(1000);
                isRefreshing = true;
                // Starting again from offset 0 together with isRefreshing makes the next success
                // clear the old rows instead of appending to them.
                loadedCount = 0;
                presenter.getOrderList(loadedCount, orderType);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the rows after those already held, using loadedCount as the
                // offset.
                isRefreshing = false;
                presenter.getOrderList(loadedCount, orderType);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderAdapter = new OrderAdapter(R.layout.merrand_item_order);
        orderAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the order detail screen, identified by the order's type and bill number.
                ErrandOrder order = orderAdapter.getData().get(position);
                Intent intent = new Intent(activity, ErrandOrderDetailActivity.class);
                intent.putExtra("type", order.getType());
                intent.putExtra("bill_num", order.getBillNum());
                startActivity(intent);
            }
        });
        orderAdapter.addChildClickViewIds(R.id.tv_item_order_action_normal, R.id.tv_item_order_action_high_light);
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final int id = view.getId();
                // Kept in a field because the confirm dialogs, showDeleteDialog and
                // onActivityResult act on this order after this callback returns.
                choosedOrder = orderAdapter.getData().get(position);
                if (choosedOrder == null) {
                    return;
                }
                if (id == R.id.tv_item_order_action_normal) {
                    // For the normal button, waiting-for-pay and waiting-for-pickup orders both
                    // call cancelOrder and differ only in the dialog text; canceled and finished
                    // orders are offered deletion; orders being fetched or delivered dial the
                    // courier; any other status does nothing.
                    if (choosedOrder.getStatus() == ErrandStatus.WAIT_PAY.value) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(R.string.bbc_dialog_cancel_content);
                        builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.cancelOrder(choosedOrder.getBillNum());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (choosedOrder.getStatus() == ErrandStatus.WAIT_TAKE_ORDER.value) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(R.string.errand_dialog_apply_to_refund);
                        builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.cancelOrder(choosedOrder.getBillNum());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (choosedOrder.getStatus() == ErrandStatus.CANCELED.value) {
                        showDeleteDialog();
                    } else if (choosedOrder.getStatus() == ErrandStatus.WAIT_GET_ITEM.value || choosedOrder.getStatus() == ErrandStatus.IN_DISTRIBUTION.value) {
                        dialPhone(choosedOrder.getSysUserPhone());
                    } else if (choosedOrder.getStatus() == ErrandStatus.FINISHED.value) {
                        showDeleteDialog();
                    }
                } else if (id == R.id.tv_item_order_action_high_light) {
                    // For the highlighted button, an unpaid order goes to payment, a canceled or
                    // finished order is reordered, and any other status does nothing.
                    if (choosedOrder.getStatus() == ErrandStatus.WAIT_PAY.value) {
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("orderId", choosedOrder.getId());
                        intent.putExtra("bilNum", choosedOrder.getBillNum());
                        intent.putExtra("order_price", choosedOrder.getTotalFee());
                        intent.putExtra("payType", 28);
                        // Type 1 orders describe the goods type and maximum weight in the payment
                        // subject; other types use the stored purchase description.
                        if (choosedOrder.getType() == 1)
                            intent.putExtra("order_subject", String.format(activity.getResources().getString(R.string.errand_item_info), choosedOrder.getSendGoodsType(), choosedOrder.getSendGoodsMaxWeight()));
                        else
                            intent.putExtra("order_subject", choosedOrder.getBuyGoodsInfo());
                        // Request code 10 is the one onActivityResult checks to open the detail
                        // screen after a payment succeeds.
                        startActivityForResult(intent, 10);
                    } else if (choosedOrder.getStatus() == ErrandStatus.CANCELED.value || choosedOrder.getStatus() == ErrandStatus.FINISHED.value) {
                        // Posted as a sticky event so that ErrandRootActivity, which is started
                        // just after, still receives the order when it registers.
                        EventBus.getDefault().postSticky(new RebuyEvent(choosedOrder, choosedOrder.getType()));
                        Intent intent = new Intent(activity, ErrandRootActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Adds the 8 dp spacer only when no decoration is attached yet, so running initView again
        // on the same RecyclerView does not add extra spacing.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, DisplayUtils.dpToPx(activity, 8)));
        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        orderType = getArguments().getInt("order_type");
    }

    @Override
    public void buyAgain() {
    }

    @Override
    protected void initData() throws NullPointerException {
        super.initData();
        // Triggers the refresh listener set in initView, which loads the first page from offset 0.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 打开拨号界面
     */
    private void dialPhone(String phoneNumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call; any failure to start it, such as no dialer app, is printed and ignored.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetOrderListSuccess(MaxResponse<ErrandOrder> response) {
        // A refresh response replaces the current rows; a load-more response is appended to them.
        if (isRefreshing) {
            isRefreshing = false;
            if (orderAdapter != null)
                orderAdapter.getData().clear();
            refreshLayout.finishRefresh(true);
        } else {
            refreshLayout.finishLoadMore(true);
        }
        if (response != null && response.getResults() != null) {
            orderAdapter.getData().addAll(response.getResults());
            // The offset for the next page is the number of rows now held. For example, with a
            // total count of 25 and 10 rows held, more data stays enabled; once all 25 are held,
            // the no-more-data footer is shown.
            loadedCount = orderAdapter.getData().size();
            if (response.getCount() > loadedCount) {
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.setNoMoreData(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            orderAdapter.notifyDataSetChanged();
        }
        // The empty view is shown only when the server reports a total of zero; a null response
        // hides it.
        if (response != null && response.getCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onGetError(Throwable e) {
        // Closes both the refresh header and the load-more footer, since it cannot tell which
        // request failed; rows already shown are kept.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        if (orderAdapter.getData().size() == 0)
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelSuccess() {
        // Reloads from the first page so the cancelled order's new status is shown; refreshLayout
        // is null until initView has run.
        if (null != refreshLayout)
            refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so events also arrive while another screen,
        // such as the order detail, covers the list.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshEvent(ReFreshEvent refreshEvent) {
        DebugLog.trace();
        // The event can arrive before initView has set refreshLayout, so the refresh only runs
        // once that field is set.
        if (refreshEvent != null && null != refreshLayout) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in the matching lifecycle call to the registration in onCreate, so EventBus
        // stops delivering to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCancelErr(Throwable e) {
        ToastUtils.show(activity, "取消订单失败！");
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(R.string.errand_dialog_delete_content);
        builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the order held in choosedOrder, which the row's action button set just
                // before this dialog opened.
                presenter.deleteOrder(choosedOrder.getBillNum());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onDeleteSuccess() {
        ToastUtils.show(activity, getResources().getString(R.string.errand_cancel_order_success));
        // Reloads from the first page so the deleted order is no longer listed.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDeleteErr(Throwable e) {
        ToastUtils.show(activity, ApiErrors.getErrorMessage(e));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment started from a row, opens the detail screen for the order
        // that was just paid.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (choosedOrder != null) {
                DebugLog.log("mChoosedOrder");
                Intent intent = new Intent(getActivity(), ErrandOrderDetailActivity.class);
                intent.putExtra("bill_num", choosedOrder.getBillNum());
                intent.putExtra("type", choosedOrder.getType());
                startActivity(intent);
            }
        }
    }
}
