/*
 * Shows a sticker picker in which a tap on a category in the horizontal list refills one shared
 * list of sticker names and gives the grid a fresh adapter over it. itemListener is handed to
 * every grid adapter, and this class never calls it itself, while the done button calls
 * doneListener. onViewCreated must run bindViews before setupLists, because the lists are
 * configured through the bound fields. The category names come in through newInstance and are
 * written to saved state. After the system recreates the picker, onCreate reads the names back and
 * takes both listeners from the target fragment.
 */
package dallavan.com.photoblender.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.StickerAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerGridAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerGridAdapter.StickerItemListener;

import com.app.editor.photoeditor.R;
import com.google.android.gms.ads.AdView;

import editor.lib.common.ResourceMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker picker: a horizontal list of categories above a 6-column grid of the stickers in the
 * chosen category.
 */
public class StickerFragment extends BasePermissionFragment implements View.OnClickListener, StickerAdapter.StickerSelectListener {
    /**
     * This fragment is set as the category list's listener, so a tap on a category arrives at
     * onCategorySelected with a 0-based position.
     */
    private RecyclerView stickerList;
    /**
     * The sticker grid; its adapter and layout manager are replaced on every category change, so
     * nothing set on them earlier survives.
     */
    private RecyclerView childList;


    private RelativeLayout bottomBar;
    /**
     * Category names shown by stickerList; set by newInstance, or read from the "sticker_names"
     * saved-state key when the picker is recreated.
     */
    private ArrayList<String> stickerNames;

    private AdView adView;
    private int initialCategory;
    /**
     * After recreation this is the target fragment cast to StickerItemListener, so the host
     * fragment must implement that interface.
     */
    private StickerItemListener itemListener;
    private StickerListener doneListener;
    private Bundle savedBundle;

    public interface StickerListener {
        void onStickerPickerDone();
    }

    /**
     * A shared list that loadStickers clears and refills in place, so any adapter holding it sees
     * the new contents.
     */
    ArrayList<String> stickerItems = new ArrayList<>();

    /**
     * Categories 1 to 15 map to the resource keys "sticker1" to "sticker15". Any other value
     * leaves stickerItems unchanged.
     */
    private void loadStickers(int category) {
        List<String> items = new ArrayList<String>();
        // Each case clears stickerItems before copying, so the grid never mixes two categories;
        // for example, category 3 empties the list and then appends every name under "sticker3".
        switch (category) {
            case 1:
                items.clear();
                // Clearing in place keeps the same list object, the one that grid adapters are
                // built over.
                stickerItems.clear();
                List<String> res1 = ResourceMap.get("sticker1");
                // The names are copied one by one in the order ResourceMap returns them, so the
                // grid shows them in that order.
                for (int i = 0; i < res1.size(); i++) {
                    stickerItems.add(res1.get(i));
                }
                break;
            case 2:
                items.clear();
                stickerItems.clear();
                List<String> res2 = ResourceMap.get("sticker2");
                for (int i = 0; i < res2.size(); i++) {
                    stickerItems.add(res2.get(i));
                }
                break;
            case 3:
                items.clear();
                stickerItems.clear();
                List<String> res3 = ResourceMap.get("sticker3");
                for (int i = 0; i < res3.size(); i++) {
                    stickerItems.add(res3.get(i));
                }
                break;
            case 4:
                items.clear();
                stickerItems.clear();
                List<String> res4 = ResourceMap.get("sticker4");
                for (int i = 0; i < res4.size(); i++) {
                    stickerItems.add(res4.get(i));
                }
                break;
            case 5:
                items.clear();
                stickerItems.clear();
                List<String> res5 = ResourceMap.get("sticker5");
                for (int i = 0; i < res5.size(); i++) {
                    stickerItems.add(res5.get(i));
                }
                break;
            case 6:
                items.clear();
                stickerItems.clear();
                List<String> res6 = ResourceMap.get("sticker6");
                for (int i = 0; i < res6.size(); i++) {
                    stickerItems.add(res6.get(i));
                }
                break;
            case 7:
                items.clear();
                stickerItems.clear();
                List<String> res7 = ResourceMap.get("sticker7");
                for (int i = 0; i < res7.size(); i++) {
                    stickerItems.add(res7.get(i));
                }
                break;
            case 8:
                items.clear();
                stickerItems.clear();
                List<String> res8 = ResourceMap.get("sticker8");
                for (int i = 0; i < res8.size(); i++) {
                    stickerItems.add(res8.get(i));
                }
                break;
            case 9:
                items.clear();
                stickerItems.clear();
                List<String> res9 = ResourceMap.get("sticker9");
                for (int i = 0; i < res9.size(); i++) {
                    stickerItems.add(res9.get(i));
                }
                break;
            case 10:
                items.clear();
                stickerItems.clear();
                List<String> res10 = ResourceMap.get("sticker10");
                for (int i = 0; i < res10.size(); i++) {
                    stickerItems.add(res10.get(i));
                }
                break;
            case 11:
                items.clear();
                stickerItems.clear();
                List<String> res11 = ResourceMap.get("sticker11");
                for (int i = 0; i < res11.size(); i++) {
                    stickerItems.add(res11.get(i));
                }
                break;
            case 12:
                items.clear();
                stickerItems.clear();
                List<String> res12 = ResourceMap.get("sticker12");
                for (int i = 0; i < res12.size(); i++) {
                    stickerItems.add(res12.get(i));
                }
                break;
            case 13:
                items.clear();
                stickerItems.clear();
                List<String> res13 = ResourceMap.get("sticker13");
                for (int i = 0; i < res13.size(); i++) {
                    stickerItems.add(res13.get(i));
                }
                break;
            case 14:
                items.clear();
                stickerItems.clear();
                List<String> res14 = ResourceMap.get("sticker14");
                for (int i = 0; i < res14.size(); i++) {
                    stickerItems.add(res14.get(i));
                }
                break;
            case 15:
                items.clear();
                stickerItems.clear();
                List<String> res15 = ResourceMap.get("sticker15");
                for (int i = 0; i < res15.size(); i++) {
                    stickerItems.add(res15.get(i));
                }
                break;
        }
    }

