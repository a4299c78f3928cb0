package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dallavan.com.photoblender.custom.viewpager.HackyViewPager;
import dallavan.com.photoblender.utils.FileUtils;
import dallavan.com.photoblender.utils.MediaUriUtils;
import dallavan.com.photoblender.utils.ShareHelper;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over ShareHelper.photos, with share, delete and open actions for the photo on
 * screen.
 */
public class PreviewFragment extends BasePermissionFragment implements View.OnClickListener {

    /**
     * Follows the page in view and selects the photo that every button acts on.
     */
    private int currentIndex = 0;
    private int startPosition;
    public boolean fromEditor = false;
    private String currentPath;
    private FrameLayout adContainer;


    /**
     * Deletes the photo at currentIndex through a MediaStore content URI built from its id.
     */
    private void deletePhoto() {
        long id = ShareHelper.photos.get(currentIndex).id;
        Uri uri = MediaUriUtils.buildUri(id, 1);
        delete(uri);
    }

    private void delete(Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        // Three paths by API level. From R on, the system asks the user through a delete request.
        // On Q a direct delete is tried, and a security exception leads to a user prompt. Below Q
        // the file is removed by path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            IntentSender intentSender = null;
            intentSender = MediaStore.createDeleteRequest(M4().getContentResolver(),
                    uris).getIntentSender();
            try {
                // The outcome arrives in E3 under deleteRequestCode.
                y5(intentSender, deleteRequestCode, null, 0,
                        0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                // Success counts only when exactly one row was removed.
                boolean isTrashed = O4().getContentResolver().delete(uri, null, null) == 1;
                if (isTrashed) {
                    Intent intent = new Intent();
                    // Request code 69 with RESULT_OK is what c3() receives on success. The same
                    // notify, toast and pop sequence runs on every successful path.
                    c3().E3(69, Activity.RESULT_OK, intent);
                    Toast.makeText(w2(), Z2(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                    M4().u().O0();
                }
            } catch (SecurityException exception) {
                final RecoverableSecurityException securityException = (RecoverableSecurityException) exception;
                // The user-action intent from the exception lets the user allow the delete. Its
                // outcome also comes back under deleteRequestCode.
                IntentSender intentSender = securityException.getUserAction().getActionIntent().getIntentSender();
                try {
                    y5(intentSender, deleteRequestCode, null, 0,
                            0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below Q the file is removed through its path, and success is reported right after
            // the call.
            FileUtils.deleteFile(O4(), ShareHelper.photos.get(currentIndex).getPath());
            Intent intent = new Intent();
            c3().E3(69, Activity.RESULT_OK, intent);
            Toast.makeText(w2(), Z2(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
            M4().u().O0();
        }
    }

    /**
     * One PhotoView per page, loaded through Glide from the content URI of the photo at that
     * position. A removed page's view is taken out of the container.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int h() {
            return ShareHelper.photos.size();
        }

        @Override
        public boolean n(View view, Object o) {
            // m returns the view itself, so this identity check pairs each view only with the
            // object created for it.
            return view == o;
        }

        @Override
        public View m(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Uri path = MediaUriUtils.buildUri(ShareHelper.photos.get(position).id, 1);
            Glide.D(context).u().d(path).w1(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;

        }

        @Override
        public void e(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private HackyViewPager viewPager;


    public static PreviewFragment newInstance(int startPosition, boolean fromEditor) {

        PreviewFragment fragment = new PreviewFragment();
        fragment.startPosition = startPosition;
        fragment.fromEditor = fromEditor;
        return fragment;
    }

    /**
     * Completes a delete the user confirmed in the system prompt. Any other result code, such as a
     * cancel, leaves the screen open.
     */
    @Override
    public void E3(int requestCode, int resultCode, @Nullable Intent data) {
        super.E3(requestCode, resultCode, data);
        if (requestCode == deleteRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                c3().E3(69, Activity.RESULT_OK, intent);
                Toast.makeText(w2(), Z2(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                M4().u().O0();
            }
        }
    }

    @Override
    public void J3(Bundle savedInstanceState) {
        super.J3(savedInstanceState);
    }

    @Override
    public View N3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    private AdSize createAdSize() {
        Display display = M4().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp for the banner. 1080 px at density 2.75 gives 392, truncated from 392.7.
        int adWidth = (int) (widthPixels / density);
        return AdSize.b(D2(), adWidth);
    }

    private void initAdBanner() {
        adContainer = g3().findViewById(R.id.preview_containerAds);
        AdView adView = new AdView(O4());
        adView.setAdUnitId(Z2(R.string.ads_banner));
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().f();
        adView.c(adRequest);
    }

    @Override
    public void j4(View view, @Nullable Bundle savedInstanceState) {
        super.j4(view, savedInstanceState);
        M4().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        f5(true);
        initAdBanner();
        initViews();
        PreviewPagerAdapter viewPagerAdapter = new PreviewPagerAdapter(w2());
        viewPager.setAdapter(viewPagerAdapter);
        // The page-change listener is registered afterwards, so the starting page does not reach
        // z1. currentPath and currentIndex are therefore set by hand, and startPosition must be a
        // valid index into ShareHelper.photos.
        viewPager.setCurrentItem(startPosition);
        currentPath = ShareHelper.photos.get(startPosition).getPath();
        currentIndex = startPosition;
        viewPager.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void W(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void z1(int position) {
                currentPath = ShareHelper.photos.get(position).getPath();
                currentIndex = position;
            }

            @Override
            public void u1(int state) {

            }
        });
    }

    private boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        PackageManager packageManager = D2().getPackageManager();
        // The URI is built before the switch for every button, including exit and home, so
        // ShareHelper.photos must still hold currentIndex.
        final Uri uri = MediaUriUtils.buildUri(ShareHelper.photos.get(currentIndex).id, 1);
        switch (v.getId()) {
            case R.id.btn_preview_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                w2().startActivity(Intent.createChooser(intent, "Share Image!"));
                break;
            case R.id.btn_preview_exit:
                M4().u().O0();
                break;
            case R.id.btn_printerest:
                // Each app-specific share is sent only if that package is installed; otherwise a
                // toast asks the user to install it.
                if (isAppInstalled("com.pinterest", packageManager)) {
                    ShareHelper.shareToApp("com.pinterest", w2(), uri);
                } else {
                    Toast.makeText(D2(), D2().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_instar:
                if (isAppInstalled("com.instagram.android", packageManager)) {
                    ShareHelper.shareToApp("com.instagram.android", w2(), uri);
                } else {
                    Toast.makeText(D2(), D2().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_fb:
                if (isAppInstalled("com.facebook.katana", packageManager)) {
                    ShareHelper.shareToApp("com.facebook.katana", w2(), uri);
                } else {
                    Toast.makeText(D2(), D2().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_twitter:
                if (isAppInstalled("com.twitter.android", packageManager)) {
                    ShareHelper.shareToApp("com.twitter.android", w2(), uri);
                } else {
                    Toast.makeText(D2(), D2().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_preview_delete:
                // Deletion starts only after the user confirms. The negative button just dismisses
                // the dialog.
                showRationaleDialog(Z2(R.string.Confirm), Z2(R.string.delete_image),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deletePhoto();
                            }
                        }, Z2(R.string.yes), (dialog, which) -> dialog.dismiss(), Z2(R.string.no));
                break;
            case R.id.btn_preview_gallery:
                ShareHelper.shareImage(w2(), uri);
                break;
            case R.id.btn_preview_home:
                if (w2() != null) {
                    w2().finish();
                }
                break;
        }
    }

    @Override
    public void onPermissionGranted() {

    }

    private void initViews() {
        viewPager = g3().findViewById(R.id.view_pager);
        g3().findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        g3().findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        g3().findViewById(R.id.btn_preview_share).setOnClickListener(this);
        g3().findViewById(R.id.btn_preview_exit).setOnClickListener(this);
        g3().findViewById(R.id.btn_preview_home).setOnClickListener(this);
        g3().findViewById(R.id.btn_share_instar).setOnClickListener(this);
        g3().findViewById(R.id.btn_share_fb).setOnClickListener(this);
        g3().findViewById(R.id.btn_printerest).setOnClickListener(this);
        g3().findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    /**
     * Request code that ties delete prompts to their result in E3.
     */
    private final int deleteRequestCode = 400;
}
