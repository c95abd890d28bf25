// Stand-in for AE2's appeng.menu.implementations.MenuTypeBuilder: builds a MenuType and keeps its menu factory for MenuOpener.
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;
import appeng.menu.locator.MenuHostLocator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> BUILT = new ConcurrentHashMap<>();

    private final Class<I> hostInterface;
    private final TypedMenuFactory<M, I> factory;
    @Nullable
    private MenuType<M> menuType;

    private MenuTypeBuilder(Class<I> hostInterface, TypedMenuFactory<M, I> factory) {
        this.hostInterface = hostInterface;
        this.factory = factory;
    }

    public static <C extends AEBaseMenu, I> MenuTypeBuilder<C, I> create(MenuFactory<C, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(hostInterface, (type, id, inv, host) -> factory.create(id, inv, host));
    }

    public static <C extends AEBaseMenu, I> MenuTypeBuilder<C, I> create(TypedMenuFactory<C, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(hostInterface, factory);
    }

    /** The title only shows on the real client's screen; nothing renders it here. */
    public MenuTypeBuilder<M, I> withMenuTitle(Function<I, Component> menuTitle) {
        return this;
    }

    /** Registration goes through the mod's DeferredRegister, so this is the same as buildUnregistered. */
    public MenuType<M> build(ResourceLocation id) {
        return buildUnregistered(id);
    }

    public MenuType<M> buildUnregistered(ResourceLocation id) {
        menuType = new MenuType<>();
        BUILT.put(menuType, this);
        return menuType;
    }

    /**
     * Locates the host for a menu of this type; returns the factory for a container id, or null
     * when the type was not built here or the host is gone.
     */
    public static @Nullable IntFunction<AEBaseMenu> prepare(MenuType<?> type, Player player, MenuHostLocator locator) {
        var builder = BUILT.get(type);
        return builder == null ? null : builder.prepare(player, locator);
    }

    /**
     * The client's own menu of this type, for the client's player: on the host the client locates, else on the
     * server's (the client level holds no copy of the world's blocks and parts).
     */
    public static @Nullable IntFunction<AEBaseMenu> prepareClient(MenuType<?> type, Player server, Player client,
            MenuHostLocator locator) {
        var builder = BUILT.get(type);
        var own = builder == null ? null : builder.prepare(client, locator);
        return own != null || builder == null ? own : builder.prepare(server, locator, client);
    }

    private @Nullable IntFunction<AEBaseMenu> prepare(Player player, MenuHostLocator locator) {
        return prepare(player, locator, player);
    }

    private @Nullable IntFunction<AEBaseMenu> prepare(Player player, MenuHostLocator locator, Player viewer) {
        I host = locator.locate(player, hostInterface);
        return host == null ? null : id -> factory.create(menuType, id, viewer.getInventory(), host);
    }

    @FunctionalInterface
    public interface MenuFactory<C, I> {
        C create(int containerId, Inventory playerInventory, I menuHost);
    }

    @FunctionalInterface
    public interface TypedMenuFactory<C extends AbstractContainerMenu, I> {
        C create(MenuType<C> type, int containerId, Inventory playerInventory, I menuHost);
    }
}
