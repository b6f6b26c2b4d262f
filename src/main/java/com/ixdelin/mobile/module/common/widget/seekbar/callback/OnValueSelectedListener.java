package com.ixdelin.mobile.module.common.widget.seekbar.callback;

/**
 * 用于监听数值改变事件的接口
 */
public interface OnValueSelectedListener {

    /**
     * <p>监听数值的改变</p>
     *
     * @param value
     *          Number
     *          参数为当前的数值
     */
    void onValueSelected(Number value);
}
