/*
 * Shows a freshly saved image from the key_uri_file_save URI and offers back, delete, share and
 * view-in-gallery actions on it. onViewCreated reads the URI into fileUri and loads it into
 * save_image through Universal Image Loader. onClick and the delete dialog later act on that same
 * field. Delete asks for confirmation first; on OK it turns the URI into a file path, deletes the
 * file, shows a toast and leaves the screen.
 */
package dallavan.com.photoblender.editormenu;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import dallavan.com.photoblender.custom.collage.ToastUtils;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.utils.FileUtils;
import dallavan.com.photoblender.utils.ShareHelper;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.Logger;
import lib.core.image.util.MediaScanner;

public class SaveFragment extends BasePermissionFragment implements View.OnClickListener {
    private static final String TAG = SaveFragment.class.getSimpleName();
    private Uri fileUri;

    /**
     * The caller's bundle becomes the arguments as it is; it is expected to carry the image URI
     * under key_uri_file_save.
     */
    public static SaveFragment newInstance(Bundle bundle) {
        SaveFragment fragment = new SaveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showDeleteConfirmation() {
        // Not cancelable, so the user has to pick a button; the negative button only closes the
        // dialog.
        new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setCancelable(false)
                .setMessage(R.string.dialog_message)
                .setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URI is turned into a path through MediaScanner because
                        // FileUtils.deleteFile takes a path, not a URI.
                        String path = MediaScanner.getPath(getActivity(), fileUri);
                        FileUtils.deleteFile(getContext(), path);
                        ToastUtils.show(getActivity(), getActivity(), getString(R.string.delete_photo_success));
                        // The back press after deleting closes this screen, so the deleted image
                        // is no longer shown.
                        getActivity().onBackPressed();
                    }
                })
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save, container, false);

    }

    private AppCompatImageView saveImage;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        view.findViewById(R.id.bt_delete).setOnClickListener(this);
        view.findViewById(R.id.bt_share).setOnClickListener(this);
        view.findViewById(R.id.iv_gallery).setOnClickListener(this);

        // Read here rather than in onCreate, so fileUri is null until the view has been created.
        fileUri = getArguments().getParcelable("key_uri_file_save");

        Logger.logTag(TAG, "mUriPhoto=" + (fileUri == null ? null : fileUri.getPath()));

        saveImage = getView().findViewById(R.id.save_image);

        // With no URI, nothing is loaded and the image view keeps what the layout gives it.
        if (fileUri != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(String.valueOf(fileUri), saveImage);
        }

        // Shows an ad only when the current millisecond count is even, so on roughly half the
        // times this screen opens.
        if (System.currentTimeMillis() % 2 == 0) {
            adHelper.showAd();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;

            case R.id.bt_delete:
                showDeleteConfirmation();
                break;

            case R.id.bt_share:
                // Share and gallery both work from the fileUri read in onViewCreated.
                ShareHelper.shareImage(getActivity(), fileUri);
                break;

            case R.id.iv_gallery:
                ShareHelper.viewInGallery(getActivity(), fileUri);
                break;
        }

    }

    @Override
    public void onPermissionGranted() {

    }
}
