/*
 * A dictionary search result that is read-only apart from its transcription, which starts as ""
 * and is set afterwards.
 */
package model;

import app.quiz.AppUtils;
import item.ListItem;

/**
 * A word of the prebuilt dictionary, as found by a search; wordId is -1 when the dictionary does
 * not hold it.
 */
public class WordEntry extends ListItem {
    private int wordId;
    private String name;
    private int langId;
    private String transcription = "";

    public WordEntry(int wordId, String name, int langId) {
        this.wordId = wordId;
        this.name = name;
        this.langId = langId;
    }

    public WordEntry(String name, int langId) {
        // Uses -1 as wordId, the value that marks a word the dictionary does not hold.
        this(-1, name, langId);
    }

    public int getWordId() {
        return wordId;
    }

    public String getName() {
        return name;
    }

    public int getLangId() {
        return langId;
    }

    public String getTranscription() {
        return transcription;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public AudioClip getAudio() {
        // Builds a new clip with null bytes on every call, unlike Word, which keeps its clip, so
        // bytes loaded into the returned clip are not kept here.
        return new AudioClip(name, AppUtils.getLanguageCode(langId), null);
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
