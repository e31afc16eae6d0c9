/*
 * Flags tab completion of chat text whose first word starts with ., -, # or * and is followed by
 * more words, unless that word starts with ./. A hit records a violation. If the plugin returns a
 * positive count, the check sends a staff alert and stores the time, so alerts come at most once
 * per second per player. Nothing is checked while server TPS is below 18.
 */
package com.evrerio.anticheat.check;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.player.AlertLevel;
import com.evrerio.anticheat.player.PlayerData;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;

public class TabComplete extends Check {
    public TabComplete(FCheat fCheat) {
        super(fCheat, 'A', CheckType.OTHER);
    }

    @EventHandler
    public void onTabComplete(PlayerChatTabCompleteEvent event) {
        // Skipped under lag, when the TPS monitor reports below 18.
        if (getPlugin().getTpsMonitor().getTPS() < 18) {
            return;
        }
        // split returns an empty array for a message of spaces only, which has no first word.
        String[] args = event.getChatMessage().split(" ");
        Player player = event.getPlayer();
        if (args.length == 0 || args[0].startsWith("./")) {
            return;
        }
        // A lone word is not flagged: ".x y" passes this test, but ".x" and ".x " do not, because
        // split drops trailing empty strings.
        if (args.length > 1) {
            if (args[0].startsWith(".") || args[0].startsWith("-") || args[0].startsWith("#") || args[0].startsWith("*")) {
                PlayerData playerData = getPlugin().getPlayerManager().getData(player);
                if (playerData != null) {
                    long now = System.currentTimeMillis();
                    long lastNotified = playerData.getValueOrDefault(this, "lastNotified", 0L);
                    // lastNotified changes only after an alert, so a violation that returns 0
                    // leaves the one-second window open for the next completion.
                    if (now - lastNotified > 1000) {
                        int violations = getPlugin().violation(this, player, event.getChatMessage());
                        if (violations > 0) {
                            getPlugin().getPlayerManager().alert(TextComponent.fromLegacyText(FCheat.PREFIX + ChatColor.WHITE
                                    + player.getName() + ChatColor.GRAY + " used " + ChatColor.RED + getName() + ChatColor.GRAY
                                    + " " + event.getChatMessage()), AlertLevel.STAFF);
                            playerData.setValue(this, "lastNotified", now);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return "TabComplete";
    }

    @Override
    public String getSubType() {
        return "TabComplete";
    }
}
