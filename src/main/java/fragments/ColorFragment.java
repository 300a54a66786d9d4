/*
 * Builds a grid of colour circles in code from array_colors, each circle showing the icon named by
 * the "image" argument. The chosen colour is kept in selectedColor, which takes the "color"
 * argument only while it is still null. Because of that, a value set through setSelectedColor
 * survives when the view is created again. A tap only passes the colour to
 * NewFavoriteActivity.setColor. The checked mark is applied through setSelectedColor, both at the
 * end of onCreateView and by any later call.
 */
package fragments;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.quiz.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * NewFavoriteActivity's colour tab: the list colours of array_colors, each a circle with the list
 * icon, the chosen one marked; a tap calls NewFavoriteActivity.setColor.
 */
public class ColorFragment extends Fragment {
    /**
     * Null until onCreateView runs; setSelectedColor only stores the colour before that.
     */
    private GridView gridView;
    private String selectedColor;
    private List<String> colors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A colour already set here is kept, so recreating the view does not reset it to the
        // argument.
        if (selectedColor == null) {
            selectedColor = getArguments().getString("color");
        }
        colors = Arrays.asList(getResources().getStringArray(R.array.array_colors));
        // getIdentifier returns 0 when no drawable has the "image" name.
        final int iconId = getResources().getIdentifier(getArguments().getString("image"), "drawable", getActivity().getPackageName());
        gridView = new GridView(getActivity());
        gridView.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT fits as many 72dp columns as the width allows, e.g. three on a 240dp-wide grid.
        gridView.setColumnWidth((int) AppUtils.getInstance(getActivity()).dp(72));
        // Single-choice mode makes setItemChecked mark at most one circle at a time.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.gridview_image_item, colors) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = inflater.inflate(R.layout.gridview_image_item, parent, false);
                }
                // Each circle gets its own drawable state, so the colours do not overwrite each other.
                GradientDrawable circle = (GradientDrawable) view.findViewById(R.id.icon_background_view).getBackground().mutate();
                // Each array entry must be a string that Color.parseColor accepts.
                circle.setColor(Color.parseColor(getItem(position)));
                ((ImageView) view.findViewById(R.id.icon_imageview)).setImageDrawable(ContextCompat.getDrawable(getContext(), iconId));
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NewFavoriteActivity) getActivity()).setColor(colors.get(position));
            }
        });
        // Applies the stored colour's mark now that gridView exists.
        setSelectedColor(selectedColor);
        return gridView;
    }

    /**
     * Stores the colour and, once the grid exists, checks its cell. A colour not in the array
     * gives indexOf -1, which is passed with false.
     */
    public void setSelectedColor(String color) {
        selectedColor = color;
        if (gridView != null) {
            int position = colors.indexOf(color);
            gridView.setItemChecked(position, position >= 0);
        }
    }
}
