/*
 * Keeps an ordered list of print elements: addTask appends only non-null elements, and getTask
 * reads them back by position. copy builds a new list holding the same element references in the
 * same order. Unless the source is empty, copy then appends one text element of three blank,
 * word-wrapped lines.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PrintTask {

    private LinkedList<BasePrintTask> taskContainer = new LinkedList<BasePrintTask>();

    public boolean addTask(BasePrintTask task) {
        boolean result = false;
        if (task != null) {
            taskContainer.add(task);
            result = true;
        }
        return result;
    }

    public int getTaskCounts() {
        return taskContainer.size();
    }

    public BasePrintTask getTask(int index) {
        BasePrintTask task = null;
        int counts = getTaskCounts();
        // An index at or past the size returns null instead of throwing; with 2 tasks, index 2
        // gives null.
        if (index < counts) {
            task = taskContainer.get(index);
        }
        return task;
    }

    public static PrintTask copy(PrintTask originTask) {
        if (originTask == null) {
            return null;
        }
        PrintTask newTask = new PrintTask();

        int counts = originTask.getTaskCounts();
        // An empty source gets no blank-line padding, so its copy stays empty as well.
        if (counts == 0){
            return newTask;
        }

        for (int i = 0 ; i < counts; i++) {
            newTask.addTask(originTask.getTask(i));
        }

        // 末尾追加三行空行
        List<PrinterDataItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(wrapItem());
        }
        newTask.addTask(new StringTask(items));

        return newTask;
    }

    private static PrinterDataItem wrapItem(){
        PrinterDataItem item = new PrinterDataItem("");
        item.setWordWrap(true);
        return item;
    }

}
