/*
 * Describes one line of printed text with its alignment, font size, style and spacing, and turns
 * it into the print object of one of four printer libraries. Setters return this so calls chain,
 * e.g. new PrinterDataItem(s).setAlign(Align.CENTER).setBold(true). Each convert method builds a
 * fresh object from the text, maps the alignment one to one, translates the font size in its own
 * way and copies bold, underline, word wrap, line height, letter spacing and left margin
 * unchanged. No field is validated, so a convert call sees whatever the setters stored.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

import com.lkl.cloudpos.aidl.printer.PrintItemObj;

/**
 * desc   : 打印数据item
 */

public class PrinterDataItem {

    /**
     * Library-neutral alignment; every convert method switches over all three values, so a new
     * constant needs a case in each of them or no setAlign call is made for it.
     */
    public enum Align { LEFT, CENTER, RIGHT }

    /**
     * Negative codes mark symbolic sizes, kept apart from ordinary positive sizes such as the
     * default 0x8; each convert method handles these four specially and all other values by its
     * own default.
     */
    public final static int FONT_SIZE_SMALL = -0x1;
    public final static int FONT_SIZE_LARGE = -0x2;
    public final static int FONT_SIZE_HEIGHT_LARGE = -0x3;
    public final static int FONT_SIZE_WIDTH_LARGE = -0x4;

    /** 默认值：left */
    private Align align = Align.LEFT;
    /**
     * With the default 0x8, convert2Cpay and convert2Emulator pass 8 through, convert2ZJRC sends
     * 0x0 and convert2Lkl sends 0x8.
     */
    private int fontSize = 0x8;
    private boolean isBold = false;
    private boolean isUnderline = false;
    private boolean isWordWrap = true;

    /**
     * Default 26, copied unchanged into every target object.
     */
    private int lineHeight = 26;
    /** 字体间隔 */
    private int letterSpacing = 0;
    /** 左边空白 */
    private int marginLeft = 0;

    /**
     * No null check is made; the constructor and setText store the text as given, and every
     * convert method hands it to the target constructor.
     */
    private String text;

    public PrinterDataItem(String text) {this.text = text;}

    public Align getAlign() {
        return align;
    }

