/*
 * Shows the photo at a given Uri in a MirrorView, with a horizontal list of mirror layouts below
 * it. A background task loads the photo and hands it to the view together with the current mode.
 * Picking a layout updates both the static mode and the view. Save renders the view to a PNG in
 * the cache directory, passes the listener a bundle naming the tool, and pops this screen off the
 * back stack; exit only pops it.
 */
package dallavan.com.photoblender.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dallavan.com.photoblender.adapter.MirrorAdapter;
import dallavan.com.photoblender.ui.mirror.MirrorState;
import dallavan.com.photoblender.ui.mirror.MirrorView;
import editor.lib.common.loader.BitmapLoader;

/**
 * Mirror editor for the photo at imageUri. The user picks a layout and drags the repeated part;
 * save writes the result to the cache file "img_mirror" and tells the listener.
 */
public class MirrorFragment extends Fragment implements View.OnClickListener, MirrorAdapter.MirrorSelectListener {

    /**
     * The MirrorState mode of the layout shown when the screen opens; the last one picked.
     */
    public static int mode = MirrorState.MODE_TOP_LEFT;

    private MirrorListener listener;
    private Uri imageUri;
    private Bitmap bitmap;
    private MirrorView mirrorView;

    /**
     * Listener and Uri are written straight into fields, not into the arguments Bundle, so only
     * the instance built here has them.
     */
    public static MirrorFragment newInstance(MirrorListener listener, Uri imageUri) {
        MirrorFragment fragment = new MirrorFragment();
        fragment.listener = listener;
        fragment.imageUri = imageUri;
        return fragment;
    }

    public interface MirrorListener {
        void onMirrorDone(Bundle b);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mirror, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mirrorView = view.findViewById(R.id.mirror_view);
        view.findViewById(R.id.btn_mirror_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_save).setOnClickListener(this);
        // Finds the list position of the saved mode in MirrorView.MODES. If mode is not in MODES,
        // position 0 is highlighted.
        int selected = 0;
        for (int i = 0; i < MirrorView.MODES.length; i++) {
            if (MirrorView.MODES[i] == mode) {
                selected = i;
            }
        }
        RecyclerView list = view.findViewById(R.id.mirror_rview);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(new MirrorAdapter(getContext(), getResources().getStringArray(R.array.mirror_layouts), selected)
                .setListener(this));
        // The bitmap arrives later, so save does nothing until onPostExecute has stored it.
        new LoadTask(requireContext().getApplicationContext()).execute();
    }

    @Override
    public void onLayoutSelected(int position) {
        // Turns the list position into a mode, so the mirror_layouts strings must be in the same
        // order as MODES. The static field keeps the choice for the next time the screen opens.
        mode = MirrorView.MODES[position];
        mirrorView.setMode(mode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mirror_save:
                // Save is ignored while the photo is still loading or after it failed to load.
                if (bitmap == null) {
                    break;
                }
                // Every save uses the same file name, so each one overwrites the previous result.
                File file = new File(requireContext().getCacheDir(), "img_mirror");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    mirrorView.render().compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // On a write error the screen stays open and the listener is not called.
                    Toast.makeText(getContext(), R.string.imgerror, Toast.LENGTH_SHORT).show();
                    break;
                }
                Bundle bundle = new Bundle();
                // Tells the listener which tool wrote the cache file.
                bundle.putString("fun_fragment", "MIRROR");
                if (listener != null) {
                    listener.onMirrorDone(bundle);
                }
                // Leaves the screen whether or not a listener was set.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_mirror_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Loads the photo off the UI thread, at most at the screen's size.
     */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context context;
        private final DisplayMetrics metrics;

        LoadTask(Context context) {
            this.context = context;
            // Read on the calling thread when the task is built; doInBackground then passes the
            // screen's width and height as the size bound.
            this.metrics = context.getResources().getDisplayMetrics();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return new BitmapLoader(context).load(context, imageUri, metrics.widthPixels, metrics.heightPixels);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The fragment may have been removed while the photo loaded; without this check,
            // requireActivity below would throw IllegalStateException.
            if (!isAdded()) {
                return;
            }
            // A null result means no photo could be loaded, so the screen closes rather than show
            // an empty view.
            if (result == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                requireActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            // Stored before the view gets it, so that save becomes active.
            bitmap = result;
            mirrorView.setBitmap(bitmap, mode);
        }
    }
}
