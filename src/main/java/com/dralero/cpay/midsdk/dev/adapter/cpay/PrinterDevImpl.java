/*
 * Bridges the printer operations of AbsPrinterDev onto a remote AidlPrinter service. Each single
 * print entry point checks its listener and data on the caller's thread and stores the listener.
 * It then starts a new thread that calls the remote printer with innerSingleTaskListener, which
 * clears the inherited isBusy flag and turns the remote result into the inherited onFinish,
 * onError or onOutOfPaper. A multi-task print goes through PrintTaskController, which starts each
 * task from the previous task's finish callback and posts the final outcome to a Handler on the
 * main looper. One shared instance is handed out, and its printerDev is swapped on each
 * getInstance call.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsPrinterDev;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarCodeAlign;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarcodeType;
import com.dralero.cpay.midsdk.dev.define.printer.EnumGrayLevel;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.dralero.cpay.midsdk.dev.define.printer.task.BarcodeTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.BasePrintTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.BitmapTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.PrintTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.StringTask;
import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.smartpos.aidl.printer.PrintDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承于AbsPrinterDev,桥接智能终端aidl中的接口，实现打印功能
 */
class PrinterDevImpl extends AbsPrinterDev {
    /**
     * 底层的打印机实现
     */
    private AidlPrinter printerDev;

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static PrinterDevImpl instance = null;

    /**
     * Creation uses a double null check around a class lock. The printerDev field is overwritten
     * on every call, even when the instance already exists, so every holder of the instance prints
     * through the AidlPrinter passed most recently.
     */
    public static PrinterDevImpl getInstance(AidlPrinter printerDev) {
        if (null == instance) {
            synchronized (PrinterDevImpl.class) {
                if (null == instance) {
                    instance = new PrinterDevImpl();
                }
            }
        }
        instance.printerDev = printerDev;
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PrinterDevImpl() {
    }

    /**
     * 默认的单任务打印监听器，将结果转交给PrinterDev的回调处理
     */
    private AidlPrinterStateChangeListener innerSingleTaskListener = new AidlPrinterStateChangeListener.Stub() {
        // Completion runs in two passes when autoGoPaper is set. On the first pass the flag is
        // cleared, two lines are fed through this same listener, and the method returns without
        // reporting. When the feed finishes, the method runs again with the flag false, so
        // onFinish fires exactly once and the flag is set back to true for the next print.
        @Override
        public void onPrintFinish() throws RemoteException {
            isBusy = false;
            if (autoGoPaper) {
                //单次打印完成后要走纸
                autoGoPaper = false;
                goPaper(2, innerSingleTaskListener);
                return;
            }
            onFinish();

            //打印完成走完默认行的纸，恢复标识。
            autoGoPaper = true;
        }

        // Errors skip the paper feed and hand the remote code unchanged to the inherited onError.
        @Override
        public void onPrintError(int errorCode) throws RemoteException {
            isBusy = false;
            onError(errorCode);
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            isBusy = false;
            onOutOfPaper();
        }
    };

    /**
     * Reads the state from the remote printer and maps it with cpayCodeMapEnum. A state of 0 also
     * clears isBusy, so a status query can release a flag left set. A RemoteException is only
     * logged, and UNKNOWN_EXCEPTION is returned.
     */
    @Override
    public EnumPrinterStatus getPrinterStatus() {
        try {
            int status = printerDev.getPrinterState();
            logger.info(TAG, "打印机状态，" + status);

            if (0 == status) {
                isBusy = false;
            }
            return EnumPrinterStatus.cpayCodeMapEnum(status);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取打印机状态失败，" + e.toString());
        }
        return EnumPrinterStatus.UNKNOWN_EXCEPTION;
    }

    /**
     * A null listener ends the call with only a log line and no callback. A null or empty list
     * reports onFinish at once without touching the printer. Otherwise the work runs on a fresh
     * thread, and this method returns before printing starts.
     */
    @Override
    public void printText(final List<PrinterDataItem> dataList, final PrintListener listener) {
        //指令前置
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空或者设备忙碌");
            return;
        }

        if (null == dataList || dataList.size() == 0) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }

