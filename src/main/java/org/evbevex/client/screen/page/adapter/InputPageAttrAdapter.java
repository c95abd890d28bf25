/*
 * Gives pages access to the general, output and unit sections of one input menu's config. Reads
 * return the matching section of the menu's current InputConfig. Each update reads that config and
 * applies the updater to one section. It then rebuilds the InputConfig with the other sections and
 * both task modes copied, and sends it to the menu through configChange. It does not implement
 * SyncAttrAccess.
 */
package org.evbevex.client.screen.page.adapter;

import java.util.function.UnaryOperator;

import org.evbevex.client.screen.page.access.GeneralAttrAccess;
import org.evbevex.client.screen.page.access.OutputAttrAccess;
import org.evbevex.client.screen.page.access.UnitAttrAccess;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputPageConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.part.input.Pp2mpInputMenu;

public class InputPageAttrAdapter implements GeneralAttrAccess, OutputAttrAccess, UnitAttrAccess {
    
    private final Pp2mpInputMenu menu;
    
    public InputPageAttrAdapter(Pp2mpInputMenu menu) {
        this.menu = menu;
    }
    
    @Override
    public GeneralPageConfig general() {
        return this.menu.getConfig().general();
    }
    
    @Override
    public void updateGeneral(UnaryOperator<GeneralPageConfig> updater) {
        // The updater receives this config's section, and the same snapshot supplies the copied
        // sections, so every part of the new InputConfig comes from one read.
        InputConfig config = this.menu.getConfig();
        GeneralPageConfig general = updater.apply(config.general());
        // taskAllocationMode and taskSplitMode cannot be reached through these interfaces and are
        // carried over unchanged.
        this.menu.configChange(new InputConfig(general, config.output(), config.unit(),
                config.taskAllocationMode(), config.taskSplitMode()));
    }
    
    @Override
    public OutputPageConfig output() {
        return this.menu.getConfig().output();
    }
    
    @Override
    public void updateOutput(UnaryOperator<OutputPageConfig> updater) {
        InputConfig config = this.menu.getConfig();
        OutputPageConfig output = updater.apply(config.output());
        this.menu.configChange(new InputConfig(config.general(), output, config.unit(),
                config.taskAllocationMode(), config.taskSplitMode()));
    }
    
    @Override
    public UnitPageConfig unit() {
        return this.menu.getConfig().unit();
    }
    
    @Override
    public void updateUnit(UnaryOperator<UnitPageConfig> updater) {
        InputConfig config = this.menu.getConfig();
        UnitPageConfig unit = updater.apply(config.unit());
        this.menu.configChange(new InputConfig(config.general(), config.output(), unit,
                config.taskAllocationMode(), config.taskSplitMode()));
    }
}
