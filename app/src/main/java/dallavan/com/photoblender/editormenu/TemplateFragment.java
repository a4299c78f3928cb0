/*
 * Shows two horizontal template strips: the main strip lists every template of the starting
 * template's type, and the sub strip lists only those of the same type and size. newInstance
 * stores the starting template in selectedTemplate and leaves the arguments bundle empty, and
 * onViewCreated reads that field to fill both lists. A tap in the main strip moves its highlight,
 * refills the shared templates list with the tapped size and refreshes the sub adapter that holds
 * that same list. A tap in the sub strip passes the template to the activity when it is a
 * HomeActionListener. Each bind decides its highlight by comparing the item with selectedTemplate.
 */
package dallavan.com.photoblender.editormenu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.SvgImageView;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.helper.TemplateHelper;
import dallavan.com.photoblender.listener.HomeActionListener;
import dallavan.com.photoblender.model.TemplateModel;

import com.app.editor.photoeditor.R;
import com.lib.collageview.helpers.svg.SVGItem;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BasePermissionFragment {
  private RecyclerView mainList;
  private RecyclerView subList;
  private TemplateAdapter mainAdapter;
  private TemplateAdapter subAdapter;
  /**
   * Starts as the template given to newInstance, then becomes whichever item was last tapped;
   * every bind reads it to choose green or white.
   */
  private TemplateModel selectedTemplate = null;
  /**
   * subAdapter holds this same list instance, so clear plus addAll followed by
   * notifyDataSetChanged updates the sub strip in place.
   */
  private List<TemplateModel> templates = new ArrayList<>();

  @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
      Bundle bundle) {
    return layoutInflater.inflate(R.layout.fragment_template, viewGroup, false);
  }

  public static TemplateFragment newInstance(TemplateModel templateModel) {
    TemplateFragment fragment = new TemplateFragment();
    Bundle args = new Bundle();

    fragment.setArguments(args);
    fragment.selectedTemplate = templateModel;
    return fragment;
  }

  /**
   * Empties the list shared with the sub adapter and drops the reference once the fragment leaves
   * its activity.
   */
  @Override public void onDetach() {
    super.onDetach();
    if (templates != null) {
      templates.clear();
      templates = null;
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle bundle) {
    super.onViewCreated(view, bundle);

    mainList = view.findViewById(R.id.main_list);
    subList = view.findViewById(R.id.sub_list);

    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    LinearLayoutManager linearLayoutManager2 =
        new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    subList.setLayoutManager(linearLayoutManager2);
    mainList.setLayoutManager(linearLayoutManager);
    // Cleared first so that running onViewCreated again refills the list rather than appending a
    // second copy.
    templates.clear();
    templates.addAll(TemplateHelper.getTemplatesByTypeAndSize(selectedTemplate.getType(),
        selectedTemplate.getSize()));

    // The main strip gets its own list, filtered by type only, while the sub strip shares the
    // templates field.
    mainAdapter = new TemplateAdapter(getActivity(),
        TemplateHelper.getTemplatesByType(selectedTemplate.getType()), true);
    subAdapter = new TemplateAdapter(getActivity(), templates, false);

    mainList.setAdapter(mainAdapter);
    subList.setAdapter(subAdapter);
  }

  @Override public void onPermissionGranted() {

  }

  private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
    private Context context = null;
    private List<TemplateModel> items = null;
    private boolean isMainList = true;
    /**
     * Position of the highlighted main item; a bind whose item size matches selectedTemplate
     * stores it, and a tap stores it, so the old row can be redrawn later.
     */
    private int selectedIndex = 0;

    public TemplateAdapter(Context context, List<TemplateModel> list, boolean isMainList) {
      this.context = context;
      this.items = list;
      this.isMainList = isMainList;
    }

    @Override public int getItemCount() {
      return this.items.size();
    }

    @Override public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new TemplateViewHolder(
          LayoutInflater.from(getActivity()).inflate(R.layout.template_item, viewGroup, false));
    }

    @Override public void onBindViewHolder(TemplateViewHolder holder, int i) {
      TemplateModel template = items.get(i);
      SVGItem item = template.getSvgItem();
      // Main items match on size alone, while sub items need both size and name. With a selected
      // template of size 3 named "a", each main item of size 3 turns green, but in the sub strip
      // only the size-3 item named "a" does.
      if (isMainList && template.getSize() == selectedTemplate.getSize()) {
        selectedIndex = i;
        holder.itemHolder.setBackgroundResource(R.color.light_green);
      } else if (!isMainList
          && template.getSize() == selectedTemplate.getSize()
          && template.getName().equals(selectedTemplate.getName())) {
        holder.itemHolder.setBackgroundResource(R.color.light_green);
      } else {
        // Holders are recycled, so the white background has to be set again or a reused row could
        // keep an old green one.
        holder.itemHolder.setBackgroundResource(R.color.white);
      }
      // Sub thumbnails use the standard icon width and main thumbnails the small one.
      if (!isMainList) {
        holder.thumbnail.setWidth(getResources().getDimensionPixelSize(R.dimen.icon_size_standard));
      } else {
        holder.thumbnail.setWidth(getResources().getDimensionPixelSize(R.dimen.icon_size_small));
      }
      // type 8466 templates show an asset thumbnail instead of the SVG
      if (template.getType() != 8466) {
        holder.thumbnail.setItem(item);
        holder.thumbnail.invalidate();
      } else {
        String path = template.thumbName;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(String.valueOf("assets://magazine/thumb/" + template.getSize() + "/" + path),
            holder.thumbnail);
        holder.thumbnail.setPadding(0, 0, 0, 25);
      }
      // The click listener captures this bind's template, holder and position i, so a tap acts on
      // the item as it was when bound.
      holder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          selectedTemplate = template;
          // The old selectedIndex is redrawn before it moves to this position.
          if (isMainList) {
            // The rebind of the old row compares it with the newly set selectedTemplate, so it
            // turns white unless it has the same size.
            notifyItemChanged(selectedIndex);
            selectedIndex = i;
            holder.itemHolder.setBackgroundResource(R.color.light_green);

            // Refills the list shared with subAdapter with templates of the tapped type and size
            // before that adapter is told to redraw.
            templates.clear();
            Log.i("getTemplateTypeSize", "onClick: " + template.getType() + " " + template.getSize() + "");
            templates.addAll(TemplateHelper.getTemplatesByTypeAndSize(template.getType(), template.getSize()));
            subAdapter.notifyDataSetChanged();
          } else {
            // If getActivity() doesn't implement HomeActionListener, a sub-list tap only changes
            // selectedTemplate.
            if (getActivity() instanceof HomeActionListener) {
              ((HomeActionListener) getActivity()).onTemplateSelected(selectedTemplate);
            }
            // Redraws the whole sub strip so the name-and-size highlight moves to the tapped item.
            notifyDataSetChanged();
          }
        }
      });
    }
  }

  /**
   * thumbnail is the SVG view and also the target for asset images; itemHolder carries the
   * selection background.
   */
  private class TemplateViewHolder extends RecyclerView.ViewHolder {
    SvgImageView thumbnail;
    View itemHolder;

    public TemplateViewHolder(View view) {
      super(view);
      thumbnail = view.findViewById(R.id.frame_item);
      itemHolder = view.findViewById(R.id.item_holder);
    }
  }
}
