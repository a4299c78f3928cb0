/*
 * Shows the photos held in the static list ShareHelper.photoItems in a three-column grid and lets
 * the user select several of them to share or delete. Each PhotoItem carries its own selected
 * flag, and updateTitle counts those flags to set the title and to show or hide the share, delete
 * and select-all buttons. reloadList refreshes that shared list from the content resolver and
 * builds a new adapter over it. Deletion depends on the Android version, and results from the
 * system delete dialog and from an opened preview both come back through onActivityResult.
 */
package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.adapter.StudioAdapter;
import dallavan.com.photoblender.utils.FileUtils;
import dallavan.com.photoblender.utils.MediaUriUtils;
import dallavan.com.photoblender.utils.ShareHelper;
import dallavan.com.photoblender.model.PhotoItem;

import com.app.editor.photoeditor.R;
import com.dallavan.core.BannerAdLoader;

import java.util.ArrayList;
import java.util.List;

public class StudioFragment extends BasePermissionFragment implements StudioAdapter.SelectionListener, View.OnClickListener {
    private LinearLayoutCompat btnCreateNew;
    private LinearLayoutCompat btnShare;
    private LinearLayoutCompat btnDelete;
    private LinearLayoutCompat btnSelectAll;
    private TextView tvTitle;
    private RecyclerView recyclerView = null;
    private StudioAdapter adapter = null;
    private FrameLayout adContainer;
    private int pickIndex = 0;
    /**
     * Set only by newInstance; it is passed on to each preview and decides whether exiting pops
     * the back stack or finishes the activity.
     */
    public boolean standalone = false;

