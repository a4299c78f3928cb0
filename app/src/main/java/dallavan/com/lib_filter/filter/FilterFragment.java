/*
 * Builds a filter screen around one source bitmap given by a newInstance factory. onViewCreated
 * shows the source in the preview, makes the presets with their small thumbnails and hands them to
 * a horizontal strip, whose taps come back through onThumbnailSelected. Save runs the selected
 * preset's filter on the full source through GpuFilterHelper and passes the result to deliver,
 * which subclasses may override. Close, like save without a photo, only pops the back stack.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import dallavan.com.lib_filter.filter.callback.FilterCallback;
import dallavan.com.lib_filter.filter.gpu.FilterItem;
import dallavan.com.lib_filter.filter.gpu.GPUImageView;
import dallavan.com.lib_filter.filter.gpu.GpuFilterHelper;
import dallavan.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ToneFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.WarmthFilter;
import dallavan.com.lib_filter.filter.gpu.base.FilterGroup;
import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;
import dallavan.com.photoblender.adapter.OverlayThumbnailAdapter;

import com.app.editor.photoeditor.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * The filter screen: a preview of the photo and a strip of colour presets, each shown on a small
 * copy of the photo. A tap previews a preset; apply hands the filtered photo to the host; close
 * pops the screen and changes nothing.
 */
public class FilterFragment extends Fragment implements View.OnClickListener,
        OverlayThumbnailAdapter.ThumbnailClickListener {

    /**
     * The longest side, in pixels, of the copy that presets are previewed on: 4000 × 3000 becomes
     * 160 × 120.
     */
    private static final int THUMBNAIL_SIZE = 160;
    /**
     * Package-visible so the subclass factory can fill it.
     */
    Bitmap sourceBitmap;
    UnifiedNativeAd nativeAd;
    private FilterListener filterListener;
    private OnFilterListener onFilterListener;
    private GPUImageView preview;
    private ArrayList<FilterItem> presets;
    /**
     * An index into presets; 0 is the untouched preset and also the strip's first highlighted
     * item.
     */
    private int selectedIndex = 0;

    /**
     * Each factory sets only one of the two listener fields, and deliver uses whichever is set.
     */
    public static FilterFragment newInstance(Bitmap src, FilterListener listener, UnifiedNativeAd ad) {
        FilterFragment fragment = new FilterFragment();
        fragment.sourceBitmap = src;
        fragment.filterListener = listener;
        fragment.nativeAd = ad;
        return fragment;
    }

    public static FilterFragment newInstance(Bitmap src, OnFilterListener listener, UnifiedNativeAd ad) {
        FilterFragment fragment = new FilterFragment();
        fragment.sourceBitmap = src;
        fragment.onFilterListener = listener;
        fragment.nativeAd = ad;
        return fragment;
    }

    /**
     * Hosts that close the filter screen themselves. Each takes the result in the form it needs.
     */
    public interface FilterListener {
        /**
         * The filtered photo.
         */
        default void onBitmapChanged(Bitmap filtered) {
        }

        /**
         * The absolute path of the filtered photo, saved as a PNG in the cache folder.
         */
        default void onFilterSelected(String photoPath) {
        }
    }

    /**
     * A host that leaves closing to the filter screen. A null result keeps the photo as it is.
     */
    public interface OnFilterListener {
        void onFilterChanged(Bitmap filtered);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preview = view.findViewById(R.id.img_filter_preview);
        preview.setImage(sourceBitmap);
        view.findViewById(R.id.btn_filter_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_filter_save).setOnClickListener(this);
        presets = createPresets();
        RecyclerView recycler = view.findViewById(R.id.filter_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(new OverlayThumbnailAdapter(requireContext(), presets, selectedIndex).setListener(this));
        UnifiedNativeAdView adView = view.findViewById(R.id.add_view);
        // With no ad its view is hidden; otherwise the headline view is registered and filled
        // before setNativeAd binds the ad.
        if (nativeAd == null) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.setNativeAd(nativeAd);
        }
    }

    /**
     * The presets, in strip order; the first leaves the photo as it is.
     */
    private ArrayList<FilterItem> createPresets() {
        Bitmap small = sourceBitmap;
        // With no source the size is 0, so no thumbnails are made and each preset has only a name
        // and a filter.
        int size = sourceBitmap == null ? 0 : Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        if (size > THUMBNAIL_SIZE) {
            // Scales the longer side to 160 and keeps the ratio. max(1, ...) stops a thin side
            // from rounding to 0, so 4000 × 10 gives 160 × 1.
            small = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, sourceBitmap.getWidth() * THUMBNAIL_SIZE / size),
                    Math.max(1, sourceBitmap.getHeight() * THUMBNAIL_SIZE / size), true);
        }
        ArrayList<FilterItem> items = new ArrayList<>();
        // An empty group applies no filter, which keeps index 0 equal to the photo as it is.
        addPreset(items, small, R.string.filter_original, group());
        addPreset(items, small, R.string.filter_mono, new ToneFilter(-1f));
        addPreset(items, small, R.string.filter_sepia, group(new ToneFilter(-1f), new WarmthFilter(0.8f, 1f, 1f)));
        addPreset(items, small, R.string.filter_vivid, group(new ToneFilter(0.6f), new ContrastFilter(1.2f)));
        addPreset(items, small, R.string.filter_warm, new WarmthFilter(0.6f, 1f, 1f));
        addPreset(items, small, R.string.filter_cool, new WarmthFilter(-0.6f, 1f, 1f));
        return items;
    }

    private void addPreset(ArrayList<FilterItem> items, Bitmap small, int name, GPUFilter filter) {
        FilterItem item = new FilterItem();
        item.setName(getString(name));
        item.setFilter(filter);
        if (small != null) {
            // Each filter runs once here on the small copy. The same filter object is later set on
            // the preview and run on the full photo.
            item.setThumbnail(filter.apply(small));
        }
        items.add(item);
    }

    private static GPUFilter group(GPUFilter... filters) {
        return new FilterGroup(new ArrayList<>(Arrays.asList(filters)));
    }

    @Override
    public void onThumbnailSelected(int layerPosition, int index) {
        // layerPosition is not used here.
        selectedIndex = index;
        preview.setFilter(presets.get(index).getFilter());
        // setFilter alone doesn't redraw; requestRender runs the filter on the preview copy.
        preview.requestRender();
    }

    @Override
    public void onClick(View v) {
        // Filters the full-size source, not the preview copy, with the selected preset.
        if (v.getId() == R.id.btn_filter_save && sourceBitmap != null) {
            GpuFilterHelper.applyFilter(sourceBitmap, presets.get(selectedIndex).getFilter(), new FilterCallback() {
                @Override
                public void onFiltered(Bitmap result) {
                    deliver(result);
                }
            });
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A FilterListener host gets both forms and closes this screen in the one it implements; an
     * OnFilterListener host gets the bitmap and this screen closes itself.
     */
    void deliver(Bitmap result) {
        if (filterListener != null) {
            filterListener.onBitmapChanged(result);
            // Saves to the cache even for a host that only wants the bitmap; the path is null when
            // writing failed.
            filterListener.onFilterSelected(saveToCache(result));
        } else if (onFilterListener != null) {
            onFilterListener.onFilterChanged(result);
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private String saveToCache(Bitmap bitmap) {
        // The file name is fixed, so each save overwrites the last one.
        File file = new File(requireContext().getCacheDir(), "img_filter.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
