/*
 * Base for the free-style menus: after Fragment creates the view, onViewCreated calls initViews,
 * so subclasses can look up views there with findView. findView goes through getView(), so it only
 * works between view creation and destruction; onBackPressed does nothing unless a subclass
 * overrides it.
 */
package app.garlelix;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A screen of the free-style editor: it looks up its views in initViews, once they are made, and
 * takes the clicks and the Back key that its host passes on.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract void initViews();

    protected View findView(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void onBackPressed() {
    }
}