        // Kept in the inherited field so the inherited onFinish and onError can reach the caller
        // later from the remote callback thread. Each new print call replaces it.
        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                //预检打印机状态
                precheckStatus();

                List<PrintDataObject> newList = new ArrayList<>();

                // The wrapItem line goes before the caller's items, so three data items produce a
                // list of four objects.
                newList.add(wrapItem().convert2Cpay());

                for (int i = 0; i < dataList.size(); i++) {
                    newList.add(dataList.get(i).convert2Cpay());
                }

                // Set just before the remote call. It is cleared by whichever
                // innerSingleTaskListener callback the printer fires.
                isBusy = true;

                //打印完成后自动走纸
                autoGoPaper = true;
                try {
                    printerDev.printText(newList, innerSingleTaskListener);
                } catch (RemoteException e) {
                    // A failed remote call is reported to the stored listener as ERR_REMOTE_EXP.
                    // No paper feed happens in this case.
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * Only the barcode string reaches the remote call. A null barcode finishes at once, but an
     * empty string is sent to the printer.
     */
    @Override
    public void printBarCode(final String barcode, EnumBarcodeType type, final PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }

        if (barcode == null) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }

        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printBarCode(barcode, innerSingleTaskListener);
                } catch (RemoteException e) {
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * The alignment enum is translated with getCpayValue on the worker thread, just before the
     * remote call.
     */
    @Override
    public void printBarCodeFast(final String barcode, final EnumBarCodeAlign barCodeAlign, final PrintListener listener) {
        //指令前置
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }

        if (null == barcode) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }

        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printBarCodeFast(barcode, barCodeAlign.getCpayValue(), innerSingleTaskListener);
                } catch (RemoteException e) {
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * A zero width or height finishes without printing. The symbology is always CODE128, and width
     * and height pass through unchanged.
     */
    @Override
    public void printBarCodeExtend(final String barcode, final int width, final int height, final EnumBarCodeAlign barCodeAlign, final PrintListener listener) {
        //指令前置
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }

        if (null == barcode) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }

        if (0 == width || 0 == height) {
            logger.warn(TAG, "条码的长度或宽度不能够为空，结束打印");
            listener.onFinish();
            return;
        }

        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printBarCodeExtend(barcode,
                            EnumBarcodeType.CODE128.getCpayValue(), width, height, barCodeAlign.getCpayValue(),
                            innerSingleTaskListener);
                } catch (RemoteException e) {
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * Fits the bitmap into a 384-dot line before printing. If width is 400, it becomes w 384 with
     * offset 0. If width is 300 and leftOffset is 100, then 300 + 100 >= 384, so offset becomes
     * 84. If width is 200 and leftOffset is 50, the offset stays 50. Height is not adjusted.
     */
    @Override
    public void printBmp(int leftOffset, final int width, final int height, final Bitmap bmp, final PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }

        if (null == bmp) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }

        this.listener = listener;


        // These are final locals because the anonymous Runnable below captures them.
        final int offset;
        final int w;
        final int h;

        if (width >= 384) {
            w = 384;
            offset = 0;
        } else {
            w = width;
            // When leftOffset + width equals 384 exactly, 384 - width gives the same value as
            // leftOffset, so the boundary case prints in the same place either way.
            if (leftOffset + width >= 384) {
                offset = 384 - width;
            } else {
                offset = leftOffset;
            }
        }

        h = height;

        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                isBusy = true;
                autoGoPaper = true;
                try {
                    printerDev.printBmp(offset, w, h, bmp, innerSingleTaskListener);
                } catch (RemoteException e) {
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * Uses the synchronous remote call, so this worker thread converts the returned code into an
     * innerSingleTaskListener callback itself. This gives the same completion path, including the
     * feed when autoGoPaper is set.
     */
    @Override
    public void printBmp(final Bitmap bmp, final PrinterDataItem.Align align, final PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }

        if (null == bmp) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }

        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // LEFT maps to 0 and RIGHT to 2. Any other value, including CENTER or null, maps
                // to 1. Calling equals on the constant means a null align does not throw.
                int alignCode = 1;
                if (PrinterDataItem.Align.LEFT.equals(align)) {
                    alignCode = 0;
                } else if (PrinterDataItem.Align.RIGHT.equals(align)) {
                    alignCode = 2;
                }
                try {
                    int result = printerDev.printBmpFastSync(bmp, alignCode);
                    logger.debug(TAG, "位图快速打印，结果返回：" + result);
                    // A result of 0 is success, the code treats 4104 as out of paper, and any
                    // other value is passed on as the error code.
                    if (result == 0) {
                        innerSingleTaskListener.onPrintFinish();

                    } else if (result == 4104) {
                        innerSingleTaskListener.onPrintOutOfPaper();

                    } else {
                        innerSingleTaskListener.onPrintError(result);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * A failure to set the gray level is only logged, and the caller gets no signal.
     */
    @Override
    public void setPrintGray(EnumGrayLevel level) {
        try {
            printerDev.setPrinterGray(level.getCpayValue());
        } catch (RemoteException e) {
            logger.warn(TAG, "设置打印灰度失败，" + e.toString());
        }
    }

    /**
     * A standalone feed uses a listener that only clears isBusy and logs. The stored PrintListener
     * is never told how the feed went.
     */
    @Override
    public void goPaper(int lineCount) {
        // 走纸
        AidlPrinterStateChangeListener listener = new AidlPrinterStateChangeListener.Stub() {

            @Override
            public void onPrintFinish() throws RemoteException {
                isBusy = false;
                logger.info(TAG, "走纸完成");
            }

            @Override
            public void onPrintError(int errorCode) throws RemoteException {
                isBusy = false;
                logger.info(TAG, "走纸失败，错误码：" + errorCode);
            }

            @Override
            public void onPrintOutOfPaper() throws RemoteException {
                isBusy = false;
                logger.warn(TAG, "走纸失败，打印机缺纸");
            }
        };
        goPaper(lineCount, listener);
    }

    /**
     * Feeds paper by printing blank wrapItem lines as text. A lineCount below 1 is raised to 1, so
     * 0 or -5 feeds one line and 3 feeds three. This method is also called from
     * innerSingleTaskListener, where it feeds with that listener so the finish callback comes back
     * through it.
     */
    private void goPaper(int lineCount, final AidlPrinterStateChangeListener listener) {
        final int line = lineCount < 1 ? 1 : lineCount;

        new Thread(new Runnable() {

            @Override
            public void run() {
                precheckStatus();
                List<PrintDataObject> dataList = new ArrayList<PrintDataObject>();
                for (int i = 0; i < line; i++) {
                    dataList.add(wrapItem().convert2Cpay());
                }
                // Cleared again by the given listener's callbacks or by the catch block below.
                isBusy = true;
                try {
                    printerDev.printText(dataList, listener);
                } catch (RemoteException e) {
                    isBusy = false;
                    logger.warn(TAG, "走纸失败，远程服务异常");
                    // The feed's listener hears of the failure as of a printer error.
                    try {
                        listener.onPrintError(ErrorCode.ERR_REMOTE_EXP);
                    } catch (RemoteException ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * A null task or listener ends the call with only a log line and no callback. Each call builds
     * its own controller, so the task state is not shared between calls.
     */
    @Override
    public void print(PrintTask task, PrintListener listener) {
        // 校验：外部参数上的校验
        if (null == task || null == listener) {
            logger.warn(TAG, "打印失败，任务或者监听器为空");
            return;
        }


        PrintTaskController controller = new PrintTaskController(task, listener);
        controller.start();
    }

    /**
     * 任务打印的控制器，按顺序逐个打印任务
     */
    private class PrintTaskController {
        /**
         * Each finish moves taskIndex forward and starts the next task on a new thread. With
         * taskCounts of 3, finishes at indexes 0 and 1 start tasks 1 and 2, and the finish at
         * index 2 clears isBusy and posts 257. Errors and out-of-paper stop the sequence, because
         * they do not start another task.
         */
        AidlPrinterStateChangeListener taskInnerListener = new AidlPrinterStateChangeListener.Stub() {
            @Override
            public void onPrintFinish() throws RemoteException {
                logger.info(TAG, "任务" + (taskIndex + 1) + "已打印完成");

                taskIndex++;
                if (taskIndex < taskCounts) {
                    //打印下一个任务
                    printTask(task.getTask(taskIndex));
                    return;
                }
                isBusy = false;
                logger.info(TAG, "所有任务都已打印完成");
                //通知主线程，所有任务都已经完成打印
                MessageSender.sendMessage(taskHandler, 257);
            }

            @Override
            public void onPrintError(int errorCode) throws RemoteException {
                isBusy = false;
                logger.warn(TAG, "任务" + taskIndex + "打印错误，" + errorCode);
                //处理错误码，打印错误
                String info = "打印错误(" + errorCode + ")";

                // The code maps ERR_REMOTE_EXP to the same remote-service text that the catch blocks in this
                // class report.
                if (errorCode == ErrorCode.ERR_REMOTE_EXP) {
                    info = "远程服务异常";

                } else if (errorCode == 4115) {
                    info = "低电量无法打印";

                } else if (errorCode == 4102 ||
                        errorCode == 4103) {
                    info = "打印机过热无法打印";
                }
                MessageSender.sendMessage(taskHandler, 259, errorCode, info);
            }

            // Out of paper is posted as 258 and ends the sequence.
            @Override
            public void onPrintOutOfPaper() throws RemoteException {
                isBusy = false;
                logger.warn(TAG, "任务" + taskIndex + "打印机缺纸");
                MessageSender.sendMessage(taskHandler, 258);
            }
        };
        /**
         * 打印结果的回调
         */
        Handler taskHandler = new Handler(DeviceFactory.getContext().getMainLooper()) {

            // Runs on the main looper, so the final PrintListener callback always arrives on the
            // main thread. The listener is read into pl before release, because release sets
            // taskListener to null.
            public void handleMessage(Message msg) {
                PrintListener pl = taskListener;

                switch (msg.what) {
                    case 257: {
                        release();
                        if (null != pl) {
                            pl.onFinish();
                        }
                        break;
                    }
                    case 258: {
                        release();
                        if (null != pl) {
                            pl.onError(ErrorCode.PRINTER_ERROR.ERR_NO_PAPER, "打印机缺纸");
                        }
                        break;
                    }
                    case 259: {
                        release();
                        if (null != pl) {
                            Bundle data = msg.getData();
                            int code = ErrorCode.ERR_UNKNOWN;
                            String info = "未知错误";
                            // When the message carries no data bundle, the caller gets ERR_UNKNOWN
                            // and the default text.
                            if (null != data) {
                                code = data.getInt(MessageSender.KEY_ERROR_CODE);
                                info = data.getString(MessageSender.KEY_ERROR_INFO);
                            }
                            pl.onError(code, info);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        /**
         * The caller's listener, which is called once with the final outcome and then dropped by
         * release.
         */
        PrintListener taskListener;
        /**
         * The controller's own copy of the task. Its task count is read once, in the constructor.
         */
        PrintTask task;
        int taskCounts;
        /**
         * Zero-based index of the task now printing. It is reset in start and advanced only by
         * taskInnerListener.
         */
        int taskIndex;

        PrintTaskController(PrintTask t, PrintListener taskListener) {
            task = PrintTask.copy(t);
            taskCounts = task.getTaskCounts();
            this.taskListener = taskListener;
        }

        /**
         * With zero tasks, the caller gets onFinish at once and nothing is printed. Otherwise
         * printing begins with task 0.
         */
        void start() {
            if (taskCounts == 0) {
                if (null != taskListener) {
                    taskListener.onFinish();
                }
                logger.warn(TAG, "打印任务数为0，不进行打印");
                return;
            }
            taskIndex = 0;
            printTask(task.getTask(0));
        }

        /**
         * The parameter shadows the task field. Each branch ends in a taskInnerListener callback,
         * either from the remote printer or called directly, or in a 259 message. Any of these
         * either advances the sequence or ends it.
         */
        void printTask(final BasePrintTask task) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.debug(TAG, "开始打印任务" + (taskIndex + 1) + "==>总任务数：" + taskCounts + "==>" + "任务类型" + (null == task ? "null" : task.getClass().getSimpleName()));
                    isBusy = true;

                    precheckStatus();
                    if (task instanceof StringTask) {
                        List<PrinterDataItem> dataList = ((StringTask) task).getData();
                        List<PrintDataObject> cpayDataList = new ArrayList<>();
                        // Only the first task, when it is a string task, gets a leading empty
                        // word-wrapped line. Later string tasks start directly.
                        if (taskIndex == 0) {
                            //第一个任务为字符串任务时，先加一个换行
                            PrintDataObject wrap = new PrintDataObject("");
                            wrap.setWordWrap(true);
                            cpayDataList.add(wrap);
                        }

                        for (int i = 0; i < dataList.size(); i++) {
                            cpayDataList.add(dataList.get(i).convert2Cpay());
                        }

                        try {
                            printerDev.printText(cpayDataList, taskInnerListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // This failure is posted as 259 without an explicit code or text,
                            // unlike the bitmap and barcode branches below.
                            MessageSender.sendMessage(taskHandler, 259);
                        }
                    } else if (task instanceof BitmapTask) {
                        BitmapTask bTask = (BitmapTask) task;
                        try {
                            PrinterDataItem.Align align = bTask.getAlign();
                            int alignCode = 1;
                            if (PrinterDataItem.Align.LEFT.equals(align)) {
                                alignCode = 0;
                            } else if (PrinterDataItem.Align.RIGHT.equals(align)) {
                                alignCode = 2;
                            }
                            // The bitmap call is synchronous. Its code is mapped the same way as
                            // in single bitmap printing, but the result is fed into the sequence
                            // listener instead.
                            int result = printerDev.printBmpFastSync(bTask.getData(), alignCode);
                            logger.debug(TAG, "位图快速打印，结果返回：" + result);
                            if (result == 0) {
                                taskInnerListener.onPrintFinish();

                            } else if (result == 4104) {
                                taskInnerListener.onPrintOutOfPaper();

                            } else {
                                taskInnerListener.onPrintError(result);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            MessageSender.sendMessage(taskHandler, 259, ErrorCode.ERR_UNKNOWN, "远程服务异常");
                        }
                    } else if (task instanceof BarcodeTask) {
                        BarcodeTask bTask = (BarcodeTask) task;
                        try {
                            // Barcode tasks always print as CODE128 at 500 by 100, centered.
                            // BarcodeTask carries no size or alignment here.
                            printerDev.printBarCodeExtend(bTask.getData(), EnumBarcodeType.CODE128.getCpayValue(), 500, 100, EnumBarCodeAlign.CENTER.getCpayValue(), taskInnerListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            MessageSender.sendMessage(taskHandler, 259, ErrorCode.ERR_UNKNOWN, "远程服务异常");
                        }
                    } else {
                        logger.warn(TAG, "未知类型的任务，不进行打印");
                        // An unknown task type is skipped, and the sequence goes on with the next task.
                        isBusy = false;
                        try {
                            taskInnerListener.onPrintFinish();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

        /**
         * Drops the task, the listeners and the handler once a final outcome has been handled, so
         * the controller no longer holds them.
         */
        private void release() {
            task = null;
            taskListener = null;
            taskInnerListener = null;
            taskHandler = null;
        }
    }
}
