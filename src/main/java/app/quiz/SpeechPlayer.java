/*
 * Plays spoken audio for word clips through one shared MediaPlayer. speak and speakWithButton
 * first try the AudioCache; on a miss, a background thread fetches the audio over HTTP, caches it
 * and plays it. speakWithButton also swaps a button for a progress bar until that fetch ends. Each
 * play writes the bytes to a temporary file and rebuilds the player, and on completion the next
 * queued clip plays. Playing, stopping and the player field are guarded by the instance lock.
 */
package app.quiz;

import dordelin.alldict.com.base.R;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import database.AudioCache;
import model.AudioClip;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SpeechPlayer implements MediaPlayer.OnCompletionListener {

	/**
	 * One player per process; getInstance keeps the first instance and only swaps in the newest
	 * context. The background paths cast that context to Activity to reach the UI thread.
	 */
	private static SpeechPlayer instance = null;

	private Context context;

	private ProgressBar progressBar;
	private ImageButton button;

	private MediaPlayer player;
	/**
	 * Clips waiting to play after the current one; filled by enqueue and drained one at a time in
	 * onCompletion.
	 */
	private ArrayList queue;

	private SpeechPlayer(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// ADJUST_SAME with FLAG_SHOW_UI leaves the music volume unchanged and only shows the
		// volume control.
		if (audioManager != null)
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
			                                AudioManager.FLAG_SHOW_UI);
		this.context = context;
		this.queue = new ArrayList();
	}

	public static SpeechPlayer getInstance(Context context) {
		if (instance == null)
			instance = new SpeechPlayer(context);
		else
			instance.context = context;

		return instance;
	}

	/**
	 * Fetches speech audio for the text in the given language and returns the raw response body,
	 * or null on a status other than 200; on any exception it retries once through the fallback
	 * client.
	 */
	public static byte[] fetchSpeech(String text, String lang) {
		try {
			// The template decoded by ExtraWordProvider must hold two %s slots, filled with the
			// URL-encoded text and then the language code.
			String url = ExtraWordProvider.decode(getUrlTemplate());

			url = String.format(url, URLEncoder.encode(text, "utf-8"), lang);

			OkHttpClient client = UnsafeHttpClients.createClient();
			Request request = new Request.Builder().url(url).addHeader("User-Agent",
			                                     "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko")
			        .build();
			Response response = client.newCall(request).execute();
			// The body is read fully before close, so the caller never gets a partly read stream;
			// as on the fallback path, a status other than 200 gives null.
			byte[] result = response.code() == 200 ? readAll(response.body().byteStream()) : null;
			response.body().close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure on this path retries through the Apache client, which returns null on
			// its own failures, so callers see null rather than an exception.
			return fetchSpeechFallback(text, lang);
		}
	}

	private static byte[] fetchSpeechFallback(String text, String lang) {
		try {
			String url = ExtraWordProvider.decode(getUrlTemplate());
			url = String.format(url, URLEncoder.encode(text, "utf-8"), lang);
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent",
			                  "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				return EntityUtils.toByteArray(response.getEntity());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private synchronized void playEntry(AudioClip entry) {
		if (entry != null) {
			try {
				// The bytes reach MediaPlayer through a file descriptor, so they are first written
				// to a cache file; the stream is closed and the file deleted right after
				// setDataSource, before prepare.
				File temp = File.createTempFile("speech", "mp3", context.getCacheDir());
				temp.deleteOnExit();
				FileOutputStream output = new FileOutputStream(temp);
				output.write(entry.getData());
				output.close();

				// The previous player is released before a new one is made, so only one player
				// holds audio at a time.
				if (player != null)
					player.release();
				player = new MediaPlayer();

				// PlaybackParams needs API 23; on older devices the stored speed is not applied.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override public void onPrepared(MediaPlayer mediaPlayer) {
							PlaybackParams pp = PlaybackParamsFactory.createPlaybackParams();
							pp.setSpeed(Settings.getInstance(context).getPlaySpeed());
							mediaPlayer.setPlaybackParams(pp);
						}
					});
				}

				// Completion calls onCompletion, which chains to the next queued clip.
				player.setOnCompletionListener(this);

				FileInputStream fis = new FileInputStream(temp);
				player.setDataSource(fis.getFD());
				fis.close();
				temp.delete();
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A null clip shows the connection-error toast instead of playing.
			AppUtils.getInstance(context).showToast(context.getString(R.string.connection_error));
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; for example, 2500 bytes take
	 * reads of 1024, 1024 and 452.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
		return os.toByteArray();
	}

	private static byte[] getUrlTemplate() {
		return "aHR0cHM6Ly90cmFuc2xhdGUuZ29vZ2xlLmNvbS90cmFuc2xhdGVfdHRzP3E9JXMmdGw9JXMmdG90YWw9MSZpZHg9MCZ0ZXh0bGVuPTEzJnRrPTI4MzgwMCZjbGllbnQ9dHctb2I="
				.getBytes();
	}


	public void clearQueue() {
		queue.clear();
	}

	public synchronized boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void speak(final AudioClip clip) {

		try {

			// Stopping first also empties the queue, so a new request drops any pending clips.
			stopPlayback();

			AudioClip audioClip = AudioCache.getInstance(context).loadMp3(clip);

			if ((audioClip != null) && (audioClip.getData() != null)) {
				playEntry(audioClip);
				return;
			}

			// The network fetch runs off the UI thread; the clip is cached before it plays, so a
			// later request finds it in AudioCache.
			new Thread() {
				public void run() {

					final byte[] audio = fetchSpeech(clip.getName(), clip.getCode());

					if (audio != null) {
						clip.setData(audio);
						AudioCache.getInstance(context).addNewAudio(clip);
						playEntry(clip);
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override public void run() {
								AppUtils.getInstance(context)
								        .showToast(context.getString(R.string.connection_error));
							}
						});
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void speakWithButton(final AudioClip clip, ImageButton button, ProgressBar progressBar) {

		try {

			stopPlayback();

			AudioClip audioClip = AudioCache.getInstance(context).loadMp3(clip);

			if ((audioClip != null) && (audioClip.getData() != null)) {
				playEntry(audioClip);
				return;
			}

			// Hides the tapped button behind its progress bar while fetching. A different button
			// still waiting from an earlier call is restored first, since only the latest pair is
			// tracked.
			button.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			if (this.button != null && this.button != button) {
				this.button.setVisibility(View.VISIBLE);
				this.progressBar.setVisibility(View.GONE);
			}

			this.button = button;
			this.progressBar = progressBar;

			new Thread() {
				public void run() {

					final byte[] audio = fetchSpeech(clip.getName(), clip.getCode());

					if (audio != null) {
						clip.setData(audio);
						playEntry(clip);
						AudioCache.getInstance(context).addNewAudio(clip);

						((Activity) context).runOnUiThread(new Runnable() {
							@Override public void run() {
								// Reads the fields, not the parameters, so this restores whichever
								// pair was stored most recently.
								SpeechPlayer.this.button.setVisibility(View.VISIBLE);
								SpeechPlayer.this.progressBar.setVisibility(View.GONE);
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override public void run() {
								SpeechPlayer.this.button.setVisibility(View.VISIBLE);
								SpeechPlayer.this.progressBar.setVisibility(View.GONE);
								AppUtils.getInstance(context)
								        .showToast(context.getString(R.string.connection_error));
							}
						});
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Same flow as playEntry but for raw bytes; a null array shows the connection-error toast.
	 */
	public synchronized void playBytes(byte[] byteArray) {

		if (byteArray != null) {
			try {
				File temp = File.createTempFile("speech", "mp3", context.getCacheDir());
				temp.deleteOnExit();
				FileOutputStream output = new FileOutputStream(temp);
				output.write(byteArray);
				output.close();

				if (player != null)
					player.release();
				player = new MediaPlayer();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override public void onPrepared(MediaPlayer mediaPlayer) {
							PlaybackParams pp = PlaybackParamsFactory.createPlaybackParams();
							pp.setSpeed(Settings.getInstance(context).getPlaySpeed());
							mediaPlayer.setPlaybackParams(pp);
						}
					});
				}
				player.setOnCompletionListener(this);

				FileInputStream fis = new FileInputStream(temp);
				player.setDataSource(fis.getFD());
				fis.close();
				temp.delete();
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppUtils.getInstance(context).showToast(context.getString(R.string.connection_error));
		}
	}


	public void enqueue(AudioClip entry) {
		queue.add(entry);
	}

	@Override public void onCompletion(MediaPlayer mediaPlayer) {
		Log.i("ForegroundService", "onCompletion size" + queue.size());
		// Plays the head of the queue and then removes it; playEntry attaches this listener again,
		// so the queue plays through in order.
		if (queue.size() > 0) {
			playEntry((AudioClip) queue.get(0));
			queue.remove(0);
		}
	}

	public synchronized void stopPlayback() {
		// The queue is cleared only when a player exists; with no player, queued clips stay.
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
			clearQueue();
		}
	}
}
