/*
 * Lets the user create a new favorite or edit an existing one by choosing a name, an icon and a
 * color, with a live preview. Edit mode depends only on whether the intent's extras contain an
 * image key: it switches saving from insert to update and shows the delete item. Both tab
 * fragments start from the favorite's current values through one shared argument bundle. setIcon
 * and setColor then keep the favorite, the preview and each fragment's selection in step. Every
 * exit through the menu finishes with the same result code.
 */
package dordelin.alldict.com.base.ui.activity;

import adapters.TabPagerAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import database.WordDatabase;

import app.quiz.AppUtils;

import model.Favorite;

import fragments.ColorFragment;
import fragments.IconFragment;

public class NewFavoriteActivity extends AppCompatActivity {
    private boolean editing = false;
    private Favorite favorite;
    private View colorView;
    private ImageView iconView;
    private TextView titleView;
    private EditText nameEdit;
    private ColorFragment colorFragment;
    private IconFragment iconFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults for a new favorite: an empty name, a fixed color string and an icon resource
        // name that setIcon looks up as a drawable.
        favorite = new Favorite("", "#0a84bc", "ic_folder_special_white_36dp");
        Bundle extras = getIntent().getExtras();
        // Only the image key decides edit mode, so extras without it leave the activity creating a
        // new favorite.
        if (extras != null && extras.containsKey("image")){
            favorite = new Favorite(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
            editing = true;
        }


        setContentView(2131492902);

        colorView = findViewById(2131296559);
        iconView = findViewById(2131296562);
        titleView = findViewById(2131296560);
        nameEdit = findViewById(2131296563);
        findViewById(2131296561).setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        nameEdit.setText(favorite.getName());

        // These run before setupPager, while both fragments are still null, so only the favorite
        // and the preview change here.
        setColor(favorite.getColor());
        setIcon(favorite.getImage());

        Toolbar toolbar = findViewById(2131296934);
        setSupportActionBar(toolbar);

        getWindow().setNavigationBarColor(resolveThemeColor(2130968867));
        getWindow().setStatusBarColor(resolveThemeColor(2130968869));


        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (editing){
                getSupportActionBar().setTitle(getString(2131886191));
            }else {
                getSupportActionBar().setTitle(getString(2131886340));
            }
        }

        ViewPager viewPager = findViewById(2131297010);

        if (viewPager != null){
            setupPager(viewPager);
        }

        TabLayout tabLayout = findViewById(2131296889);


        tabLayout.setupWithViewPager(viewPager);


    }

    private void setupPager(ViewPager pager) {
        // Both fragments share this bundle and open with the current image and color selected.
        // Tabs appear in addFragment order: icon first, then color.
        Bundle bundle = new Bundle();
        bundle.putString("image", favorite.getImage());
        bundle.putString("color", favorite.getColor());
        colorFragment = new ColorFragment();
        iconFragment = new IconFragment();
        colorFragment.setArguments(bundle);
        iconFragment.setArguments(bundle);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(iconFragment, getString(2131886159));
        adapter.addFragment(colorFragment, getString(2131886212));
        pager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623947, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An empty name consumes the click but saves nothing and keeps the screen open. Otherwise
        // the name joins the color and image already on the favorite, which is then updated or
        // inserted.
        if (id == 2131296347){
            String name = nameEdit.getText().toString();
            if (!name.isEmpty()){
                favorite.setName(name);
                if (editing){
                    WordDatabase.getInstance(this).updateFavorite(favorite);
                }else {
                    WordDatabase.getInstance(this).insertFavorite(favorite);
                }
                AppUtils.hideKeyboard(this, nameEdit);
                finishWithResult();
            }

            return true;
        }else {
            // In create mode this item does nothing but still consumes the click.
            if (id == 2131296333){
                if (editing){
                    WordDatabase.getInstance(this).deleteFavorite(favorite.getId());
                    finishWithResult();
                }
                return true;
            }else {
                // Up navigation leaves without saving but reports the same result as save and
                // delete.
                if (id == android.R.id.home){
                    finishWithResult();
                    return true;
                }
            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The delete item is made visible only when editing; otherwise its visibility stays as the
        // menu resource defines it.
        if (editing){
            menu.findItem(2131296333).setVisible(true);
        }

        return true;
    }

    private int resolveThemeColor(int attr) {

        TypedValue tv = new TypedValue();

        getTheme().resolveAttribute(attr, tv, true);

        return tv.data;

    }
    private void finishWithResult() {
        // The intent carries no extras, so the caller sees only code 102, whichever action led
        // here.
        setResult(102, new Intent());
        finish();
    }


    public void setColor(String color){
        // The cast requires the preview's background to be a GradientDrawable. Color.parseColor
        // throws IllegalArgumentException for a string it cannot read.
        favorite.setColor(color);
        ((GradientDrawable) colorView.getBackground()).setColor(Color.parseColor(color));
        if (colorFragment != null) {
            colorFragment.setSelectedColor(color);
        }
    }

    public void setIcon(String name){
        favorite.setImage(name);
        // The icon is stored by resource name and resolved at runtime among this package's
        // drawables. getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier(name, "drawable", getPackageName());

        Drawable drawable = ContextCompat.getDrawable(this, resId);

        iconView.setImageDrawable(drawable);

        if (iconFragment != null) {
            iconFragment.setSelectedImage(name);
        }
    }
}
