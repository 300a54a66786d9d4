/*
 * Renders the launcher activity under Robolectric, writes a PNG of its window and prints its
 * visible texts. main hands its arguments to the nested test through the start.args system
 * property, runs it with JUnitCore, prints any failure traces and exits with 0 on success or 1
 * otherwise.
 */
package dordelin.alldict.com.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import dordelin.alldict.com.base.ui.activity.MainActivity;

/**
 * Starts the app under Robolectric: `mvn -q test-compile exec:java [-Dexec.args="word [langId]"]`
 * opens the launcher screen (on that word), saves it as target/start.png and prints its texts.
 */
public class StartApp {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            // With no arguments the property is "", which splits to [""], so no extras are added;
            // "Haus 1" gives name "Haus" and langId 1, and "Haus" alone gives langId 0.
            String[] args = System.getProperty("start.args", "").trim().split("\\s+");
            if (!args[0].isEmpty()) {
                intent.putExtra("name", args[0]).putExtra("langId", args.length > 1 ? Integer.parseInt(args[1]) : 0);
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Runs tasks posted to the main looper during setup, so the drawn screen includes
            // their effects.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File(System.getProperty("start.dir", "target"), "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(root);
            System.out.println("screenshot: " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // A hidden view is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    public static void main(String[] args) {
        // JUnit builds the test class itself, so the arguments travel through a system property.
        System.setProperty("start.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
