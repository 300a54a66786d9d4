/*
 * Runs a listen-and-repeat card where the word is played, the learner records themselves, and the
 * take is played back after the word. onCreateView binds the views, creates the session and calls
 * loadQuestion, which clears the previous take and speaks the next word. Tapping record starts
 * recordTask on recordThread; recordLoop reads 16-bit mono PCM at 8000 Hz, skips leading silence,
 * stops on later silence or a second tap, wraps the samples in a WAV header and stores them in
 * recordedAudio. The recording and stopRequested flags are shared between the UI thread and the
 * recording thread, and showIdleState ends a take from either side. Skip, reset and the star
 * checkbox update WordDatabase as in the other listening cards.
 */
package app.learn;

import static android.Manifest.permission.RECORD_AUDIO;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.grabner.circleprogress.CircleProgressView;
import at.markushi.ui.CircleButton;

import app.quiz.ExerciseTypes;
import app.quiz.SpeechPlayer;

import database.WordDatabase;

import model.AudioClip;
import model.Lesson;
import model.Word;

import util.PermissionChecker;

public class ListenWriteFragment extends Fragment implements View.OnClickListener {

    private LearnActivity activity;
    private CircleProgressView progressView;
    private CircleButton playButton;
    private CircleButton recordButton;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * True while a take is in progress; clearing it from any thread ends recordLoop after its
     * current read.
     */
    private volatile boolean recording = false;
    /**
     * Set by a second tap on the record button; recordLoop clears it once it saves the take.
     */
    private volatile boolean stopRequested = false;
    private ExerciseTypes session;
    private Word currentWord;
    /**
     * Latest take as a complete WAV file, header included, or null when nothing has been recorded
     * for this question.
     */
    private byte[] recordedAudio;
    private CheckBox starCheckBox;

    /**
     * In random mode the activity takes over and no new question is loaded.
     */
    private void advance() {
        if (!activity.isRandomMode()) {
            loadQuestion();
        } else activity.showRandomPractice();
    }

    private void bindViews(View root) {
        // the layout is shared with ListenWriteFragment2: its typing controls are not shown here
        root.findViewById(R.id.listen_type_group).setVisibility(View.GONE);
        progressView = (CircleProgressView) root.findViewById(R.id.audio_progress);
        CircleButton speakButton = (CircleButton) root.findViewById(R.id.playImageButton);
        Button skipButton = (Button) root.findViewById(R.id.skipButton);
        recordButton = (CircleButton) root.findViewById(R.id.recordButton_W);
        playButton = (CircleButton) root.findViewById(R.id.playButton);
        // activity is assigned here, so onCreateView must call bindViews before it creates the
        // session.
        activity = (LearnActivity) getActivity();
        starCheckBox = (CheckBox) root.findViewById(R.id.starCheckBox);
        starCheckBox.setOnClickListener(this);
        ImageButton resetImageButton = (ImageButton) root.findViewById(R.id.resetImageButton);
        resetImageButton.setColorFilter(activity.getPalette().accentColor());
        resetImageButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        playButton.setColor(activity.getPalette().accentColor());
        speakButton.setColor(activity.getPalette().accentColor());
        recordButton.setColor(activity.getPalette().accentColor());
        progressView.setSpinBarColor(activity.getPalette().accentColor());
        progressView.setRimColor(activity.getPalette().rimColor());
    }

    /**
     * Runs on recordThread. The UI switches to its recording state first, then permission is
     * checked, then the microphone is opened.
     */
    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            recordedAudio = null;
            recording = true;
            showRecordingState();

            // Without microphone permission the system is asked for it with request code 2, and
            // this run ends without recording.
            if (ContextCompat.checkSelfPermission(activity, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{RECORD_AUDIO}, 2);
                return;
            }
            // 8000 Hz mono 16-bit with a 2048-byte buffer; the header written in recordLoop
            // assumes exactly these values.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2048);

            audioRecord.startRecording();

