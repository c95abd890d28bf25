// Stand-in for AE2's appeng.helpers.IPatternTerminalLogicHost: only the members this mod calls and implements.
package appeng.helpers;

import appeng.parts.encoding.PatternEncodingLogic;

import net.minecraft.world.level.Level;

public interface IPatternTerminalLogicHost {
    PatternEncodingLogic getLogic();

    Level getLevel();

    void markForSave();
}
