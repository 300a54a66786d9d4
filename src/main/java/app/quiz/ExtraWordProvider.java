package app.quiz;

import java.io.IOException;

/**
 * Stand-in: the speech address in SpeechPlayer stays encoded, and this build ships no decoder for
 * it. decode always fails as a missing network does, so a speech download ends in SpeechPlayer's
 * connection-error message; cached clips still play, and text-to-speech still speaks.
 */
public abstract class ExtraWordProvider {

	public static String decode(byte[] encoded) throws IOException {
		throw new IOException("the speech address is not decoded in this build");
	}
}
