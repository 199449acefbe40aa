/*
 * Adapts the SDK printer interface to a remote AIDL printer service, running each request on a
 * worker thread. Single-job methods share the busy flag, the caller's listener and autoGoPaper
 * with innerSingleTaskListener. After a job finishes, that listener feeds two blank lines and only
 * then reports finish. Multi-part jobs go through PrintTaskController, which runs sub-tasks one
 * after another, starting each from the previous one's finish callback and posting the outcome to
 * a main-thread Handler. Every print and feed entry point refuses work while isBusy is set.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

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
import com.dralero.device.emulator.printer.AidlPrinter;
import com.dralero.device.emulator.printer.AidlPrinterStateChangeListener;
import com.dralero.device.emulator.printer.PrintDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 打印机设备适配器
 * </pre>
 */

public class PrinterDevImpl extends AbsPrinterDev {

    private static PrinterDevImpl instance;
    /**
     * Every getInstance call replaces this, so the most recently passed proxy serves every holder
     * of the instance.
     */
    private AidlPrinter printerDev;

    /**
     * 获取 {@link PrinterDevImpl} 实例
     *
     * @param printerDev Android打印设备的代理
     * @return {@link PrinterDevImpl} 实例
     */
    public static PrinterDevImpl getInstance(AidlPrinter printerDev) {
        // Double-checked locking creates the single instance once. The proxy below is reassigned
        // even when the instance already exists.
        if (null == instance) {
            synchronized (PrinterDevImpl.class) {
                if (null == instance)
                    instance = new PrinterDevImpl();
            }
        }
        instance.printerDev = printerDev;
        return instance;
    }

    private PrinterDevImpl() {
    }

    /**
     * Maps the service's raw state code through EnumPrinterStatus.cpayCodeMapEnum. A
     * RemoteException yields UNKNOWN_EXCEPTION instead of propagating.
     */
    @Override
    public EnumPrinterStatus getPrinterStatus() {
        try {
            int status = printerDev.getPrinterState();
            logger.info(TAG, "打印机状态，" + status);
            return EnumPrinterStatus.cpayCodeMapEnum(status);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取打印机状态失败，" + e.toString());
            return EnumPrinterStatus.UNKNOWN_EXCEPTION;
        }
    }

