package dallavan.com.photoblender.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.h.a;

import dallavan.com.photoblender.adapter.RatioAdapter;
import dallavan.com.photoblender.util.AppConfig;
import dallavan.com.photoblender.util.Logger;

import lib.core.image.util.MediaScanner;

import g.a.l0;
import g.a.p0.b;
import g.a.p0.c_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crop screen. It shows the bitmap handed to newInstance, lets the user pick a ratio from a
 * horizontal list, and on done sends the cropped bitmap to the CropListener before leaving.
 */
public class CropFragment extends BasePermissionFragment implements View.OnClickListener, RatioAdapter.RatioListener {
    private CropImageView cropImageView;
    private RectF frameRect = null;
    private b disposables = new b();

    public static int selectedRatio;
    private RatioAdapter ratioAdapter;
    private RecyclerView ratioRecycler;
    private CropListener listener;

    private Uri sourceUri = null;
    private Bitmap sourceBitmap;
    private static final String frameRectKey = "FrameRect";
    private static final String progressDialogTag = "ProgressDialog";
    private Bitmap.CompressFormat saveFormat = Bitmap.CompressFormat.PNG;

    /**
     * Adds a MediaStore row for a new image named "scv" plus a timestamp with one-second
     * resolution, so two calls within the same second produce the same file name and path.
     */
    public static Uri insertImageUri(Context context, Bitmap.CompressFormat format) {
        long dateTaken = System.currentTimeMillis();
        Date now = new Date(dateTaken);
        SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String title = _simpleDateFormat.format(now);
        // An empty string here means no writable folder was found, and the path then begins with
        // "/".
        String saveFolder = getSaveDirectory();
        // The extension and the MIME type both come from getFormatExtension, so PNG gives
        // "scvTIMESTAMP.png" with "image/png".
        String filename = "scv" + title + "." + getFormatExtension(format);
        String savePath = saveFolder + "/" + filename;
        File saveFile = new File(savePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getFormatExtension(format));
        values.put(MediaStore.Images.Media.DATA, savePath);
        // MediaStore dates are in seconds, so milliseconds are divided by 1000 and truncated;
        // 59,999 ms becomes 59.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        // SIZE is only set when a file already exists at that path, so a fresh row has no size.
        if (saveFile.exists()) {
            values.put(MediaStore.Images.Media.SIZE, saveFile.length());
        }
        // The Uri from insert is returned as it is, without a null check.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        a.c("SaveUri = " + uri);
        return uri;
    }

