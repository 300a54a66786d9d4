package fragment;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class WordFragment extends Fragment {
}
