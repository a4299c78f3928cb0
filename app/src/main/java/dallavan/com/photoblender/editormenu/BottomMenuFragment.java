/*
 * Base fragment for bottom menus. It holds an optional MenuListener and lets subclasses look up
 * the fragment now in the bottom_menu container, typed as EditorTabFragment or
 * FrameEditorFragment.
 */
package dallavan.com.photoblender.editormenu;

import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

public class BottomMenuFragment extends BasePermissionFragment {

    public interface MenuListener {
        void onItemSelected(int position);
    }

    private MenuListener listener;

    /**
     * Returns null when the container is empty or holds another type, so callers must check the
     * result before use.
     */
    protected EditorTabFragment getEditorFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fragment instanceof EditorTabFragment) {
            return (EditorTabFragment) fragment;
        }
        return null;
    }

    /**
     * Same lookup as getEditorFragment, narrowed to FrameEditorFragment.
     */
    protected FrameEditorFragment getMenuFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fragment instanceof FrameEditorFragment) {
            return (FrameEditorFragment) fragment;
        }
        return null;
    }

    @Override
    public void onPermissionGranted() {

    }

    public MenuListener getListener() {
        return listener;
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }
}
