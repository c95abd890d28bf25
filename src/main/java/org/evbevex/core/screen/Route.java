/*
 * Names the screen routes and ties each one to a RouteGroup, so the three unit routes share the
 * UNIT group. id returns the lowercase constant name.
 */
package org.evbevex.core.screen;

/** 界面路由常量，每个路由归属一个 RouteGroup。 */
public enum Route {
    GENERAL(RouteGroup.GENERAL),
    OUTPUT(RouteGroup.OUTPUT),
    RESOURCE_INTAKE(RouteGroup.RESOURCE_INTAKE),
    UNIT(RouteGroup.UNIT),
    UNIT_REDSTONE(RouteGroup.UNIT),
    UNIT_BREAK(RouteGroup.UNIT),
    ;
    public final RouteGroup group;

    Route(RouteGroup group) {
        this.group = group;
    }

    public String id() {
        return this.name().toLowerCase();
    }
}
