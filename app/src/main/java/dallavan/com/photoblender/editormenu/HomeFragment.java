/*
 * Builds the home screen: three ViewPager tabs whose pages are frame lists, four toolbar buttons
 * and a native ad slot. onViewCreated links the pager to the TabLayout and gives each tab a custom
 * view and an icon. After that, tab changes swap icons through updateTabIcons, so only the
 * selected tab shows its highlighted variant. Button taps go through onClick, which opens the
 * studio screen, an info dialog or the host's navigation, or presses back. loadNativeAd runs each
 * time the view is created and either fills the ad container from the ads AdManager holds or hides
 * it.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.listener.HomeActionListener;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.dallavan.core.CrsDialogFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.utils.Logger;

import java.util.Random;

public class HomeFragment extends BasePermissionFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView bannerAdView;
    private HomeActionListener listener = null;

    /**
     * The arguments bundle is empty; nothing is read back from it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    public static int selectedTabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);


        // The child fragment manager scopes the page fragments to this fragment, so they are torn
        // down with it.
        HomeTabAdapter tabAdapter = new HomeTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter, so tab customisation has to come
        // after it. The listener added next is not called for the initial selection, which is why
        // the loop below sets tab 0's highlighted icon by hand.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // The loop is bounded by tabCount, while updateTabIcons uses tabIcons.length; both are 3,
        // so the two have to change together.
        for (int n = 0; n < HomeTabAdapter.tabCount; n++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(n);
            if (tabItem != null) {
                tabItem.setCustomView(R.layout.item_home_tab);
            }
            if (n == 0) {
                tabItem.setIcon(HomeTabAdapter.selectedTabIcons[n]);
            } else {
                tabItem.setIcon(HomeTabAdapter.tabIcons[n]);
            }
        }

        // The listener is taken from the host activity only when the activity implements
        // HomeActionListener; otherwise the navigation button does nothing.
        if (getActivity() instanceof HomeActionListener) {
            listener = (HomeActionListener) getActivity();
        }
        getView().findViewById(R.id.btn_folder).setOnClickListener(this);
        getView().findViewById(R.id.btn_info).setOnClickListener(this);
        getView().findViewById(R.id.btn_navi).setOnClickListener(this);
        getView().findViewById(R.id.btn_back).setOnClickListener(this);
        loadNativeAd();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.logTag("onTabSelectedEditor", "onTabSelected: aasasa " + tab.getPosition());
        // Example: selecting tab 2 sets selectedTabIcons[2] on it and tabIcons[0] and tabIcons[1]
        // on the other two.
        updateTabIcons(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Resets every tab's icon, not only the previous and new ones, so the result depends only on
     * selIndex.
     */
    private void updateTabIcons(int selIndex) {
        int count = HomeTabAdapter.tabIcons.length;
        for (int n = 0; n < count; n++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(n);

            if (tabItem != null) {
                if (selIndex == n) {
                    tabItem.setIcon(HomeTabAdapter.selectedTabIcons[n]);
                } else {
                    tabItem.setIcon(HomeTabAdapter.tabIcons[n]);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_folder:

                adHelper.showAd();
                Fragment fragment = StudioFragment.newInstance(true);
                // The studio screen replaces the whole content_main container and goes on the back
                // stack, so pressing back returns to this screen.
                requireActivity().getSupportFragmentManager().beginTransaction().replace(
                        R.id.content_main, fragment).addToBackStack(StudioFragment.class.getSimpleName()).commit();
                break;

            case R.id.btn_info:
                // Cancelable, so back dismisses it; it is shown through the activity's fragment
                // manager under the tag crsDialogFragment.
                CrsDialogFragment dialog = new CrsDialogFragment();
                dialog.setCancelable(true);
                dialog.show(getActivity().getSupportFragmentManager(), "crsDialogFragment");
                break;

            case R.id.btn_navi:
                if (listener != null) {
                    listener.openNavigation();
                }
                break;

            case R.id.btn_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Picks one ad from AdManager's list. With fewer than 3 ads it takes the first; with 3 or more
     * it takes the first or second at random, since nextInt(2) yields 0 or 1, so entries past
     * index 1 are not shown by this code. An empty list or a null entry hides add_view.
     */
    private void loadNativeAd() {
        Random random = new Random();
        int positionRandom = random.nextInt(2);
        UnifiedNativeAdView adView;
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {

            UnifiedNativeAd nativeAd;
            if (AdManager.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(positionRandom);
            }

            adView = getView().findViewById(R.id.add_view);
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAd, adView);
            } else
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the headline, call to action, icon, rating and advertiser into views found inside
     * adView, then registers the ad with that view.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon, rating and advertiser may be missing, so check before displaying them.
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the headline does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser are exclusive here. With no rating, the stars are hidden and the
        // advertiser is shown when present. With a rating, the stars are shown and the advertiser
        // view's visibility is left as it is.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            }
        } else {
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
        }


        // Registers the populated view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Pager adapter for the three home tabs; the icon arrays are indexed by tab position and must
     * hold at least tabCount entries.
     */
    private static class HomeTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private static int tabCount = 3;
        private static int[] tabIcons = {R.drawable.ic_btn_shape_tab, R.drawable.ic_btn_square_tab, R.drawable.ic_btn_circle};
        private static int[] selectedTabIcons = {R.drawable.ic_btn_shape_blue, R.drawable.ic_btn_square_blue, R.drawable.ic_btn_circle_blue};

        private Fragment currentFragment = null;

        public HomeTabAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab maps to a type offset from TYPE_PHOTO: position 0 gives TYPE_PHOTO,
            // position 2 gives TYPE_PHOTO + 2. FragmentPagerAdapter calls this only when no
            // fragment exists yet for that position, so currentFragment holds the page created
            // most recently, not necessarily the visible one.
            currentFragment = FrameListFragment.newInstance(17, position + FrameListFragment.TYPE_PHOTO);
            return currentFragment;
        }
    }

    @Override
    public void onPermissionGranted() {
    }
}
