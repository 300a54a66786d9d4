/*
 * Builds one ViewPager page per Lesson of a favorite word list. Each page shows a numbered title,
 * an exercise-type subtitle, a row of tinted icons, a play button and a learned checkbox.
 * instantiateItem inflates the page and fills it through addIcons and resolveString. The play
 * button first checks WordDatabase. It then opens PlayerActivity for LISTEN lessons or
 * LearnActivity for other types, passing the favorite's id, image, color and name. The checkbox
 * writes the learned flag back to the Lesson and the database.
 */
package adapters;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import model.Favorite;
import model.Lesson;
import androidx.core.content.ContextCompat;
import app.quiz.AppUtils;
import app.quiz.ExerciseTypes;
import database.WordDatabase;

import java.util.List;
import java.util.Locale;

public class ExercisePagerAdapter extends PagerAdapter {
    /**
     * Parent pager from the latest instantiateItem call; createIconView inflates against it, so it
     * is null until the first page is built.
     */
    private ViewGroup container;
    private Context context;
    /**
     * Supplies the extras for every started activity and the icon tint; its color must be a string
     * Color.parseColor accepts, or an IllegalArgumentException is thrown.
     */
    private Favorite favorite;
    private final List<Lesson> pages;

    public ExercisePagerAdapter(Context context, List<Lesson> pages, Favorite favorite) {
        this.context = context;
        this.favorite = favorite;
        this.pages = pages;
    }

    /**
     * Looks up a string resource by entry name and falls back to the name itself when
     * getIdentifier returns 0; a LISTEN_CHOOSE lesson asks for "listen_choose" and shows that raw
     * text if no such string exists.
     */
    private String resolveString(String name) {
        String packageName = this.context.getPackageName();
        int resource = this.context.getResources().getIdentifier(name, "string", packageName);
        return resource == 0 ? name : this.context.getString(resource);
    }

