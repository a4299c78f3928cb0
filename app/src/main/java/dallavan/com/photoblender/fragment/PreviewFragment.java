/*
 * Full-screen pager over ShareHelper.photos that opens at startPosition, tracks the visible photo
 * in currentIndex and acts on it from a row of buttons: share through a chooser or straight to an
 * installed app, hand it to ShareHelper, delete it after confirmation, go back, or finish the
 * activity. Each page is a zoomable PhotoView that Glide loads from a MediaStore URI built from
 * the photo's id. Deletion branches by API level: from R it asks the system for a delete request;
 * on Q it deletes directly and falls back to the recoverable-security prompt; below Q it deletes
 * the file by path. Prompted deletes finish their success steps in onActivityResult.
 */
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

public class PreviewFragment extends BasePermissionFragment implements View.OnClickListener {

    /**
     * Index into ShareHelper.photos of the page on screen; every button action reads it, so it
     * must stay in step with the pager.
     */
    private int currentIndex = 0;
    private int startPosition;
    public boolean fromEditor = false;
    private String currentPath;
    private FrameLayout adContainer;


    /**
     * Reads currentIndex when the dialog's confirm is tapped, so the page showing at that moment
     * decides which photo is deleted.
     */
    private void deletePhoto() {
        long id = ShareHelper.photos.get(currentIndex).id;
        Uri uri = MediaUriUtils.buildUri(id, 1);
        delete(uri);
    }

