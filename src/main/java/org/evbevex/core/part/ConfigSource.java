/*
 * Keeps a list of ConfigLocal listeners and hands each pushed config to all of them in
 * registration order. Registering a listener that is already present, by equals, leaves the list
 * unchanged.
 */
package org.evbevex.core.part;

import java.util.LinkedList;
import java.util.List;

public class ConfigSource<Config> {
    private final List<ConfigLocal<Config>> listeners = new LinkedList<>();

    public void register(ConfigLocal<Config> local) {
        if (!this.listeners.contains(local)) {
            this.listeners.add(local);
        }
    }

    public void unregister(ConfigLocal<Config> local) {
        this.listeners.remove(local);
    }

    public void firePush(Config cfg) {
        this.listeners.forEach(c -> c.apply(cfg));
    }
}
