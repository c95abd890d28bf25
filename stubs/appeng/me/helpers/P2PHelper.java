// Stand-in for AE2's appeng.me.helpers.P2PHelper: shows a P2P frequency as four colours / hex digits, one per nibble.
package appeng.me.helpers;

import appeng.api.util.AEColor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class P2PHelper {
    public AEColor[] toColors(short frequency) {
        var colors = new AEColor[4];
        for (int i = 0; i < 4; i++) {
            colors[i] = AEColor.values()[(frequency >> (12 - 4 * i)) & 0xF];
        }
        return colors;
    }

    public MutableComponent toColoredHexString(short frequency) {
        // The digits get no colours here, unlike AE2, which colours each hex digit.
        return Component.literal(String.format("%04X", frequency & 0xFFFF));
    }
}