    /**
     * Crops the image at sourceUri and saves the result to a new MediaStore Uri. The progress
     * dialog appears on subscribe and is dismissed when the chain ends, whether it succeeds or
     * fails. After saving, the file is scanned so it shows up in media listings.
     */
    private c_2 cropAndSave() {
        Log.d("cropImage ", " " + sourceUri);
        return cropImageView.H(sourceUri)
                .c()
                .V(new g.a.s0.o<Bitmap, l0<Uri>>() {
                    @Override
                    public l0<Uri> b(@g.a.o0.f_2 Bitmap bitmap) throws Exception {
                        // getSaveUri inserts a new row on every call, so each save creates a
                        // separate entry.
                        return cropImageView.J0(bitmap).b(saveFormat).e(getSaveUri());
                    }
                }).P(new g.a.s0.g_2<c_2>() {
                    @Override
                    public void b(@g.a.o0.f_2 c_2 disposable) throws Exception {
                        showProgress();
                    }
                }).L(new g.a.s0.a() {
                    @Override
                    public void run() throws Exception {
                        dismissProgress();
                    }
                }).O0(g.a.z0.a.d())
                .v0(g.a.n0.e.a.b())
                .M0(new g.a.s0.g_2<Uri>() {
                    @Override
                    public void b(@g.a.o0.f_2 Uri uri) throws Exception {
                        MediaScanner.scanFile(w2(), uri);
                        Logger.log("mCropListener " + String.valueOf(listener));
                        if (listener != null) {
                        }
                    }
                }, new g.a.s0.g_2<Throwable>() {
                    @Override
                    public void b(@g.a.o0.f_2 Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * Returns the "simplecropview" folder under external storage and creates it when it is
     * missing. It returns "" when the root is not writable, when the folder cannot be created, or
     * when the folder is not writable, so callers must handle "".
     */
    public static String getSaveDirectory() {
        File root = Environment.getExternalStorageDirectory();
        if (root.canWrite()) {
            File dir = new File(root.getPath() + "/simplecropview");
            return (dir != null && (dir.exists() || dir.mkdirs()) && dir.canWrite()) ?
                    dir.getPath() : "";
        }
        return "";
    }

    public interface CropListener {
        void onCropDone(Bitmap croppedBitmap);
    }


    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getResources().getResourcePackageName(resId)
                        + '/' + context.getResources().getResourceTypeName(resId)
                        + '/' + context.getResources().getResourceEntryName(resId)
        );
    }

    /**
     * The list scrolls horizontally. selectedRatio is static, so the last chosen ratio is kept
     * across CropFragment instances and passed to the adapter as the initial selection.
     */
    private void setupRatioList() {
        LinearLayoutManager llManager = new LinearLayoutManager(D2(), RecyclerView.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(llManager);
        ratioAdapter = new RatioAdapter(w2(),
                AppConfig.getRatioItems(), ratioRecycler, selectedRatio).setListener(this);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    private void bindViews() {
        cropImageView = g3().findViewById(R.id.cropImageView);
        ratioRecycler = g3().findViewById(R.id.recycler_ratio);
        g3().findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        g3().findViewById(R.id.btn_crop_done).setOnClickListener(this);
    }

    @Override
    public View N3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_crop, container, false);
        return v;
    }

    /**
     * bindViews must run first, because cropImageView is only assigned there. frameRect is
     * restored here but only read by requestPermissionAndSave.
     */
    @Override
    public void j4(View view, @Nullable Bundle savedInstanceState) {
        super.j4(view, savedInstanceState);
        bindViews();
        if (savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable(frameRectKey);
        }

        // sourceBitmap only comes from newInstance and is not kept in saved state.
        cropImageView.setImageBitmap(sourceBitmap);
        setupRatioList();
    }

    /**
     * Stores the current crop rectangle under frameRectKey so the view setup can read it back
     * after recreation.
     */
    @Override
    public void g4(Bundle outState) {
        super.g4(outState);
        outState.putParcelable(frameRectKey, cropImageView.getActualCropRect());
    }

    /**
     * The listener and bitmap are held in plain fields, not in arguments, so they are not kept
     * when the system recreates the fragment.
     */
    public static CropFragment newInstance(Bitmap sourceBitmap, CropListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.listener = listener;
        fragment.sourceBitmap = sourceBitmap;
        return fragment;
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void J3(Bundle savedInstanceState) {
        super.J3(savedInstanceState);
    }

    public Uri getSaveUri() {
        return insertImageUri(D2(), saveFormat);
    }

    /**
     * Maps PNG to "png" and JPEG to "jpeg". Any other format, such as WEBP, falls back to "png".
     */
    public static String getFormatExtension(Bitmap.CompressFormat saveFormat) {
        String ext;
        switch (saveFormat) {
            case PNG:
                ext = "png";
                break;
            case JPEG:
                ext = "jpeg";
                break;
            default:
                ext = "png";
                break;
        }
        return ext;
    }

    /**
     * Records uri as sourceUri for cropAndSave, then asks for write-storage permission. The image
     * is loaded into the view with the restored frameRect only after permission is granted.
     */
    private c_2 requestPermissionAndSave(final Uri uri) {
        sourceUri = uri;
        return new f.d.b.b(w2())
                .n(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .N1(new g.a.s0.r<Boolean>() {
                    @Override
                    public boolean g(@g.a.o0.f_2 Boolean granted) throws Exception {
                        // A denied result is filtered out here, so nothing is loaded and the chain
                        // ends without error.
                        return granted;
                    }
                }).d2(new g.a.s0.o<Boolean, g.a.h_2>() {
                    @Override
                    public g.a.h_2 b(@g.a.o0.f_2 Boolean granted) throws Exception {
                        return cropImageView.q0(uri)
                                .e(true)
                                .c(frameRect)
                                .b();
                    }
                }).D0(g.a.z0.a.d())
                .j0(g.a.n0.e.a.b())
                .B0(new g.a.s0.a() {
                    @Override
                    public void run() throws Exception {

                    }
                }, new g.a.s0.g_2<Throwable>() {
                    @Override
                    public void b(@g.a.o0.f_2 Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * The dialog is added under progressDialogTag so dismissProgress can find it again.
     */
    public void showProgress() {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
        I2().j().l(fragment, progressDialogTag).s();
    }

    /**
     * Looks the dialog up by its tag and does nothing if no dialog with that tag exists.
     */
    public void dismissProgress() {
        if (!z3()) return;
        FragmentManager fm = I2();
        if (fm == null) return;
        ProgressDialogFragment fragment = (ProgressDialogFragment)
                fm.b0(progressDialogTag);
        if (fragment != null) {
            I2().j().D(fragment).s();
        }
    }

    /**
     * Some ratioX values act as markers: 0 means fit image, 100 means circle and 1000 means free.
     * Any other pair is cast to int and used as a custom ratio, so 16.0 and 9.0 become 16:9. A
     * real ratio with X equal to 100 would therefore give a circle.
     */
    @Override
    public void onRatioSelected(int position) {
        if (AppConfig.getRatioItems().get(position).getRatioX() == 0) {
            cropImageView.setCropMode(CropImageView.s.FIT_IMAGE);
        } else if (AppConfig.getRatioItems().get(position).getRatioX() == 100) {
            cropImageView.setCropMode(CropImageView.s.CIRCLE);
        } else if (AppConfig.getRatioItems().get(position).getRatioX() == 1000) {
            cropImageView.setCropMode(CropImageView.s.FREE);
        } else {
            cropImageView.P0((int) AppConfig.getRatioItems().get(position).getRatioX(), (int) AppConfig.getRatioItems().get(position).getRatioY());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_done:
                // The cropped bitmap goes to the listener before the back stack is popped, and the
                // pop happens even when no listener is set.
                if (listener != null) {
                    listener.onCropDone(cropImageView.getCroppedBitmap());
                }
                w2().u().O0();
                break;
            case R.id.btn_crop_exit:
                w2().u().O0();
                break;
        }
    }
}
