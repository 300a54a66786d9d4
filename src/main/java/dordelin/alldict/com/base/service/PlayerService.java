/*
 * Plays words aloud in the background, driven by the actions in the Intents sent to
 * onStartCommand. A play action reads the current word from WordCursor and voices it, its
 * translations, or both, depending on the cursor's sort order. When a LessonPlayer reports that
 * playback is complete, playThread sleeps for the configured interval and then broadcasts
 * "action.play". The prev, next and auto-advance steps are only broadcast under the action
 * "PLAY_ACTION" and are not handled inside this class. lessonPlayer, playThread and streamMode are
 * shared by the action handlers and the player callbacks; a new player must be built whenever
 * streamMode changes, because the mode is fixed when the player is created.
 */
package dordelin.alldict.com.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import model.SortSetting;
import model.Word;

import util.LessonPlayer;
import app.quiz.Settings;
import app.quiz.WordCursor;

public class PlayerService extends Service {
	
		/**
		 * Created lazily by playCurrentWord, or replaced by createPlayer; its stream mode is fixed
		 * at construction.
		 */
		LessonPlayer lessonPlayer;
		/**
		 * Holds the single pending delayed "action.play"; interrupting it cancels that step.
		 */
		private Thread playThread;
		private boolean streamMode = false;
		
		private void createPlayer() {
			Log.i("ForegroundService","createPlayer " + streamMode);
			// the player replaced is silenced and its pending next word dropped
			if (lessonPlayer != null)
				lessonPlayer.release();
			if (playThread != null)
				playThread.interrupt();
			lessonPlayer = new LessonPlayer(this, streamMode) {
				@Override
				public void onPlaybackComplete() {
					if (playThread != null)
						playThread.interrupt();

						// Interrupting the old thread first keeps at most one delayed step
						// pending. Thread.sleep reads the interval as milliseconds, and an
						// interrupted sleep returns without broadcasting anything.
						playThread = new Thread() {
							public void run() {
								long interval = Settings.getInstance(PlayerService.this).getPlayerInterval();
								try {
									Thread.sleep(interval);
								} catch (InterruptedException e) {
									e.printStackTrace();
									return;
								}
								broadcastAction("action.play");
							}
						};
						
						playThread.start();
						
				};

				@Override
				public void onStopRequested() {											
					stopPlayback();			
				};
			};
		}
		
		/**
		 * Exceptions from the cursor or the player are caught and logged, so a failure on one word
		 * leaves the service running.
		 */
		private void playCurrentWord() {
		    if (lessonPlayer == null) {
		        createPlayer();
		    }

		    try {
		        Word currentWord = WordCursor.getInstance().currentWord(this);
		        if (currentWord != null) {
		            playWord(currentWord, lessonPlayer);
		        } else {
		            Log.e("ForegroundService", "Current word is null");
		        }
		    } catch (Exception e) {
		        Log.e("ForegroundService", "Error playing word: " + e.getMessage(), e);
		    }
		}

		private void playWord(Word word, LessonPlayer player) {
		    if (word == null) {
		        Log.e("ForegroundService", "LocalWord is null");
		        return;
		    }

		    if (player == null) {
		        Log.e("ForegroundService", "LessonPlayer is null");
		        return;
		    }

		    // Stops what the player is doing before the new word's sequence starts.
		    player.stop();

		    SortSetting.SortOrder order = WordCursor.getInstance().getSortOrder();

		    // ALL plays the word and queues each non-null translation; WORD plays the word only;
		    // TRANSLATION plays the first non-null translation and queues the rest. For example,
		    // translations [null, a, b] play a and queue b. Any other order plays nothing.
		    if (order == SortSetting.SortOrder.ALL) {
		        player.play(word);
		        if (word.getTranslations() == null || word.getTranslations().isEmpty()) {
		            Log.w("ForegroundService", "TrasList is null or empty for word: " +
		                    (word.getText() != null ? word.getText() : "unknown"));
		            return;
		        }
		        
		        for (Word trans : word.getTranslations()) {
		            if (trans != null) {
		                player.enqueue(trans);
		            }
		        }
		    } else if (order == SortSetting.SortOrder.WORD) {
		        player.play(word);
		    } else if (order == SortSetting.SortOrder.TRANSLATION) {
		        if (word.getTranslations() == null || word.getTranslations().isEmpty()) {
		            Log.w("ForegroundService", "TrasList is null or empty for translation mode, word: " +
		                    (word.getText() != null ? word.getText() : "unknown"));
		            return;
		        }

		        boolean firstTranslation = true;

		        for (Word trans : word.getTranslations()) {
		            if (trans != null) {
		                if (firstTranslation) {
		                    player.play(trans);
		                    firstTranslation = false;
		                } else {
		                    player.enqueue(trans);
		                }
		            }
		        }
		    }
		}
		
		/**
		 * The action name travels in the extra "methode". The method is synchronized because both
		 * playThread and the main thread call it.
		 */
		private synchronized void broadcastAction(String method){
			
			Intent intent = new Intent();
			intent.setAction("PLAY_ACTION"); 
			intent.putExtra("methode",method); 
			sendBroadcast(intent); 
			
			
		}
		
		private  void playNext(){
			
			try{
				broadcastAction("action.next");				
				
			} catch (Exception e){			
				Log.e("ForegroundService", "Error setting next: " + e.getMessage(), e);			
			}	
		}
		
		private  void playPrevious(){
			
			try{
				broadcastAction("action.prev");
			} catch (Exception e){
				Log.e("ForegroundService", "Error setting previous: " + e.getMessage(), e);
			}
		}

		
		/**
		 * The order is: silence the player, tell listeners the playback has stopped, then drop the
		 * foreground state and end the service.
		 */
		private void stopPlayback(){
			
			if (lessonPlayer != null){
				lessonPlayer.stop();
				lessonPlayer.release();
			}
			
			broadcastAction("action.stop");
			
			stopForeground(true);
			stopSelf();
		}
		
		

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i("ForegroundService","In onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels any delayed auto-advance so that it cannot fire after the service is gone.
		if (playThread != null)
			playThread.interrupt();
		
		Log.i("ForegroundService","In onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// With START_STICKY the system may restart the service with a null Intent, which is why
		// the null check is needed.
		if (intent != null) {
			Log.i("ForegroundService","onStartCommand " +  intent.getAction());
			String action = intent.getAction();
			if ("action.prev".equals(action)){
				playPrevious();
			} else if ("action.play".equals(action)) {
				playCurrentWord();

			} else if ("action.stop".equals(action)){				
				stopPlayback();
				
			} else if ("action.next".equals(action)) {
				playNext();
				
			} else if ("action.stopforeground".equals(action)){
				
				stopPlayback();

			} else if ("action.stream".equals(action)){
				// Acts as a toggle. If stream mode is off, it is switched on, a new player is
				// built in that mode and the current word is played. If it is on, the flag is
				// cleared and the whole service is stopped.
				if (streamMode) {
					streamMode = false;
					stopPlayback();
				} else {
					streamMode = true;
					createPlayer();
					playCurrentWord();
				}
			}
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
