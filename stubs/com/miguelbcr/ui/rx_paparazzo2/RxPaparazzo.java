// Stand-in for RxPaparazzo (com.miguelbcr.ui.rx_paparazzo2), which no registry serves, written
// from MyBaseApp's and MainActivity's calls: it takes a photo with the camera app or picks one
// from the gallery, into a new file, and emits one response when the other app answers.
package com.miguelbcr.ui.rx_paparazzo2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RxPaparazzo {
    private static String fileProviderPath = "";

    /**
     * The application is ignored here, whereas the library registers it to receive activity
     * results. This stub instead adds a ResultFragment for each pick.
     */
    public static Register register(Application application) {
        return new Register();
    }

    public static <T extends FragmentActivity> Single<T> single(T activity) {
        return new Single<>(activity);
    }

    public static final class Register {
        public Register withFileProviderPath(String path) {
            fileProviderPath = path;
            return this;
        }
    }

    public static final class Single<T extends FragmentActivity> {
        private final T activity;

        Single(T activity) {
            this.activity = activity;
        }

        public Observable<Response<T, FileData>> usingCamera() {
            return pick(false);
        }

        public Observable<Response<T, FileData>> usingGallery() {
            return pick(true);
        }

        /**
         * No permission is requested before the other app starts, unlike the library, which asks
         * for the camera and storage permissions it needs first.
         */
        private Observable<Response<T, FileData>> pick(boolean gallery) {
            return Observable.create(emitter -> new Handler(Looper.getMainLooper()).post(() -> start(gallery, emitter)));
        }

        private void start(boolean gallery, ObservableEmitter<Response<T, FileData>> emitter) {
            File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileProviderPath);
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = gallery
                    ? new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    : new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ResultFragment fragment = new ResultFragment();
            fragment.callback = (resultCode, data) -> {
                FileData fileData = null;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (gallery) copy(data.getData(), file);
                        fileData = new FileData(file);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onNext(new Response<>(activity, resultCode, fileData));
                emitter.onComplete();
            };
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "rx_paparazzo").commitNow();
            fragment.startActivityForResult(intent, 1);
        }

        private void copy(Uri uri, File file) throws IOException {
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
    }

    public static final class Response<T, D> {
        private final T targetUI;
        private final int resultCode;
        private final D data;

        Response(T targetUI, int resultCode, D data) {
            this.targetUI = targetUI;
            this.resultCode = resultCode;
            this.data = data;
        }

        public T targetUI() {
            return targetUI;
        }

        public int resultCode() {
            return resultCode;
        }

        public D data() {
            return data;
        }
    }

    /** Headless: starts the other app for a result on behalf of the activity, which has no onActivityResult. */
    public static final class ResultFragment extends Fragment {
        interface Callback {
            void onResult(int resultCode, Intent data);
        }

        Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            requireFragmentManager().beginTransaction().remove(this).commit();
            callback.onResult(resultCode, data);
        }
    }
}
