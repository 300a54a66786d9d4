package fragments;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class IconFragment extends Fragment {
    public void setSelectedImage(String name) {
    }
}