    private void delete(Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        // From API 30 the system shows its own delete confirmation for the listed URIs instead of
        // deleting at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            IntentSender intentSender = MediaStore.createDeleteRequest(requireActivity().getContentResolver(),
                    uris).getIntentSender();
            try {
                // The outcome arrives in onActivityResult under deleteRequestCode.
                startIntentSenderForResult(intentSender, deleteRequestCode, null, 0,
                        0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                // If the prompt cannot be launched, only the stack trace is logged; nothing is
                // deleted and the screen stays open.
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                // Counts as success only when exactly one row was removed; any other count leaves
                // the screen open with no message.
                boolean isTrashed = requireContext().getContentResolver().delete(uri, null, null) == 1;
                if (isTrashed) {
                    Intent intent = new Intent();
                    // getTargetFragment() gets request code 69 with RESULT_OK on success. The same
                    // notify, toast and pop sequence runs on every successful path.
                    getTargetFragment().onActivityResult(69, Activity.RESULT_OK, intent);
                    Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            } catch (SecurityException exception) {
                // On Q, the SecurityException carries a user action; launching its intent shows
                // the system prompt, and the prompt's result returns under deleteRequestCode.
                final RecoverableSecurityException securityException = (RecoverableSecurityException) exception;
                IntentSender intentSender = securityException.getUserAction().getActionIntent().getIntentSender();
                try {
                    startIntentSenderForResult(intentSender, deleteRequestCode, null, 0,
                            0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below Q the file is removed by its path through FileUtils, and the success steps
            // follow without a result check.
            FileUtils.deleteFile(requireContext(), ShareHelper.photos.get(currentIndex).getPath());
            Intent intent = new Intent();
            getTargetFragment().onActivityResult(69, Activity.RESULT_OK, intent);
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Reads ShareHelper.photos live for both the count and the items, so the list must not change
     * while the pager is showing unless the adapter is notified.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return ShareHelper.photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so this check pairs each view only with the
            // object created for it.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView; Glide loads the URI into it asynchronously using the
            // adapter's context.
            PhotoView photoView = new PhotoView(container.getContext());
            Uri path = MediaUriUtils.buildUri(ShareHelper.photos.get(position).id, 1);
            Glide.with(context).asDrawable().load(path).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added, since the object returned there
            // is that view.
            container.removeView((View) object);
        }
    }

    private HackyViewPager viewPager;


    /**
     * Arguments are kept in fields rather than a Bundle, so they are not restored if the system
     * recreates the fragment.
     */
    public static PreviewFragment newInstance(int startPosition, boolean fromEditor) {

        PreviewFragment fragment = new PreviewFragment();
        fragment.startPosition = startPosition;
        fragment.fromEditor = fromEditor;
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the results of both the R delete request and the Q access prompt; a cancelled
        // prompt returns a code other than RESULT_OK and leaves the screen as it is.
        if (requestCode == deleteRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(69, Activity.RESULT_OK, intent);
                Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 2.75
     * gives 392 dp after the int cast truncates 392.7.
     */
    private AdSize createAdSize() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * The AdView is created in code and added to the container before the request is sent, so each
     * call to onViewCreated adds another banner view.
     */
    private void initAdBanner() {
        adContainer = getView().findViewById(R.id.preview_containerAds);
        AdView adView = new AdView(requireContext());
        adView.setAdUnitId(getString(R.string.ads_banner));
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden while the preview is shown.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        initAdBanner();
        initViews();
        PreviewPagerAdapter viewPagerAdapter = new PreviewPagerAdapter(getActivity());
        viewPager.setAdapter(viewPagerAdapter);
        // The page-change listener is registered afterwards, so the starting page does not reach
        // onPageSelected. currentPath and currentIndex are set by hand, and startPosition must be a
        // valid index into ShareHelper.photos.
        viewPager.setCurrentItem(startPosition);
        currentPath = ShareHelper.photos.get(startPosition).getPath();
        currentIndex = startPosition;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPath and currentIndex on the page the user settles on; the button
                // actions read currentIndex.
                currentPath = ShareHelper.photos.get(position).getPath();
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A thrown NameNotFoundException is the not-installed signal; flags 0 ask for no extra package
     * details.
     */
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
        PackageManager packageManager = getContext().getPackageManager();
        // The URI is built before the switch, so every button acts on the same photo; this also
        // means currentIndex must be valid even for the exit and home buttons.
        final Uri uri = MediaUriUtils.buildUri(ShareHelper.photos.get(currentIndex).id, 1);
        switch (v.getId()) {
            case R.id.btn_preview_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(intent, "Share Image!"));
                break;
            case R.id.btn_preview_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            // Each direct-share button checks that its target package is installed and shows
            // need_install_app otherwise.
            case R.id.btn_printerest:
                if (isAppInstalled("com.pinterest", packageManager)) {
                    ShareHelper.shareToApp("com.pinterest", getActivity(), uri);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_instar:
                if (isAppInstalled("com.instagram.android", packageManager)) {
                    ShareHelper.shareToApp("com.instagram.android", getActivity(), uri);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_fb:
                if (isAppInstalled("com.facebook.katana", packageManager)) {
                    ShareHelper.shareToApp("com.facebook.katana", getActivity(), uri);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_twitter:
                if (isAppInstalled("com.twitter.android", packageManager)) {
                    ShareHelper.shareToApp("com.twitter.android", getActivity(), uri);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_preview_delete:
                // The first listener runs deletePhoto, and the second only dismisses the dialog.
                showRationaleDialog(getString(R.string.Confirm), getString(R.string.delete_image),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deletePhoto();
                            }
                        }, getString(R.string.yes), (dialog, which) -> dialog.dismiss(), getString(R.string.no));
                break;
            case R.id.btn_preview_gallery:
                ShareHelper.shareImage(getActivity(), uri);
                break;
            case R.id.btn_preview_home:
                // Finishes the whole activity, not just this screen; the null check covers a click
                // that arrives after detaching.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Uses getView(), so it must run after onCreateView, and before onViewCreated attaches the
     * pager adapter.
     */
    private void initViews() {
        viewPager = getView().findViewById(R.id.view_pager);
        getView().findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_share).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_home).setOnClickListener(this);
        getView().findViewById(R.id.btn_share_instar).setOnClickListener(this);
        getView().findViewById(R.id.btn_share_fb).setOnClickListener(this);
        getView().findViewById(R.id.btn_printerest).setOnClickListener(this);
        getView().findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    /**
     * Request code that ties delete prompts to their result in onActivityResult.
     */
    private final int deleteRequestCode = 400;
}
