package model;

import android.text.Html;

/**
 * A usage example: a sentence and its translation, both as HTML.
 */
public class Example {
    private String text;
    private String translation;

    public Example(String text, String translation) {
        this.text = text;
        this.translation = translation;
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * The sentence as plain text, to be spoken.
     */
    public String getAudio() {
        // fromHtml drops the tags and decodes entities, so the speech engine gets only the words.
        return Html.fromHtml(text).toString();
    }
}
