// Stand-in for AE2's appeng.api.config.Settings: only the settings this mod uses.
package appeng.api.config;

public final class Settings {
    public static final Setting<RedstoneMode> REDSTONE_CONTROLLED = new Setting<>("redstone_controlled", RedstoneMode.class);
    public static final Setting<FullnessMode> FULLNESS_MODE = new Setting<>("fullness_mode", FullnessMode.class);
    public static final Setting<OperationMode> OPERATION_MODE = new Setting<>("operation_mode", OperationMode.class);
    public static final Setting<SortOrder> SORT_BY = new Setting<>("sort_by", SortOrder.class);
    public static final Setting<ViewItems> VIEW_MODE = new Setting<>("view_mode", ViewItems.class);
    public static final Setting<SortDir> SORT_DIRECTION = new Setting<>("sort_direction", SortDir.class);
}
