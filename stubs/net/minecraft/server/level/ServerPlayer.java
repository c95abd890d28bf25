// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on a ServerLevel.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();

    public ServerPlayer(ServerLevel level) {
        super(level);
        level.ticked.add(this);
    }

    /** The open menu is told it is removed, and the inventory menu is open again. */
    public void closeContainer() {
        // Minecraft also sends the client a close-screen packet; this stub does not.
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
