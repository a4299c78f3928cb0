/*
 * Shows the editor's main horizontal menu from MenuAdapter and relays each of its nine item-click
 * callbacks, one per menu item, to an outer EventActionListener. The adapter calls back into this
 * fragment. Each callback is dropped when no listener has been set, so setListener must be called
 * before the user can tap.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapter.editor.MenuAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.listener.EventActionListener;

public class MenuListFragment extends BasePermissionFragment implements EventActionListener {

    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated, so it is rebuilt with each new view.
     */
    private MenuAdapter menuAdapter = null;

    /**
     * Outer receiver of item clicks. It is null until setListener is called.
     */
    private EventActionListener listener;

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Attaches an empty arguments bundle so getArguments() is non-null from the start.
     */
    public static MenuListFragment newInstance() {
        MenuListFragment fragment = new MenuListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onFirstItemClick() {
        if (listener != null) {
            listener.onFirstItemClick();
        }
    }

    @Override
    public void onSecondItemClick() {
        if (listener != null) {
            listener.onSecondItemClick();
        }
    }

    @Override
    public void onThirdItemClick() {
        if (listener != null) {
            listener.onThirdItemClick();
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public MenuListFragment setListener(EventActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onFourthItemClick() {
        if (listener != null) {
            listener.onFourthItemClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_editor, container, false);
        return view;
    }

    @Override
    public void onFifthItemClick() {
        if (listener != null) {
            listener.onFifthItemClick();
        }
    }

    @Override
    public void onSixthItemClick() {
        if (listener != null) {
            listener.onSixthItemClick();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is given this fragment as listener, so a tap goes from the adapter to this
        // fragment and then to the outer listener.
        menuAdapter = new MenuAdapter(getActivity());
        menuAdapter.setListener(this);
        // getView() returns the view passed in, so the list is looked up in the freshly inflated
        // layout.
        recyclerView = getView().findViewById(R.id.listEditor);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(menuAdapter);
        // The decoration is added to a newly inflated list each time, so spacing does not build up
        // when the view is recreated.
        recyclerView.addItemDecoration(new SpaceItemDecoration(35));
    }

    @Override
    public void onSeventhItemClick() {
        if (listener != null) {
            listener.onSeventhItemClick();
        }
    }

    @Override
    public void onEighthItemClick() {
        if (listener != null) {
            listener.onEighthItemClick();
        }
    }

    @Override
    public void onNinthItemClick() {
        if (listener != null) {
            listener.onNinthItemClick();
        }
    }
}
