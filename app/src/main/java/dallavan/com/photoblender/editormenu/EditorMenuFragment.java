/*
 * Shows a horizontal strip of editor tools and passes each tool tap on to one outside
 * MenuListener. In onViewCreated, EffectAdapter gets this fragment as its listener, so a tap in
 * the list calls one of the on...Selected methods here. Each of those methods forwards the call to
 * the listener stored by setListener, and drops the tap when none is set. setListener returns the
 * fragment, so it can be chained after newInstance. It can also be called before or after the view
 * exists, because the forwarding methods read the field only at tap time.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.editor.EffectAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.listener.MenuListener;

import com.app.editor.photoeditor.R;

public class EditorMenuFragment extends BasePermissionFragment implements MenuListener {
    private EffectAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Receiver of forwarded menu events; while it is null, every forwarding method does nothing.
     */
    private MenuListener listener;

    /**
     * The arguments bundle is empty; no state is passed through it.
     */
    public static EditorMenuFragment newInstance(){
        EditorMenuFragment fragment=new EditorMenuFragment();
        Bundle bundle=new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCropSelected() {
        if(listener!=null){
            listener.onCropSelected();
        }
    }

    /**
     * Returns the list's height in pixels, or -1 when listEditor is not found. It reads getView(),
     * so it is for use after onCreateView has returned, and the height stays 0 until the first
     * layout pass.
     */
    public int getListHeight(){
        View view= getView().findViewById(R.id.listEditor);
        if(view==null)return -1;
        return view.getHeight();
    }

    @Override
    public void onFilterSelected() {
        if(listener!=null){
            listener.onFilterSelected();
        }
    }

    @Override
    public void onAdjustSelected() {
        if(listener!=null){
            listener.onAdjustSelected();
        }
    }


    public EditorMenuFragment setListener(MenuListener listener){
        this.listener=listener;
        return this;
    }

    @Override
    public void onTextSelected() {
        if(listener!=null){
            listener.onTextSelected();
        }
    }

    @Override
    public void onStickerSelected() {
        if(listener!=null){
            listener.onStickerSelected();
        }
    }

    @Override
    public void onFrameSelected() {
        if(listener!=null){
            listener.onFrameSelected();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_editor,container,false);
    }

    @Override
    public void onDrawSelected() {
        if(listener!=null){
            listener.onDrawSelected();
        }
    }

    @Override
    public void onBlurSelected() {

        if(listener!=null){
            listener.onBlurSelected();
        }
    }

    @Override
    public void onRotateSelected() {

        if(listener!=null){
            listener.onRotateSelected();
        }
    }

    @Override
    public void onFlipSelected() {
        if (listener != null) {
            listener.onFlipSelected();
        }
    }

    @Override
    public void onOverlaySelected() {
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView= getView().findViewById(R.id.listEditor);

        // The adapter calls back into this fragment rather than into the outer listener, so
        // setListener can swap the receiver without rebuilding the adapter.
        adapter = new EffectAdapter(getActivity());
        adapter.setListener(this);
        // Horizontal and not reversed, so tools scroll left to right in adapter order.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Item spacing comes from SpaceItemDecoration with the value 35.
        recyclerView.addItemDecoration(new SpaceItemDecoration(35));


        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackgroundSelected() {
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    @Override
    public void onMirrorSelected() {
        if (listener != null) {
            listener.onMirrorSelected();
        }
    }

    @Override
    public void onPermissionGranted() {

    }
}
