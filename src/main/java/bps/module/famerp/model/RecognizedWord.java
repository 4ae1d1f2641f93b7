/*
 * Plain value object for one word found by text recognition on a scan. It holds the text, its font
 * name and point size, and its bounding box as the integer edges left, top, right and bottom. It
 * is not an entity, and Scan keeps a list of these only in memory.
 */
package bps.module.famerp.model;

public class RecognizedWord {
    private String word;
    private String fontName;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int pointSize;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getPointSize() {
        return pointSize;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }
}
