/*
 * Builds an auto-fit grid of icon cells, each about 72 dp wide, from an ImageChoiceAdapter
 * coloured by the "color" argument, and keeps the checked cell in step with selectedImage. The
 * name can be set before the view exists: it is stored, then applied when onCreateView builds the
 * grid.
 */
package fragments;

import dordelin.alldict.com.base.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.quiz.AppUtils;

import adapters.ImageChoiceAdapter;

import java.util.Arrays;

/**
 * NewFavoriteActivity's icon tab: the icons of array_icons on the list colour, the chosen one
 * marked; a tap goes to NewFavoriteActivity.setIcon through ImageChoiceAdapter.
 */
public class IconFragment extends Fragment {
    private GridView gridView;
    private String selectedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the "image" argument only when no name is held yet, so a name set earlier through
        // setSelectedImage, or kept from a previous view, wins over the argument.
        if (selectedImage == null) {
            selectedImage = getArguments().getString("image");
        }
        gridView = new GridView(getActivity());
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth((int) AppUtils.getInstance(getActivity()).dp(72));
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(new ImageChoiceAdapter(getActivity(), getArguments().getString("color")));
        setSelectedImage(selectedImage);
        return gridView;
    }

    public void setSelectedImage(String name) {
        selectedImage = name;
        if (gridView != null) {
            // The position is the name's index in array_icons; a name not in it gives -1, and then
            // false is passed.
            int position = Arrays.asList(getResources().getStringArray(R.array.array_icons)).indexOf(name);
            gridView.setItemChecked(position, position >= 0);
        }
    }
}
