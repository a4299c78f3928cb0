/*
 * Base for the text-editing panels: holds a listener, null until a subclass sets it, for edit
 * start, alignment, done and cancel events.
 */
package dallavan.com.photoblender.text;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

public class TextEditBaseFragment extends BasePermissionFragment {
    protected OnTextEditListener listener = null;

    public interface OnTextEditListener {
        void onEditStarted();

        void onAlignChanged(int align);

        void onEditDone();

        void onEditCanceled();
    }

    @Override
    public void onPermissionGranted() {

    }
}
