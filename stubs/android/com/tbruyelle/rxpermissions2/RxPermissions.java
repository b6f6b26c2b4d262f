package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Stand-in for the RxPermissions library, which no registry serves. request() asks the platform
 * for the current grant state when subscribed and emits true only when every permission is
 * granted; it shows no permission dialog of its own.
 */
public class RxPermissions {
    private final Context context;

    public RxPermissions(FragmentActivity activity) {
        this.context = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.context = fragment.requireContext();
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.just(permissions).map(new Function<String[], Boolean>() {
            @Override
            public Boolean apply(String[] names) {
                for (String name : names) {
                    if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
