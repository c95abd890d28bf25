/*
 * Adapts a unit manager menu to the sync, general and unit access interfaces that the unit pages
 * take. Sync flag and general reads come from the base class through the menu's isSyncSwitch,
 * switchChange and getConfig. Each update applies the updater to one section, rebuilds the
 * two-part UnitConfig with the other section copied, and passes it to configChange.
 */
package org.evbevex.client.screen.page.adapter;

import java.util.function.UnaryOperator;

import org.evbevex.client.screen.page.access.UnitAttrAccess;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;

public class UnitPageAttrAdapter extends SyncedPageAttrAdapter implements UnitAttrAccess {
    
    private final Pp2mpUnitManagerMenu menu;
    
    public UnitPageAttrAdapter(Pp2mpUnitManagerMenu menu) {
        super(menu::isSyncSwitch, menu::switchChange, () -> menu.getConfig().general());
        this.menu = menu;
    }
    
    @Override
    public void updateGeneral(UnaryOperator<GeneralPageConfig> updater) {
        UnitConfig config = this.menu.getConfig();
        GeneralPageConfig general = updater.apply(config.general());
        this.menu.configChange(new UnitConfig(general, config.unit()));
    }
    
    @Override
    public UnitPageConfig unit() {
        return this.menu.getConfig().unit();
    }
    
    @Override
    public void updateUnit(UnaryOperator<UnitPageConfig> updater) {
        UnitConfig config = this.menu.getConfig();
        UnitPageConfig unit = updater.apply(config.unit());
        this.menu.configChange(new UnitConfig(config.general(), unit));
    }
}
