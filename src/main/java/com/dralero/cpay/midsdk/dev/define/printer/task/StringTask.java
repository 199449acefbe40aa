/*
 * Carries the lines of a text print task as a list of PrinterDataItem.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本打印任务，每个PrinterDataItem打印为一行文本。
 */
public class StringTask extends BasePrintTask {
    private List<PrinterDataItem> data;

    /**
     * data为null时按空列表处理。
     */
    public StringTask(List<PrinterDataItem> data) {
        // A non-null list is kept by reference, not copied, so later changes to it show up in
        // getData.
        this.data = data == null ? new ArrayList<PrinterDataItem>() : data;
    }

    public List<PrinterDataItem> getData() {
        return data;
    }
}
