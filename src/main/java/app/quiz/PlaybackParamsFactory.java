package app.quiz;

import android.media.PlaybackParams;

/**
 * PlaybackParams exist from API 23; callers check the version first.
 */
public abstract class PlaybackParamsFactory {

	public static PlaybackParams createPlaybackParams() {
		return new PlaybackParams();
	}
}
