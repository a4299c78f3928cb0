/*
 * Base class for the text-editing tabs. It holds the tab indexes 0 to 3 and an optional
 * TabListener, which each subclass calls with its own index when its expand control is tapped.
 */
package dallavan.com.photoblender.template.text;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

public class TabBaseFragment extends BasePermissionFragment {
  public static final int TAB_INPUT = 0;
  public static final int TAB_BACKGROUND = TAB_INPUT + 1;
  public static final int TAB_SIZE = TAB_INPUT + 2;
  public static final int TAB_EVENT = TAB_INPUT + 3;

  protected TabListener tabListener;

  public interface TabListener {
    void onTabExpand(int tabIndex);
  }

  @Override public void onPermissionGranted() {

  }

  /*
   * setter
   * */
  public TabBaseFragment setTabListener(TabListener tabListener) {
    this.tabListener = tabListener;
    return this;
  }
}
