package app.garlelix;

import androidx.fragment.app.Fragment;

/**
 * A page shown over the whole free-style editor, which Back closes first.
 */
public class ContentFragment extends Fragment {
}
