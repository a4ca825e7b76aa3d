/*
 * Runs chest batch jobs a slice at a time on the server tick. It keeps one current task plus a
 * priority queue of waiting tasks and split parts, and mirrors both to a file in the world folder
 * so they survive a restart. startTask either starts, queues or preempts a task, and a
 * REMOTE_REFRESH with more than 64 targets is split into 8x8x8 cell parts. onServerTick processes
 * tickPerBatch targets per tick through processTarget, then promotes the queue head when the
 * current task ends. currentTask, currentLevel and pendingTasks are static state shared by every
 * method. saveTask rewrites or deletes the file after most changes and every 100 ticks, and
 * loadTask rebuilds the state in a paused form.
 */
package com.zendania.command;

import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zendania")
public class BatchTaskManager {
    private static final String TASK_FILE = "zendania_tasks.dat";

    // 当前任务（单一任务，带抢占队列）
    private static BatchTask currentTask = null;
    /**
     * The level the current task runs in. It is replaced from each task's own level field when the
     * queue advances, and it is used for player lookups and saving.
     */
    private static ServerLevel currentLevel = null;

    // 待执行的任务队列（排队任务与分割后的子任务）
    private static final PriorityQueue<BatchTask> pendingTasks = new PriorityQueue<>((a, b) -> {
        // 先按优先级排序（HIGH优先），再按开始时间排序
        int priorityCompare = Integer.compare(a.priority.ordinal(), b.priority.ordinal());
        if (priorityCompare != 0) return priorityCompare;
        return Long.compare(a.startTime, b.startTime);
    });

    private static int lastTickPerBatch = 10;
    /**
     * Holds System.nanoTime from the previous adjustTickPerBatch call. 0 means there has been no
     * call yet, so the first call keeps the 20.0 default TPS.
     */
    private static long lastTickTime = 0;
    private static double currentTps = 20.0;

    // 自动保存计数器
    private static int saveTickCounter = 0;
    private static final int SAVE_INTERVAL = 100; // 100 tick

    /**
     * task.level is set first so a queued task can resume in its own level later. The current task
     * counts as active unless it is null, FINISHED or CANCELLED, so a PAUSED current task still
     * makes new NORMAL work queue behind it.
     */
    public static void startTask(ServerLevel level, BatchTask task) {
        task.level = level;
        if (currentTask != null && currentTask.state != BatchTask.State.FINISHED && currentTask.state != BatchTask.State.CANCELLED) {
            // 当前有任务在执行，检查优先级
            if (task.priority.ordinal() >= currentTask.priority.ordinal()) {
                // 同优先级或低优先级：放入队列等待
                pendingTasks.add(task);
                if (task.executorUUID != null) {
                    ServerPlayer player = level.m_7654_().m_6846_().m_11259_(task.executorUUID);
                    if (player != null) {
                        // The number sent is the queue size, which already counts the task just
                        // added.
                        player.m_213846_(Component.m_237110_("command.zendania.task_queued", pendingTasks.size()));
                    }
                }
                return;
            } else {
                // 高优先级任务抢占：暂停当前任务并放回队列
                currentTask.state = BatchTask.State.PAUSED;
                pendingTasks.add(currentTask);
                currentTask = task;
                currentLevel = level;
                // currentTask has already been replaced, so this message goes to the new task's
                // executor.
                sendMessageToExecutor("command.zendania.task_preempted");
            }
        } else {
            currentTask = task;
            currentLevel = level;
        }

        // 如果是远程刷新任务，检查是否需要分割
        if (task.type == BatchTask.Type.REMOTE_REFRESH && task.targets.size() > 64) {
            splitIntoSubTasks(level, task);
            return;
        }

        saveTask(level);
    }

