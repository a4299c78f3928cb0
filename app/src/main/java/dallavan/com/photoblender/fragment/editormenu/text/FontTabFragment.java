/*
 * Builds a horizontal list of font names, each label drawn in its own typeface: three system faces
 * first, then every file in the fonts asset folder. Two parallel lists hold the names and
 * typefaces under the same index; binding reads both, and a click sends the typeface at the
 * holder's current position to the text editor listener. Once laid out, the panel shifts itself
 * down to sit above the menu whose height comes in its arguments. Its expand button asks the tab
 * listener to close it.
 */
package dallavan.com.photoblender.fragment.editormenu.text;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.template.text.TabBaseFragment;

/**
 * Font tab: the system faces and the fonts under assets/fonts, each shown in its face; a tap sets
 * the sticker's typeface.
 */
public class FontTabFragment extends TabBaseFragment {

    private static final String FONT_FOLDER = "fonts";

    private TextEditorFragment.Listener listener;
    /**
     * names and typefaces grow together in loadFonts, so index i of one always matches index i of
     * the other; the adapter takes its item count from names.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Typeface> typefaces = new ArrayList<>();

    public FontTabFragment setListener(TextEditorFragment.Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_font_text, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFonts();
        RecyclerView recyclerView = view.findViewById(R.id.listFont);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new FontAdapter());
        view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabListener != null) {
                    // TextEditorFragment answers this by removing the panel.
                    tabListener.onTabExpand(TAB_INPUT);
                }
            }
        });
        // Placed just above the text menu, as the other tabs.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so both heights are known. For example, content 1600, panel
                // 300 and menu 200 give a translation of 1600 - 300 - 200 = 1100 px.
                View contentMain = requireActivity().findViewById(R.id.content_main);
                view.setTranslationY(contentMain.getHeight() - view.getHeight()
                        - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT"));
            }
        });
        // An empty click listener makes the panel clickable, so taps on its blank area are
        // consumed instead of reaching the views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void loadFonts() {
        // The system faces come first, at positions 0 to 2.
        names.add("Sans");
        typefaces.add(Typeface.SANS_SERIF);
        names.add("Serif");
        typefaces.add(Typeface.SERIF);
        names.add("Mono");
        typefaces.add(Typeface.MONOSPACE);
        try {
            for (String file : requireActivity().getAssets().list(FONT_FOLDER)) {
                // Strips only a trailing .otf or .ttf, so Lobster.ttf becomes Lobster; any other
                // file name is kept whole.
                names.add(file.replaceFirst("\\.[ot]tf$", ""));
                typefaces.add(Typeface.createFromAsset(requireActivity().getAssets(), FONT_FOLDER + "/" + file));
            }
        } catch (IOException e) {
            // If the folder can't be listed, only the three system faces are offered.
            e.printStackTrace();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the ratio list's item layout; its ratio_label view shows the font name.
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            TextView label = holder.itemView.findViewById(R.id.ratio_label);
            label.setText(names.get(position));
            label.setTypeface(typefaces.get(position));
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the position at click time rather than the bound one, so the
                        // typeface matches the item even if the adapter has moved it.
                        listener.onTypefaceChanged(typefaces.get(holder.getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    @Override
    public void onPermissionGranted() {
    }
}
