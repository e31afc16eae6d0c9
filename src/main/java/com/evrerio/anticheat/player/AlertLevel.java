/*
 * Ordered alert levels. Declaration order sets the rank used by isHigherThanOrEqualTo, so
 * reordering constants changes who sees alerts.
 */
package com.evrerio.anticheat.player;

public enum AlertLevel {

    NONE(null),
    STAFF("staff"),
    MOD("mod"),
    ADMIN("admin"),
    FADMIN("fadmin"),
    DEVELOPER("developer");

    private final String permission;

    AlertLevel(String permission) {
        this.permission = permission;
    }

    public boolean isHigherThanOrEqualTo(AlertLevel alertLevel) {
        return ordinal() >= alertLevel.ordinal();
    }

    public String getPermission() {
        // Adds the fcheat. prefix, so MOD gives fcheat.mod; NONE gives null.
        return permission == null ? null : "fcheat." + permission;
    }
}
