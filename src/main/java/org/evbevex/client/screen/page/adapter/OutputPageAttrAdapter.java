/*
 * Adapts an output menu to the sync, general and output access interfaces. The sync flag and the
 * general config are read through functions passed to the base class. The general lambda calls
 * getConfig each time, so it reads the menu's config at call time. Updates replace one section of
 * the two-part OutputConfig and send it through configChange.
 */
package org.evbevex.client.screen.page.adapter;

import java.util.function.UnaryOperator;

import org.evbevex.client.screen.page.access.OutputAttrAccess;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.core.part.OutputPageConfig;
import org.evbevex.part.output.Pp2mpOutputMenu;

public class OutputPageAttrAdapter extends SyncedPageAttrAdapter implements OutputAttrAccess {
    
    private final Pp2mpOutputMenu menu;
    
    public OutputPageAttrAdapter(Pp2mpOutputMenu menu) {
        // menu::isSyncSwitch and menu::switchChange back isSyncEnabled and setSyncEnabled.
        super(menu::isSyncSwitch, menu::switchChange, () -> menu.getConfig().general());
        this.menu = menu;
    }
    
    @Override
    public void updateGeneral(UnaryOperator<GeneralPageConfig> updater) {
        OutputConfig config = this.menu.getConfig();
        GeneralPageConfig general = updater.apply(config.general());
        this.menu.configChange(new OutputConfig(general, config.output()));
    }
    
    @Override
    public OutputPageConfig output() {
        return this.menu.getConfig().output();
    }
    
    @Override
    public void updateOutput(UnaryOperator<OutputPageConfig> updater) {
        OutputConfig config = this.menu.getConfig();
        OutputPageConfig output = updater.apply(config.output());
        this.menu.configChange(new OutputConfig(config.general(), output));
    }
}
