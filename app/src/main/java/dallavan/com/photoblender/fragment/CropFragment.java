/*
 * Shows a bitmap in a CropImageView and lets the user pick an aspect ratio from a horizontal list.
 * On the done button it hands CropImageView's cropped bitmap to a CropListener, then pops itself
 * off the activity back stack. The bitmap and listener arrive through newInstance and live only in
 * fields, and the ratio list reports taps back through onRatioSelected, which maps each item to a
 * crop mode. The crop rectangle is saved on state save and read back into frameRect, which the
 * permission-then-load chain passes as the initial frame. Static helpers build a MediaStore row
 * and a save directory for cropAndSave's crop, save and media-scan chain.
 */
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
import com.tbruyelle.rxpermissions2.RxPermissions;

import dallavan.com.photoblender.adapter.RatioAdapter;
import dallavan.com.photoblender.utils.AppConfig;
import com.lib.collageview.utils.Logger;

import lib.core.image.util.MediaScanner;

import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropFragment extends BasePermissionFragment implements View.OnClickListener, RatioAdapter.RatioListener {
    private CropImageView cropImageView;
    /**
     * Restored from saved state under frameRectKey and null on a first start;
     * requestPermissionAndSave passes it as the initial frame when it loads a Uri.
     */
    private RectF frameRect = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static, so one value is shared by every instance; it is handed to RatioAdapter as the
     * position to show as selected, and defaults to 0.
     */
    public static int selectedRatio;
    private RatioAdapter ratioAdapter;
    private RecyclerView ratioRecycler;
    /**
     * Set only by newInstance; it is a plain field, so nothing restores it when the system
     * recreates the fragment.
     */
    private CropListener listener;

    /**
     * Recorded by requestPermissionAndSave and read by cropAndSave as the source to crop.
     */
    private Uri sourceUri = null;
    /**
     * Set only through newInstance and shown by onViewCreated.
     */
    private Bitmap sourceBitmap;
    private static final String frameRectKey = "FrameRect";
    private static final String progressDialogTag = "ProgressDialog";
    /**
     * Used by cropAndSave and getSaveUri; getFormatExtension turns it into the file extension and
     * the MIME subtype.
     */
    private Bitmap.CompressFormat saveFormat = Bitmap.CompressFormat.PNG;

    /**
     * Creates a MediaStore image row and returns its content Uri; the row only describes the file,
     * and no image bytes are written here. The title is the current time as yyyyMMdd_HHmmss, and
     * the file name is "scv" plus that title plus the extension, placed under getSaveDirectory.
     */
    public static Uri insertImageUri(Context context, Bitmap.CompressFormat format) {
        long dateTaken = System.currentTimeMillis();
        Date now = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String title = dateFormat.format(now);
        String saveFolder = getSaveDirectory();
        String filename = "scv" + title + "." + getFormatExtension(format);
        // When getSaveDirectory returns the empty string, this becomes "/" followed by the file
        // name, a path at the root.
        String savePath = saveFolder + "/" + filename;
        File saveFile = new File(savePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getFormatExtension(format));
        values.put(MediaStore.Images.Media.DATA, savePath);
        // MediaStore dates are in seconds, so the millisecond clock is divided by 1000; a reading
        // of 1,234,567 ms is stored as 1,234.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        // A fresh timestamped name usually has no file yet, so SIZE is filled in only when a file
        // already exists at that path.
        if (saveFile.exists()) {
            values.put(MediaStore.Images.Media.SIZE, saveFile.length());
        }
        // The Uri of the new row becomes the target the save step writes into.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.i("CropFragment", "SaveUri = " + uri);
        return uri;
    }

    /**
     * Crops the image at sourceUri, saves the result to a fresh MediaStore Uri, then asks the
     * media scanner to index it; disposing the returned Disposable cancels the whole chain.
     */
    private Disposable cropAndSave() {
        Log.d("cropImage ", " " + sourceUri);
        return cropImageView.crop(sourceUri)
                .executeAsSingle()
                .flatMap(new Function<Bitmap, SingleSource<Uri>>() {
                    @Override
                    public SingleSource<Uri> apply(@NonNull Bitmap bitmap) throws Exception {
                        // getSaveUri runs only once a cropped bitmap exists, so one row is created
                        // per successful crop, and the bitmap is compressed in saveFormat into it.
                        return cropImageView.save(bitmap).compressFormat(saveFormat).executeAsSingle(getSaveUri());
                    }
                }).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissProgress();
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(@NonNull Uri uri) throws Exception {
                        MediaScanner.scanFile(getActivity(), uri);
                        Logger.log("mCropListener " + String.valueOf(listener));
                        if (listener != null) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * Returns the simplecropview folder under external storage, creating it if needed, or the
     * empty string when the root or the folder cannot be written.
     */
    public static String getSaveDirectory() {
        File root = Environment.getExternalStorageDirectory();
        if (root.canWrite()) {
            File dir = new File(root.getPath() + "/simplecropview");
            // Chains exists-or-mkdirs with canWrite, so a folder that cannot be created or written
            // yields the empty string.
            return (dir != null && (dir.exists() || dir.mkdirs()) && dir.canWrite()) ?
                    dir.getPath() : "";
        }
        return "";
    }

    /**
     * Receives the bitmap CropImageView produces when the user taps the done button.
     */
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
     * Lays out AppConfig's ratio items in a horizontal list; the adapter reports taps to
     * onRatioSelected through setListener(this).
     */
    private void setupRatioList() {
        LinearLayoutManager llManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(llManager);
        ratioAdapter = new RatioAdapter(getActivity(),
                AppConfig.getRatioItems(), ratioRecycler, selectedRatio).setListener(this);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    /**
     * Uses getView, so it must run after onCreateView; both buttons route to onClick.
     */
    private void bindViews() {
        cropImageView = getView().findViewById(R.id.cropImageView);
        ratioRecycler = getView().findViewById(R.id.recycler_ratio);
        getView().findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_crop_done).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_crop, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // savedInstanceState is non-null only after recreation, and it then holds the rect written
        // by onSaveInstanceState.
        if (savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable(frameRectKey);
        }

        // sourceBitmap is set only through newInstance, so after the system recreates the fragment
        // it is null here.
        cropImageView.setImageBitmap(sourceBitmap);
        setupRatioList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores CropImageView's current crop rect under frameRectKey for onViewCreated to read
        // back.
        outState.putParcelable(frameRectKey, cropImageView.getActualCropRect());
    }

    /**
     * Fields are set directly rather than through arguments, so both values exist only in this
     * instance.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call inserts a new MediaStore row.
     */
    public Uri getSaveUri() {
        return insertImageUri(getContext(), saveFormat);
    }

    /**
     * JPEG maps to "jpeg", while PNG and any other format fall back to "png", so the MIME type
     * becomes image/jpeg or image/png.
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
     * Asks for external write permission, then loads uri into cropImageView as a thumbnail, with
     * frameRect as the starting frame. The filter drops a denied request, so nothing loads and the
     * chain just completes.
     */
    private Disposable requestPermissionAndSave(final Uri uri) {
        sourceUri = uri;
        return new RxPermissions(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean granted) throws Exception {
                        return granted;
                    }
                }).flatMapCompletable(new Function<Boolean, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull Boolean granted) throws Exception {
                        return cropImageView.load(uri)
                                .useThumbnail(true)
                                .initialFrameRect(frameRect)
                                .executeAsCompletable();
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * Adds the dialog under progressDialogTag so dismissProgress can find it;
     * commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    public void showProgress() {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
        getFragmentManager().beginTransaction().add(fragment, progressDialogTag).commitAllowingStateLoss();
    }

    public void dismissProgress() {
        // Returns without removing anything when the fragment is not resumed or has no
        // FragmentManager.
        if (!isResumed()) return;
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        ProgressDialogFragment fragment = (ProgressDialogFragment)
                fm.findFragmentByTag(progressDialogTag);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * ratioX values 0, 100 and 1000 act as mode markers rather than ratios, selecting fit image,
     * circle and free. Any other item sets a fixed ratio, so an item with ratioX 4 and ratioY 3
     * calls setCustomRatio(4, 3) after both are cast to int. position must be a valid index into
     * AppConfig.getRatioItems().
     */
    @Override
    public void onRatioSelected(int position) {
        if (AppConfig.getRatioItems().get(position).getRatioX() == 0) {
            cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        } else if (AppConfig.getRatioItems().get(position).getRatioX() == 100) {
            cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else if (AppConfig.getRatioItems().get(position).getRatioX() == 1000) {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            cropImageView.setCustomRatio((int) AppConfig.getRatioItems().get(position).getRatioX(), (int) AppConfig.getRatioItems().get(position).getRatioY());
        }
    }

    /**
     * Done passes the cropped bitmap to the listener, if there is one, before popping the back
     * stack; exit only pops, so the listener hears nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_done:
                if (listener != null) {
                    listener.onCropDone(cropImageView.getCroppedBitmap());
                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_crop_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
