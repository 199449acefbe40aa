/*
 * Sends print jobs to a remote AidlPrinter and turns its callbacks into PrintListener outcomes.
 * Single jobs go through startJob, which checks the input, then runs the remote call on a new
 * thread after precheckStatus and marks the printer busy. The shared innerSingleTaskListener then
 * feeds two blank lines before reporting, so the caller's onFinish comes only after the feed.
 * Multi-part PrintTask jobs are run by a PrintTaskController, which prints one task per thread,
 * moves on at each finish callback and posts the final result to a main-looper handler. isBusy and
 * autoGoPaper are shared by all of these paths.
 */
package com.dralero.cpay.midsdk.dev.adapter.lkl;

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
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承于AbsPrinterDev,桥接LKL终端aidl中的接口，实现打印功能。
 * The LKL printer has no fast synchronous bitmap call, so bitmaps go through printBmp.
 */
class PrinterDevImpl extends AbsPrinterDev {

    /**
     * Remote printer handle; it is replaced on every getInstance call.
     */
    private AidlPrinter printerDev;

    private static PrinterDevImpl instance = null;

    /**
     * Double-checked creation of the one instance; the printer handle is swapped in on every call,
     * outside the lock.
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

    private PrinterDevImpl() {
    }

    /**
     * 默认的单任务打印监听器，将结果转交给PrinterDev的回调处理（同CPAY：完成后先走纸两行）
     */
    private AidlPrinterListener innerSingleTaskListener = new AidlPrinterListener.Stub() {
        // The first finish is the job itself: autoGoPaper is true, so it is cleared and a two-line
        // feed is started with this same listener. The feed's finish then arrives with autoGoPaper
        // false, calls onFinish once and sets the flag again for the next job.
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
            autoGoPaper = true;
        }