            recordLoop();
        }
    };

    /**
     * Synchronized on the fragment, as releaseRecorder is, so the recorder cannot be released by
     * another thread while this loop is still reading from it.
     */
    private synchronized void recordLoop() {
        try {
            byte[] buffer = new byte[2048];
            float loudnessHistory[] = new float[12];
            // Room for 5,292,000 bytes, which at 16,000 bytes per second is about 330 seconds of
            // audio. A longer take makes arraycopy throw, and the catch returns the card to idle.
            byte[] tempRec = new byte[44100 * 30 * 4];
            int readCount = 0;
            int speechState = 0;
            int recordingLength = 0;
            while (recording) {

                // Each full read is 2048 bytes, or 1024 samples, which is 128 ms of audio at 8000
                // Hz.
                int bytesRead = audioRecord.read(buffer, 0, buffer.length);

                float avg = 0;
                // Samples are little-endian: the low byte is masked to 0 to 255 and the high byte
                // keeps the sign. Each magnitude is divided by the sample count in integer
                // arithmetic before summing; for example, with 1024 samples a magnitude of 3000
                // adds 2.
                for (int i = 0; i + 1 < bytesRead; i += 2) {
                    short low = buffer[i];
                    short high = buffer[i + 1];
                    avg += (float) (Math.abs((short) ((high << 8) | (low & 0xFF))) / (bytesRead / 2));
                }
                // A ring of the last 12 read levels, about 1.5 s of audio at 128 ms per read,
                // written in turn by readCount.
                loudnessHistory[readCount % 12] = avg;
                // loudness summed over the last 12 buffers
                float recentLoudness = 0;
                for (int i = 0; i < loudnessHistory.length; i++) {
                    recentLoudness += loudnessHistory[i];
                }
                // skip the silence before the speaker starts, unless a stop was requested
                if (recentLoudness >= 0 && recentLoudness <= 350 && speechState == 0 && !stopRequested) {
                    // Silent reads before speech are not copied into tempRec, so the take starts
                    // close to where speech begins.
                    readCount++;
                    continue;
                }

                // speechState set to 1 means speech has started. After that, a quiet window of 350 or
                // less ends the take.
                if (recentLoudness > 350 && speechState == 0) {
                    speechState = 1;
                }
                // silence after speech, or a stop request, ends the recording
                if ((recentLoudness >= 0 && recentLoudness <= 350 && speechState == 1) || stopRequested) {
                    Log.i("TAG", "Save audio to file.");
                    stopRequested = false;
                    short sSize = 16;
                    short bAudioFormat = 1;
                    short bChannelCount = 1;
                    long lSampleRate = 8000;
                    // 8000 samples per second times 1 channel times 2 bytes gives 16000 bytes per
                    // second.
                    long lByteRate = lSampleRate * bChannelCount * (sSize / 8);
                    // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus
                    // the data. For example, 32000 bytes of audio give 32036.
                    long lChunkSize = recordingLength + 36;

                    // Standard 44-byte WAV header followed by the samples; a stop before any
                    // speech gives a header with zero data bytes.
                    byte[] newTempRec = new byte[44 + recordingLength];

                    recordedAudio = newTempRec;

                    newTempRec[0] = 'R';
                    newTempRec[1] = 'I';
                    newTempRec[2] = 'F';
                    newTempRec[3] = 'F';
                    // Multi-byte header fields are written little-endian, lowest byte first, as
                    // the WAV format requires.
                    newTempRec[4] = (byte) (lChunkSize & 0xFF);
                    newTempRec[5] = (byte) ((lChunkSize >> 8) & 0xFF);
                    newTempRec[6] = (byte) ((lChunkSize >> 16) & 0xFF);
                    newTempRec[7] = (byte) ((lChunkSize >> 24) & 0xFF);
                    newTempRec[8] = 'W'; // format = "WAVE"
                    newTempRec[9] = 'A';
                    newTempRec[10] = 'V';
                    newTempRec[11] = 'E';
                    newTempRec[12] = 'f'; // subChunk1ID = "fmt "
                    newTempRec[13] = 'm';
                    newTempRec[14] = 't';
                    newTempRec[15] = ' ';
                    newTempRec[16] = 16; // subChunk1Size
                    newTempRec[17] = 0;
                    newTempRec[18] = 0;
                    newTempRec[19] = 0;
                    newTempRec[20] = (byte) bAudioFormat;
                    newTempRec[21] = 0;
                    newTempRec[22] = (byte) bChannelCount; // numChannels
                    newTempRec[23] = 0;
                    newTempRec[24] = (byte) (lSampleRate & 0xFF);
                    newTempRec[25] = (byte) ((lSampleRate >> 8) & 0xFF);
                    newTempRec[26] = (byte) ((lSampleRate >> 16) & 0xFF);
                    newTempRec[27] = (byte) ((lSampleRate >> 24) & 0xFF);
                    newTempRec[28] = (byte) (lByteRate & 0xFF);
                    newTempRec[29] = (byte) ((lByteRate >> 8) & 0xFF);
                    newTempRec[30] = (byte) ((lByteRate >> 16) & 0xFF);
                    newTempRec[31] = (byte) ((lByteRate >> 24) & 0xFF);
                    // Mono 16-bit gives 1 * 16 / 8 = 2 bytes per frame.
                    newTempRec[32] = 2; // block align
                    newTempRec[33] = 0;
                    newTempRec[34] = (byte) sSize; // bits per sample
                    newTempRec[35] = 0;
                    newTempRec[36] = 'd'; // subChunk2ID = "data"
                    newTempRec[37] = 'a';
                    newTempRec[38] = 't';
                    newTempRec[39] = 'a';
                    newTempRec[40] = (byte) (recordingLength & 0xFF);
                    newTempRec[41] = (byte) ((recordingLength >> 8) & 0xFF);
                    newTempRec[42] = (byte) ((recordingLength >> 16) & 0xFF);
                    newTempRec[43] = (byte) ((recordingLength >> 24) & 0xFF);

                    // The samples gathered so far are copied in after the header.
                    if (recordingLength >= 0) System.arraycopy(tempRec, 0, newTempRec, 44, recordingLength);

                    // Stops the recorder and switches the UI back to idle. The play button appears
                    // because recordedAudio is already set.
                    showIdleState();

                    // The word's audio is played and the learner's take is queued after it, so the
                    // two can be compared.
                    SpeechPlayer.getInstance(activity).speak(currentWord.getAudio());
                    SpeechPlayer.getInstance(activity).enqueue(new AudioClip("", "", recordedAudio));
                    return;
                }
                Log.i("TAG", "Recording Sound.");
                // A negative read count is an error code: nothing is copied or counted.
                if (bytesRead >= 0) System.arraycopy(buffer, 0, tempRec, recordingLength, bytesRead);
                // recordingLength is the next write offset in tempRec and the final data size.
                recordingLength += Math.max(bytesRead, 0);
                readCount++;
            }
        } catch (Exception e) {
            // Any failure while recording, including an overflowing tempRec, ends the take and
            // restores the idle UI.
            showIdleState();
        }
    }

    /**
     * Called from recordThread, so playback stops and the view changes are posted to the UI
     * thread.
     */
    private void showRecordingState() {
        SpeechPlayer.getInstance(activity).stopPlayback();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                recordButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stop_white));
                progressView.spin();
                progressView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops and frees the microphone once and nulls the field, so repeated calls do nothing.
     */
    private synchronized void releaseRecorder() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Clearing recording before releaseRecorder lets a running recordLoop leave its loop and give
     * up the lock that releaseRecorder waits for. The play button is shown only when a take
     * exists.
     */
    private void showIdleState() {
        recording = false;
        releaseRecorder();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                recordButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mic_white));
                progressView.stopSpinning();
                progressView.setVisibility(View.GONE);
                if (recordedAudio != null) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listen_write, container, false);
        bindViews(v);
        session = new ExerciseTypes(activity, Lesson.ExerciseType.LISTEN_WRITE, activity.getFavorite().getId(), true);
        loadQuestion();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before showIdleState, so the recording thread exits its loop and the
        // recorder can be released without waiting for another take.
        recording = false;
        if (recordThread != null) {
            recordThread.interrupt();
        }
        showIdleState();
        SpeechPlayer.getInstance(getActivity()).stopPlayback();
        Log.d("Fragment 1", "onPause");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordButton_W:
                // A tap during a take requests a stop; otherwise any earlier thread is interrupted
                // and a new recording thread starts, but only when microphone permission is
                // already granted.
                if (recording) {
                    stopRequested = true;
                } else {
                    if (recordThread != null) {
                        recordThread.interrupt();
                    }
                    if (PermissionChecker.hasPermission(getActivity(), RECORD_AUDIO)) {
                        recordThread = new Thread(recordTask);
                        recordThread.start();
                    }
                }
                return;
            case R.id.playButton:
                SpeechPlayer.getInstance(activity).playBytes(recordedAudio);
                return;
            case R.id.playImageButton:
                SpeechPlayer.getInstance(activity).speak(currentWord.getAudio());
                return;
            case R.id.skipButton:
                // Skipping counts as a success, adding 1 to the result count, only when a take was
                // recorded for this word.
                if (recordedAudio != null) {
                    WordDatabase.getInstance(activity).increaseResultCount(currentWord, 1);
                }
                advance();
                return;
            case R.id.resetImageButton:
                // Reset adds 2 to the result count and moves on.
                WordDatabase.getInstance(activity).increaseResultCount(currentWord, 2);
                advance();
                return;
            case R.id.starCheckBox:
                // The checkbox has already toggled when this runs, so its new state is stored.
                if (starCheckBox.isChecked()) {
                    WordDatabase.getInstance(activity).updateWordErrorsRecursive(currentWord, true);
                } else {
                    WordDatabase.getInstance(activity).updateWordErrorsRecursive(currentWord, false);
                }
                return;
        }
    }

    /**
     * Does nothing until onCreateView creates the session. The old take is cleared before
     * showIdleState so that the play button is hidden for the new word.
     */
    public void loadQuestion() {
        if (session != null) {
            recordedAudio = null;
            showIdleState();
            activity.slideInCard();
            currentWord = session.nextWord();
            // The star is checked for a word with 6 or more errors and cleared for 5 or fewer.
            if (currentWord.getErrorCount() >= 6) {
                starCheckBox.setChecked(true);
            } else {
                starCheckBox.setChecked(false);
            }
            SpeechPlayer.getInstance(activity).speak(currentWord.getAudio());
        }
    }
}