    /**
     * Gathers every selected item into itemsToDelete, together with its content URI, and then
     * takes one of three deletion paths depending on the API level.
     */
    private void deleteSelected() {
        itemsToDelete.clear();
        List<Uri> uris = new ArrayList<>();
        for (PhotoItem item : ShareHelper.photoItems) {
            if (item.isSelected()) {
                uris.add(MediaUriUtils.toContentUri(item.mediaId, 1));
                itemsToDelete.add(item);
            }
        }
        // From Android R onward nothing is deleted here; the list and UI refresh once the system
        // dialog reports back with requestDelete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The user has to confirm the deletion through the system dialog
            PendingIntent p = MediaStore.createDeleteRequest(requireActivity().getContentResolver(), uris);
            try {
                startIntentSenderForResult(p.getIntentSender(), requestDelete, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                // If sending the request fails, the error is only logged and the selection stays
                // as it was.
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                // Ends up true only when the last deletion succeeded
                boolean deleted = false;
                for (PhotoItem item : itemsToDelete) {
                    Uri contentUri = MediaUriUtils.toContentUri(item.mediaId, 1);
                    // The delete call returns how many rows it removed, so 1 means the row for
                    // this URI is gone. For two items where the first returns 0 and the second
                    // returns 1, the list still reloads and the success toast is shown.
                    if (requireContext().getContentResolver().delete(contentUri, null, null) == 1) {
                        deleted = true;
                    } else {
                        deleted = false;
                    }
                }
                if (deleted) {
                    tvTitle.setText(getString(R.string.my_studio));
                    hideSelectionTools();
                    reloadList();
                    Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                }
            } catch (SecurityException ignored) {
            }
        } else {
            // Below Q the files are removed by path, and the UI refreshes and reports success
            // without checking any per-file result.
            for (PhotoItem item : itemsToDelete) {
                FileUtils.deleteFile(requireContext(), item.getPath());
            }
            tvTitle.setText(getString(R.string.my_studio));
            hideSelectionTools();
            reloadList();
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69 is the request code that reloadList sets on each preview. The list reloads whatever
        // the result, but the selection is cleared only on RESULT_OK.
        if (requestCode == 69) {
            reloadList();
            if (resultCode == Activity.RESULT_OK) {
                for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
                    ShareHelper.photoItems.get(i).setSelected(false);
                }
                tvTitle.setText(getString(R.string.my_studio));
                adapter.refresh();
                hideSelectionTools();
                allSelected = false;
            }
            return;
        }
        // If the user cancels the system delete dialog, the result is not OK and the items stay
        // selected.
        if (requestCode == requestDelete && resultCode == Activity.RESULT_OK) {
            tvTitle.setText(getString(R.string.my_studio));
            hideSelectionTools();
            reloadList();
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews(View view) {
        this.recyclerView = view.findViewById(R.id.rc_studio);
        this.btnCreateNew = view.findViewById(R.id.btn_create_new);
        this.btnShare = view.findViewById(R.id.btn_studio_share);
        this.btnDelete = view.findViewById(R.id.btn_studio_delete);
        this.btnSelectAll = view.findViewById(R.id.btn_studio_select_all);
        this.tvTitle = view.findViewById(R.id.tv_studio);
        // The exit button goes through onClick to onPermissionGranted, which decides where to
        // navigate.
        view.findViewById(R.id.btn_studio_exit).setOnClickListener(StudioFragment.this);
        this.btnCreateNew.setOnClickListener(StudioFragment.this);
        this.btnShare.setOnClickListener(StudioFragment.this);
        this.btnDelete.setOnClickListener(StudioFragment.this);
        this.btnSelectAll.setOnClickListener(StudioFragment.this);
    }

    /**
     * Called after every change to the stored photos. It reloads the shared list first, so the new
     * adapter and its click positions index the current contents of ShareHelper.photoItems.
     */
    private void reloadList() {
        ShareHelper.loadItems(getActivity().getContentResolver());
        pickIndex = 0;
        btnCreateNew.setVisibility(View.GONE);
        this.adapter = new StudioAdapter(getActivity(), ShareHelper.photoItems).setSelectionListener(this);
        this.adapter.setOnItemClickListener((position) -> {
            Fragment preview = PreviewFragment.newInstance(position, standalone);
            // Sends the preview's result back to onActivityResult with request code 69.
            preview.setTargetFragment(this, 69);
            // The preview is added rather than replaced, so this fragment and its grid remain
            // underneath it on the back stack.
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, preview).addToBackStack("PreViewFragment").commit();
        });
        GridLayoutManager grid = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(adapter);
    }

    private void initAds(View view) {
        adContainer = view.findViewById(R.id.container_ads_banner);
        BannerAdLoader.with(requireActivity(), adContainer)
                .setListener(new BannerAdLoader.Listener() {
                    @Override
                    public void onAdLoaded() {
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(int i) {
                        // INVISIBLE rather than GONE, so a failed banner still keeps its space in
                        // the layout.
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                })
                .setAdUnitId(getString(R.string.admob_banner_ad))
                .load();
    }

    public static StudioFragment newInstance(boolean standalone) {
        StudioFragment fragment = new StudioFragment();
        fragment.standalone = standalone;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Relies on onCreateView having already run bindViews; otherwise tvTitle would be null.
        tvTitle.setText(getString(R.string.my_studio));
        reloadList();
    }

    @Override
    public void resetSelection() {
        for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
            ShareHelper.photoItems.get(i).setSelected(false);
        }
        updateTitle();
        allSelected = false;
        adapter.refresh();
    }

    @Override
    public void onSelectionChanged(PhotoItem item) {
        updateTitle();
    }

    @Override
    public void onItemClicked(PhotoItem item) {

    }

    @Override
    public void refreshSelectAll() {
        // Starts as true, so an empty list counts as fully selected because the loop never runs.
        boolean selectedAll = true;
        for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
            if (!ShareHelper.photoItems.get(i).isSelected()) {
                selectedAll = false;
                break;
            }
        }
        updateTitle();
        allSelected = selectedAll;
    }

    /**
     * Drives the selection mode from the shared flags. With 3 items selected, the title becomes "3
     * " followed by the title_items string and the tools are shown. With 0 selected, the tools
     * hide, the title resets and the adapter's selectAll is cleared.
     */
    private void updateTitle() {
        int count = 0;
        for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
            if (ShareHelper.photoItems.get(i).isSelected()) {
                count++;
            }
        }
        if (count > 0) {
            showSelectionTools();
            tvTitle.setText(count + " " + getString(R.string.title_items));
        } else {
            hideSelectionTools();
            tvTitle.setText(getString(R.string.my_studio));
            adapter.selectAll = false;
        }
    }

