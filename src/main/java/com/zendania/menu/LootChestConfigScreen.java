/*
 * Client screen for editing a loot chest's table id, refresh interval and one-time flag, for
 * either chest type. On init it reads the current values from the menu's block entity, builds the
 * widgets, registers itself as the static active screen and asks the server for a table preview
 * when a table id is set. Save sends the edited values to the server in one packet and closes the
 * screen. setPreviewData fills the preview lists, which render draws as a list that scrolls with
 * the tick counter.
 */
package com.zendania.menu;

import com.zendania.ZendaNiaMod;
import com.zendania.block.LootChestBlockEntity;
import com.zendania.block.WallLootChestBlockEntity;
import com.zendania.network.CRequestLootTablePreviewPacket;
import com.zendania.network.CUpdateLootChestConfigPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LootChestConfigScreen extends AbstractContainerScreen<LootChestConfigMenu> {

    /**
     * Set on every init and cleared when the screen is removed; getActiveBlockPos reads it, and
     * only the most recently initialised screen is tracked.
     */
    public static LootChestConfigScreen activeScreen = null;

    private EditBox lootTableField;
    private EditBox intervalField;
    private Checkbox oneTimeCheckbox;
    private Button saveButton;

    private List<ItemStack> previewStacks = new ArrayList<>();
    private List<Integer> previewCounts = new ArrayList<>();
    private int previewScrollTick = 0;
    private boolean previewRequested = false;

    public LootChestConfigScreen(LootChestConfigMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The inherited size fields are zeroed; all layout is placed from the window size instead.
        this.f_97726_ = 0;
        this.f_97727_ = 0;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        activeScreen = this;

        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        // For a 480 by 270 window this gives startX 120 and startY 90; render computes the same
        // values, so labels line up with the widgets.
        int startX = screenWidth / 4;
        int startY = screenHeight / 3;

        BlockEntity be = this.f_97732_.getBlockEntity();
        // These defaults stay in place when the block entity is neither chest type, and the empty
        // table id then also skips the preview request.
        String lootTable = "";
        String intervalStr = "";
        boolean oneTimeInit = false;

        if (be instanceof LootChestBlockEntity chest) {
            lootTable = chest.getLootTable();
            intervalStr = String.valueOf(chest.getRefreshInterval());
            oneTimeInit = chest.isOneTime();
        } else if (be instanceof WallLootChestBlockEntity wallChest) {
            lootTable = wallChest.getLootTable();
            intervalStr = String.valueOf(wallChest.getRefreshInterval());
            oneTimeInit = wallChest.isOneTime();
        }

        lootTableField = new EditBox(this.f_96547_, startX, startY, 140, 18, Component.m_237113_(""));
        lootTableField.m_94199_(128);
        lootTableField.m_94144_(lootTable);
        this.m_142416_(lootTableField);

        intervalField = new EditBox(this.f_96547_, startX, startY + 30, 60, 18, Component.m_237113_(""));
        intervalField.m_94199_(10);
        intervalField.m_94144_(intervalStr);
        this.m_142416_(intervalField);

        oneTimeCheckbox = new Checkbox(startX + 70, startY + 30, 20, 20,
                Component.m_237115_("gui.zendania.one_time"), oneTimeInit);
        this.m_142416_(oneTimeCheckbox);

        saveButton = Button.m_253074_(Component.m_237115_("gui.zendania.save"), button -> {
            String lootTableNew = lootTableField.m_94155_().trim();
            int interval;
            try {
                interval = Integer.parseInt(intervalField.m_94155_());
            } catch (NumberFormatException e) {
                // Input that is not an int, e.g. "abc", "" or "9999999999", which fits the
                // 10-character field but overflows int, falls back to 24000; negative numbers
                // parse and are sent as typed.
                interval = 24000;
            }
            boolean oneTime = oneTimeCheckbox.m_93840_();
            // The block entity is read again at click time; when it is null, no packet is sent but
            // the screen still closes.
            BlockEntity target = this.f_97732_.getBlockEntity();
            if (target != null) {
                ZendaNiaMod.CHANNEL.sendToServer(
                        new CUpdateLootChestConfigPacket(target.m_58899_(), lootTableNew, interval, oneTime)
                );
            }
            Minecraft.m_91087_().m_91152_(null);
        }).m_252987_(startX, startY + 70, 60, 20).m_253136_();
        this.m_142416_(saveButton);

        // Запрос превью лут-таблицы
        if (be != null && !lootTable.isEmpty()) {
            ZendaNiaMod.CHANNEL.sendToServer(new CRequestLootTablePreviewPacket(be.m_58899_()));
            // Makes render show the loading label until preview data arrives.
            previewRequested = true;
        }
    }

    /**
     * Resetting the tick counter restarts scrolling at the top; counts must have at least as many
     * entries as stacks, because render reads counts by stack index.
     */
    public void setPreviewData(List<ItemStack> stacks, List<Integer> counts) {
        this.previewStacks = stacks;
        this.previewCounts = counts;
        this.previewScrollTick = 0;
    }

    /**
     * Returns null when no screen is active or the menu has no block entity.
     */
    public static BlockPos getActiveBlockPos() {
        if (activeScreen != null && activeScreen.f_97732_.getBlockEntity() != null) {
            return activeScreen.f_97732_.getBlockEntity().m_58899_();
        }
        return null;
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // Advances once per tick and drives the preview scrolling in render.
        previewScrollTick++;
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        activeScreen = null;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        // Covers the whole window with half-transparent black.
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, 0x80000000);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        int startX = screenWidth / 4;
        int startY = screenHeight / 3;

        // Рисуем метки
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.zendania.loot_table_id"), startX, startY - 10, 0xFFFFFF);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.zendania.refresh_interval"), startX, startY + 20, 0xFFFFFF);

        int previewX = startX + 160;
        int previewY = startY - 10;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.zendania.preview"), previewX, previewY - 10, 0xAAAAAA);

        if (!previewStacks.isEmpty()) {
            int displayCount = Math.min(previewStacks.size(), 10);
            int scrollOffset = 0;
            if (previewStacks.size() > 10) {
                // With 15 stacks, (tick / 20) % 6 cycles the offset from 0 to 5, moving one row
                // every 20 ticks; offset 5 shows indexes 5 to 14, so the last stack is reached.
                scrollOffset = (previewScrollTick / 20) % (previewStacks.size() - 9);
            }
            // Percentages assume 20 samples and use integer division: a count of 7 shows 35%, and
            // a count of 3 shows 15%.
            int totalSpawns = 20;
            for (int i = 0; i < displayCount; i++) {
                int idx = i + scrollOffset;
                if (idx >= previewStacks.size()) break;
                ItemStack stack = previewStacks.get(idx);
                int count = previewCounts.get(idx);
                int percent = count * 100 / totalSpawns;
                int y = previewY + i * 18;
                guiGraphics.m_280480_(stack, previewX, y);
                // Текст: название, количество и процент
                String name = stack.m_41786_().getString();
                String text = name + " x" + count + " (" + percent + "%)";
                // Text wider than 120 pixels is cut to 117 pixels and ends with "...".
                if (mc.f_91062_.m_92895_(text) > 120) {
                    text = mc.f_91062_.m_92834_(text, 117) + "...";
                }
                guiGraphics.m_280488_(this.f_96547_, text, previewX + 20, y + 4, 0xCCFFFFFF);
            }
        } else if (previewRequested) {
            // An empty preview list keeps the loading label on screen.
            guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.zendania.preview_loading"), previewX, previewY + 10, 0x888888);
        }
    }
}