    /**
     * The grid always starts with category 1 ("sticker1"). bindViews must have run first.
     */
    private void setupLists() {
        LinearLayoutManager stickerListManager = new LinearLayoutManager(getContext());
        stickerListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(stickerListManager);
        StickerAdapter stickerAdapter = new StickerAdapter(getActivity(), stickerNames).setListener(this);
        stickerList.setAdapter(stickerAdapter);
        // stickerItems is filled before the grid adapter is created, so the adapter already holds
        // category 1's names when it is built.
        loadStickers(1);
        StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getActivity(), stickerItems).setListener(itemListener);
        childList.setAdapter(stickerGridAdapter);
        // Six columns, vertical, not reversed; onCategorySelected rebuilds a manager with the same
        // settings.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
        childList.setLayoutManager(manager);
    }

    /**
     * Looks views up through getView(), so it only works after onCreateView has returned the
     * inflated layout, as it has by onViewCreated.
     */
    private void bindViews() {
        stickerList = getView().findViewById(R.id.sticker_rview);
        childList = getView().findViewById(R.id.rv_sticker_child);
        getView().findViewById(R.id.btn_done).setOnClickListener(this);
        bottomBar = getView().findViewById(R.id.sticker_bottombar);
    }

    public StickerFragment() {

    }

    /**
     * Names and listeners are kept in fields; when the system recreates the picker, the saved
     * state and the target fragment (the host) bring them back. An instance built with the empty
     * constructor has them null, and onClick checks doneListener for that case.
     */
    public static StickerFragment newInstance(Bundle savedInstanceState, ArrayList<String> stickerNames, StickerItemListener listener, StickerListener doneListener, int initialCategory) {
        StickerFragment fragment = new StickerFragment();
        fragment.initialCategory = initialCategory;
        fragment.itemListener = listener;
        fragment.stickerNames = stickerNames;
        fragment.doneListener = doneListener;
        // Only the item listener is tested for being a Fragment. onCreate later casts that same
        // target to both listener types, so after recreation one host must implement both.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        // The caller's bundle is set as the fragment's arguments as it stands, and it may be null.
        fragment.setArguments(savedInstanceState);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state together with a null stickerNames is taken as the sign of an instance the
        // system rebuilt, not one that newInstance set up.
        if (savedInstanceState != null && stickerNames == null) {
            // Recreated by the system: the hosts hand themselves in as both listeners.
            stickerNames = savedInstanceState.getStringArrayList("sticker_names");
            itemListener = (StickerItemListener) getTargetFragment();
            doneListener = (StickerListener) getTargetFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the category names after recreation; if stickerNames is null, null
        // is stored under the key.
        outState.putStringArrayList("sticker_names", stickerNames);
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sticker_crp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because setupLists reads stickerList and childList, which are
        // null until bound.
        bindViews();
        setupLists();
    }

    @Override
    public void onResume() {
        // The keyboard is hidden 120 ms later on this thread's looper. The task returns early if
        // getActivity() is null by then, and it checks focus again because focus may have moved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                InputMethodManager inputManager = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != getActivity().getCurrentFocus()) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(), 0);
                }
            }
        }, 120);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // A null doneListener makes the button do nothing.
                if (null != doneListener) {
                    doneListener.onStickerPickerDone();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The category list reports 0-based positions, so 0 loads "sticker1". A new grid adapter and a
     * new 6-column manager are made on each selection.
     */
    @Override
    public void onCategorySelected(int category) {
        loadStickers(category + 1);
        // stickerItems is the same list object every time, so the new adapter is built over the
        // contents loadStickers just refilled.
        StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getActivity(), stickerItems).setListener(itemListener);
        childList.setAdapter(stickerGridAdapter);
        // A new layout manager has no saved scroll position, so the grid starts at its first row
        // after each category change.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
        childList.setLayoutManager(manager);
    }
}
