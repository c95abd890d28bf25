/*
 * Lists the groups that the Route constants belong to.
 */
package org.evbevex.core.screen;

public enum RouteGroup {
    GENERAL,
    OUTPUT,
    UNIT,
    RESOURCE_INTAKE;

}
