/*
 * Backs the screen of the input part. It reads the part's current InputConfig for display and
 * turns each button press into a named client action that only the server copy of the menu acts
 * on. Each mode cycle copies the current config through its builder, advancing one mode with
 * next(), and sends the whole config. The server then refreshes the grid service and stores the
 * config in the part's data. A separate action asks the part's logic to reset its task state.
 */
package org.evbevex.part.input;

import appeng.api.networking.IGrid;
import appeng.menu.AEBaseMenu;
import appeng.menu.implementations.MenuTypeBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.part.InputConfig;
import org.evbevex.part.general.Pp2mpGridService;

public class Pp2mpInputMenu extends AEBaseMenu {
    public static final MenuType<Pp2mpInputMenu> TYPE = MenuTypeBuilder
        .create(Pp2mpInputMenu::new, Pp2mpInputPart.class)
        .withMenuTitle(p -> p.getPartItem().asItem().getDescription())
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_input"));

    private static final String RESET_TASK_STATE = "ResetTaskState";
    private final Pp2mpInputPart part;
    public Pp2mpInputMenu(int id, Inventory playerInventory, Pp2mpInputPart host) {
        super(TYPE, id, playerInventory, host);
        part = host;
        // The server rejects a config sent from the client unless the part is on a grid; before
        // storing the config, it refreshes the configurations held by the grid service.
        registerClientAction("InputConfig", InputConfig.class, data -> {
            // The client copy of the menu ignores the action, so the screen only sees the new
            // config once the part's data syncs back.
            if (isServerSide()) {
                IGrid grid = part.grid();
                if (grid != null) Pp2mpGridService.get(grid).refreshConfigurations();
                part.getData().update(data);
            }
        });
        registerClientAction(RESET_TASK_STATE, () -> {
            if (isServerSide()) part.getLogic().resetTaskState();
        });
    }

    public InputConfig getConfig() {
        return part.getData().getConfig();
    }

    /**
     * The whole config travels as one action payload, so every setting is replaced together rather
     * than field by field.
     */
    public void configChange(InputConfig config) {
        sendClientAction("InputConfig", config);
    }

    /**
     * The rest of the config is copied unchanged by the builder; only the allocation mode moves to
     * its next() value.
     */
    public void cycleTaskAllocationMode() {
        InputConfig config = getConfig();
        configChange(InputConfig.builder(config)
            .taskAllocationMode(config.taskAllocationMode().next())
            .build());
    }

    public TaskAllocationMode getTaskAllocationMode() {
        return getConfig().taskAllocationMode();
    }

    public void cycleTaskSplitMode() {
        InputConfig config = getConfig();
        configChange(InputConfig.builder(config)
            .taskSplitMode(config.taskSplitMode().next())
            .build());
    }

    public TaskSplitMode getTaskSplitMode() {
        return getConfig().taskSplitMode();
    }

    /**
     * Sends a payload-free action; the reset itself happens in the logic on the server.
     */
    public void resetTaskState() {
        sendClientAction(RESET_TASK_STATE);
    }

    public Pp2mpInputPart getPart() {
        return part;
    }
}
