/*
 * Binds each string in the list to an image cell and loads it in the background. The static load
 * is shared with SelectedImageAdapter. It shows a placeholder, decodes on a small shared thread
 * pool, and posts the bitmap back to the main thread. The view's tag tells a late result apart
 * from the source the view currently wants. Nothing is cached, so every bind decodes again.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.errand.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A grid of images given by URL or file path, only shown: the detail screens pass false for both
 * the deletable and the addable flag, which the adapter doesn't read.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {
    /**
     * Two worker threads shared by all adapter instances: at most two images download or decode at
     * once, and the rest wait in the queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Results are posted here because an ImageView may only be changed on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final List<String> images;

    /**
     * The two flags are accepted but not stored.
     */
    public ImageGridAdapter(Context context, List<String> images, boolean deletable, boolean addable) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.common_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        load(holder.imageView, images.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of failing.
        return images == null ? 0 : images.size();
    }

    /**
     * Shows a placeholder, then the image read off the main thread from its URL or file.
     */
    static void load(final ImageView view, final String source) {
        // The tag records the source this view wants now. If a recycled view is rebound from A to
        // B, A's late bitmap sees tag B and is dropped.
        view.setTag(source);
        view.setImageResource(android.R.drawable.ic_menu_gallery);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode gives null and leaves the placeholder in place.
                        if (bitmap != null && source.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String source) {
        // Any string not starting with "http" is treated as a local path, so "https" URLs also
        // take the network branch; a path that isn't a file decodes to null.
        if (!source.startsWith("http")) {
            return new File(source).isFile() ? BitmapFactory.decodeFile(source) : null;
        }
        // try-with-resources closes the response. A non-success status or any exception gives null
        // instead of an error.
        try (Response response = CLIENT.newCall(new Request.Builder().url(source).build()).execute()) {
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
