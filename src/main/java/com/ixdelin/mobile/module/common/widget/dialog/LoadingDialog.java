/*
 * Builds a dialog from one layout in the common dialog style. The Builder collects the layout, the
 * size, whether the dialog can be cancelled, and whether it anchors to the bottom of the screen
 * with a slide animation. build applies all of these to a new dialog's window. The constructor is
 * private, so the Builder is the only way to create one.
 */
package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelin.mobile.module.errand.R;

/**
 * A dialog built around one layout; its views are found with findViewById once built.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set before build, because build inflates it every time.
         */
        private int layoutId;
        /**
         * Width and height default to wrap content. They take pixel sizes or LayoutParams
         * constants.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean fromBottom;
        /**
         * False unless setCancelable(true) is called, so by default the back key does not dismiss
         * the dialog.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Sits at the bottom of the screen and slides up and down.
         */
        public Builder fromBottom() {
            this.fromBottom = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setContentView(layoutId);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            // The window's current attributes are edited and then written back with setAttributes,
            // which is what makes the size and gravity take effect.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            if (fromBottom) {
                params.gravity = Gravity.BOTTOM;
                // The slide animation is applied only together with bottom gravity. A dialog that
                // is not built fromBottom keeps the style's default position and animation.
                window.setWindowAnimations(R.style.dialog_from_bottom_anim);
            }
            window.setAttributes(params);
            return dialog;
        }
    }
}
