package org.evbevex.dispatch;

import java.util.function.UnaryOperator;

import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.output.Pp2mpOutputPart;

/** The output screen's sync switch and config edit. */
final class Pp2mpOutputMenuActions {
    private Pp2mpOutputMenuActions() {
    }

    static Pp2mpOutputMenu unsync(Rig rig, Pp2mpOutputPart output, UnaryOperator<InputConfig.Builder> edit) {
        Pp2mpOutputMenu menu = rig.menu(output);
        menu.switchChange(false);
        menu.configChange(new OutputConfig(edit.apply(InputConfig.builder(InputConfig.DEFAULT)).build()));
        return menu;
    }
}
