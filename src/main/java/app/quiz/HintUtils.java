package app.quiz;

public abstract class HintUtils {

	/**
	 * Keeps the part of the answer that was typed correctly, compared letter by letter and ignoring
	 * case, and adds the next letter; for example "hx" of "house" gives "ho". A complete answer
	 * comes back whole.
	 */
	public static String revealNextLetter(String typed, String answer) {
		int correct = 0;
		while (correct < typed.length() && correct < answer.length()
		       && Character.toLowerCase(typed.charAt(correct)) == Character.toLowerCase(answer.charAt(correct))) {
			correct++;
		}
		return answer.substring(0, Math.min(correct + 1, answer.length()));
	}
}
