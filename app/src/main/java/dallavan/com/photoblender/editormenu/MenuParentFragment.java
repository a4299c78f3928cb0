/*
 * Shows the collage menu bar and picks which of its buttons are visible. It decides from the
 * collage type argument and from the fragment now filling the activity's content_main container.
 * All buttons share the single click listener passed to newInstance, so the caller tells them
 * apart by view id. onViewCreated first clears the collage selection if asked to. It then shows
 * either the template and sticker pair or the two background buttons, and last decides whether the
 * edit button is shown.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.template.text.ColorTabFragment;
import dallavan.com.photoblender.template.text.EventTextFragment;
import dallavan.com.photoblender.fragment.editormenu.text.FontTabFragment;
import dallavan.com.photoblender.template.text.TextSizeFragment;

import com.app.editor.photoeditor.R;

public class MenuParentFragment extends BasePermissionFragment {
    /**
     * Kept only in this field, not in the arguments bundle, so only the factory methods set it;
     * when it is null, the buttons bound below get no click handling.
     */
    View.OnClickListener clickListener = null;
    /**
     * This overload writes the collage type into the caller's own bundle and uses that bundle as
     * the arguments, so other extras already in it, such as EXTRA_EDITORING_VIEW_STATE, reach
     * onViewCreated.
     */
    public static MenuParentFragment newInstance(int collageType, Bundle bundle ,View.OnClickListener _clickListener) {
        MenuParentFragment fragment = new MenuParentFragment();
        bundle.putInt("EXTRA_COLLAGE_TYPE", collageType);
        fragment.setArguments(bundle);
        fragment.clickListener = _clickListener;
        return fragment;
    }

    public static MenuParentFragment newInstance(int collageType,View.OnClickListener _clickListener) {
        MenuParentFragment fragment = new MenuParentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_COLLAGE_TYPE", collageType);

        fragment.setArguments(bundle);
        fragment.clickListener = _clickListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays -1 when there are no arguments; with arguments but no EXTRA_COLLAGE_TYPE key,
        // getInt yields 0.
        int collageType = -1;
        if (getArguments() != null) {
            // When this flag is set and a CollageFragment is active, its selection is cleared
            // before the menu appears.
            if (getArguments().getBoolean("EXTRA_EDITORING_VIEW_STATE",false)) {
                Fragment sctiveFr = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
                if (sctiveFr instanceof CollageFragment) {
                    ((CollageFragment) sctiveFr).clearCollageSelection();
                }
            }
            collageType = getArguments().getInt("EXTRA_COLLAGE_TYPE");

            // Type 19 shows the two background buttons in place of the template and sticker
            // buttons; any other type shows the reverse. Without arguments, none of these four are
            // changed from the layout.
            if(collageType==19) {
                view.findViewById(R.id.btn_template).setVisibility(View.GONE);
                view.findViewById(R.id.btn_collage_sticker).setVisibility(View.GONE);
                view.findViewById(R.id.btn_bg_gallery).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_bg_editor).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(R.id.btn_template).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_collage_sticker).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_bg_gallery).setVisibility(View.GONE);
                view.findViewById(R.id.btn_bg_editor).setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.btn_template).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collage_text).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collage_sticker).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bg_gallery).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bg_editor).setOnClickListener(clickListener);


        // Edit button rule. With a CollageFragment active, the button is hidden only when its
        // template model has type 8466. With any fragment other than the four text-editing
        // fragments, it is shown. With one of those four, it is hidden for collage type 18 and
        // shown otherwise. Example: an active FontTabFragment and type 18 hide it. A hidden button
        // gets no click listener.
        Fragment actFr = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if ((actFr instanceof CollageFragment)) {
            CollageFragment collageFragment = (CollageFragment) actFr;
            if (collageFragment.getTemplateModel() != null && collageFragment.getTemplateModel().getType()==8466) {
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
            }
        } else if (!((actFr instanceof FontTabFragment) ||
                (actFr instanceof ColorTabFragment) ||
                (actFr instanceof TextSizeFragment) ||
                (actFr instanceof EventTextFragment))){
            view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
        }else {
            if (collageType==18) {
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
            }else {
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void onPermissionGranted() {

    }
}
