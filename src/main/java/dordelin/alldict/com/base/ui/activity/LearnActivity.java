package dordelin.alldict.com.base.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import model.Favorite;
import model.Theme;

// SKELETON: to be written
public class LearnActivity extends AppCompatActivity {
    public Favorite getCategory() {
        return null;
    }

    public Theme getPalette() {
        return null;
    }

    public boolean isRandomMode() {
        return false;
    }

    public void showRandomPractice() {
    }

    public void slideOutCard() {
    }
}
