// Stand-in for the ZJRC device service's print item PrintDataObject (font size 0/1/2, no spacing, no little size); the real one ships with the terminal.
package com.zjrc.smartpos.aidl.printer;

public class PrintDataObject {
    public enum ALIGN { LEFT, CENTER, RIGHT }

    private final String text;
    private ALIGN align = ALIGN.LEFT;
    private int fontSize;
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
