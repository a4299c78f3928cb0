package dallavan.com.photoblender.editormenu;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.i0;
import androidx.appcompat.widget.AppCompatImageView;

import dallavan.com.photoblender.custom.collage.ToastUtils;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.util.FileUtils;
import dallavan.com.photoblender.util.ShareHelper;

import com.app.editor.photoeditor.R;
import com.lib.collageview.util.Logger;
import lib.media.util.path.MediaScanner;

/**
 * Shows the image just saved at the URI under key_uri_file_save. Back, delete, share and gallery
 * actions all use that one URI.
 */
public class SaveFragment extends BasePermissionFragment implements View.OnClickListener {
    private static final String TAG = SaveFragment.class.getSimpleName();
    private Uri fileUri;

    public static SaveFragment newInstance(Bundle bundle) {
        SaveFragment fragment = new SaveFragment();
        fragment.a5(bundle);
        return fragment;
    }

    /**
     * Keep editing only closes the dialog. OK resolves the URI to a file path, deletes that file,
     * shows a toast and leaves the screen.
     */
    public void showDeleteConfirmation() {
        new androidx.appcompat.app.c_2.a(w2(), R.style.AlertDialogCustom)
                .d(false)
                .m(R.string.dialog_message)
                .r(R.string.keep_editing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .B(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is resolved when OK is clicked, not when the dialog is built.
                        String path = MediaScanner.getPath(w2(), fileUri);
                        FileUtils.deleteFile(D2(), path);
                        ToastUtils.show(w2(), w2(), Z2(R.string.delete_photo_success));
                        w2().onBackPressed();
                    }
                })
                .O();
    }

    @Override
    public View N3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save, container, false);

    }

    private AppCompatImageView saveImage;

    @Override
    public void j4(View view, @i0 Bundle savedInstanceState) {
        super.j4(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        view.findViewById(R.id.bt_delete).setOnClickListener(this);
        view.findViewById(R.id.bt_share).setOnClickListener(this);
        view.findViewById(R.id.iv_gallery).setOnClickListener(this);

        // Read once here and reused by every action in onClick.
        fileUri = B2().getParcelable("key_uri_file_save");

        Logger.logTag(TAG, "mUriPhoto=" + fileUri.getPath());

        saveImage = (AppCompatImageView) g3().findViewById(R.id.save_image);

        if (fileUri != null) {
            f.c.a.c.d_2.x().j(String.valueOf(fileUri), saveImage);
        }

        // Shows the ad only when the current millisecond count is even, which is about half of the
        // visits.
        if (System.currentTimeMillis() % 2 == 0) {
            adHelper.showAd();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                w2().onBackPressed();
                break;

            case R.id.bt_delete:
                showDeleteConfirmation();
                break;

            case R.id.bt_share:
                ShareHelper.shareImage(w2(), fileUri);
                break;

            case R.id.iv_gallery:
                ShareHelper.viewInGallery(w2(), fileUri);
                break;
        }

    }

    @Override
    public void onPermissionGranted() {

    }
}
