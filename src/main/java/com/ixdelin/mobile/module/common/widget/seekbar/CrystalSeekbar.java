package com.ixdelin.mobile.module.common.widget.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ixdelin.mobile.module.common.widget.seekbar.callback.OnValueChangedListener;

/**
 * A bar for a value from min to max in steps, on the platform's SeekBar. Set it up with the
 * setters, then call apply().
 */
public class CrystalSeekbar extends SeekBar {
    private float minValue;
    private float maxValue = 100f;
    /**
     * The size of one step in value units, not a count of steps. It must not be zero.
     */
    private float steps = 1f;

    public CrystalSeekbar(Context context) {
        super(context);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The platform bar draws its own track shape, so the radius is not used.
     */
    public CrystalSeekbar setCornerRadius(float cornerRadius) {
        return this;
    }

    public CrystalSeekbar setBarColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
        return this;
    }

    public CrystalSeekbar setBarHighlightColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
        return this;
    }

    public CrystalSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalSeekbar setSteps(float steps) {
        this.steps = steps;
        return this;
    }

    public CrystalSeekbar apply() {
        // The bar counts whole steps: 0 to 100 in steps of 5 gives a max of 20. Uneven ranges are
        // rounded, e.g. 0 to 10 in steps of 3 gives 3.
        setMax(Math.round((maxValue - minValue) / steps));
        // Every apply() puts the bar back at min.
        setProgress(0);
        return this;
    }

    /**
     * The listener gets the value, min plus whole steps, each time the bar moves.
     */
    public void setOnSeekbarChangeListener(final OnValueChangedListener listener) {
        // The platform bar keeps one listener, so this replaces any set directly with
        // setOnSeekBarChangeListener.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Fires for changes made in code as well as by touch. For example, min 10,
                    // step 5 and progress 3 give 25. Reads min and steps as they are now.
                    listener.onValueChanged(minValue + progress * steps);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
