/*
 * Runs each time the daily alarm starts the service. It takes a word from one of the user's lists,
 * joins that word's translations into one line of text and posts the result as a notification.
 * findWord does the database work. onHandleIntent then makes sure the channel exists, builds the
 * tap intent and finally posts the notification, in that order, because from Android 8 a
 * notification can only be shown on a channel that already exists.
 */
package dordelin.alldict.com.base.notification;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import database.WordDatabase;

import model.Favorite;
import model.Lesson.ExerciseType;
import model.Word;

import java.util.Collections;
import java.util.List;

/**
 * Started by the daily alarm: shows a word of the user's lists with its translations; a tap
 * opens the app.
 */
public class ScheduledService extends IntentService {

    /**
     * The same id is used both to create the channel and to build the notification, so the two
     * must stay equal.
     */
    private static final String CHANNEL_ID = "daily_word";

    /**
     * IntentService names its worker thread with this string; onHandleIntent runs on that thread,
     * so reading the database there does not block the UI.
     */
    public ScheduledService() {
        super("ScheduledService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Word word = findWord();
        // With empty lists there is nothing to show.
        if (word == null) {
            return;
        }

        // Translations are joined with ", " and no separator before the first one: translations
        // "a", "b" and "c" give "a, b, c", and a word with no translations gives an empty text
        // line.
        StringBuilder translations = new StringBuilder();
        for (Word translation : word.getTranslations()) {
            if (translations.length() > 0) {
                translations.append(", ");
            }
            translations.append(translation.getText());
        }

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists only updates its name, so repeating
        // this call on every run is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notif_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // FLAG_IMMUTABLE exists only from API 23, hence the version check; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent on every run.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(word.getText())
                .setContentText(translations.toString())
                .setContentIntent(openApp)
                .setAutoCancel(true);
        // A fixed id of 1 makes each day's notification replace the previous one instead of adding
        // another.
        manager.notify(1, builder.build());
    }

    /**
     * A not yet learned word, if there is one, of a list taken at random; null when no list holds
     * a word.
     */
    private Word findWord() {
        WordDatabase database = WordDatabase.getInstance(this);
        List<Favorite> favorites = database.getFavorites(null);
        // Shuffling makes the order in which lists are tried random; a list that yields no word
        // passes the turn to the next one.
        Collections.shuffle(favorites);
        for (Favorite favorite : favorites) {
            Word word = database.getRandomWord(ExerciseType.WORD_CHOOSE_TRANS, favorite.getId(), false, -1);
            if (word != null) {
                return word;
            }
        }
        return null;
    }
}
