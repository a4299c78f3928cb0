/*
 * Shows the current image in a TagImageView with a FlareView overlay, lets the user choose a flare
 * group from a horizontal list, and sets the group's alpha with a seek bar. onViewCreated runs in
 * order: load config, find views, show the image, attach the list, load the banner. When the
 * FlareView reports a size change, a delayed task resizes the overlay to the image's drawn
 * rectangle and applies the first flare group. groupAlpha is shared by the seek bar, that task and
 * list selection, so each newly applied group keeps the chosen level.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.FlareListAdapter;
import dallavan.com.photoblender.custom.flares.Flare;
import dallavan.com.photoblender.custom.flares.FlareAdapter;
import dallavan.com.photoblender.custom.flares.FlareItem;
import dallavan.com.photoblender.custom.flares.FlareView;
import dallavan.com.photoblender.custom.flares.TagImageView;
import dallavan.com.photoblender.data.BitmapHolder;
import dallavan.com.photoblender.utils.AppConfig;

import com.app.editor.photoeditor.R;
import com.dallavan.core.BannerAdLoader;

/**
 * Screen that lays a flare group over the image taken from BitmapHolder.currentBitmap and, on save, hands
 * a merged copy back through SaveListener.
 */
public class FlareFragment extends Fragment implements FlareView.SizeChangedListener, FlareListAdapter.FlareSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar seekBar;
    private FrameLayout adsContainer;
    private TagImageView tagImageView;
    private FlareView flareView;
    private RecyclerView recyclerView;


    /**
     * Alpha on the seek bar's 0–100 scale; it starts at 100, so the bar opens full and the first
     * group is drawn at that level.
     */
    private int groupAlpha = 100;

    /**
     * Assigned in showSourceImage; the save branch reads its size and copies it, so it must be
     * non-null before save is tapped.
     */
    private Bitmap sourceBitmap;
    private FlareListAdapter flareListAdapter;

    /**
     * onFlareSelected indexes this adapter with positions reported by the list adapter, so both
     * must list the flares in the same order.
     */
    private FlareAdapter flareAdapter;
    /**
     * Set by newInstance; on a recreated instance it starts null, and onCreate restores it from
     * the target fragment.
     */
    private SaveListener saveListener;

    /**
     * The container's visibility follows the load result: VISIBLE once an ad loads, GONE when
     * loading fails.
     */
    private void initAdsBanner(View view) {
        adsContainer = view.findViewById(R.id.container_ads_banner);
        BannerAdLoader.create(requireActivity(), adsContainer).setListener(new BannerAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                adsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adsContainer.setVisibility(View.GONE);
            }
        }).setAdUnitId(getString(R.string.admob_banner_ad)).load();
        // end ad
    }

    /**
     * Builds a horizontal, non-reversed list over AppConfig.flares, which onViewCreated loads just
     * before calling this; taps come back through onFlareSelected.
     */
    private void setupFlaresList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        flareListAdapter = new FlareListAdapter(getActivity(), AppConfig.flares).setListener(this);
        recyclerView.setAdapter(flareListAdapter);
    }

    /**
     * Uses getView(), so it must run after onCreateView has returned the layout, as it does from
     * onViewCreated. The seek bar gets its range and groupAlpha before its listener is attached,
     * so this first setProgress does not reach onProgressChanged.
     */
    private void initViews() {
        seekBar = getView().findViewById(R.id.flares_seekbar);
        recyclerView = getView().findViewById(R.id.flares_rview);
        flareView = getView().findViewById(R.id.flare_view);
        tagImageView = getView().findViewById(R.id.flare_image);
        getView().findViewById(R.id.btn_flares_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_flares_save).setOnClickListener(this);

        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        seekBar.setMax(100);
        seekBar.setProgress(groupAlpha);
        seekBar.setOnSeekBarChangeListener(this);

        // onSizeChanged below is where the overlay is sized to the image and gets its first flare
        // group.
        flareView.setSizeChangedListener(this);

        flareAdapter = new FlareAdapter(getActivity());
        Flare[] flares = new Flare[flareAdapter.getCount()];

        for (int i = 0; i < flareAdapter.getCount(); i++) {
            flares[i] = flareAdapter.getItem(i);
        }
    }

    public static FlareFragment newInstance(SaveListener listener) {

        FlareFragment fragment = new FlareFragment();
        fragment.saveListener = listener;
        // The host as target fragment: the system hands it back when it recreates this screen.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    /**
     * sourceBitmap is the same object as the holder's bitmap, and the save branch draws onto a
     * copy, so the holder's image is never changed here.
     */
    private void showSourceImage() {
        sourceBitmap = BitmapHolder.currentBitmap;
        tagImageView.setImageBitmap(sourceBitmap);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back only when newInstance did not set the listener; the cast yields null if there
        // is no target, and throws ClassCastException if the target is not a SaveListener.
        if (saveListener == null) saveListener = (SaveListener) getTargetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flares, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The resize is posted 100 ms later on the current thread's looper instead of running inside
     * the size callback, giving the image view time to settle its draw rectangle. Each call
     * re-applies item 0's group, so a later size change replaces whatever group was selected.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the task if it runs before initViews has assigned the views.
                if (flareView == null || tagImageView == null) {
                    return;
                }

                tagImageView.invalidate();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flareView.getLayoutParams();
                if (params != null) {
                    // The overlay matches the image's drawn rectangle. Adding 0.5 before the int
                    // cast rounds to the nearest pixel: a 719.6 px height becomes 720.
                    RectF imageRect = tagImageView.getDrawImageRect();
                    params.height = (int) (imageRect.height() + 0.5f);
                    params.width = (int) (imageRect.width() + 0.5f);

                    flareView.setLayoutParams(params);

                    flareView.setFlareGroup(((FlareItem) flareAdapter.getItem(0)).getFlareGroup());
                    flareView.setGroupAlpha(groupAlpha);
                    flareView.invalidate();
                }
            }
        }, 100);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * groupAlpha is re-applied so the new group keeps the seek bar's level; both the old and the
     * new row are refreshed so each rebinds with the changed selection.
     */
    @Override
    public void onFlareSelected(int oldSelectedPos, int newSelectedPos) {
        flareView.setFlareGroup(((FlareItem) flareAdapter.getItem(newSelectedPos)).getFlareGroup());
        flareView.setGroupAlpha(groupAlpha);
        flareListAdapter.notifyItemChanged(oldSelectedPos);
        flareListAdapter.notifyItemChanged(newSelectedPos);
    }

    /**
     * Order matters: the config must load before setupFlaresList reads AppConfig.flares, and
     * initViews must assign the image view before showSourceImage uses it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppConfig.loadConfig();
        initViews();
        showSourceImage();
        setupFlaresList();
        initAdsBanner(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flares_save:
                Bitmap resultImage;
                // A mutable ARGB_8888 copy is needed so a Canvas can draw on it; the source bitmap
                // stays untouched.
                resultImage = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resultImage);
                Bitmap bitmap = flareView.getResultBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Rect src = null;

                    // A null source rect takes the whole overlay bitmap, and the destination
                    // covers the full source size, so the overlay is scaled from its on-screen
                    // size to the image's pixels. For example, a 720x960 overlay on a 1440x1920
                    // image is scaled by 2.
                    RectF dst = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

                    Paint paint = null;
                    canvas.drawBitmap(bitmap, src, dst, paint);
                }
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "FLARE");

                if (resultImage != sourceBitmap) {
                    if (resultImage != null && !resultImage.isRecycled()) {
                        // goto save image
                        BitmapHolder.resultBitmap = resultImage;
                        // The screen closes only when a listener exists; without one, the result
                        // is stored but the screen stays open.
                        if (saveListener != null) {
                            saveListener.onSave(bundle);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
                break;
            case R.id.btn_flares_exit:
                // Leaves without touching BitmapHolder.resultBitmap.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Runs for user drags and programmatic changes alike; storing the value lets later group
        // changes reuse it.
        groupAlpha = progress;
        flareView.setGroupAlpha(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * onSave is called once BitmapHolder.resultBitmap holds the merged image, so the host reads
     * the image from there and only tags from the bundle.
     */
    public interface SaveListener {
        public void onSave(Bundle bundle);
    }
}
