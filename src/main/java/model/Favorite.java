/*
 * A mutable record of one word list in which only id has no setter, so a list built with the
 * three-argument constructor keeps id 0 in this object. wordCount is not a constructor argument,
 * so it stays 0 until setWordCount is called.
 */
package model;

/**
 * A word list of the user: name, colour (a "#rrggbb" string) and icon drawable name.
 */
public class Favorite {
    private int id;
    private String name;
    private String color;
    private String image;
    private int wordCount;

    public Favorite(int id, String name, String color, String image) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.image = image;
    }

    public Favorite(String name, String color, String image) {
        this(0, name, color, image);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
