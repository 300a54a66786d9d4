/*
 * Fills a grid with the icon names from the array_icons resource, drawing each icon over a circle
 * tinted with the given color. Tapping an icon passes its name to NewFavoriteActivity through
 * setIcon.
 */
package adapters;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class ImageChoiceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each entry must name a drawable resource; getView resolves it with getIdentifier at bind
     * time.
     */
    private String[] names;
    /**
     * Must be a string Color.parseColor accepts, or binding throws IllegalArgumentException.
     */
    private String color;

    public ImageChoiceAdapter(Context context, String color) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.color = color;
        this.names = this.context.getResources().getStringArray(R.array.array_icons);
    }
    
    public String getItem(int i) {
        return this.names[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public int getCount() {
        return this.names.length;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        View clickableView = view;
        if (view == null) {
            clickableView = this.inflater.inflate(R.layout.gridview_image_item, viewGroup, false);
        }
        View backgroundView = clickableView.findViewById(R.id.icon_background_view);
        ImageView imageView = (ImageView) clickableView.findViewById(R.id.icon_imageview);
        imageView.setImageDrawable(ContextCompat.getDrawable(this.context, this.context.getResources().getIdentifier(this.names[position], "drawable", this.context.getPackageName())));
        ((GradientDrawable) backgroundView.getBackground()).setColor(Color.parseColor(this.color));
        // The listener is reset on every bind so a recycled cell reports the name at its current
        // position; the cast needs the context to be a NewFavoriteActivity.
        clickableView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((NewFavoriteActivity) ImageChoiceAdapter.this.context).setIcon(ImageChoiceAdapter.this.names[position]);
            }
        });
        return clickableView;
    }
}
