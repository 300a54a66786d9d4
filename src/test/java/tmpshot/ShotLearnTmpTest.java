package tmpshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import database.WordDatabase;
import dordelin.alldict.com.base.TestSupport;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import model.Favorite;
import model.Word;
import model.WordPair;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotLearnTmpTest {
    @Test
    public void shots() throws Exception {
        for (String type : new String[]{"WORD_CHOOSE_TRANS", "LISTEN_CHOOSE", "LISTEN_WRITE", "LISTEN_REPEAT", "LISTEN_WRITE_TRANS"}) {
            TestSupport.resetSingletons();
            WordDatabase db = WordDatabase.getInstance(RuntimeEnvironment.getApplication());
            db.insertFavorite(new Favorite("Home", "#d32f2f", "ic_star_white_36dp"));
            Favorite f = db.getLatestFavorite();
            db.insertWordsWithTranslations(Arrays.asList(new WordPair(new Word("apple", 0), new Word("Apfel", 1)),
                    new WordPair(new Word("house", 0), new Word("Haus", 1))), f);
            Intent i = new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class).putExtra("id", f.getId()).putExtra("name", "Home")
                    .putExtra("color", f.getColor()).putExtra("image", f.getImage()).putExtra("type", type);
            LearnActivity a = Robolectric.buildActivity(LearnActivity.class, i).setup().get();
            if (type.equals("WORD_CHOOSE_TRANS")) a.findViewById(dordelin.alldict.com.base.R.id.choose_card_b).performClick();
            View root = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream("/tmp/learn_" + type + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
