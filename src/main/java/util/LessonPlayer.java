/*
 * Plays a queue of words one at a time, with the playing flag marking a word in progress. Every
 * path that finishes a word goes through onWordDone, which plays the next word or reports
 * completion. In speech-engine mode words wait until initialization succeeds. In stream mode each
 * clip is looked up in AudioCache or fetched on a background thread, and the result is handed back
 * to the main looper. stop clears the queue and the current clip so that late results are ignored.
 */
package util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.quiz.AppUtils;
import app.quiz.SpeechPlayer;
import database.AudioCache;
import dordelin.alldict.com.base.R;
import model.AudioClip;
import model.Word;

/**
 * Reads words aloud one after another for the player: with text-to-speech, or in stream mode with
 * the speech clips (cached, else downloaded). After the last queued word it calls
 * onPlaybackComplete; when it cannot go on (no speech engine, a clip that can't be had) it calls
 * onStopRequested.
 */
public abstract class LessonPlayer {

    private final Context context;
    private final boolean streamMode;
    private final List<Word> queue = new ArrayList<>();
    /**
     * Posts download results back to the main thread, where MediaPlayer is started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextToSpeech tts;
    private boolean ttsReady;
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private AudioClip currentClip;

    public LessonPlayer(Context context, boolean streamMode) {
        this.context = context;
        this.streamMode = streamMode;
        // tts stays null in stream mode, which is why stop and release test it.
        if (!streamMode) {
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // On failure ttsReady stays false, so playNext keeps returning early and
                    // queued words are never spoken.
                    if (status != TextToSpeech.SUCCESS) {
                        onStopRequested();
                        return;
                    }
                    ttsReady = true;
                    // Starts any words queued before the engine was ready.
                    playNext();
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    onWordDone();
                }

                @Override
                public void onError(String utteranceId) {
                    // An error counts as done so the queue still advances.
                    onWordDone();
                }
            });
        }
    }

    public abstract void onPlaybackComplete();

    public abstract void onStopRequested();

    /**
     * Drops what is queued and plays this word now.
     */
    public synchronized void play(Word word) {
        // stop resets playing, so playNext below starts this word at once instead of waiting for
        // the old one.
        stop();
        queue.add(word);
        playNext();
    }

    /**
     * Plays the word after the ones already queued.
     */
    public synchronized void enqueue(Word word) {
        queue.add(word);
        // While a word is in progress, the new one waits for onWordDone to pick it up.
        if (!playing) {
            playNext();
        }
    }

    public synchronized void stop() {
        queue.clear();
        playing = false;
        // Clearing currentClip makes a clip that is still downloading fail the check in the posted
        // runnable, so it is dropped.
        currentClip = null;
        if (tts != null) {
            tts.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public synchronized void release() {
        stop();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    private synchronized void onWordDone() {
        playing = false;
        if (queue.isEmpty()) {
            onPlaybackComplete();
        } else {
            playNext();
        }
    }

    private synchronized void playNext() {
        // Does nothing when a word is in progress, nothing is queued, or the speech engine is not
        // ready yet.
        if (playing || queue.isEmpty() || (!streamMode && !ttsReady)) {
            return;
        }
        playing = true;
        Word word = queue.remove(0);
        if (streamMode) {
            currentClip = word.getAudio();
            playClip(currentClip);
        } else {
            tts.setLanguage(new Locale(AppUtils.getLanguageCode(word.getLangId())));
            // QUEUE_FLUSH drops anything the engine still holds; every utterance uses the id
            // "lesson", and the listener ignores ids.
            tts.speak(word.getText(), TextToSpeech.QUEUE_FLUSH, null, "lesson");
        }
    }

    private void playClip(final AudioClip clip) {
        // Cache lookup and download run off the main thread.
        new Thread() {
            public void run() {
                AudioClip cached = AudioCache.getInstance(context).loadMp3(clip);
                byte[] data = cached != null ? cached.getData() : null;
                if (data == null) {
                    data = SpeechPlayer.fetchSpeech(clip.getName(), clip.getCode());
                    if (data != null) {
                        // Stores the bytes on the clip before caching it; for a Word the clip is
                        // kept by the word, so its hasAudio turns true.
                        clip.setData(data);
                        AudioCache.getInstance(context).addNewAudio(clip);
                    }
                }
                final byte[] audio = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a clip that stop or a newer word has replaced is dropped
                        if (clip != currentClip || !playing) {
                            return;
                        }
                        if (audio == null) {
                            AppUtils.getInstance(context).showToast(context.getString(R.string.connection_error));
                            stop();
                            onStopRequested();
                        } else {
                            startMediaPlayer(audio);
                        }
                    }
                });
            }
        }.start();
    }

    private synchronized void startMediaPlayer(byte[] audio) {
        try {
            // MediaPlayer is fed through the file descriptor of a temporary file in the cache
            // directory that holds the bytes.
            File temp = File.createTempFile("lesson", "mp3", context.getCacheDir());
            temp.deleteOnExit();
            FileOutputStream output = new FileOutputStream(temp);
            output.write(audio);
            output.close();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    onWordDone();
                }
            });
            FileInputStream fis = new FileInputStream(temp);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure while writing or playing skips the word through onWordDone rather than
            // stalling the queue.
            e.printStackTrace();
            onWordDone();
        }
    }
}