    /**
     * Inflates one circular icon, loads the drawable whose resource name is given, tints its
     * GradientDrawable background with the favorite's color and gives it an equal margin on all
     * sides.
     */
    private View createIconView(String name) {
        ImageView iconView = (ImageView) LayoutInflater.from(this.context).inflate(R.layout.item_circle_icon, this.container, false);
        ImageView imageView = (ImageView) iconView.findViewById(R.id.image_view);
        imageView.setImageDrawable(ContextCompat.getDrawable(this.context, this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName())));
        ((GradientDrawable) imageView.getBackground()).setColor(Color.parseColor(this.favorite.getColor()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin is the value from AppUtils dp(8.0f), truncated to an int.
        int margin = (int) AppUtils.getInstance(this.context).dp(8.0f);
        params.setMargins(margin, margin, margin, margin);
        iconView.setLayoutParams(params);
        return iconView;
    }

    /**
     * Every lesson type starts with the brain icon, then adds hearing, writing or speaking icons;
     * a type with no branch here shows only the brain icon.
     */
    private void addIcons(Lesson.ExerciseType type, LinearLayout linearLayout) {
        linearLayout.addView(createIconView("ic_brain_24dp"));
        if (type == Lesson.ExerciseType.LISTEN_WRITE_TRANS) {
            linearLayout.addView(createIconView("ic_hearing_white_24dp"));
            linearLayout.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.ExerciseType.LISTEN_WRITE) {
            linearLayout.addView(createIconView("ic_hearing_white_24dp"));
            linearLayout.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.ExerciseType.WORD_WRITE) {
            linearLayout.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.ExerciseType.LISTEN_REPEAT) {
            linearLayout.addView(createIconView("ic_hearing_white_24dp"));
            linearLayout.addView(createIconView("ic_forum_white_24dp"));
        } else if (type == Lesson.ExerciseType.LISTEN_CHOOSE) {
            linearLayout.addView(createIconView("ic_hearing_white_24dp"));
        } else if (type == Lesson.ExerciseType.LISTEN_CHOOSE_TRANS) {
            linearLayout.addView(createIconView("ic_hearing_white_24dp"));
        } else if (type == Lesson.ExerciseType.WORD_WRITE_TRANS) {
            linearLayout.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.ExerciseType.LISTEN) {
            linearLayout.addView(createIconView("ic_hearing_white_24dp"));
        }
    }

    /**
     * Removes the page view that instantiateItem returned as this position's key.
     */
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);
    }

    public void finishUpdate(ViewGroup viewGroup) {
    }

    /**
     * A null pages list gives an empty pager instead of throwing.
     */
    public int getCount() {
        if (this.pages != null) {
            return this.pages.size();
        }
        return 0;
    }

    /**
     * Returns the page's root view itself as its key, which isViewFromObject matches by equality.
     */
    public Object instantiateItem(ViewGroup container, int index) {
        this.container = container;
        final Lesson page = this.pages.get(index);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.pager_exercise, this.container, false);
        TextView titleView = (TextView) viewGroup.findViewById(R.id.title_textview);
        TextView subtitleView = (TextView) viewGroup.findViewById(R.id.subtitle_textview);
        Button playButton = (Button) viewGroup.findViewById(R.id.play_button);
        LinearLayout iconsContainer = viewGroup.findViewById(R.id.icons_container);
        CheckBox learnedCheckBox = (CheckBox) viewGroup.findViewById(R.id.checkbox);
        addIcons(page.getType(), iconsContainer);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Start only when the favorite list has enough words for this exercise
                if (!WordDatabase.getInstance(ExercisePagerAdapter.this.context).confirmEnoughWords(ExercisePagerAdapter.this.favorite.getId(), ExercisePagerAdapter.this.favorite.getColor()) || (ExerciseTypes.isWordType(page.getType()) && !WordDatabase.getInstance(ExercisePagerAdapter.this.context).confirmEnoughWordsForMode(ExercisePagerAdapter.this.favorite.getId(), ExercisePagerAdapter.this.favorite.getColor()))) {
                    return;
                }
                // LISTEN lessons open the player with no type extra; other types go to
                // LearnActivity, which receives the type name.
                if (page.getType() == Lesson.ExerciseType.LISTEN) {
                    Intent playerIntent = new Intent(ExercisePagerAdapter.this.context, PlayerActivity.class);
                    playerIntent.putExtra("id", ExercisePagerAdapter.this.favorite.getId());
                    playerIntent.putExtra("image", ExercisePagerAdapter.this.favorite.getImage());
                    playerIntent.putExtra("color", ExercisePagerAdapter.this.favorite.getColor());
                    playerIntent.putExtra("name", ExercisePagerAdapter.this.favorite.getName());
                    ExercisePagerAdapter.this.context.startActivity(playerIntent);
                    return;
                }
                // The result returns under request code 2, and refresh runs right after the
                // launch; the casts below need the context to be a FavoriteViewActivity.
                Intent intent = new Intent(ExercisePagerAdapter.this.context, LearnActivity.class);
                intent.putExtra("id", ExercisePagerAdapter.this.favorite.getId());
                intent.putExtra("image", ExercisePagerAdapter.this.favorite.getImage());
                intent.putExtra("color", ExercisePagerAdapter.this.favorite.getColor());
                intent.putExtra("name", ExercisePagerAdapter.this.favorite.getName());
                intent.putExtra("type", page.getType().toString());
                ((Activity) ExercisePagerAdapter.this.context).startActivityForResult(intent, 2);
                ((FavoriteViewActivity) ExercisePagerAdapter.this.context).refresh();
            }
        });
        // Stored state is set before the listener is attached, so restoring the checkbox causes no
        // database write.
        learnedCheckBox.setChecked(page.isLearn());
        learnedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The Lesson is changed in place, so the pages list reflects it without reloading.
                page.setLearn(isChecked);
                WordDatabase.getInstance(ExercisePagerAdapter.this.context).updateLessonLearned(page);
            }
        });
        // Title is the msg_test text plus a one-based position; index 2 of 5 pages gives "3/5".
        titleView.setText(this.context.getString(R.string.msg_test) + " " + (index + 1) + "/" + this.pages.size());
        subtitleView.setText(resolveString(page.getType().toString().toLowerCase(Locale.ROOT)));
        container.addView(viewGroup, 0);
        return viewGroup;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    /**
     * No state is saved, so restoreState has nothing to read back.
     */
    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(ViewGroup viewGroup) {
    }
}