    /**
     * 将大型远程刷新任务分割成8x8x8的区块子任务
     */
    private static void splitIntoSubTasks(ServerLevel level, BatchTask parentTask) {
        // 将目标方块按8x8x8的块分组
        Map<BlockPos, List<BlockPos>> cells = new HashMap<>();
        for (BlockPos pos : parentTask.targets) {
            // 计算块的坐标（每8x8x8为一块）
            int cellX = pos.m_123341_() >> 3; // 右移3位相当于向下取整除以8
            int cellY = pos.m_123342_() >> 3;
            int cellZ = pos.m_123343_() >> 3;

            // This BlockPos serves only as a map key, and its coordinates are cell indices rather
            // than a block position.
            BlockPos cellKey = new BlockPos(cellX, cellY, cellZ);
            cells.computeIfAbsent(cellKey, k -> new ArrayList<>()).add(pos);
        }

        // 总方块数
        int totalBlocks = parentTask.targets.size();

        // 为每个块创建子任务
        for (List<BlockPos> subTargets : cells.values()) {
            // 每个子任务内部按距离排序（从玩家位置开始）
            if (parentTask.executorUUID != null) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(parentTask.executorUUID);
                if (player != null) {
                    BlockPos center = player.m_20183_();
                    subTargets.sort(Comparator.comparingDouble(p -> p.m_123331_(center)));
                }
            }

            BatchTask subTask = new BatchTask(
                    parentTask.type,
                    parentTask.executorUUID,
                    parentTask.executorName,
                    subTargets
            );
            subTask.filterLootTableId = parentTask.filterLootTableId;
            subTask.priority = parentTask.priority;
            // 设置总方块数（用于最终完成消息）
            subTask.totalBlocks = totalBlocks;
            // Every part carries the part count, which the tick handler uses for its percent
            // messages.
            subTask.totalSubTasks = cells.size();
            subTask.level = level;
            pendingTasks.add(subTask);
        }

        // 设置父任务的子任务信息
        parentTask.totalSubTasks = cells.size();
        parentTask.completedSubTasks = 0;

        // 立即开始执行第一个子任务
        if (!pendingTasks.isEmpty()) {
            currentTask = pendingTasks.poll();
            currentLevel = level;
            // 复制子任务信息
            currentTask.totalSubTasks = parentTask.totalSubTasks;
            currentTask.completedSubTasks = 0;
            // 设置总方块数
            currentTask.totalBlocks = totalBlocks;
            saveTask(level);
        }

