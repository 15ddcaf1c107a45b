/*
 * Keeps two stacks of ChangeEvent records, newest at index 0, and replays them through a required
 * RecorderListener. record pushes onto the undo stack and empties the redo stack. undo and redo
 * pop the top record, ask the listener to apply it, and push it onto the opposite stack only if
 * the listener returns true. Each changing call first snapshots canUndo and canRedo, then calls
 * notifyChange, which tells the listener only when either flag flips.
 */
package app.edit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import history.ChangeEvent;
import log.Logger;

/**
 * 对象撤销和返回
 */

public class UndoRecorder {
    public interface RecorderListener {
        // 触发命令修改
        boolean redoCommand(UndoRecorder recorder, String cmd, String param, Serializable[] data) throws Exception;

        // 触发命令修改
        boolean undoCommand(UndoRecorder recorder, String cmd, String param, Serializable[] data) throws Exception;

        // 撤销重复记录发生变化
        void onStateChanged(UndoRecorder recorder, boolean undoEnable, boolean redoEnable);
    }

    public final RecorderListener listener;
    public final List<ChangeEvent> undoStack;
    public final List<ChangeEvent> redoStack;

    /**
     * The stacks are built before the null check, but a null listener still throws a
     * RuntimeException, so no recorder is returned.
     */
    public UndoRecorder(RecorderListener listener) {
        this.undoStack = new ArrayList<>();
        this.redoStack = new ArrayList<>();
        this.listener = listener;
        if (this.listener == null) {
            throw new RuntimeException("获取记录器View失败!");
        }
    }

    /**
     * 添加操作记录
     */
    public void record(final ChangeEvent record) {
        if (record == null) return;
        final boolean undoCheck = this.canUndo();
        final boolean redoCheck = this.canRedo();
        this.undoStack.add(0, record);
        // A new action invalidates everything that was undone, so the redo list is discarded.
        this.redoStack.clear();
        this.notifyChange(undoCheck, redoCheck);
    }

    /**
     * 判断是否可重复
     */
    public boolean canRedo() {
        return this.redoStack.size() > 0;
    }

    /**
     * 判断是否可撤销
     */
    public boolean canUndo() {
        return this.undoStack.size() > 0;
    }

    // 触发状态发生变化时的用户事件
    public final void notifyChange(boolean oldCanUndo, boolean oldCanRedo) {
        boolean newCanUndo = this.canUndo();
        boolean newCanRedo = this.canRedo();
        if (oldCanUndo != newCanUndo || oldCanRedo != newCanRedo) {
            this.listener.onStateChanged(this, newCanUndo, newCanRedo);
        }
    }

    /**
     * 重复上一步操作
     *
     * @return 是否可以继续重复
     */
    public boolean redo() {
        final int redoCount = this.redoStack.size();
        if (redoCount > 0) {
            final boolean undoCheck = this.canUndo();
            final boolean redoCheck = this.canRedo();
            // The record is removed before the listener runs, so if redoCommand returns false or
            // throws, the record is on neither stack afterwards.
            final ChangeEvent record = this.redoStack.remove(0);
            if (record != null) {
                try {
                    if (this.listener.redoCommand(this, record.getCmd(), record.getParam(), record.getDatas())) {
                        this.undoStack.add(0, record);
                    }
                } catch (Exception ex) {
                    Logger.error("Recorder.redo", ex);
                }
            }
            this.notifyChange(undoCheck, redoCheck);
        }
        // Based on the count before this call: with 2 entries it returns true, with 1 false, even
        // when the listener failed.
        return redoCount > 1;
    }

    /**
     * 撤销上一步操作
     *
     * @return 是否可以继续撤销
     */
    public boolean undo() {
        final int undoCount = this.undoStack.size();
        if (undoCount > 0) {
            final boolean undoCheck = this.canUndo();
            final boolean redoCheck = this.canRedo();
            final ChangeEvent record = this.undoStack.remove(0);
            if (record != null) {
                try {
                    if (this.listener.undoCommand(this, record.getCmd(), record.getParam(), record.getDatas())) {
                        // As in redo, a rejected or failing undo leaves the record on neither
                        // stack.
                        this.redoStack.add(0, record);
                    }
                } catch (Exception ex) {
                    Logger.error("Recorder.undo", ex);
                }
            }
            this.notifyChange(undoCheck, redoCheck);
        }
        return undoCount > 1;
    }
}
