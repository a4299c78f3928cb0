/*
 * Hosts a tab strip, swaps a sub-panel into the activity's fl_editor container for the tapped tab,
 * and forwards the sub-panel's callbacks to one EditorListener. onViewCreated registers this class
 * as tab listener, then adds one tab per entry of unselectedIcons. onTabSelected clears fl_editor,
 * commits the panel for that position and recolours the icons through updateTabIcons.
 * onTabReselected reopens a panel only when fl_editor is empty, for instance after onItemSelected
 * has removed it. The two icon arrays must stay the same length, because updateTabIcons indexes
 * both with the same tab index.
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
import com.google.android.material.tabs.TabLayout;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.lib.collageview.utils.Logger;

public class EditorTabFragment extends BasePermissionFragment implements
        BottomMenuFragment.MenuListener,
        TabLayout.OnTabSelectedListener,
        ColorBlurFragment.ColorBlurListener, RadiusBlurFragment.RadiusBlurListener {


    /**
     * Tab positions. They match the order in which onViewCreated adds tabs, which follows the icon
     * arrays.
     */
    public static final int TAB_COLOR = 0;
    public static final int TAB_RATIO = 1;

    public interface EditorListener {
        void onColorChanged(int firstColorSelected, int secondColorSelected, int position);

        void onPositionChanged(int position);
    }

    private TabLayout tabLayout;
    private EditorListener listener;
    /**
     * One entry per tab. selectedIcons holds the highlighted icon at the same index.
     */
    private int[] unselectedIcons = {
            R.drawable.ic_btn_ratio
    };
    private int[] selectedIcons = {
            R.drawable.ic_btn_ratio_blue
    };

    @Override
    public void onPermissionGranted() {

    }

    private void checkArguments() {
        if (getArguments() == null) {
            return;
        }
    }

    @Override
    public void onItemSelected(int position) {
        removeFragment();
    }

    /**
     * Relays a blur value from a sub-panel to the host as a position. The value is dropped when no
     * listener is set.
     */
    @Override
    public void onBlurValueChanged(int value) {
        if (listener != null) {
            listener.onPositionChanged(value);
        }
    }

    /**
     * Relays the two colours and the position from a sub-panel to the host as onColorChanged.
     */
    @Override
    public void onBlurRadiusChanged(int firstSelectdeColor, int secondSelectedColor, int position) {
        if (listener != null) {
            listener.onColorChanged(firstSelectdeColor, secondSelectedColor, position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Gives each tab's custom view the selected icon when its index equals pos, and the unselected
     * icon otherwise. With one icon and pos 0, tab 0 shows selectedIcons[0]. Tabs missing from the
     * layout are skipped by the null check.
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
     * Removes whatever panel is in fl_editor, using the activity's fragment manager. commit only
     * schedules the removal, and later transactions run after it in commit order.
     */
    public void removeFragment() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();

        }
    }

    public EditorTabFragment setListener(EditorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.debug("onTabSelectedEditor", "onTabSelected: " + tab.getPosition());
        removeFragment();
        // Each case slides the panel up on entry and slides it down when it is popped.
        switch (tab.getPosition()) {
            case TAB_COLOR: {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, RadiusBlurFragment.newInstance().setListener(this))
                        .commit();
                break;
            }
            case TAB_RATIO: {
                Fragment fragment = new ColorBlurFragment().setListener(this);
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment)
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
        checkArguments();
        tabLayout = view.findViewById(R.id.tab_layout_editor);
        // The listener is registered before tabs are added. So when the first tab is added and
        // selected, onTabSelected runs and opens its panel.
        tabLayout.addOnTabSelectedListener(this);
        for (int index = 0; index < unselectedIcons.length; index++) {
            LayoutInflater lf = getActivity().getLayoutInflater();
            View tabView = lf.inflate(R.layout.custom_tab, null);
            View imageView = tabView.findViewById(R.id.icon_tab);
            imageView.setBackgroundResource(unselectedIcons[index]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(imageView));
        }
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.getPosition() + " " + fragment);
        // If a panel is already showing, there is nothing to do. Only an empty container is
        // refilled, so a second tap restores a panel closed by removeFragment.
        if (fragment != null) {
            return;
        }
        switch (tab.getPosition()) {
            case TAB_COLOR: {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, RadiusBlurFragment.newInstance().setListener(this))
                        .commit();
                break;
            }
            case TAB_RATIO: {
                Fragment fragment1 = new ColorBlurFragment().setListener(this);
                Bundle bundle = new Bundle();
                fragment1.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment1)
                        .commit();
                break;
            }
            default: {
                break;
            }
        }
    }
}
