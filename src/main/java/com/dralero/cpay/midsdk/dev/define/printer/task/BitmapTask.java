/*
 * Holds one bitmap to print, with a left offset, a width, a height and an alignment, as one
 * element a PrintTask list can carry. Only the bitmap and the alignment can be changed after
 * construction.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

import android.graphics.Bitmap;

import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

public class BitmapTask extends BasePrintTask {
    private Bitmap data;
    private int height;
    private int leftOffset;
    private int width;

    /**
     * 居中处理
     */
    private PrinterDataItem.Align align = PrinterDataItem.Align.CENTER;

    /**
     * Arguments come in the order offset, width, height; the alignment stays CENTER until setAlign
     * is called.
     */
    public BitmapTask(Bitmap data, int leftOffset, int width, int height) {
        this.data = data;
        this.leftOffset = leftOffset;
        this.width = width;
        this.height = height;
    }

    public Bitmap getData() {
        return data;
    }

    public void setData(Bitmap data) {
        this.data = data;
    }

    public int getHeight() {
        return height;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public int getWidth() {
        return width;
    }

    public PrinterDataItem.Align getAlign() {
        return align;
    }

    public void setAlign(PrinterDataItem.Align align) {
        this.align = align;
    }
}