        @Override
        public void onPrintError(int errorCode) throws RemoteException {
            // Errors and out-of-paper skip the feed and reach the caller at once; autoGoPaper is
            // set again by the next startJob.
            isBusy = false;
            onError(errorCode);
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            isBusy = false;
            onOutOfPaper();
        }
    };

    @Override
    public EnumPrinterStatus getPrinterStatus() {
        // Status 0 clears isBusy, and the code is mapped through lklCodeMapEnum; a remote failure
        // reads as UNKNOWN_EXCEPTION.
        try {
            int status = printerDev.getPrinterState();
            logger.info(TAG, "打印机状态，" + status);
            if (0 == status) {
                isBusy = false;
            }
            return EnumPrinterStatus.lklCodeMapEnum(status);
        } catch (RemoteException e) {
            logger.warn(TAG, "获取打印机状态失败，" + e.toString());
        }
        return EnumPrinterStatus.UNKNOWN_EXCEPTION;
    }

    /**
     * Common frame of the single-job calls: checks the listener and the data, then runs the job on
     * a new thread after the status precheck, with the paper fed afterwards.
     */
    private void startJob(Object data, PrintListener listener, final PrintJob job) {
        // A null listener ends with only a warning. Null data counts as nothing to print and
        // finishes at once on the caller's thread.
        if (null == listener) {
            logger.warn(TAG, "打印失败，打印监听器为空");
            return;
        }
        if (null == data) {
            logger.warn(TAG, "数据为空，结束打印");
            listener.onFinish();
            return;
        }
        // Replaces the listener of any earlier job.
        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The status precheck runs on the worker thread, before the busy flag is set and
                // the print call is made.
                precheckStatus();
                isBusy = true;
                // Set here so that every job ends with the two-line feed in
                // innerSingleTaskListener.
                autoGoPaper = true;
                try {
                    job.print();
                } catch (RemoteException e) {
                    // A remote failure while submitting goes straight to onError with
                    // ERR_REMOTE_EXP.
                    onError(ErrorCode.ERR_REMOTE_EXP);
                }
            }
        }).start();
    }

    /**
     * One remote print call, run by startJob on its worker thread.
     */
    private interface PrintJob {
        void print() throws RemoteException;
    }

    @Override
    public void printText(final List<PrinterDataItem> dataList, final PrintListener listener) {
        // An empty list is passed as null data so that startJob finishes at once. Otherwise the
        // job puts one wrapItem() entry before the caller's items, so three items are sent as
        // four.
        startJob(dataList == null || dataList.size() == 0 ? null : dataList, listener, new PrintJob() {
            @Override
            public void print() throws RemoteException {
                List<PrintItemObj> newList = new ArrayList<>();
                newList.add(wrapItem().convert2Lkl());
                for (int i = 0; i < dataList.size(); i++) {
                    newList.add(dataList.get(i).convert2Lkl());
                }
                printerDev.printText(newList, innerSingleTaskListener);
            }
        });
    }

    @Override
    public void printBarCode(final String barcode, final EnumBarcodeType type, final PrintListener listener) {
        startJob(barcode, listener, new PrintJob() {
            @Override
            public void print() throws RemoteException {
                // The LKL printer takes the barcode type; a null type prints CODE128.
                EnumBarcodeType t = type == null ? EnumBarcodeType.CODE128 : type;
                printerDev.printBarCode(barcode, t.getLklValue(), EnumBarCodeAlign.CENTER.getLklValue(), innerSingleTaskListener);
            }
        });
    }

    /**
     * Always prints CODE128; the caller chooses only the alignment.
     */
    @Override
    public void printBarCodeFast(final String barcode, final EnumBarCodeAlign barCodeAlign, final PrintListener listener) {
        startJob(barcode, listener, new PrintJob() {
            @Override
            public void print() throws RemoteException {
                printerDev.printBarCode(barcode, EnumBarcodeType.CODE128.getLklValue(), barCodeAlign.getLklValue(), innerSingleTaskListener);
            }
        });
    }

    @Override
    public void printBarCodeExtend(final String barcode, final int width, final int height, final EnumBarCodeAlign barCodeAlign, final PrintListener listener) {
        // With a listener and a barcode present, a zero width or height ends the job with onFinish
        // before anything is sent; width 300 with height 0 prints nothing.
        if (null != listener && null != barcode && (0 == width || 0 == height)) {
            logger.warn(TAG, "条码的长度或宽度不能够为空，结束打印");
            listener.onFinish();
            return;
        }
        startJob(barcode, listener, new PrintJob() {
            @Override
            public void print() throws RemoteException {
                printerDev.printBarCodeExtend(barcode, EnumBarcodeType.CODE128.getLklValue(), width, height,
                        barCodeAlign.getLklValue(), innerSingleTaskListener);
            }
        });
    }

    @Override
    public void printBmp(int leftOffset, final int width, final int height, final Bitmap bmp, final PrintListener listener) {
        // Clamped to the 384-dot line as in the CPAY adapter.
        final int w = width >= 384 ? 384 : width;
        // Width 400 gives w 384 and offset 0. Width 200 at leftOffset 250 overflows (450 ≥ 384),
        // so the offset becomes 184 and the image ends at the last dot, while width 200 at
        // leftOffset 50 keeps 50. Height is passed unchanged.
        final int offset = width >= 384 ? 0 : (leftOffset + width >= 384 ? 384 - width : leftOffset);
        startJob(bmp, listener, new PrintJob() {
            @Override
            public void print() throws RemoteException {
                printerDev.printBmp(offset, w, height, bmp, innerSingleTaskListener);
            }
        });
    }

    @Override
    public void printBmp(final Bitmap bmp, final PrinterDataItem.Align align, final PrintListener listener) {
        // A null bitmap goes through startJob with null data, so the listener still gets onFinish,
        // or the null-listener warning is logged; the job is never run.
        if (null == bmp) {
            startJob(null, listener, null);
            return;
        }
        // LEFT starts at 0, RIGHT is pulled to end at 384 by the clamp, anything else is centered.
        int offset = PrinterDataItem.Align.LEFT.equals(align) ? 0
                : PrinterDataItem.Align.RIGHT.equals(align) ? 384 : (384 - bmp.getWidth()) / 2;
        // A 200-dot-wide bitmap is centered at (384-200)/2 = 92. RIGHT asks for 384, and the clamp
        // turns that into 184 so the image ends at dot 384. A bitmap 384 wide or more prints from
        // 0 whatever the alignment.
        printBmp(offset, bmp.getWidth(), bmp.getHeight(), bmp, listener);
    }

    @Override
    public void setPrintGray(EnumGrayLevel level) {
        // Sends the level's LKL value; a failure is only logged.
        try {
            printerDev.setPrinterGray(level.getLklValue());
        } catch (RemoteException e) {
            logger.warn(TAG, "设置打印灰度失败，" + e.toString());
        }
    }

    /**
     * Public feed: its listener only clears isBusy and logs, so no PrintListener hears of the
     * outcome.
     */
    @Override
    public void goPaper(int lineCount) {
        // 走纸
        AidlPrinterListener listener = new AidlPrinterListener.Stub() {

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

    private void goPaper(int lineCount, final AidlPrinterListener listener) {
        // A count below one is raised to one, so goPaper(0) feeds one line.
        final int line = lineCount < 1 ? 1 : lineCount;

        new Thread(new Runnable() {

            @Override
            public void run() {
                precheckStatus();
                // Each fed line is one wrapItem() entry printed as text, so goPaper(2) sends two
                // entries.
                List<PrintItemObj> dataList = new ArrayList<PrintItemObj>();
                for (int i = 0; i < line; i++) {
                    dataList.add(wrapItem().convert2Lkl());
                }
                // The printer is marked busy only after precheckStatus and is cleared again if the
                // submit fails.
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
     * A null task or listener ends with only a warning. Each call gets its own controller, so its
     * index and handler are not shared with other jobs.
     */
    @Override
    public void print(PrintTask task, PrintListener listener) {
        if (null == task || null == listener) {
            logger.warn(TAG, "打印失败，任务或者监听器为空");
            return;
        }

        PrintTaskController controller = new PrintTaskController(task, listener);
        controller.start();
    }

    /**
     * 任务打印的控制器，按顺序逐个打印任务（同CPAY）
     */
    private class PrintTaskController {
        /**
         * Each finish advances taskIndex and starts the next task on a new thread. After the last
         * task, when the index reaches 3 of 3 for example, it clears isBusy and posts 257.
         */
        AidlPrinterListener taskInnerListener = new AidlPrinterListener.Stub() {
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
                MessageSender.sendMessage(taskHandler, 257);
            }

            @Override
            public void onPrintError(int errorCode) throws RemoteException {
                // An error ends the sequence, so later tasks are not printed; ERR_REMOTE_EXP gets
                // the remote-service text instead of the numbered one.
                isBusy = false;
                logger.warn(TAG, "任务" + taskIndex + "打印错误，" + errorCode);
                String info = "打印错误(" + errorCode + ")";
                if (errorCode == ErrorCode.ERR_REMOTE_EXP) {
                    info = "远程服务异常";
                }
                MessageSender.sendMessage(taskHandler, 259, errorCode, info);
            }

            @Override
            public void onPrintOutOfPaper() throws RemoteException {
                isBusy = false;
                logger.warn(TAG, "任务" + taskIndex + "打印机缺纸");
                MessageSender.sendMessage(taskHandler, 258);
            }
        };

        /**
         * Results are delivered on the main looper, so the caller's PrintListener runs on the UI
         * thread: 257 means finished, 258 no paper and 259 an error with code and text.
         */
        Handler taskHandler = new Handler(DeviceFactory.getContext().getMainLooper()) {

            public void handleMessage(Message msg) {
                // Read before release() clears taskListener, so the caller is still notified.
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
                            if (null != data) {
                                // The code and text come from the bundle under MessageSender's
                                // error keys, and ERR_UNKNOWN with its text is the fallback.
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
        PrintListener taskListener;
        PrintTask task;
        int taskCounts;
        int taskIndex;

        PrintTaskController(PrintTask t, PrintListener taskListener) {
            task = PrintTask.copy(t);
            // taskCounts is fixed here from the object PrintTask.copy returns.
            taskCounts = task.getTaskCounts();
            this.taskListener = taskListener;
        }

        void start() {
            // An empty task calls the listener's onFinish at once, without a thread or a remote
            // call.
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

        void printTask(final BasePrintTask task) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.debug(TAG, "开始打印任务" + (taskIndex + 1) + "==>总任务数：" + taskCounts + "==>" + "任务类型" + (null == task ? "null" : task.getClass().getSimpleName()));
                    // Here the busy flag is set before precheckStatus, the reverse of the order in
                    // startJob and goPaper.
                    isBusy = true;

                    precheckStatus();
                    try {
                        if (task instanceof StringTask) {
                            List<PrinterDataItem> dataList = ((StringTask) task).getData();
                            List<PrintItemObj> lklDataList = new ArrayList<>();
                            // Only the first task in the sequence gets the leading wrapItem()
                            // entry; a string task later on prints just its own items.
                            if (taskIndex == 0) {
                                //第一个任务为字符串任务时，先加一个换行
                                lklDataList.add(wrapItem().convert2Lkl());
                            }
                            for (int i = 0; i < dataList.size(); i++) {
                                lklDataList.add(dataList.get(i).convert2Lkl());
                            }
                            printerDev.printText(lklDataList, taskInnerListener);
                        } else if (task instanceof BitmapTask) {
                            // The LKL printer prints a bitmap task at the task's own offset and size.
                            BitmapTask bTask = (BitmapTask) task;
                            printerDev.printBmp(bTask.getLeftOffset(), bTask.getWidth(), bTask.getHeight(), bTask.getData(), taskInnerListener);
                        } else if (task instanceof BarcodeTask) {
                            BarcodeTask bTask = (BarcodeTask) task;
                            // Barcode tasks always print CODE128 at 500 by 100, centered; the task
                            // supplies only the data.
                            printerDev.printBarCodeExtend(bTask.getData(), EnumBarcodeType.CODE128.getLklValue(), 500, 100, EnumBarCodeAlign.CENTER.getLklValue(), taskInnerListener);
                        } else {
                            logger.warn(TAG, "未知类型的任务，不进行打印");
                            // An unknown task type is skipped, and the sequence goes on with the next task.
                            isBusy = false;
                            // Calling the finish callback directly moves on to the next task on
                            // this same thread, or posts 257 if this was the last.
                            taskInnerListener.onPrintFinish();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // A remote failure ends the sequence with message 259 and ERR_UNKNOWN.
                        MessageSender.sendMessage(taskHandler, 259, ErrorCode.ERR_UNKNOWN, "远程服务异常");
                    }
                }
            }).start();
        }

        /**
         * Drops the task, listener, inner listener and handler once a final message is handled, so
         * the controller keeps no references after its result.
         */
        private void release() {
            task = null;
            taskListener = null;
            taskInnerListener = null;
            taskHandler = null;
        }
    }
}
