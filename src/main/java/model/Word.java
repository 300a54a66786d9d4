/*
 * Holds a saved or dictionary word with its translations and a lazily made speech clip. Every
 * answer check, on the word or on its translations, goes through one trimmed, case-insensitive
 * comparison. Each constructor fills a different subset of fields and leaves the rest at Java
 * defaults, so text, color, translations and favorite may be null and id, langId and favoriteId
 * may be 0.
 */
package model;

import app.quiz.AppUtils;
import item.ListItem;

import java.util.List;

/**
 * A word saved in a list (or a dictionary word about to be saved), with its translations and its
 * learning state: errorCount rises with right answers, falls with mistakes, and 6 means learned.
 */
public class Word extends ListItem {
    private int id;
    private String text;
    private int langId;
    private String color;
    /**
     * Starts as "" so a word never given a transcription reads as empty rather than null.
     */
    private String transcription = "";
    private int errorCount;
    private int resultId;
    private int favoriteId;
    private boolean primary;
    private boolean selected;
    private Favorite favorite;
    private List<Word> translations;
    private AudioClip audio;

    /**
     * color is the word's colour label ("#rrggbb"), or null for none.
     */
    public Word(int id, String text, int langId, String color) {
        this.id = id;
        this.text = text;
        this.langId = langId;
        this.color = color;
    }

    public Word(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * Leaves text null, so hasName on this word is false until setText is called.
     */
    public Word(int id, int favoriteId) {
        this.id = id;
        this.favoriteId = favoriteId;
    }

    public Word(String text, int langId) {
        this.text = text;
        this.langId = langId;
    }

    /**
     * The one rule for comparing a typed or chosen answer: trimmed and case-insensitive.
     */
    private static boolean sameAnswer(String a, String b) {
        // Either side null gives false; " House " and "house" match, while "houses" and "house" do
        // not.
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    public boolean hasName(String name) {
        return sameAnswer(text, name);
    }

    /**
     * matchesWord and isCorrectAnswer are both hasName, so all three accept the same answers.
     */
    public boolean matchesWord(String answer) {
        return hasName(answer);
    }

    public boolean isCorrectAnswer(String answer) {
        return hasName(answer);
    }

    public boolean hasTranslation(String name) {
        // Null translations give false; otherwise the result is true as soon as any translation's
        // text matches by the same rule.
        if (translations != null) {
            for (Word translation : translations) {
                if (translation.hasName(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean matchesTranslation(String answer) {
        return hasTranslation(answer);
    }

    /**
     * The translations joined with ", ".
     */
    public String getAnswer() {
        StringBuilder answer = new StringBuilder();
        // With translations "Haus" and "Gebäude" the result is "Haus, Gebäude"; null or empty
        // translations give "".
        if (translations != null) {
            for (Word translation : translations) {
                if (answer.length() > 0) {
                    answer.append(", ");
                }
                answer.append(translation.getText());
            }
        }
        return answer.toString();
    }

    /**
     * The clip keeps the bytes once played or downloaded, so that saving the word caches them.
     */
    public AudioClip getAudio() {
        // The clip is rebuilt when text has changed since it was made, which discards any bytes
        // held for the old text; its language code comes from langId at that moment.
        if (audio == null || !audio.getName().equals(text)) {
            audio = new AudioClip(text, AppUtils.getLanguageCode(langId), null);
        }
        return audio;
    }

    public boolean hasAudio() {
        // Does not create a clip, so this is false until getAudio has been called and bytes have
        // been set on that clip.
        return audio != null && audio.getData() != null;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLangId() {
        return langId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTranscription() {
        return transcription;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Word> getTranslations() {
        return translations;
    }

    public void setTranslations(List<Word> translations) {
        this.translations = translations;
    }

    @Override
    public int getViewType() {
        return 5;
    }
}
