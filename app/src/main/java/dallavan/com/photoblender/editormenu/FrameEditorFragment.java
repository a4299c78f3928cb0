/*
 * Drives the collage frame editor: a tab strip whose tabs open frame, background, ratio and margin
 * panels in the activity's fl_editor container. Each panel reports back through callbacks that
 * this class forwards to one FrameEditorListener. Arguments supply the starting frame colour,
 * background colour and ratio index; onViewCreated reads them, then registers the tab listener and
 * adds the tabs. Each tab selection removes the current panel, builds a new one from these stored
 * values and recolours the icons. The ratio index carries across panels in selectedIndex, while
 * the frame colour is read once and later picks do not change it.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.google.android.material.tabs.TabLayout;

import com.lib.collageview.utils.Logger;

public class FrameEditorFragment extends BasePermissionFragment implements TabLayout.OnTabSelectedListener,
        BottomMenuFragment.MenuListener,
        BackgroundEditorFragment.BackgroundEditorListener,
       FramePatternFragment.FramePatternListener,
        MarginEditorFragment.MarginEditorListener,
        RatioEditorFragment.RatioEditorListener {


    /**
     * These positions must agree with the order of the icon arrays used when tabs are added.
     */
    public static final int TAB_FRAME = 0;
    public static final int TAB_BACKGROUND = 1;
    public static final int TAB_RATIO = 2;
    public static final int TAB_MARGIN = 3;

    /**
     * Implemented by the host. Each panel callback below maps to one of these methods, and the two
     * onFrameChanged overloads differ by argument count.
     */
    public interface FrameEditorListener {
        void onFrameChanged(int firstColorSelected, int secondColorSelected, int position);

        void onBackgroundChanged(int bgType, int startColorSelected, int endColorSelected);

        void onImageSelected(String imagePath);

        void onRatioChanged(int position);

        void onMarginChanged(int position);

        void onTextureSelected(String texturePath);
        void onAspectRatioChanged(int position, float aspectRatio);

        void onFrameChanged(int color);
    }

    private TabLayout tabLayout;
    /**
     * May be null. Every forwarding callback checks it and drops the event when it is null.
     */
    private FrameEditorListener listener;
    /**
     * Passed to RatioEditorFragment.newInstance. It is set by newInstance and replaced in
     * onViewCreated and by onRatioChanged.
     */
    private int selectedIndex = 5;
    /**
     * Parallel arrays indexed by tab position. onViewCreated may replace both with shorter arrays,
     * and updateTabIcons walks only as many tabs as these arrays hold.
     */
    private int[] unselectedIcons = {
            R.drawable.ic_collage_frame,
            R.drawable.ic_btn_bg,
            R.drawable.ic_btn_ratio,
            R.drawable.ic_btn_margin
    };
    private int[] selectedIcons = {
            R.drawable.ic_frame_blue,
            R.drawable.ic_btn_bg_blue,
            R.drawable.ic_btn_ratio_blue,
            R.drawable.ic_btn_margin_blue
    };
    /**
     * Starting frame colour, kept when no arguments bundle is given. readArguments overwrites it,
     * with 0 if the key is missing.
     */
    private int frameColor = 30212;

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Called from onViewCreated before any tab is added, so frameColor is ready when the first tab
     * opens FramePatternFragment.
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        frameColor = getArguments().getInt("EXTRA_COLOR_FRAME_COLLAGEVIEW");
        Logger.log("frameColorCode=" + frameColor);
    }

    /**
     * The stored index survives only while the fragment has no arguments. Otherwise onViewCreated
     * reads INDEX_POSITION_RATIO, which gives 0 if absent.
     */
    public static FrameEditorFragment newInstance(int selectedIndex) {
        FrameEditorFragment fragment = new FrameEditorFragment();
        fragment.selectedIndex = selectedIndex;
        return fragment;
    }

    /**
     * Closes the open panel when a bottom menu item is chosen.
     */
    @Override
    public void onItemSelected(int position) {
        removeFragment();
    }

    /**
     * Forwards these colours and the position to the host as the three-argument onFrameChanged.
     */
    @Override
    public void onMarginChanged(int firstColorSelected, int secondColorSelected, int position) {
        if (listener != null) {
            listener.onFrameChanged(firstColorSelected, secondColorSelected, position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Marks the tab at pos with its selected icon and resets the rest. For pos 2 with four tabs,
     * tab 2 gets selectedIcons[2] and tabs 0, 1 and 3 get their plain icons.
     */
    public void updateTabIcons(int pos) {
        int n = unselectedIcons.length;
        for (int i = 0; i < n; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (pos == i) {
                    tab.getCustomView().setBackgroundResource(selectedIcons[i]);
                } else {
                    tab.getCustomView().setBackgroundResource(unselectedIcons[i]);
                }
            }
        }
    }

    /**
     * Removes the panel now in fl_editor, if there is one. The commit is scheduled, and a
     * following replace commits after it.
     */
    public void removeFragment() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();

        }
    }

    public FrameEditorFragment setListener(FrameEditorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        return view;
    }

    /**
     * Passes its three values straight through, in order, to onBackgroundChanged.
     */
    @Override
    public void onRoundChanged(int firstSelectedColor, int secondSelectedColor, int position) {
        if (listener != null) {
            listener.onBackgroundChanged(firstSelectedColor, secondSelectedColor, position);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.debug("onTabSelectedEditor", "onTabSelected: " + tab.getPosition());
        // Removing first means a new selection never leaves the previous tab's panel showing, even
        // when the new case adds nothing.
        removeFragment();
        switch (tab.getPosition()) {
            case TAB_BACKGROUND: {
                // Without arguments the background panel is skipped, but the icons below still
                // update.
                if (getArguments() != null) {
                    int bgCollageViewColor2 = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_2");
                    Fragment fragment1 = new BackgroundEditorFragment().setListener(this);
                    Bundle bundle1 = new Bundle();
                    // The second background colour from this fragment's arguments becomes the
                    // panel's EXTRA_BG_COLLAGEVIEW_COLOR_1.
                    bundle1.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_1", bgCollageViewColor2);
                    fragment1.setArguments(bundle1);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, fragment1)
                            .commit();
                }
                break;
            }
            case TAB_RATIO: {
                // Opens the ratio panel at selectedIndex, so it shows the last ratio recorded by
                // onRatioChanged or read from the arguments.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, RatioEditorFragment.newInstance(selectedIndex).setListener(this))
                        .commit();
                break;
            }
            case TAB_FRAME: {
                Fragment fragment = new FramePatternFragment().setListener(this);
                Bundle bundle = new Bundle();
                // The panel receives the frame colour from readArguments, or the default when
                // there were no arguments.
                bundle.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", frameColor);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment, FramePatternFragment.class.getSimpleName())
                        .commit();
                break;
            }
            case TAB_MARGIN: {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, MarginEditorFragment.newInstance().setListener(this))
                        .commit();
                break;
            }
            default: {
                break;
            }
        }
        updateTabIcons(tab.getPosition());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        if (getArguments() != null)
            selectedIndex = getArguments().getInt("INDEX_POSITION_RATIO");
        tabLayout = view.findViewById(R.id.tab_layout_editor);
        tabLayout.addOnTabSelectedListener(this);
        // Selection 19 shows no margin tab
        if (MainActivity.selection == 19) {
            // Both arrays are replaced together so their lengths stay equal, because
            // updateTabIcons indexes both.
            unselectedIcons = new int[]{
                    R.drawable.ic_collage_frame,
                    R.drawable.ic_btn_bg,
                    R.drawable.ic_btn_ratio
            };
            selectedIcons = new int[]{
                    R.drawable.ic_frame_blue,
                    R.drawable.ic_btn_bg_blue,
                    R.drawable.ic_btn_ratio_blue
            };
        }
        // Adds one tab per icon: four normally, three when selection is 19. The listener is
        // already registered, so adding the first tab selects it and opens the frame panel.
        for (int index = 0; index < unselectedIcons.length; index++) {
            LayoutInflater lf = getActivity().getLayoutInflater();
            View tabView = lf.inflate(R.layout.custom_tab, null);
            View imageView = tabView.findViewById(R.id.icon_tab);
            imageView.setBackgroundResource(unselectedIcons[index]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(imageView));
        }
    }

    /**
     * Forwards the chosen path to the host as onImageSelected.
     */
    @Override
    public void onTextSelected(String imagePath) {
        if (listener != null) {
            listener.onImageSelected(imagePath);
        }
    }

    /**
     * Single-argument ratio callback. It does not update selectedIndex.
     */
    public void onRatioChanged(int position) {
        if (listener != null) {
            listener.onRatioChanged(position);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.getPosition() + " " + fragment);
        // Only an empty container is refilled. Tapping the current tab therefore reopens a panel
        // removed by onItemSelected, but never stacks a second one.
        if (fragment != null) {
            return;
        }

        switch (tab.getPosition()) {
            case TAB_BACKGROUND: {
                if (getArguments() == null) {
                    return;
                }
                // Same colour handoff as in onTabSelected: the second stored colour goes in as the
                // panel's first.
                int bgCollageViewColor2 = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_2");
                Fragment fragment1 = new BackgroundEditorFragment().setListener(this);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_1", bgCollageViewColor2);
                fragment1.setArguments(bundle1);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment1)
                        .commit();
                break;
            }
            case TAB_RATIO: {
                // Uses selectedIndex exactly as onTabSelected does, and tags the panel with its
                // class name.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, RatioEditorFragment.newInstance(selectedIndex).setListener(this), RatioEditorFragment.class.getSimpleName())
                        .commit();
                break;
            }
            case TAB_FRAME: {
                Fragment fragment1 = new FramePatternFragment().setListener(this);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", frameColor);
                fragment1.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment1, FramePatternFragment.class.getSimpleName())
                        .commit();
                break;
            }
            case TAB_MARGIN: {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, MarginEditorFragment.newInstance().setListener(this), MarginEditorFragment.class.getSimpleName())
                        .commit();
                break;
            }
            default: {
                break;
            }
        }


    }

    /**
     * Forwards this colour to the host's onMarginChanged.
     */
    @Override
    public void onColorSelected(int colorSelected) {
        if (listener != null) {
            listener.onMarginChanged(colorSelected);
        }
    }

    /**
     * A frame colour from the frame panel.
     */
    @Override
    public void onPatternIndexSelected(int color) {
        if (listener != null) {
            listener.onFrameChanged(color);
        }
    }

    /**
     * Forwards a texture path from the frame panel to onTextureSelected.
     */
    @Override
    public void onPatternTextSelected(String texturePath) {
        if (listener != null) {
            listener.onTextureSelected(texturePath);
        }
    }

    /**
     * selectedIndex is updated only while a listener is set. Without one, the next ratio panel
     * opens at the older index.
     */
    @Override
    public void onRatioChanged(int position, float aspectRatio) {
        if(listener != null) {
            selectedIndex = position;
            listener.onAspectRatioChanged(position, aspectRatio);
        }
    }
}
