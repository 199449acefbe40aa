package com.dralero.cpay.midsdk.dev.define;

import android.graphics.Bitmap;

import com.dralero.cpay.midsdk.dev.define.printer.EnumBarCodeAlign;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarcodeType;
import com.dralero.cpay.midsdk.dev.define.printer.EnumGrayLevel;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.dralero.cpay.midsdk.dev.define.printer.task.PrintTask;

import java.util.List;

/**
 * <pre>
 *     desc   : 打印机接口
 * </pre>
 */
public interface IPrinterDev extends BaseInterface {

    /**
     * Hides BaseInterface.TAG, so printer log lines carry this interface's name.
     */
    final String TAG = IPrinterDev.class.getSimpleName();

    /**
     * Printer result codes. They are not in name order: ERROR is 0x103 and LOW_BATTERY is 0x104.
     * Match them by constant, never by range. FINISH shares 0x101 with other interfaces' codes.
     */
    int MSG_PRINT_FINISH = 0x00000101;
    int MSG_PRINT_NO_PAPER = 0x00000102;
    int MSG_PRINT_LOW_BATTERY = 0x00000104;
    int MSG_PRINT_ERROR = 0x00000103;

    /***
     * 获取打印机状态
     */
    EnumPrinterStatus getPrinterStatus();

    /**
     * 打印纯文本
     *
     * @param items    文本项，实现文本绑定图片
     * @param listener 打印结果监听器PrintListener
     * @see EnumPrinterStatus
     */
    void printText(List<PrinterDataItem> items, PrintListener listener);

    /***
     * 打印条形码
     * @param code 条码
     * @param type 条码格式BarcodeType
     * @param listener 打印结果监听器PrintListener
     */
    void printBarCode(String code, EnumBarcodeType type, PrintListener listener);

    /**
     * 打印位图
     *
     * @param port_x   图片绘制区域之左上角坐标的X
     * @param port_y   图片绘制区域之左上角坐标的Y
     * @param argbType 该bmp图像的格式
     * @param pic      位图
     * @param listener 打印结果监听器PrintListener
     */
    @Deprecated
    void printBmp(int port_x, int port_y, int argbType, Bitmap pic, PrintListener listener);

    /**
     * 打印位图
     *
     * @param bm       待打印的Bitmap对象
     * @param align    对齐方式
     * @param listener 打印结果监听器PrintListener
     */
    void printBmp(Bitmap bm, PrinterDataItem.Align align, PrintListener listener);

    /***
     * 设置打印浓度等级
     * @param level 浓度等级，EnumGrayLevel
     * @see EnumGrayLevel
     */
    void setPrintGray(EnumGrayLevel level);

    /**
     * 走纸
     *
     * @param length 走纸长度，mm
     */
    void goPaper(int length);

    /**
     * 打印任务
     *
     * @param task     PrintTask
     * @param listener 打印结果监听器PrintListener
     */
    void print(PrintTask task, PrintListener listener);

    /**
     * Both fast barcode calls take EnumBarCodeAlign, not the PrinterDataItem.Align that printBmp
     * uses.
     */
    void printBarCodeFast(String code, EnumBarCodeAlign align, PrintListener listener);

    /**
     * Same as printBarCodeFast plus explicit width and height; the other barcode calls take no
     * size.
     */
    void printBarCodeExtend(String code, int width, int height, EnumBarCodeAlign align, PrintListener listener);
}
