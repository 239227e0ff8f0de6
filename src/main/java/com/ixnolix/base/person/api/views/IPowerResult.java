/*
 * A single callback saying whether the given action string is allowed.
 */
package com.ixnolix.base.person.api.views;

public interface IPowerResult {
    void checkUserPowerResult(String action, boolean allow);
}
