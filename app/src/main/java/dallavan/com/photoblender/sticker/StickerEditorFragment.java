package dallavan.com.photoblender.sticker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import dallavan.com.photoblender.adapter.sticker.LibraryAdapter;

/**
 * Panel for sticker opacity and the sticker library. The listeners and opacity live only in fields
 * set by newInstance; when the system recreates the panel, the listeners come back from the target
 * fragment (the host), and opacity does not.
 */
public class StickerEditorFragment extends Fragment implements DiscreteSeekBar.OnProgressChangeListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private LibraryAdapter.LibraryItemListener stickerListener;
    private DiscreteSeekBar opacitySeekBar;
    private OnDoneListener doneListener;
    private int opacity = 0;

    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Needs recyclerView already assigned, which is why onViewCreated calls bindViews first.
     */
    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        LibraryAdapter libraryAdapter = new LibraryAdapter(getActivity()).setListener(this.stickerListener);
        recyclerView.setAdapter(libraryAdapter);
    }

    private void bindViews() {
        recyclerView = getView().findViewById(R.id.editer_rview);
        getView().findViewById(R.id.btn_done).setOnClickListener(this);
        opacitySeekBar = getView().findViewById(R.id.sticker_opacity_seekbar);
        // With an offset of 20, progress 0..235 covers stored values 20..255; opacity 255
        // gives progress 235.
        opacitySeekBar.setMax(235);
        // the seek bar is offset by 20 from the stored value
        opacitySeekBar.setProgress(opacity - 20);
        // The listener is attached after setProgress, and onProgressChanged also requires
        // fromUser, so the initial value is never reported back.
        opacitySeekBar.setOnProgressChangeListener(this);
    }

    public static StickerEditorFragment newInstance(Bundle arg, LibraryAdapter.LibraryItemListener listener, OnDoneListener doneListener, int opacity) {
        StickerEditorFragment fragment = new StickerEditorFragment();
        fragment.stickerListener = listener;
        fragment.setArguments(arg);
        fragment.opacity = opacity;
        fragment.doneListener = doneListener;
        // The host as target fragment: the system hands it back when it recreates this panel.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (stickerListener == null && getTargetFragment() != null) {
            // The hosts hand themselves in as both listeners.
            stickerListener = (LibraryAdapter.LibraryItemListener) getTargetFragment();
            doneListener = (OnDoneListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editer, container, false);
    }

    @Override
    public void onResume() {
        // hide the soft keyboard shortly afterwards
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 120 ms after onResume, so getActivity() is checked again then rather
                // than at the call.
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }, 120);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupRecycler();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                // doneListener is optional; without one the button does nothing.
                if (doneListener != null) {
                    doneListener.onDone();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // The raw progress is passed on as it is, with no offset added.
        if (stickerListener != null && fromUser) {
            stickerListener.onStickerOpacityChanged(value);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}
