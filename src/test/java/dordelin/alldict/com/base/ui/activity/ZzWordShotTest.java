package dordelin.alldict.com.base.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import java.io.FileOutputStream;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import database.WordDatabase;
import dordelin.alldict.com.base.TestSupport;
import model.Favorite;
import model.Word;
import model.WordPair;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzWordShotTest {
    private void shot(Activity a, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/wordshot/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        WordDatabase db = WordDatabase.getInstance(app);
        db.insertFavorite(new Favorite("Animals", "#388e3c", "ic_star_white_36dp"));
        Favorite f = db.getLatestFavorite();
        Word dog = new Word("dog", 0); dog.setTranscription("a note"); dog.setColor("#d32f2f");
        db.insertWordsWithTranslations(Collections.singletonList(new WordPair(dog, new Word("Hund", 1))), f);
        Intent i = new Intent(app, LocalWordDetailActivity.class).putExtra("id", f.getId()).putExtra("name", "Animals")
                .putExtra("color", "#388e3c").putExtra("image", "ic_star_white_36dp").putExtra("wordId", db.getWordByName("dog").getId());
        shot(Robolectric.buildActivity(LocalWordDetailActivity.class, i).setup().get(), "detail");
        i.setClass(app, NewWordActivity.class);
        shot(Robolectric.buildActivity(NewWordActivity.class, i).setup().get(), "newword");
    }
}
