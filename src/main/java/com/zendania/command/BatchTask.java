/*
 * Holds one chest batch job: its kind, run state, priority, executor, target positions and a
 * processed cursor, plus the counters that the parts of a split job share and the settings for
 * each type. The manager reads and changes these public fields directly and saves them to disk.
 */
package com.zendania.command;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class BatchTask {
    public enum Type {
        REFRESH, SET_INTERVAL, REMOTE_REFRESH
    }

    public enum State {
        RUNNING, PAUSED, CANCELLED, FINISHED
    }

    public enum Priority {
        HIGH, NORMAL  // 优先级：高优先级抢占低优先级
    }

    public Type type;
    public State state = State.RUNNING;
    public Priority priority = Priority.NORMAL;
    public UUID executorUUID;
    @Nullable
    public String executorName;
    /**
     * processed is an index into this list, so reordering the list after work has started would
     * skip or repeat targets.
     */
    public List<BlockPos> targets;
    public int processed;
    public long startTime;
    /**
     * This is the number of targets handled per tick. The manager overwrites it on every tick from
     * the measured TPS.
     */
    public int tickPerBatch = 10;

    // 子任务支持
    public int totalSubTasks = 0;        // 总子任务数
    public int completedSubTasks = 0;    // 已完成子任务数
    public int totalBlocks = 0;          // 总方块数（对于分割任务）

    public int newInterval;
    public String lootTableId;

    @Nullable
    public String filterLootTableId;

    /** The level the task runs in, kept while it waits in the queue. */
    public ServerLevel level;

    /**
     * startTime comes from the wall clock here and also orders queued tasks of equal priority.
     * totalBlocks starts as this task's own size.
     */
    public BatchTask(Type type, UUID executorUUID, String executorName, List<BlockPos> targets) {
        this.type = type;
        this.executorUUID = executorUUID;
        this.executorName = executorName;
        this.targets = targets;
        this.processed = 0;
        this.startTime = System.currentTimeMillis();
        this.totalBlocks = targets.size();
    }

    public BatchTask(Type type, UUID executorUUID, String executorName, List<BlockPos> targets,
                     int newInterval, String lootTableId) {
        this(type, executorUUID, executorName, targets);
        this.newInterval = newInterval;
        this.lootTableId = lootTableId;
    }

    public BatchTask(Type type, UUID executorUUID, String executorName, List<BlockPos> targets,
                     @Nullable String filterLootTableId) {
        this(type, executorUUID, executorName, targets);
        this.filterLootTableId = filterLootTableId;
    }

    /**
     * Returns the fraction of targets done, and an empty list counts as complete. For example, 5
     * of 20 gives 0.25.
     */
    public float getProgress() {
        if (targets.isEmpty()) return 1.0f;
        return (float) processed / targets.size();
    }
}
