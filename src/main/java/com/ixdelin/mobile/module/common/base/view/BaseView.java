package com.ixdelin.mobile.module.common.base.view;

/**
 * What every screen offers its presenter.
 */
public interface BaseView {
    /**
     * message may be null when neither the error body nor the throwable carries one.
     */
    void showError(String message);
}
