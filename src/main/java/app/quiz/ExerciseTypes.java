package app.quiz;

import android.content.Context;

import database.WordDatabase;
import model.Lesson.ExerciseType;
import model.Word;

/**
 * Chooses the words of one exercise of a list: a word answered wrongly first, else one of the
 * correctly answered words, else any word of the list; never the word just shown.
 */
public class ExerciseTypes {

	private Context context;
	private ExerciseType type;
	private int favoriteId;
	private boolean isExamMode;
	private int lastWordId = -1;
	private boolean skipErrorWord;

	/**
	 * In exam mode the words come from the language opposite the native one; otherwise from the
	 * language chosen for this lesson, or both.
	 */
	public ExerciseTypes(Context context, ExerciseType type, int favoriteId, boolean isExamMode) {
		this.context = context;
		this.type = type;
		this.favoriteId = favoriteId;
		this.isExamMode = isExamMode;
	}

	/**
	 * Words that are read, not heard.
	 */
	public static boolean isWordType(ExerciseType type) {
		return type.toString().startsWith("WORD_");
	}

	public ExerciseType getType() {
		return type;
	}

	public Word nextWord() {
		WordDatabase db = WordDatabase.getInstance(context);
		Word word = null;
		if (!skipErrorWord) {
			word = db.getErrorWord(type, favoriteId, isExamMode, lastWordId);
		}
		if (word == null) {
			word = db.getRandomCorrectWord(type, favoriteId, isExamMode, lastWordId);
		}
		if (word == null) {
			word = db.getRandomWord(type, favoriteId, isExamMode, lastWordId);
		}
		skipErrorWord = false;
		if (word != null) {
			lastWordId = word.getId();
		}
		return word;
	}

	/**
	 * After a wrong answer the next word is not taken from the errors, so the learner meets
	 * another word before the missed ones come back.
	 */
	public void skipWord() {
		skipErrorWord = true;
	}
}
