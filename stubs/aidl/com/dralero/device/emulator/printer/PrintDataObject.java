// Stand-in for the SOFTWARE emulator device service's print line PrintDataObject; the real one ships with the emulator.
package com.dralero.device.emulator.printer;

/**
 * Plain class here, though the real one must be Parcelable for AidlPrinter.printText to send a
 * list of it, so these fields never cross a binder in this stub.
 */
public class PrintDataObject {
    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    public enum SPACING {
        DOUBLE_HIGH_WIDTH, DOUBLE_HIGH, DOUBLE_WIDTH
    }

    private final String text;
    private ALIGN align;
    private int fontSize;
    private boolean isLittleSize;
    private SPACING spacing;
    private boolean bold;
    private boolean underline;
    private boolean wordWrap;
    private int lineHeight;
    private int letterSpacing;
    private int marginLeft;

    public PrintDataObject(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public ALIGN getAlign() {
        return align;
    }

    public void setAlign(ALIGN align) {
        this.align = align;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isLittleSize() {
        return isLittleSize;
    }

    public void setIsLittleSize(boolean isLittleSize) {
        this.isLittleSize = isLittleSize;
    }

    public SPACING getSpacing() {
        return spacing;
    }

    public void setSpacing(SPACING spacing) {
        this.spacing = spacing;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }
}
