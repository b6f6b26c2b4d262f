/*
 * Picks images through the platform picker. start adds a headless PickerFragment and launches
 * ACTION_GET_CONTENT from it. The fragment receives the result, removes itself, and copies each
 * chosen item into the app's cache on a background thread. It then posts the copied paths to the
 * callback on the main thread. Only count and multi change behaviour; the other builder calls just
 * return the builder.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images through the platform's picker and hands back the chosen files' paths, at most
 * count of them, copied into the app's cache. The platform picker offers the camera itself and
 * can't preselect the origin paths.
 */
public class MultiImageSelector {
    /**
     * Request code checked when the result comes back, so other results are ignored.
     */
    private static final int REQUEST_PICK = 0x6d;
    private static final String TAG = "multi_image_selector";

    /**
     * Default cap, used only after multi(); without it start caps at 1.
     */
    private int count = 9;
    private boolean multi;

    /**
     * The context is not used.
     */
    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /**
     * The flag is not stored.
     */
    public MultiImageSelector showCamera(boolean showCamera) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        this.multi = true;
        return this;
    }

    /**
     * The paths are not stored.
     */
    public MultiImageSelector origin(ArrayList<String> paths) {
        return this;
    }

    public void start(Activity activity, Callback callback) {
        PickerFragment picker = new PickerFragment();
        // For example, multi().count(3) caps the result at 3 paths, while count(3) alone still
        // gives 1.
        picker.count = multi ? count : 1;
        picker.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(picker, TAG).commitNow();
        // EXTRA_ALLOW_MULTIPLE is false for single picks, so the picker returns one item in
        // getData.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        picker.startActivityForResult(intent, REQUEST_PICK);
    }

    public interface Callback {
        void onSelected(ArrayList<String> paths);
    }

    /**
     * Headless page that receives the picker's result.
     */
    public static class PickerFragment extends Fragment {
        int count;
        Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The fragment removes itself on every result, including a cancel.
            // commitAllowingStateLoss lets removal succeed even if the host already saved its
            // state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // On cancel or a foreign request, the callback is never called.
            if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || callback == null) {
                return;
            }
            final List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Multiple picks arrive as ClipData; a single pick arrives in getData, which is used
            // only when the clip gave nothing.
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            // The application context and the callback are captured now, because the fragment is
            // removed while the copy is still running.
            final Context context = requireContext().getApplicationContext();
            final Callback target = callback;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<String> paths = new ArrayList<>();
                    // The cap counts successful copies. With count 3 and five items where the
                    // second can't be read, items 1, 3 and 4 are copied.
                    for (int i = 0; i < uris.size() && paths.size() < count; i++) {
                        // nanoTime keeps the names apart; every file gets .jpg, whatever the
                        // image's type.
                        File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
                        try (InputStream in = context.getContentResolver().openInputStream(uris.get(i));
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int count = in.read(buffer);
                            // Copies in 8 KiB chunks until read returns -1 at the end of the
                            // stream; inside this block count is the number of bytes just read.
                            while (count > 0) {
                                out.write(buffer, 0, count);
                                count = in.read(buffer);
                            }
                            paths.add(file.getAbsolutePath());
                        } catch (Exception ignored) {
                            // an unreadable item is left out
                        }
                    }
                    // Posted to the main thread even when no item could be copied, so the callback
                    // may receive an empty list.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            target.onSelected(paths);
                        }
                    });
                }
            }).start();
        }
    }
}
