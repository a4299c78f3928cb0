/*
 * Lists collage templates from one group in a five-column grid and, on a tap, opens the collage
 * editor for the tapped template. newInstance stores a tab value and a collage type in the
 * arguments, and onCreate turns the tab value into tabType. tabType decides both how many cells
 * the adapter reports and which TemplateHelper.templateMap group each cell binds. Templates of
 * type 8466 show an asset thumbnail, while the others draw their SVG item. A tap replaces
 * R.id.content_main in the activity's fragment manager with a CollageFragment and adds it to the
 * back stack.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.SvgImageView;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.helper.TemplateHelper;
import dallavan.com.photoblender.model.TemplateModel;

import com.app.editor.photoeditor.R;
import com.lib.collageview.helpers.svg.SVGItem;

import java.util.ArrayList;
import java.util.List;

public class FrameListFragment extends BasePermissionFragment {
    public static final String TAB_INDEX_KEY = "key_tab_index";
    /**
     * Tab values matched against tabType in the adapter; any other value selects the group used by
     * the final else branches.
     */
    public static final int TYPE_PHOTO = 0x102;
    public static final int TYPE_DEFAULT = 0x103;
    public static final int TYPE_EXTRA = 0x104;
    public static final int TYPE_MAGAZINE = 0x105;
    private RecyclerView recyclerView = null;
    /**
     * Kept when there are no arguments or no TAB_INDEX_KEY entry.
     */
    private int tabType = TYPE_DEFAULT;
    private static final int SPAN_COUNT = 5;

    /**
     * position is stored under TAB_INDEX_KEY, which onCreate reads back as tabType; collageType is
     * handed to every CollageFragment opened from this list.
     */
    public static FrameListFragment newInstance(int collageType, int position) {
        FrameListFragment fragment = new FrameListFragment();
        Bundle data = new Bundle();
        data.putInt(TAB_INDEX_KEY, position);
        data.putInt("EXTRA_COLLAGE_TYPE", collageType);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // For example, TYPE_MAGAZINE selects the "8466" group, and a value matching none of
            // the constants selects the "4097" group.
            tabType = getArguments().getInt(TAB_INDEX_KEY, TYPE_DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_frame_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycle_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(manager);

        // Cell count and cell data come from TemplateHelper through tabType, not from this list.
        List<TemplateModel> tempImages = new ArrayList<>();
        // The activity's fragment manager is passed so that the tap transaction works on
        // R.id.content_main at activity level.
        FrameListAdapter adapter = new FrameListAdapter(tempImages, getActivity().getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Caches the SvgImageView found at R.id.frame_item so that binding needs no repeated lookup.
     */
    private static class FrameViewHolder extends RecyclerView.ViewHolder {
        SvgImageView frameView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.frame_item);
        }
    }

    private class FrameListAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        List items = null;
        androidx.fragment.app.FragmentManager fragmentManager;

        public FrameListAdapter(List items, androidx.fragment.app.FragmentManager fragmentManager) {
            this.items = items;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            try {

                final TemplateModel frameItem;

                // Uses the same tabType-to-group mapping as getItemCount, so each position falls
                // inside the chosen group's list.
                if (tabType == TYPE_PHOTO)
                    frameItem = TemplateHelper.templateMap.get("4113").get(position);
                else if (tabType == TYPE_DEFAULT)
                    frameItem = TemplateHelper.templateMap.get("4369").get(position);
                else if (tabType == TYPE_MAGAZINE)
                    frameItem = TemplateHelper.templateMap.get("8466").get(position);
                else
                    frameItem = TemplateHelper.templateMap.get("4097").get(position);

                final SVGItem svgItem = frameItem.getSvgItem();

                // The branch depends on the template's own type, not on the tab.
                if (frameItem.getType() != 8466) {
                    holder.frameView.setItem(svgItem);
                    holder.frameView.invalidate();
                    holder.frameView.setIsMagazine(false);
                } else {
                    String thumbLink = frameItem.thumbName;
                    // The thumbnail is read from assets at magazine/thumb/<folder>/<thumbName>;
                    // the 25-pixel bottom padding and the magazine flag are set only in this
                    // branch.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(String.valueOf("assets://magazine/thumb/" + frameItem.getFolderName() + "/" + thumbLink), holder.frameView);
                    holder.frameView.setPadding(0, 0, 0, 25);
                    holder.frameView.setIsMagazine(true);
                }

                // Without getArguments() the cell is drawn, but no click listener is attached on this bind.
                if (getArguments() == null) return;

                // selected and svgItem are final so that the click handler captures this bind's
                // template.
                final TemplateModel selected = frameItem;
                // Set on every bind, so a recycled holder's earlier handler is replaced.
                holder.frameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("frameItem", "onClick: "+selected.getName()+" "+selected.getType());

                        // EXTRA_COLLAGE_TYPE is read at click time. The transaction is tagged and
                        // added to the back stack under CollageFragment's simple name, so Back
                        // returns to this list.
                        fragmentManager.beginTransaction().replace(R.id.content_main
                                , CollageFragment.newInstance(getArguments().getInt("EXTRA_COLLAGE_TYPE"), selected, svgItem)
                                , CollageFragment.class.getSimpleName())
                                .addToBackStack(CollageFragment.class.getSimpleName()).commit();

                        // Runs the committed replace at once instead of on a later pass.
                        fragmentManager.executePendingTransactions();
                    }
                });
            } catch (Exception e) {
                // Any failure during lookup or binding, such as a missing group, is printed, and
                // the cell is left as it was.
                e.printStackTrace();
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // For example, TYPE_PHOTO reports TemplateHelper.getCount(4113) cells, matching the
            // "4113" group that onBindViewHolder reads.
            if (tabType == TYPE_PHOTO)
                return TemplateHelper.getCount(4113);
            else if (tabType == TYPE_DEFAULT)
                return TemplateHelper.getCount(4369);
            else if (tabType == TYPE_MAGAZINE)
                return TemplateHelper.getCount(8466);
            else
                return TemplateHelper.getCount(4097);
        }
    }
}
