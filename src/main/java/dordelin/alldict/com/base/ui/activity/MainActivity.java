package dordelin.alldict.com.base.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import model.WordEntry;

// SKELETON: to be written
public class MainActivity extends AppCompatActivity {
    public void openEntry(WordEntry entry) {
    }
}