    /**
     * Accepts null, but every convert method switches on the alignment, and a switch on a null
     * enum throws NullPointerException, so align must be non-null before converting.
     */
    public PrinterDataItem setAlign(Align align) {
        this.align = align;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Any int is stored; only the four FONT_SIZE_ constants trigger special handling in the
     * convert methods.
     */
    public PrinterDataItem setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public boolean isBold() {
        return isBold;
    }

    public PrinterDataItem setBold(boolean bold) {
        isBold = bold;
        return this;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public PrinterDataItem setUnderline(boolean underline) {
        isUnderline = underline;
        return this;
    }

    public boolean isWordWrap() {
        return isWordWrap;
    }

    public PrinterDataItem setWordWrap(boolean wordWrap) {
        isWordWrap = wordWrap;
        return this;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public PrinterDataItem setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        return this;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public PrinterDataItem setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public PrinterDataItem setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    public String getText() {
        return text;
    }

    public PrinterDataItem setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Passes the raw font size on, then adds a setting for a symbolic size: FONT_SIZE_SMALL sets
     * the little-size flag, LARGE selects DOUBLE_HIGH_WIDTH spacing, HEIGHT_LARGE DOUBLE_HIGH and
     * WIDTH_LARGE DOUBLE_WIDTH. So for -0x2 the target gets fontSize -2 plus DOUBLE_HIGH_WIDTH,
     * and for 12 it gets fontSize 12 with neither flag nor spacing.
     */
    public com.dralero.smartpos.aidl.printer.PrintDataObject convert2Cpay() {
        com.dralero.smartpos.aidl.printer.PrintDataObject object =
                new com.dralero.smartpos.aidl.printer.PrintDataObject(getText());

        switch (getAlign()){
            case LEFT:
                object.setAlign(com.dralero.smartpos.aidl.printer.PrintDataObject.ALIGN.LEFT);
                break;
            case CENTER:
                object.setAlign(com.dralero.smartpos.aidl.printer.PrintDataObject.ALIGN.CENTER);
                break;
            case RIGHT:
                object.setAlign(com.dralero.smartpos.aidl.printer.PrintDataObject.ALIGN.RIGHT);
                break;
        }
        // The raw value, negative codes included, reaches the target; the switch below adds to it
        // but never replaces it.
        object.setFontSize(getFontSize());
        switch (getFontSize()){
            case FONT_SIZE_SMALL:
                object.setIsLittleSize(true);
                break;
            case FONT_SIZE_LARGE:
                object.setSpacing(com.dralero.smartpos.aidl.printer.PrintDataObject.SPACING.DOUBLE_HIGH_WIDTH);
                break;
            case FONT_SIZE_HEIGHT_LARGE:
                object.setSpacing(com.dralero.smartpos.aidl.printer.PrintDataObject.SPACING.DOUBLE_HIGH);
                break;
            case FONT_SIZE_WIDTH_LARGE:
                object.setSpacing(com.dralero.smartpos.aidl.printer.PrintDataObject.SPACING.DOUBLE_WIDTH);
                break;
        }

        // These style and spacing fields are copied unchanged in all four convert methods.
        object.setBold(isBold());
        object.setUnderline(isUnderline());
        object.setWordWrap(isWordWrap());
        object.setLineHeight(getLineHeight());
        object.setLetterSpacing(getLetterSpacing());
        object.setMarginLeft(getMarginLeft());

        return object;
    }

    /**
     * Same mapping as convert2Cpay onto the emulator print object type, including the raw negative
     * font size; keep the two in step when changing either.
     */
    public com.dralero.device.emulator.printer.PrintDataObject convert2Emulator() {
        com.dralero.device.emulator.printer.PrintDataObject object =
                new com.dralero.device.emulator.printer.PrintDataObject(getText());

        switch (getAlign()){
            case LEFT:
                object.setAlign(com.dralero.device.emulator.printer.PrintDataObject.ALIGN.LEFT);
                break;
            case CENTER:
                object.setAlign(com.dralero.device.emulator.printer.PrintDataObject.ALIGN.CENTER);
                break;
            case RIGHT:
                object.setAlign(com.dralero.device.emulator.printer.PrintDataObject.ALIGN.RIGHT);
                break;
        }
        object.setFontSize(getFontSize());
        switch (getFontSize()){
            case FONT_SIZE_SMALL:
                object.setIsLittleSize(true);
                break;
            case FONT_SIZE_LARGE:
                object.setSpacing(com.dralero.device.emulator.printer.PrintDataObject.SPACING.DOUBLE_HIGH_WIDTH);
                break;
            case FONT_SIZE_HEIGHT_LARGE:
                object.setSpacing(com.dralero.device.emulator.printer.PrintDataObject.SPACING.DOUBLE_HIGH);
                break;
            case FONT_SIZE_WIDTH_LARGE:
                object.setSpacing(com.dralero.device.emulator.printer.PrintDataObject.SPACING.DOUBLE_WIDTH);
                break;
        }

        object.setBold(isBold());
        object.setUnderline(isUnderline());
        object.setWordWrap(isWordWrap());
        object.setLineHeight(getLineHeight());
        object.setLetterSpacing(getLetterSpacing());
        object.setMarginLeft(getMarginLeft());

        return object;
    }

    /**
     * Reduces the font size to one of three codes: FONT_SIZE_SMALL gives 0x1, any of the three
     * large sizes gives 0x2, and every other value gives 0x0. Example: the default 0x8 and a
     * custom 24 both become 0x0, and FONT_SIZE_WIDTH_LARGE becomes 0x2, so width-only and
     * height-only enlargement are not distinguished here.
     */
    public com.zjrc.smartpos.aidl.printer.PrintDataObject convert2ZJRC() {
        com.zjrc.smartpos.aidl.printer.PrintDataObject object =
                new com.zjrc.smartpos.aidl.printer.PrintDataObject(getText());
        switch (getAlign()){
            case LEFT:
                object.setAlign(com.zjrc.smartpos.aidl.printer.PrintDataObject.ALIGN.LEFT);
                break;
            case CENTER:
                object.setAlign(com.zjrc.smartpos.aidl.printer.PrintDataObject.ALIGN.CENTER);
                break;
            case RIGHT:
                object.setAlign(com.zjrc.smartpos.aidl.printer.PrintDataObject.ALIGN.RIGHT);
                break;
        }
        // This raw value is always overwritten by the switch, whose default branch covers every
        // other size.
        object.setFontSize(getFontSize());
        switch (getFontSize()){
            case FONT_SIZE_SMALL:
                object.setFontSize(0x1);
                break;
            case FONT_SIZE_LARGE:
            case FONT_SIZE_HEIGHT_LARGE:
            case FONT_SIZE_WIDTH_LARGE:
                object.setFontSize(0x2);
                break;
            default:
                object.setFontSize(0x0);
                break;
        }

        object.setBold(isBold());
        object.setUnderline(isUnderline());
        object.setWordWrap(isWordWrap());
        object.setLineHeight(getLineHeight());
        object.setLetterSpacing(getLetterSpacing());
        object.setMarginLeft(getMarginLeft());

        return object;
    }

    /**
     * Maps the font size to fixed PrintItemObj codes: FONT_SIZE_SMALL gives 0x4, FONT_SIZE_LARGE
     * 0x13, height- or width-only large 0x12, and anything else 0x8. Example: a custom size 16
     * still goes out as 0x8, so only the four symbolic sizes change the size this target receives.
     */
    public PrintItemObj convert2Lkl() {
        PrintItemObj object =
                new PrintItemObj(getText());
        switch (getAlign()){
            case LEFT:
                object.setAlign(PrintItemObj.ALIGN.LEFT);
                break;
            case CENTER:
                object.setAlign(PrintItemObj.ALIGN.CENTER);
                break;
            case RIGHT:
                object.setAlign(PrintItemObj.ALIGN.RIGHT);
                break;
        }
        // Overwritten in every case by the switch below, since its default branch assigns 0x8.
        object.setFontSize(getFontSize());
        switch (getFontSize()){
            case FONT_SIZE_SMALL:
                object.setFontSize(0x4);
                break;
            case FONT_SIZE_LARGE:
                object.setFontSize(0x13);
                break;
            case FONT_SIZE_HEIGHT_LARGE:
            case FONT_SIZE_WIDTH_LARGE:
                object.setFontSize(0x12);
                break;
            default:
                object.setFontSize(0x8);
                break;
        }

        object.setBold(isBold());
        object.setUnderline(isUnderline());
        object.setWordWrap(isWordWrap());
        object.setLineHeight(getLineHeight());
        object.setLetterSpacing(getLetterSpacing());
        object.setMarginLeft(getMarginLeft());

        return object;
    }
}
