/*
 * Client screen for editing one loot point. m_7856_ lays out widgets from top to bottom. The save
 * button builds a new LootPoint from the fields and sends it in a CUpdateLootPointPacket, and the
 * delete button sends a CRemoveLootPointPacket; each then calls m_91152_(null). The one-time flag
 * is held in oneTimeValue and leaves the screen only through the save path.
 */
package com.zendania.point;

import com.zendania.ZendaNiaMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class LootPointConfigScreen extends Screen {
    private final LootPoint point;
    private EditBox lootTableField;
    private EditBox intervalField;
    private Button doneButton;
    private Button oneTimeButton;
    /**
     * Working copy of the one-time flag: its button toggles it and saveAndClose reads it, while
     * point.oneTime itself is never changed here.
     */
    private boolean oneTimeValue;

    public LootPointConfigScreen(LootPoint point) {
        super(Component.m_237113_("Loot Point Config"));
        this.point = point;
        this.oneTimeValue = point.oneTime;
    }

    @Override
    protected void m_7856_() {
        int midX = this.f_96543_ / 2;
        // Widgets stack downward from 60 pixels above the screen centre. Each y step is the
        // 20-pixel row height plus a gap of 5 or 10.
        int y = this.f_96544_ / 2 - 60;

        // Position display
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("§e" + String.format("%.1f, %.1f, %.1f", point.x, point.y, point.z)),
                btn -> {}
        ).m_252987_(midX - 100, y, 200, 20).m_253136_());

        y += 25;

        // "Position" button without an action
        this.m_142416_(Button.m_253074_(Component.m_237113_("Position"), b -> {}).m_252987_(midX - 100, y, 70, 20).m_253136_());

        y += 30;

        // Loot Table field
        this.lootTableField = new EditBox(this.f_96547_, midX - 100, y, 200, 20, Component.m_237113_("Loot Table"));
        this.lootTableField.m_94199_(128);
        this.lootTableField.m_94144_(point.lootTable.toString());
        this.m_142416_(this.lootTableField);

        y += 25;

        // Interval field
        this.intervalField = new EditBox(this.f_96547_, midX - 100, y, 200, 20, Component.m_237113_("Interval (ticks)"));
        this.intervalField.m_94144_(String.valueOf(point.interval));
        // The filter accepts only strings of digits, including the empty string, so the field can
        // never hold a sign or a letter; empty text is handled in saveAndClose.
        this.intervalField.m_94153_(s -> s.matches("\\d*"));
        this.m_142416_(this.intervalField);

        y += 30;

        // One-time toggle button
        this.oneTimeButton = Button.m_253074_(
                Component.m_237113_(oneTimeValue ? "One-time: §aYES" : "One-time: §cNO"),
                btn -> {
                    // The label is rebuilt after each toggle so that it shows the new value.
                    oneTimeValue = !oneTimeValue;
                    btn.m_93666_(Component.m_237113_(oneTimeValue ? "One-time: §aYES" : "One-time: §cNO"));
                }
        ).m_252987_(midX - 100, y, 200, 20).m_253136_();
        this.m_142416_(this.oneTimeButton);

        y += 30;

        // Done button
        this.doneButton = Button.m_253074_(Component.m_237113_("§aSave & Close"), btn -> saveAndClose())
                .m_252987_(midX - 100, y, 200, 20).m_253136_();
        this.m_142416_(this.doneButton);

        y += 25;

        // Delete button
        this.m_142416_(Button.m_253074_(Component.m_237113_("§cDelete Point"), btn -> {
            // The delete request carries only the id, and any unsaved edits in the fields are
            // discarded.
            ZendaNiaMod.CHANNEL.sendToServer(new CRemoveLootPointPacket(point.id));
            Minecraft.m_91087_().m_91152_(null);
        }).m_252987_(midX - 100, y, 200, 20).m_253136_());
    }

    /**
     * Reads both fields, replaces unusable input with defaults, and sends a full copy of the point
     * with the edited values.
     */
    private void saveAndClose() {
        String lootTableStr = lootTableField.m_94155_().trim();
        if (lootTableStr.isEmpty()) {
            lootTableStr = "minecraft:chests/simple_dungeon";
        }
        ResourceLocation lootTable;
        try {
            // new ResourceLocation throws on an illegal id, such as "Chests/Foo" with uppercase
            // letters, and the catch then falls back to the default dungeon table.
            lootTable = new ResourceLocation(lootTableStr);
        } catch (Exception e) {
            lootTable = new ResourceLocation("minecraft:chests/simple_dungeon");
        }

        int interval;
        try {
            // Text that passes the digit filter can still fail here: empty text, or "9999999999"
            // which is beyond Integer.MAX_VALUE, throws NumberFormatException and gives 24000. "0"
            // parses but is below 1, so it also becomes 24000.
            interval = Integer.parseInt(intervalField.m_94155_());
            if (interval < 1) interval = 24000;
        } catch (NumberFormatException e) {
            interval = 24000;
        }

        // A new object is built rather than editing point, so the screen's point keeps its old
        // values. pitch, yaw and roll are not copied and stay 0 in the update that is sent.
        LootPoint updated = new LootPoint();
        updated.id = point.id;
        updated.dimension = point.dimension;
        updated.x = point.x;
        updated.y = point.y;
        updated.z = point.z;
        updated.lootTable = lootTable;
        updated.interval = interval;
        updated.oneTime = oneTimeValue;
        updated.enabled = point.enabled;
        updated.lastGenerated = point.lastGenerated;

        ZendaNiaMod.CHANNEL.sendToServer(new CUpdateLootPointPacket(updated));
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the title 80 pixels above the centre, and then super
        // draws the widgets on top.
        this.m_280273_(guiGraphics);
        guiGraphics.m_280137_(this.f_96547_, "§6Loot Point Config", this.f_96543_ / 2, this.f_96544_ / 2 - 80, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
