/*
 * Shows two horizontal lists, one of colors from the color_picker array and one of text patterns
 * from AppConfig, and forwards a pick from either to the listener given to newInstance. Both
 * adapters call back into this fragment through TextStyleListener, and onColorPicked and
 * onPatternPicked relay those calls. onViewCreated builds everything once the layout from
 * onCreateView exists.
 */
package dallavan.com.photoblender.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapter.text.ColorAdapter;
import dallavan.com.photoblender.adapter.text.PatternAdapter;
import dallavan.com.photoblender.listener.TextStyleListener;
import dallavan.com.photoblender.utils.AppConfig;

public class TextSettingFragment extends TextEditBaseFragment implements TextStyleListener {
    private RecyclerView colorRecycler = null;
    private ColorAdapter colorAdapter = null;
    private RecyclerView patternRecycler;
    /**
     * Set only by newInstance; when it is null, color and pattern picks are dropped.
     */
    private OnTextSettingListener settingListener;

    private void initColorPicker() {
        // getActivity() and getView() must both be non-null here, which holds when this is called
        // from onViewCreated.
        int[] colors = getActivity().getResources().getIntArray(R.array.color_picker);
        colorAdapter = new ColorAdapter(getActivity(), colors).setListener(this);
        colorRecycler = getView().findViewById(R.id.recycle_view);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
    }

    private void initPatternList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        patternRecycler.setLayoutManager(layoutManager);
        // Uses the static AppConfig.patterns and patternIcons lists, which onViewCreated loads
        // before this runs.
        PatternAdapter
                patternAdapter = new PatternAdapter(getActivity(), AppConfig.patterns, AppConfig.patternIcons).setListener(this);
        patternRecycler.setAdapter(patternAdapter);
    }

    private void findPatternView() {
        patternRecycler = getView().findViewById(R.id.recycle_view_pattenr);
    }

    public static TextSettingFragment newInstance(OnTextSettingListener listener) {
        TextSettingFragment fragment = new TextSettingFragment();
        fragment.settingListener = listener;
        return fragment;
    }

    @Override
    public void onColorPicked(@ColorInt int color) {
        // The picked color arrives as an ARGB int and is forwarded unchanged.
        if (settingListener != null) {
            settingListener.onColorSelected(color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. Patterns must be loaded before initPatternList reads them, and
        // findPatternView must set patternRecycler before initPatternList uses it.
        AppConfig.loadPatterns();
        findPatternView();
        initColorPicker();
        initPatternList();
    }

    @Override
    public void onPatternPicked(String path) {
        if (settingListener != null) {
            // Passes on the path from the pattern adapter unchanged.
            settingListener.onPatternSelected(path);
        }
    }

    public interface OnTextSettingListener {
        void onColorSelected(@ColorInt int color);

        void onPatternSelected(String pattern);
    }
}
