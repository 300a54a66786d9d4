package fragments;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class ColorFragment extends Fragment {
    public void setSelectedColor(String color) {
    }
}
