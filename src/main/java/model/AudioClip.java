package model;

/**
 * Speech of a text in one language: the text (name), the language code and the mp3 bytes, which
 * stay null until loaded from the cache or downloaded.
 */
public class AudioClip {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String name;
    private String code;
    private byte[] data;

    public AudioClip(String name, String code, byte[] data) {
        this.name = name;
        this.code = code;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Filled after loading or downloading; Word.hasAudio tests this for null.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
