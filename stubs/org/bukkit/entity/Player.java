// Stand-in for Bukkit's Player: a connected player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;

public interface Player extends LivingEntity {

    boolean isOnline();

    void kickPlayer(String message);

    int getPing();

    GameMode getGameMode();

    boolean getAllowFlight();

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
