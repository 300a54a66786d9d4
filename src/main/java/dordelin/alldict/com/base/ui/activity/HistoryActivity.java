package dordelin.alldict.com.base.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class HistoryActivity extends AppCompatActivity {
    public void updateCountText() {
    }
}
