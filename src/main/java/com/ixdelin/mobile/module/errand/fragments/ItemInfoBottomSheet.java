/*
 * Shows a bottom sheet where the user picks a goods tag and a weight for an errand item, then
 * reports both through OnWeightConfirmListener. The caller must pass the data with setFoodsInfo,
 * and a listener with setListener, before the view is created, because initViews reads foodsInfo
 * only once and the inflated rootView is reused afterwards. The tag grid and the seekbar listeners
 * write selectedTag and selectedWeight. The ensure button reads those two fields, passes them to
 * the listener and closes the sheet. If foodsInfo is null, no tags or seekbar are set up, so the
 * confirm callback receives a null tag and a weight of 0.
 */
package com.ixdelin.mobile.module.errand.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixdelin.mobile.module.common.utils.DisplayUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.widget.seekbar.CrystalSeekbar;
import com.ixdelin.mobile.module.common.widget.seekbar.callback.OnValueChangedListener;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.adapter.ItemTagAdapter;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

public class ItemInfoBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView tagsRecycler;
    private ErrandSetting.ErrandFoodsInfo foodsInfo;
    private CrystalSeekbar weightSeekbar;
    private int selectedWeight;
    private TextView weightText;
    private TextView maxWeightText;
    private TextView minWeightText;
    private ImageView dismissButton;
    private ItemTagAdapter tagAdapter;
    private String selectedTag;
    private TextView ensureButton;
    private OnWeightConfirmListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the dialog with the module's bottom_dialog style rather than the default bottom
        // sheet theme.
        return new BottomSheetDialog(getContext(), R.style.bottom_dialog);
    }

    /**
     * Returns this so it can be chained with setFoodsInfo before show; if none is set, confirming
     * only dismisses the sheet.
     */
    public ItemInfoBottomSheet setListener(OnWeightConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must run before onCreateView, since initViews copies the tag list and the weight range out
     * of this object only once.
     */
    public ItemInfoBottomSheet setFoodsInfo(ErrandSetting.ErrandFoodsInfo foodsInfo) {
        this.foodsInfo = foodsInfo;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the views only the first time; later calls return the same tree, so
        // foodsInfo changes after that are not shown.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.merrand_dialog_item_info, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View rootView) {
        dismissButton = findView(R.id.iv_dismiss);
        tagsRecycler = findView(R.id.rv_tags);
        weightText = findView(R.id.tv_item_weight);
        minWeightText = findView(R.id.tv_item_min_weight);
        maxWeightText = findView(R.id.tv_item_max_weight);
        ensureButton = findView(R.id.tv_ensure);
        ensureButton.setOnClickListener(this);

        weightSeekbar = findView(R.id.seek_bar_weight);

        dismissButton.setOnClickListener(this);
        // With foodsInfo null, every control keeps its layout defaults and the seekbar gets no
        // range or listener.
        if (foodsInfo != null) {
            if (null != foodsInfo.getGoodsTypeTags() && foodsInfo.getGoodsTypeTags().size() > 0) {// 显示标签内容
                tagsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
                // Adds 10 dp above and 4 dp to the right of each tag cell in the four-column grid.
                tagsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int top = DisplayUtils.dpToPx(getContext(), 10);
                        outRect.right = DisplayUtils.dpToPx(getContext(), 4);
                        outRect.top = top;
                    }
                });
                // The first tag is the default choice, so confirming without tapping a tag still
                // sends a value.
                selectedTag = foodsInfo.getGoodsTypeTags().get(0);
                tagAdapter = new ItemTagAdapter(R.layout.tab_text_item, foodsInfo.getGoodsTypeTags());
                tagAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Marks the tapped cell and redraws the whole list so the previous
                        // highlight is cleared; the tag text comes from the same list by position.
                        tagAdapter.setSelectedPosition(position);
                        tagAdapter.notifyDataSetChanged();
                        selectedTag = foodsInfo.getGoodsTypeTags().get(position);
                    }
                });
                tagsRecycler.setVisibility(View.VISIBLE);
                tagsRecycler.setAdapter(tagAdapter);
            } else {
                // An empty or missing tag list shows a reminder and hides the grid, and
                // selectedTag stays null.
                ToastUtils.show(getContext(), getContext().getResources().getString(R.string.remind_add_tag));
                tagsRecycler.setVisibility(View.GONE);
            }

            weightSeekbar.setCornerRadius(6.0f)
                    .setBarColor(Color.parseColor("#C5C5C5"))
                    .setBarHighlightColor(getContext().getResources().getColor(R.color.text_color_high_light)) //设置进度大小颜色
                    .setMinValue(foodsInfo.getMinWeight())  //设置最小值
                    .setMaxValue(foodsInfo.getMaxWeight())  //设置最大值
                    .setSteps(1.0f)  //设置间隔
                    .apply();  //初始化

            // The weight starts at the seekbar minimum so it matches the initial thumb position;
            // with min 5 and max 20 the labels read "<5kg" and "20kg", and the current weight
            // reads "<5kg".
            selectedWeight = foodsInfo.getMinWeight();
            minWeightText.setText("<".concat(foodsInfo.getMinWeight() + "kg"));
            maxWeightText.setText(String.format("%dkg", foodsInfo.getMaxWeight()));
            weightText.setText(minWeightText.getText());
            weightSeekbar.setOnSeekbarChangeListener(new OnValueChangedListener() {
                @Override
                public void onValueChanged(Number value) {
                    // With step 1.0 the value is a whole number; for example, dragging to 12
                    // stores 12 and shows "12kg".
                    selectedWeight = value.intValue();
                    // The minimum shows the "<min kg" label it started with.
                    if (value.intValue() == foodsInfo.getMinWeight())
                        weightText.setText("<".concat(foodsInfo.getMinWeight() + "kg"));
                    else
                        weightText.setText(String.format("%dkg", selectedWeight));
                }
            });
        }
    }

    /**
     * Casts to whatever view type the caller assigns, without checking; it searches the rootView
     * field, which onCreateView sets before calling initViews.
     */
    public final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_dismiss) {
            this.dismiss();
            return;
        } else if (id == R.id.tv_ensure) {
            if (listener != null)
                listener.onSelected(selectedTag, selectedWeight);
            this.dismiss();
            return;
        }
    }

    /**
     * Receives the chosen tag and weight when the user confirms.
     */
    public interface OnWeightConfirmListener {
        void onSelected(String tag, int weight);
    }
}