        // 通知玩家任务已分割
        if (parentTask.executorUUID != null) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(parentTask.executorUUID);
            if (player != null) {
                player.m_213846_(Component.m_237110_("command.zendania.task_split", cells.size()));
            }
        }
    }

    /**
     * Drops the current task and clears the entire queue, then deletes the save file because
     * currentTask is null. It does nothing when there is no current task, even if the queue holds
     * tasks.
     */
    public static void cancelTask() {
        if (currentTask != null) {
            currentTask.state = BatchTask.State.CANCELLED;
            // The message is sent before currentTask is cleared, because sendMessageToExecutor
            // reads currentTask.
            sendMessageToExecutor("command.zendania.task_cancelled");
            currentTask = null;
            pendingTasks.clear();
            if (currentLevel != null) {
                saveTask(currentLevel);
            }
        }
    }

    /**
     * Only a RUNNING task can pause. The tick handler skips non-RUNNING tasks, so the whole queue
     * waits behind it.
     */
    public static void pauseTask() {
        if (currentTask != null && currentTask.state == BatchTask.State.RUNNING) {
            currentTask.state = BatchTask.State.PAUSED;
            sendMessageToExecutor("command.zendania.task_paused");
            saveTask(currentLevel);
        }
    }

    /**
     * This also resumes a task restored by loadTask, which comes back PAUSED.
     */
    public static void continueTask() {
        if (currentTask != null && currentTask.state == BatchTask.State.PAUSED) {
            currentTask.state = BatchTask.State.RUNNING;
            sendMessageToExecutor("command.zendania.task_resumed");
            saveTask(currentLevel);
        }
    }

    @Nullable
    public static BatchTask getCurrentTask() {
        return currentTask;
    }

    /**
     * Reports the current task's own counts, not the job total. The percent truncates, so 199 of
     * 200 shows 99. Message keys are built from lowercase enum names, such as
     * command.zendania.type.remote_refresh.
     */
    public static void sendProgress(ServerPlayer player) {
        if (currentTask == null) {
            player.m_213846_(Component.m_237115_("command.zendania.no_task"));
            return;
        }

        float progress = currentTask.getProgress();
        String typeKey = "command.zendania.type." + currentTask.type.name().toLowerCase();

        player.m_213846_(Component.m_237110_(
                "command.zendania.progress_status",
                Component.m_237115_(typeKey),
                currentTask.processed,
                currentTask.targets.size(),
                (int) (progress * 100),
                Component.m_237115_("command.zendania.state." + currentTask.state.name().toLowerCase())
        ));
    }

    /**
     * Sends only when the current task's executor resolves to a ServerPlayer through
     * currentLevel's server; otherwise it does nothing.
     */
    private static void sendMessageToExecutor(String key, Object... args) {
        if (currentTask != null && currentTask.executorUUID != null && currentLevel != null) {
            ServerPlayer player = currentLevel.m_7654_().m_6846_().m_11259_(currentTask.executorUUID);
            if (player != null) {
                player.m_213846_(Component.m_237110_(key, args));
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (currentTask == null || currentTask.state != BatchTask.State.RUNNING) return;
        if (currentLevel == null) return;

        // The size is adjusted before the loop, so this tick already uses the new size.
        adjustTickPerBatch(event.getServer());

        int maxPerTick = currentTask.tickPerBatch;
        List<BlockPos> remaining = currentTask.targets;

        // processed points at the next target, so preempted or restored tasks continue exactly
        // where they stopped. For example, 25 targets at 10 per tick finish on the third tick with
        // 5.
        for (int i = 0; i < maxPerTick && currentTask.processed < remaining.size(); i++) {
            BlockPos pos = remaining.get(currentTask.processed);
            processTarget(currentLevel, pos, currentTask);
            currentTask.processed++;
        }

        // 检查当前子任务是否完成
        if (currentTask.processed >= remaining.size()) {
            // The task is marked FINISHED only when nothing waits. Otherwise even a plain task
            // hands over to the queue head.
            if (pendingTasks.isEmpty()) {
                // 所有任务完成
                currentTask.state = BatchTask.State.FINISHED;
                // A totalBlocks of 0 falls back to this task's own target count.
                int totalBlocks = currentTask.totalBlocks > 0 ? currentTask.totalBlocks : currentTask.targets.size();
                sendMessageToExecutor("command.zendania.task_completed", totalBlocks);
                currentTask = null;
                saveTask(currentLevel);
            } else {
                // 更新进度（每完成一个子任务）
                if (currentTask.totalSubTasks > 0) {
                    currentTask.completedSubTasks++;
                    // 计算百分比
                    int percent = (currentTask.completedSubTasks * 100) / currentTask.totalSubTasks;
                    // 只在25%、50%、75%、100%时显示
                    if (percent == 25 || percent == 50 || percent == 75 || percent == 100) {
                        sendMessageToExecutor("command.zendania.subtask_progress",
                                percent, currentTask.completedSubTasks, currentTask.totalSubTasks);
                    }
                }
                // A plain task, or the last part of a job, is done although other work waits.
                if (currentTask.completedSubTasks >= currentTask.totalSubTasks) {
                    sendMessageToExecutor("command.zendania.task_completed",
                            currentTask.totalBlocks > 0 ? currentTask.totalBlocks : currentTask.targets.size());
                }
                // 继续下一个子任务
                BatchTask finished = currentTask;
                // poll is non-null here because the queue was checked non-empty above. The next
                // task's own level becomes current, which may differ from the previous one.
                currentTask = pendingTasks.poll();
                currentLevel = currentTask.level;
                // The next part of an unfinished job goes on with the job's count.
                if (currentTask.totalSubTasks > 0 && finished.completedSubTasks < finished.totalSubTasks) {
                    currentTask.completedSubTasks = finished.completedSubTasks;
                }
                // This also restarts a task that preemption left PAUSED.
                currentTask.state = BatchTask.State.RUNNING;
                saveTask(currentLevel);
            }
        } else {
            // 定期自动保存
            saveTickCounter++;
            if (saveTickCounter >= SAVE_INTERVAL) {
                saveTask(currentLevel);
                saveTickCounter = 0;
            }
        }
    }

    /**
     * TPS is the inverse of the wall time since the previous call, using only that one interval.
     * For example, 0.05 s gives 20.0 and batch 20, 0.06 s gives about 16.7 and batch 10, and 0.1 s
     * gives 10 and batch 5.
     */
    private static void adjustTickPerBatch(MinecraftServer server) {
        long now = System.nanoTime();
        if (lastTickTime != 0) {
            double tickInterval = (now - lastTickTime) / 1_000_000_000.0;
            currentTps = 1.0 / tickInterval;
        }
        lastTickTime = now;

        int target;
        if (currentTps > 19.5) target = 20;
        else if (currentTps > 18) target = 15;
        else if (currentTps > 15) target = 10;
        else target = 5;

        if (currentTask != null) {
            currentTask.tickPerBatch = target;
        }
    }

    /**
     * Acts only where m_46749_ holds and the block entity is one of the two loot chest types; any
     * other target is skipped but still counted as processed by the caller. SET_INTERVAL changes
     * only chests whose loot table id text equals lootTableId. REMOTE_REFRESH with a null filter
     * regenerates every chest, otherwise only matching ones. Each change stamps m_46468_ as the
     * last day time.
     */
    private static void processTarget(ServerLevel level, BlockPos pos, BatchTask task) {
        if (!level.m_46749_(pos)) return;

        BlockEntity be = level.m_7702_(pos);

        if (be instanceof LootChestBlockEntity chest) {
            if (task.type == BatchTask.Type.REFRESH) {
                // 快速刷新：生成战利品并将上次刷新时间设为当前时间
                chest.generateLoot();
                chest.setLastDayTime(level.m_46468_());
            } else if (task.type == BatchTask.Type.SET_INTERVAL) {
                if (task.lootTableId != null && chest.getLootTableId() != null &&
                        chest.getLootTableId().toString().equals(task.lootTableId)) {
                    chest.setRefreshInterval(task.newInterval);
                    chest.setLastDayTime(level.m_46468_());
                }
            } else if (task.type == BatchTask.Type.REMOTE_REFRESH) {
                // 远程刷新：根据 loot_table 筛选后刷新
                if (task.filterLootTableId == null ||
                        (chest.getLootTableId() != null && chest.getLootTableId().toString().equals(task.filterLootTableId))) {
                    chest.generateLoot();
                    chest.setLastDayTime(level.m_46468_());
                }
            }
        } else if (be instanceof WallLootChestBlockEntity wallChest) {
            if (task.type == BatchTask.Type.REFRESH) {
                wallChest.generateLoot();
                wallChest.setLastDayTime(level.m_46468_());
            } else if (task.type == BatchTask.Type.SET_INTERVAL) {
                if (task.lootTableId != null && wallChest.getLootTableId() != null &&
                        wallChest.getLootTableId().toString().equals(task.lootTableId)) {
                    wallChest.setRefreshInterval(task.newInterval);
                    wallChest.setLastDayTime(level.m_46468_());
                }
            } else if (task.type == BatchTask.Type.REMOTE_REFRESH) {
                // 远程刷新：根据 loot_table 筛选后刷新
                if (task.filterLootTableId == null ||
                        (wallChest.getLootTableId() != null && wallChest.getLootTableId().toString().equals(task.filterLootTableId))) {
                    wallChest.generateLoot();
                    wallChest.setLastDayTime(level.m_46468_());
                }
            }
        }
    }

    /**
     * With no current task the file is deleted, so a finished or cancelled state leaves nothing to
     * restore. Otherwise it writes the current task and one subTasks entry per queued task. The
     * queue is written in PriorityQueue iteration order, which is not priority order, but loadTask
     * re-adds each entry to the queue, which restores the ordering.
     */
    private static void saveTask(ServerLevel level) {
        if (currentTask == null) {
            Path path = level.m_7654_().m_129843_(LevelResource.f_78182_).resolve(TASK_FILE);
            try {
                Files.deleteIfExists(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", currentTask.type.name());
        tag.m_128359_("state", currentTask.state.name());
        tag.m_128405_("priority", currentTask.priority.ordinal());
        if (currentTask.executorUUID != null) {
            tag.m_128362_("executorUUID", currentTask.executorUUID);
        }
        if (currentTask.executorName != null) {
            tag.m_128359_("executorName", currentTask.executorName);
        }
        tag.m_128405_("processed", currentTask.processed);
        tag.m_128356_("startTime", currentTask.startTime);
        tag.m_128405_("tickPerBatch", currentTask.tickPerBatch);
        tag.m_128405_("totalSubTasks", currentTask.totalSubTasks);
        tag.m_128405_("completedSubTasks", currentTask.completedSubTasks);
        tag.m_128405_("totalBlocks", currentTask.totalBlocks);

        // newInterval and lootTableId are written only for a SET_INTERVAL task.
        if (currentTask.type == BatchTask.Type.SET_INTERVAL) {
            tag.m_128405_("newInterval", currentTask.newInterval);
            tag.m_128359_("lootTableId", currentTask.lootTableId);
        }
        if (currentTask.filterLootTableId != null) {
            tag.m_128359_("filterLootTableId", currentTask.filterLootTableId);
        }

        // 保存目标列表
        ListTag posList = new ListTag();
        for (BlockPos pos : currentTask.targets) {
            posList.add(NbtUtils.m_129224_(pos));
        }
        tag.m_128365_("targets", posList);

        // 保存子任务队列
        ListTag subTasksTag = new ListTag();
        for (BatchTask sub : pendingTasks) {
            CompoundTag subTag = new CompoundTag();
            subTag.m_128359_("type", sub.type.name());
            subTag.m_128359_("state", sub.state.name());
            subTag.m_128405_("priority", sub.priority.ordinal());
            if (sub.executorUUID != null) {
                subTag.m_128362_("executorUUID", sub.executorUUID);
            }
            if (sub.executorName != null) {
                subTag.m_128359_("executorName", sub.executorName);
            }
            subTag.m_128405_("processed", sub.processed);
            subTag.m_128356_("startTime", sub.startTime);
            subTag.m_128405_("tickPerBatch", sub.tickPerBatch);
            subTag.m_128405_("totalSubTasks", sub.totalSubTasks);
            subTag.m_128405_("completedSubTasks", sub.completedSubTasks);
            subTag.m_128405_("totalBlocks", sub.totalBlocks);
            if (sub.type == BatchTask.Type.SET_INTERVAL) {
                subTag.m_128405_("newInterval", sub.newInterval);
                subTag.m_128359_("lootTableId", sub.lootTableId);
            }
            if (sub.filterLootTableId != null) {
                subTag.m_128359_("filterLootTableId", sub.filterLootTableId);
            }

            ListTag subPosList = new ListTag();
            for (BlockPos pos : sub.targets) {
                subPosList.add(NbtUtils.m_129224_(pos));
            }
            subTag.m_128365_("targets", subPosList);

            subTasksTag.add(subTag);
        }
        tag.m_128365_("subTasks", subTasksTag);

        Path path = level.m_7654_().m_129843_(LevelResource.f_78182_).resolve(TASK_FILE);
        // The tag is stored as text through writeUTF, which holds at most 65535 encoded bytes, so
        // it goes in parts of 21845 chars (3 bytes each at most); loadTask joins them and parses
        // the text back with TagParser.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(path.toFile()))) {
            String text = tag.toString();
            // For example, 50000 chars give writeUTF parts of 21845, 21845 and 6310 chars.
            for (int i = 0; i < text.length(); i += 21845) {
                dos.writeUTF(text.substring(i, Math.min(text.length(), i + 21845)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current task and queue with the saved ones. Any exception from reading, parsing
     * or an unknown enum name is printed, and whatever state had been set before the failure
     * stays.
     */
    public static void loadTask(ServerLevel level) {
        Path path = level.m_7654_().m_129843_(LevelResource.f_78182_).resolve(TASK_FILE);
        if (!Files.exists(path)) return;

        try (DataInputStream dis = new DataInputStream(new FileInputStream(path.toFile()))) {
            StringBuilder text = new StringBuilder();
            // Each readUTF consumes one writeUTF part, and the loop stops once available() reports
            // no bytes left.
            while (dis.available() > 0) {
                text.append(dis.readUTF());
            }
            CompoundTag tag = TagParser.m_129359_(text.toString());

            BatchTask.Type type = BatchTask.Type.valueOf(tag.m_128461_("type"));
            BatchTask.State state = BatchTask.State.valueOf(tag.m_128461_("state"));
            int priorityOrd = tag.m_128451_("priority");
            UUID executorUUID = tag.m_128403_("executorUUID") ? tag.m_128342_("executorUUID") : null;
            String executorName = tag.m_128441_("executorName") ? tag.m_128461_("executorName") : null;
            int processed = tag.m_128451_("processed");
            long startTime = tag.m_128454_("startTime");
            int tickPerBatch = tag.m_128451_("tickPerBatch");
            int totalSubTasks = tag.m_128451_("totalSubTasks");
            int completedSubTasks = tag.m_128451_("completedSubTasks");
            int totalBlocks = tag.m_128451_("totalBlocks");

            // Type 10 asks for compound entries, matching the positions NbtUtils wrote in
            // saveTask.
            ListTag posList = tag.m_128437_("targets", 10);
            List<BlockPos> targets = new ArrayList<>();
            for (int i = 0; i < posList.size(); i++) {
                targets.add(NbtUtils.m_129239_(posList.m_128728_(i)));
            }

            BatchTask task;
            // The constructor is picked by type to fill the type-specific fields. totalBlocks,
            // which the constructor sets from targets.size(), is then overwritten with the saved
            // value.
            if (type == BatchTask.Type.SET_INTERVAL) {
                int newInterval = tag.m_128451_("newInterval");
                String lootTableId = tag.m_128461_("lootTableId");
                task = new BatchTask(type, executorUUID, executorName, targets, newInterval, lootTableId);
            } else if (type == BatchTask.Type.REMOTE_REFRESH) {
                String filter = tag.m_128441_("filterLootTableId") ? tag.m_128461_("filterLootTableId") : null;
                task = new BatchTask(type, executorUUID, executorName, targets, filter);
            } else {
                task = new BatchTask(type, executorUUID, executorName, targets);
            }
            task.state = state;
            task.processed = processed;
            task.startTime = startTime;
            task.tickPerBatch = tickPerBatch;
            // Priority is stored as an ordinal and mapped back through values(), so the enum order
            // decides which priority is restored.
            task.priority = BatchTask.Priority.values()[priorityOrd];
            task.totalSubTasks = totalSubTasks;
            task.completedSubTasks = completedSubTasks;
            task.totalBlocks = totalBlocks;
            task.level = level;

            currentTask = task;
            currentLevel = level;
            // The queue is cleared before it is refilled, so loading a second time does not
            // duplicate queued tasks.
            pendingTasks.clear();

            // 加载子任务队列
            ListTag subTasksTag = tag.m_128437_("subTasks", 10);
            for (int i = 0; i < subTasksTag.size(); i++) {
                CompoundTag subTag = subTasksTag.m_128728_(i);
                BatchTask.Type subType = BatchTask.Type.valueOf(subTag.m_128461_("type"));
                BatchTask.State subState = BatchTask.State.valueOf(subTag.m_128461_("state"));
                int subPriorityOrd = subTag.m_128451_("priority");
                UUID subUUID = subTag.m_128403_("executorUUID") ? subTag.m_128342_("executorUUID") : null;
                String subName = subTag.m_128441_("executorName") ? subTag.m_128461_("executorName") : null;
                int subProcessed = subTag.m_128451_("processed");
                long subStartTime = subTag.m_128454_("startTime");
                int subTickPerBatch = subTag.m_128451_("tickPerBatch");
                int subTotalSubTasks = subTag.m_128451_("totalSubTasks");
                int subCompletedSubTasks = subTag.m_128451_("completedSubTasks");
                int subTotalBlocks = subTag.m_128451_("totalBlocks");

                ListTag subPosList = subTag.m_128437_("targets", 10);
                List<BlockPos> subTargets = new ArrayList<>();
                for (int j = 0; j < subPosList.size(); j++) {
                    subTargets.add(NbtUtils.m_129239_(subPosList.m_128728_(j)));
                }

                String filter = subTag.m_128441_("filterLootTableId") ? subTag.m_128461_("filterLootTableId") : null;

                BatchTask subTask = new BatchTask(subType, subUUID, subName, subTargets, filter);
                subTask.state = subState;
                subTask.processed = subProcessed;
                subTask.startTime = subStartTime;
                subTask.tickPerBatch = subTickPerBatch;
                subTask.priority = BatchTask.Priority.values()[subPriorityOrd];
                subTask.totalSubTasks = subTotalSubTasks;
                subTask.completedSubTasks = subCompletedSubTasks;
                subTask.totalBlocks = subTotalBlocks;
                subTask.newInterval = subTag.m_128451_("newInterval");
                subTask.lootTableId = subTag.m_128461_("lootTableId");
                subTask.level = level;
                pendingTasks.add(subTask);
            }

            // 恢复时将RUNNING状态变为PAUSED
            if (task.state == BatchTask.State.RUNNING) {
                task.state = BatchTask.State.PAUSED;
            }

            // 通知执行者任务已恢复
            if (executorUUID != null) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(executorUUID);
                if (player != null) {
                    player.m_213846_(Component.m_237115_("command.zendania.task_restored"));
                } else {
                    // When the executor does not resolve to a player, the server object receives
                    // the message with the saved name, which may be null.
                    level.m_7654_().m_213846_(
                            Component.m_237110_("command.zendania.task_restored_offline", executorName)
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // Loading reacts only to the ServerLevel whose dimension key equals Level.f_46428_, so the
        // file is tied to that single level.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            if (serverLevel.m_46472_() == Level.f_46428_) {
                loadTask(serverLevel);
            }
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Saves only when currentLevel is that same level instance. A task whose currentLevel
            // is another level is not saved here.
            if (serverLevel.m_46472_() == Level.f_46428_ && currentLevel == serverLevel) {
                // 世界卸载前保存任务
                saveTask(serverLevel);
            }
        }
    }
}
