package com.dralero.cpay.midsdk.dev.define.printer.task;

/**
 * 打印任务基类，PrintTask按添加顺序保存其子类（文本、位图、条码）。
 */
public abstract class BasePrintTask {
}
