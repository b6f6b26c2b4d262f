package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.api.CommonApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads image files one after another and hands back their URLs, in the same order, on the main
 * thread.
 */
public class ImageUploader {
    /**
     * Must be set before upload, because fromIterable reads it when upload builds the chain.
     */
    private List<String> paths;
    private Callback callback;

    public static ImageUploader with(Context context) {
        return new ImageUploader();
    }

    public ImageUploader setPaths(List<String> paths) {
        this.paths = paths;
        return this;
    }

    public ImageUploader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void upload() {
        // concatMap subscribes to one upload at a time, so the URLs come back in the order of the
        // paths. With an empty list, toList still emits, so onSuccess gets an empty list.
        Observable.fromIterable(paths)
                .concatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String path) {
                        // The file's own name becomes the upload's file name.
                        File file = new File(path);
                        return CommonApiManager.getInstance().getApi()
                                .upload(file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                                .map(new Function<Map<String, String>, String>() {
                                    @Override
                                    public String apply(Map<String, String> answer) {
                                        // If the answer has no "url" key, the mapper returns null,
                                        // which RxJava 2 turns into an error, so the run ends in
                                        // onFail.
                                        return answer.get("url");
                                    }
                                });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    // Both consumers run on the main thread because of observeOn, so the callback
                    // may touch views. The uploads themselves run on the io scheduler.
                    @Override
                    public void accept(List<String> urls) {
                        // The list from toList is copied into an ArrayList to match the callback's
                        // parameter type.
                        callback.onSuccess(new ArrayList<>(urls));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The throwable is dropped, so the callback only learns that the run
                        // failed.
                        callback.onFail();
                    }
                });
    }

    /**
     * The receiver of one upload run's result, which gets either the URL list or a failure.
     */
    public interface Callback {
        void onSuccess(ArrayList<String> images);

        void onFail();
    }
}
