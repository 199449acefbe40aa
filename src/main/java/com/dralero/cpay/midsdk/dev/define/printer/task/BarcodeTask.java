/*
 * Wraps one barcode content string as a print task; the string is stored unchanged, null included.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

/**
 * 条码打印任务，保存条码内容。
 */
public class BarcodeTask extends BasePrintTask {
    private String data;

    public BarcodeTask(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