    private void hideSelectionTools() {
        btnShare.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);
    }

    private void showSelectionTools() {
        btnShare.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        btnSelectAll.setVisibility(View.VISIBLE);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_studio, viewGroup, false);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        bindViews(view);
        initAds(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The photo list is static and outlives this view, so the selection flags are cleared to
        // keep them from carrying over to the next screen that shows the list.
        for (PhotoItem item : ShareHelper.photoItems) {
            item.setSelected(false);
        }
    }

    /**
     * A single URI goes to shareImage and any other count goes to shareImages. The share button is
     * visible only while at least one item is selected.
     */
    private void shareSelected() {
        ArrayList<Uri> photos = new ArrayList<>();
        for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
            if (ShareHelper.photoItems.get(i).isSelected()) {
                photos.add(MediaUriUtils.toContentUri(ShareHelper.photoItems.get(i).mediaId, 1));
            }
        }
        if (photos.size() == 1) {
            ShareHelper.shareImage(photos.get(0), getActivity());
        } else {
            ShareHelper.shareImages(photos, getActivity());
        }
    }

    private boolean allSelected;
    /**
     * Request code for the Android R+ delete confirmation; onActivityResult matches on it.
     */
    private final int requestDelete = 400;
    /**
     * Filled by deleteSelected, which clears it first, so it holds only the current batch.
     */
    private List<PhotoItem> itemsToDelete = new ArrayList<>();

    private boolean hasSelection = false;

    @Override
    public void onPermissionGranted() {
        hasSelection = false;
        for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
            if (ShareHelper.photoItems.get(i).isSelected()) {
                hasSelection = true;
            }
        }
        if (hasSelection) {
            for (PhotoItem item : ShareHelper.photoItems) {
                item.setSelected(false);
            }
            // A plain constructor leaves standalone false, so exiting from this new instance with
            // nothing selected finishes the activity.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new StudioFragment()).addToBackStack("StudioFragment").commit();
        } else if (standalone) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_new:
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                intent.putExtra("0x00", 1);
                startActivity(intent);
                return;
            case R.id.btn_studio_delete:
                // The positive button runs deleteSelected and the negative button only dismisses
                // the dialog.
                showRationaleDialog(getString(R.string.Confirm), getString(R.string.delete_image), (dialog, which) -> {
                    pickIndex = 0;
                    deleteSelected();

                }, getString(R.string.yes), (dialog, which) -> dialog.dismiss(), getString(R.string.no));
                return;
            case R.id.btn_studio_exit:
                onPermissionGranted();
                return;
            case R.id.btn_studio_select_all:
                // Toggles between selecting everything and selecting nothing. From false, every
                // item becomes selected and updateTitle shows the full count. A second press
                // clears all flags and hides the tools again.
                allSelected = !allSelected;
                for (int i = 0; i < ShareHelper.photoItems.size(); i++) {
                    if (allSelected) {
                        ShareHelper.photoItems.get(i).setSelected(true);
                    } else {
                        ShareHelper.photoItems.get(i).setSelected(false);
                    }
                }
                updateTitle();
                // Assigned after updateTitle because updateTitle forces selectAll to false when
                // the count is 0. This keeps the adapter in step with the toggle, which matters
                // when the list is empty.
                adapter.selectAll = allSelected;
                adapter.refresh();
                return;
            case R.id.btn_studio_share:
                // Last case, so no return is needed; any other view id falls through and does
                // nothing.
                shareSelected();
        }
    }
}