    /**
     * A null listener or a busy printer drops the request with only a log entry, so the caller
     * gets no callback. A null or empty list calls onFinish at once without touching isBusy.
     */
    @Override
    public void printText(final List<PrinterDataItem> dataList, PrintListener listener) {
        if (null == listener || isBusy) {
            logger.warn(TAG, "打印失败，打印监听器为空或者设备忙碌");
            return;
        }
        if (null == dataList || dataList.size() == 0) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        // The listener and isBusy are set on the caller's thread before the worker starts, so a
        // request made right after this one already sees the printer as busy.
        this.listener = listener;
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                List<PrintDataObject> newList = new ArrayList<>();
                //预制自动走纸
                newList.add(wrapItem().convert2Emulator());
                for (int i = 0; i < dataList.size(); i++) {
                    newList.add(dataList.get(i).convert2Emulator());
                }

                // Setting autoGoPaper to true makes innerSingleTaskListener feed two lines after
                // this job before it reports finish.
                autoGoPaper = true;
                try {
                    printerDev.printText(newList, innerSingleTaskListener);
                } catch (RemoteException e) {
                    // A failed remote call never reaches innerSingleTaskListener, so isBusy is
                    // cleared here and the failure goes to the caller through onError.
                    isBusy = false;
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();

    }

    /**
     * Unlike printText, a null listener and a busy printer are checked separately, each ending
     * with a log entry only. A null barcode calls onFinish at once.
     */
    @Override
    public void printBarCode(String barcode, EnumBarcodeType type, PrintListener listener) {


        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if (isBusy) {
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        if (null == barcode) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                autoGoPaper = true;
                try {
                    // Completion, the two-line feed and errors all arrive through
                    // innerSingleTaskListener, as in printText.
                    printerDev.printBarCode(barcode, innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();


    }

    /**
     * The service gets the clamped offset and width but the height as given.
     */
    @Override
    public void printBmp(int leftOffset, int width, int height, final Bitmap bmp, PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if (isBusy) {
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        if (null == bmp) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;

        // 限制在打印宽度 384 之内
        if (width >= 384) {
            // Example: a width of 400 becomes 384 with leftOffset 0, so the image takes the whole
            // line.
            width = 384;
            leftOffset = 0;
        } else if ((leftOffset + width) >= 384) {
            // Example: leftOffset 250 with width 200 gives 450, so leftOffset becomes 184 and the
            // image ends at 384.
            leftOffset = 384 - width;
        }

        // The clamped values are copied into finals because the anonymous Runnable can only
        // capture effectively final locals, and width and leftOffset were reassigned.
        final int offset = leftOffset;
        final int w = width;
        final int h = height;
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                autoGoPaper = true;
                try {
                    printerDev.printBmp(offset, w, h, bmp, innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();

    }

    /**
     * The fast bitmap path makes a synchronous call that returns a result code. Result 0 means
     * finish, 4104 means out of paper, and any other value is passed on as the error code.
     */
    @Override
    public void printBmp(final Bitmap bmp, final PrinterDataItem.Align align, PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if (isBusy) {
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        if (null == bmp) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;
        isBusy = true;
        // This path neither calls precheckStatus nor sets autoGoPaper, so whether a two-line feed
        // follows depends on the flag's current value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //0--居左，1--居中，2--居右
                int _align = 1;

                // Any align other than LEFT or RIGHT, null included, keeps the centered value 1,
                // since equals on an enum constant returns false for null.
                if (PrinterDataItem.Align.LEFT.equals(align)) {
                    _align = 0;
                } else if (PrinterDataItem.Align.RIGHT.equals(align)) {
                    _align = 2;
                }
                try {
                    int result = printerDev.printBmpFastSync(bmp, _align);
                    if (result == 0) {
                        // The synchronous result is fed into innerSingleTaskListener on this
                        // worker thread, so the same finish, feed and error handling as the
                        // asynchronous paths applies.
                        innerSingleTaskListener.onPrintFinish();
                    } else if (result == 4104) {
                        innerSingleTaskListener.onPrintOutOfPaper();
                    } else {
                        innerSingleTaskListener.onPrintError(result);
                    }
                    logger.info(TAG, "位图快速打印，结果返回：" + result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    isBusy = false;
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();

    }

    /**
     * Sends the level's cpay value straight to the service with no busy check, so level must be
     * non-null. A RemoteException is only logged, and the caller cannot tell that the setting
     * failed.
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
     * lineCount is the number of lines to feed. The listener here only clears isBusy and logs, so
     * the caller gets no completion callback.
     */
    @Override
    public void goPaper(final int lineCount) {
        // Each of the three callbacks clears isBusy, so a later request is not blocked once the
        // feed ends.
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
     * Shared by the public feed and by innerSingleTaskListener's after-job feed. The listener
     * passed in decides what follows. A lineCount below 1 becomes 1, so 0 or -5 feed one line and
     * 3 feeds three.
     */
    private void goPaper(final int lineCount, final AidlPrinterStateChangeListener listener) {
        final int lines = lineCount < 1 ? 1 : lineCount;
        // A busy printer returns here without calling listener.
        if (isBusy) {
            logger.warn(TAG, "走纸失败，打印机忙碌中");
            return;
        }
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                precheckStatus();
                // The feed is sent as a text job whose items are all wrapItem() entries, one per
                // line.
                List<PrintDataObject> dataList = new ArrayList<>();
                for (int i = 0; i < lines; i++) {
                    dataList.add(wrapItem().convert2Emulator());
                }
                try {
                    printerDev.printText(dataList, listener);
                } catch (RemoteException e) {
                    // On a remote failure isBusy is reset and the feed's listener hears of it as of a
                    // printer error.
                    isBusy = false;
                    logger.warn(TAG, "走纸失败，远程服务异常");
                    try {
                        listener.onPrintError(ErrorCode.ERR_REMOTE_EXP);
                    } catch (RemoteException ignored) {
                    }
                }
            }
        }).start();


    }


    /**
     * Runs one PrintTask as a chain. Each sub-task runs on its own thread, and its finish callback
     * starts the next, so only one sub-task is with the service at a time. Results reach the
     * caller's PrintListener only through taskHandler.
     */
    private class PrintTaskController {

        AidlPrinterStateChangeListener taskInnerListener;
        PrintTask task;
        int taskCounts;
        PrintListener taskListener;
        int taskIndex;
        Handler taskHandler;

        PrintTaskController(PrintTask t, final PrintListener taskListener) {
            // The controller works on PrintTask.copy(t), and taskCounts is read once here, so the
            // number of sub-tasks is fixed when the controller is built.
            task = PrintTask.copy(t);
            taskCounts = task.getTaskCounts();
            this.taskListener = taskListener;
            // A Handler on the main Looper delivers every listener callback on the main thread,
            // whichever worker or binder thread posted it. Per this switch, 257 ends with
            // onFinish, 258 with the no-paper error, and 259 with an error whose code and text
            // come from the message Bundle.
            taskHandler = new Handler(DeviceFactory.getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 257:
                            if (null != taskListener) {
                                taskListener.onFinish();
                            }
                            break;
                        case 259:
                            if (null != taskListener) {
                                Bundle errorInfo = msg.getData();
                                // These defaults apply only when the message carries no Bundle.
                                int errCode = ErrorCode.ERR_UNKNOWN;
                                String info = "未知错误";
                                if (null != errorInfo) {
                                    errCode = errorInfo.getInt(MessageSender.KEY_ERROR_CODE);
                                    info = errorInfo.getString(MessageSender.KEY_ERROR_INFO);
                                }
                                taskListener.onError(errCode, info);
                            }
                            break;
                        case 258:
                            if (null != taskListener) {
                                taskListener.onError(ErrorCode.PRINTER_ERROR.ERR_NO_PAPER, "打印机缺纸");
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            taskInnerListener = new AidlPrinterStateChangeListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {


                    logger.info(TAG, "任务" + taskIndex + "已打印完成");
                    logger.warn("test", "taskIndex == " + taskIndex + "  taskCounts == " + taskCounts);
                    // Until this increment, taskIndex is the index of the task that just finished.
                    // Example with three tasks: finishing index 2 raises it to 3, which is not
                    // below 3, so the chain ends.
                    taskIndex++;

                    if (taskIndex < taskCounts) {
                        // The next sub-task starts from this callback, and isBusy stays true
                        // between sub-tasks.
                        printTask(task.getTask(taskIndex));
                    } else {
                        //所有的任务都已结束
                        isBusy = false;
                        logger.info(TAG, "所有任务都已打印完成");
                        MessageSender.sendMessage(taskHandler, 257);
                    }


                }

                @Override
                public void onPrintError(int errorCode) throws RemoteException {
                    // An error ends the chain: no later sub-task is started, so the remaining
                    // tasks are not printed.
                    isBusy = false;
                    logger.warn(TAG, "任务" + taskIndex + "打印错误，" + errorCode);
                    String info = "未知错误";
                    // Only ERR_REMOTE_EXP and 4115 get their own text. Every other code is
                    // reported with the unknown-error text and its numeric code.
                    if (errorCode == ErrorCode.ERR_REMOTE_EXP) {
                        info = "远程服务异常";
                    } else if (errorCode == 4115) {
                        info = "低电量无法打印";
                    }
                    MessageSender.sendMessage(taskHandler, 259,
                            errorCode, info);
                }

                @Override
                public void onPrintOutOfPaper() throws RemoteException {
                    // Lack of paper also ends the chain, leaving the remaining sub-tasks
                    // unprinted.
                    isBusy = false;
                    logger.warn(TAG, "任务" + taskIndex + "打印机缺纸");
                    MessageSender.sendMessage(taskHandler, 258);
                }
            };


        }

        /**
         * With zero tasks, onFinish runs at once on the calling thread rather than through
         * taskHandler. A busy printer returns with no callback at all.
         */
        void start() {
            if (taskCounts == 0) {
                if (null != taskListener)
                    taskListener.onFinish();
                logger.warn(TAG, "打印任务数为0，不进行打印");
                return;
            }
            if (isBusy) {
                logger.warn(TAG, "打印失败，打印机忙碌");
                return;
            }
            // taskIndex is reset to 0 so the first StringTask gets the leading word-wrap entry.
            taskIndex = 0;
            isBusy = true;
            printTask(task.getTask(0));
        }

        /**
         * Inside this method, task is the parameter, which shadows the controller's task field.
         */
        void printTask(final BasePrintTask task) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.warn(TAG, "开始打印任务" + taskIndex + "==>总任务数：" + taskCounts + "==>"
                            + "任务类型" + (task == null ? "null" : task.getClass().getSimpleName()));
                    // isBusy is set again here for each task, before precheckStatus runs.
                    isBusy = true;
                    precheckStatus();

                    if (task instanceof StringTask) {
                        StringTask sTask = (StringTask) task;
                        List<PrinterDataItem> dataList = sTask.getData();
                        List<PrintDataObject> cpayDataList = new ArrayList<>();
                        //第一次打印自动走纸
                        if (taskIndex == 0) {
                            // Only the sub-task at index 0 gets this empty word-wrap entry, so a
                            // later StringTask prints without it.
                            PrintDataObject wrap = new PrintDataObject("");
                            wrap.setWordWrap(true);
                            cpayDataList.add(wrap);
                        }

                        for (int i = 0; i < dataList.size(); i++) {
                            cpayDataList.add(dataList.get(i).convert2Emulator());
                        }
                        try {
                            printerDev.printText(cpayDataList, taskInnerListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            isBusy = false;
                            // A remote failure is posted as message 259 with ERR_UNKNOWN instead
                            // of going through taskInnerListener, and the chain stops here.
                            MessageSender.sendMessage(taskHandler, 259, ErrorCode.ERR_UNKNOWN, "远程服务异常");
                        }
                    } else if (task instanceof BitmapTask) {
                        BitmapTask bTask = (BitmapTask) task;
                        try {

                            PrinterDataItem.Align align = bTask.getAlign();

                            //0--居左，1--居中，2--居右
                            int _align = 1;

                            // Same alignment mapping as the single fast bitmap path: anything but
                            // LEFT or RIGHT prints centered.
                            if (PrinterDataItem.Align.LEFT.equals(align)) {
                                _align = 0;
                            } else if (PrinterDataItem.Align.RIGHT.equals(align)) {
                                _align = 2;
                            }

                            // The bitmap prints synchronously, and the result goes to
                            // taskInnerListener on this thread. On success, the next sub-task's
                            // thread is started from here.
                            int result = printerDev.printBmpFastSync(bTask.getData(), _align);
                            if (result == 0) {
                                taskInnerListener.onPrintFinish();
                            } else if (result == 4104) {
                                taskInnerListener.onPrintOutOfPaper();
                            } else {
                                taskInnerListener.onPrintError(result);
                            }

                            logger.info(TAG, "位图快速打印，结果返回：" + result);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                            isBusy = false;
                            MessageSender.sendMessage(taskHandler, 259, ErrorCode.ERR_UNKNOWN, "远程服务异常");
                        }

                    } else if (task instanceof BarcodeTask) {
                        BarcodeTask bTask = (BarcodeTask) task;
                        try {
                            printerDev.printBarCode(bTask.getData(), taskInnerListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            isBusy = false;
                            MessageSender.sendMessage(taskHandler, 259, ErrorCode.ERR_UNKNOWN, "远程服务异常");
                        }
                    } else {
                        // A null entry also lands here, since instanceof is false for null.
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
    }

    /**
     * These checks run before the controller is built, and start() checks isBusy again.
     */
    @Override
    public void print(PrintTask task, PrintListener listener) {
        if (task == null || listener == null) {
            logger.warn(TAG, "打印失败，任务或者监听器为空");
            return;
        }
        if (isBusy) {
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        PrintTaskController controller = new PrintTaskController(task, listener);
        controller.start();

    }

    /**
     * One listener serves every single-job path and the two-line feed that follows each of them.
     * Its finish handler runs twice per job: the job's finish starts goPaper(2, this), then the
     * feed's finish sees the flag false, calls onFinish and sets the flag back to true. An error
     * or lack of paper in either stage goes straight to onError or onOutOfPaper.
     */
    private AidlPrinterStateChangeListener innerSingleTaskListener = new AidlPrinterStateChangeListener.Stub() {
        @Override
        public void onPrintFinish() throws RemoteException {
            // isBusy must be cleared before goPaper, because goPaper refuses to run while busy.
            isBusy = false;
            if (autoGoPaper) {
                autoGoPaper = false;
                goPaper(2, innerSingleTaskListener);
            } else {
                onFinish();
                autoGoPaper = true;
            }

        }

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
     * Same checks and flow as printBarCode, with the align's cpay value passed to the service, so
     * barCodeAlign must be non-null.
     */
    @Override
    public void printBarCodeFast(final String barcode, final EnumBarCodeAlign barCodeAlign, PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if (isBusy) {
            logger.warn(TAG, "打印失败，打印机忙碌");
            return;
        }
        if (null == barcode) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        this.listener = listener;
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                autoGoPaper = true;
                try {
                    printerDev.printBarCodeFast(barcode, barCodeAlign.getCpayValue(), innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * The barcode is always sent as CODE128 with the given width, height and align. A zero width
     * or height ends with onFinish rather than an error, and it is checked only after the null
     * barcode.
     */
    @Override
    public void printBarCodeExtend(final String barcode, final int width, final int height, final EnumBarCodeAlign barCodeAlign, PrintListener listener) {
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if (isBusy) {
            logger.warn(TAG, "打印失败，打印机忙碌");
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
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                precheckStatus();
                autoGoPaper = true;
                try {
                    printerDev.printBarCodeExtend(barcode, EnumBarcodeType.CODE128.getCpayValue(), width, height,
                            barCodeAlign.getCpayValue(), innerSingleTaskListener);
                } catch (RemoteException e) {
                    isBusy = false;
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }
}
