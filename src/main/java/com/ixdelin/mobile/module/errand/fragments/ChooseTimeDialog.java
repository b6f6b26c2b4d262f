/*
 * Shows a bottom-anchored dialog for picking a delivery time: a list of days on one side and the
 * time slots of the chosen day on the other. The slots are computed off the main thread when the
 * view is first created, then the day adapter and slot adapter are built on the main thread.
 * Choosing a slot reports the day and slot to the listener and closes the dialog shortly after.
 * The chained setters are read when that computation runs, so they take effect only if called
 * before the view is created.
 */
package com.ixdelin.mobile.module.errand.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.adapter.ChooseDayAdapter;
import com.ixdelin.mobile.module.errand.adapter.ChooseDayTimeAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChooseTimeDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private ImageView ivDismiss;
    private RecyclerView rvDays;
    private RecyclerView rvDayTimes;

    /**
     * Filled with the keys of timeGroups in list order; selectDay relies on days.get(i) being a
     * key of timeGroups.get(i).
     */
    List<String> days = new ArrayList<>();
    ArrayList<HashMap<String, List<Long>>> timeGroups;

    private ChooseDayAdapter dayAdapter;
    private ChooseDayTimeAdapter dayTimeAdapter;
    private CompositeDisposable disposables;

    private int mode;
    /**
     * Used only in mode 2 to push the first slot forward, e.g. 30 gives a start 1,800,000 ms after
     * now.
     */
    public long offsetMinutes;

    private OnTimeSelectedListener listener;

    public ChooseTimeDialog setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ChooseTimeDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ChooseTimeDialog setOffsetMinutes(long offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens here rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflated view is kept, so a second onCreateView returns it without running initViews
        // and starting another computation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.merrand_dialog_choose_time, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so the transparent background, bottom gravity, full width
        // and wrap-content height are applied here.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_from_bottom_anim);
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    private void initViews(View view) {
        ivDismiss = findView(R.id.iv_dismiss);
        rvDays = findView(R.id.rv_days);
        rvDayTimes = findView(R.id.rv_day_times);

        ivDismiss.setOnClickListener(this);

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        // Slot generation runs on the io scheduler and is delivered on the main thread; the
        // subscription is kept in disposables so onDestroyView can cancel it.
        disposables.add(Observable.create(new ObservableOnSubscribe<ArrayList<HashMap<String, List<Long>>>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<HashMap<String, List<Long>>>> emitter) throws Exception {
                // Mode 2 starts at now plus offsetMinutes with 600,000 ms (ten-minute) slots and
                // ends at the end of the day 172,800,000 ms (48 hours) after that start.
                if (mode == 2) {
                    long now = System.currentTimeMillis() + offsetMinutes * 60 * 1000;
                    Date start = new Date(now);
                    Date end = DateUtils.getDayEnd(new Date(now + 48 * 60 * 60 * 1000));
                    emitter.onNext(DateUtils.splitTimeSlots(start, end, 10 * 60 * 1000));
                } else {
                    // 普通模式下，时间为从下一个时间段起到两天后当天结束，时间跨度为十五分钟
                    long now = System.currentTimeMillis();
                    emitter.onNext(DateUtils.splitTimeSlots(DateUtils.getNextTimeSlot(), DateUtils.getDayEnd(new Date(now + 48 * 60 * 60 * 1000)), 15 * 60 * 1000));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<HashMap<String, List<Long>>>>() {
            @Override
            public void accept(ArrayList<HashMap<String, List<Long>>> hashMaps) throws Exception {
                // Each emission replaces the groups and rebuilds the day list from their keys
                // before any adapter is created.
                timeGroups = hashMaps;
                if (timeGroups != null) {
                    days.clear();
                    for (int i = 0; i < timeGroups.size(); i++) {
                        HashMap<String, List<Long>> map = timeGroups.get(i);
                        for (String dayStr : map.keySet()) {
                            days.add(dayStr);
                        }
                    }

                    rvDays.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvDayTimes.setLayoutManager(new LinearLayoutManager(getActivity()));

                    dayAdapter = new ChooseDayAdapter(R.layout.merrand_item_day_list, days);
                    rvDays.setAdapter(dayAdapter);
                    // Created empty; selectDay fills it with the selected day's slots.
                    dayTimeAdapter = new ChooseDayTimeAdapter(R.layout.merrand_item_daytime_list);

                    dayAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // A day tap moves the highlight, redraws the whole list and reloads
                            // the slot list for that day.
                            dayAdapter.setSelectedPosition(position);
                            dayAdapter.notifyDataSetChanged();
                            selectDay(position);
                        }
                    });
                    rvDayTimes.setAdapter(dayTimeAdapter);
                    // Shows the slots for whatever position the day adapter starts with selected.
                    selectDay(dayAdapter.getSelectedPosition());
                }
            }
        }));
    }

    /**
     * Does nothing until the adapters exist. Otherwise it clears the slot list, fills it from the
     * group at the same index, selects the first slot, installs a click handler bound to this day,
     * redraws and scrolls to the top.
     */
    private void selectDay(final int position) {
        if (dayTimeAdapter != null) {
            dayTimeAdapter.getData().clear();
            // Captured so a later tap at timePosition reads from this day's slots even if another
            // day is chosen afterwards.
            final List<Long> times = timeGroups.get(position).get(days.get(position));
            dayTimeAdapter.getData().addAll(times);
            dayTimeAdapter.setSelectedPosition(0);
            dayTimeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int timePosition) {
                    // With no listener set, slot taps change nothing, not even the highlight.
                    if (listener != null) {
                        dayTimeAdapter.setSelectedPosition(timePosition);
                        dayTimeAdapter.notifyDataSetChanged();
                        listener.onTimeSelected(days.get(position), times.get(timePosition));
                        // The dialog closes 250 ms after the callback, so the new highlight stays
                        // visible for that time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 250);
                    }
                }
            });
            dayTimeAdapter.notifyDataSetChanged();
            rvDayTimes.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposables != null) {
            // Cancels a computation still in flight so its result does not reach views that are
            // being torn down.
            disposables.dispose();
        }
    }

    /**
     * Looks only inside rootView, so it works only after inflation in onCreateView.
     */
    public final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_dismiss) {
            dismiss();
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String day, long time);
    }
}
