// Stand-in for the colour picker module (library.colorpicker), which can't be had: a row of
// colour swatches (with a transparent one when allowed) that reports each pick.
package library.colorpicker.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker extends Fragment {

    public static final String EXTRA_PREV_BORDER_COLOR = "EXTRA_PREV_BORDER_COLOR";
    public static final String EXTRA_HAS_TRANSPARENT_COLOR = "EXTRA_HAS_TRANSPARENT_COLOR";
    /**
     * "No previous colour".
     */
    public static final int NO_COLOR_VALUE = 30212;

    private ColorPickerListener listener;
    private final List<View> swatches = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private int selectedColor = NO_COLOR_VALUE;

    public ColorPicker setColorListener(ColorPickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A new picker, starting at color, put into the container of the activity.
     */
    public static void show(FragmentActivity activity, int containerId, int color, boolean hasTransparent,
                            ColorPickerListener listener) {
        show(new ColorPicker().setColorListener(listener), activity, containerId, color, hasTransparent);
    }

    /**
     * Puts the picker, starting at color, into the container of the activity.
     */
    public static void show(ColorPicker picker, FragmentActivity activity, int containerId, int color,
                            boolean hasTransparent) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_PREV_BORDER_COLOR, color);
        args.putBoolean(EXTRA_HAS_TRANSPARENT_COLOR, hasTransparent);
        picker.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, picker).commit();
    }

    /**
     * Marks the swatch of this colour as selected.
     */
    public void setColor(int color) {
        selectedColor = color;
        for (int i = 0; i < swatches.size(); i++) {
            mark(swatches.get(i), colors.get(i));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        selectedColor = args.getInt(EXTRA_PREV_BORDER_COLOR, NO_COLOR_VALUE);
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(32 * density);
        int margin = Math.round(4 * density);
        LinearLayout row = new LinearLayout(getContext());
        row.setPadding(margin, margin, margin, margin);
        colors.clear();
        swatches.clear();
        if (args.getBoolean(EXTRA_HAS_TRANSPARENT_COLOR, false)) {
            colors.add(Color.TRANSPARENT);
        }
        colors.add(Color.WHITE);
        colors.add(Color.LTGRAY);
        colors.add(Color.DKGRAY);
        colors.add(Color.BLACK);
        for (int hue = 0; hue < 360; hue += 30) {
            colors.add(Color.HSVToColor(new float[]{hue, 1f, 1f}));
            colors.add(Color.HSVToColor(new float[]{hue, 0.4f, 1f}));
        }
        for (final int color : colors) {
            View swatch = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            row.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(color);
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                }
            });
            swatches.add(swatch);
            mark(swatch, color);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    /**
     * A round swatch; the selected one has a thick blue ring, the transparent one a dashed grey
     * ring.
     */
    private void mark(View swatch, int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        if (color == selectedColor) {
            drawable.setStroke(Math.round(3 * density), 0xFF2196F3);
        } else if (color == Color.TRANSPARENT) {
            drawable.setStroke(Math.round(density), Color.GRAY, 4 * density, 2 * density);
        } else {
            drawable.setStroke(Math.round(density), Color.GRAY);
        }
        swatch.setBackground(drawable);
    }
}
