// Stand-in for the Bukkit API (org.bukkit.entity.Player): a connected player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;

public interface Player extends LivingEntity {

    String getDisplayName();

    boolean isOnline();

    void kickPlayer(String message);

    int getPing();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isFlying();

    Spigot spigot();

    /**
     * Spigot's additions; a server overrides what it supports.
     */
    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
