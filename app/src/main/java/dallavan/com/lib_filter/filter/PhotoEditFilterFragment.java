/*
 * Reuses the whole filter screen and changes only where the result goes: deliver hands it to this
 * class's own listener, then pops the back stack.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The filter screen of the single-photo editor: FilterFragment's screen with its own listener. It
 * closes itself after handing over the result.
 */
public class PhotoEditFilterFragment extends FilterFragment {

    /**
     * Has its own listener type; the parent's two listener fields stay null.
     */
    private OnFilterListener listener;

    public static PhotoEditFilterFragment newInstance(Bitmap src, OnFilterListener listener, UnifiedNativeAd ad) {
        PhotoEditFilterFragment fragment = new PhotoEditFilterFragment();
        fragment.sourceBitmap = src;
        fragment.listener = listener;
        fragment.nativeAd = ad;
        return fragment;
    }

    public interface OnFilterListener {
        void onFilterDone(Bitmap filtered);
    }

    @Override
    void deliver(Bitmap result) {
        listener.onFilterDone(result);
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}
