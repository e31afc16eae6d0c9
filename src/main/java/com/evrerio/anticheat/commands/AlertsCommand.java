/*
 * Toggles whether the sending player sees alerts. The sender must be a player who holds at least
 * one alert-level permission node and has loaded player data. The setting is then flipped, stored
 * through PlayerData and reported back to the sender.
 */
package com.evrerio.anticheat.commands;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.player.AlertLevel;
import com.evrerio.anticheat.player.PlayerData;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shows or hides alerts for the sender; PlayerManager.alert skips players with alerts hidden.
 */
public class AlertsCommand implements CommandExecutor {

    private final FCheat plugin;

    public AlertsCommand(FCheat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You need to be a player to do this");
            // Every branch returns true, so Bukkit never prints the command's usage text.
            return true;
        }
        Player player = (Player) sender;
        // Any alert-level node allows it, as for /alertlevel; NONE has no node.
        if (Arrays.stream(AlertLevel.values()).noneMatch(level -> level.getPermission() != null && player.hasPermission(level.getPermission()))) {
            sender.sendMessage(FCheat.PREFIX + "You do not have permission to do this");
            return true;
        }
        PlayerData playerData = plugin.getPlayerManager().getData(player);
        // When no data is held for the player, the command ends without any message.
        if (playerData == null) {
            return true;
        }
        boolean alertsVisible = !playerData.isAlertsVisible();
        // setAlertsVisible also saves the new value to the database in an async task, so the
        // message below can appear before the write is done.
        playerData.setAlertsVisible(alertsVisible);
        sender.sendMessage(FCheat.PREFIX + "Alerts are now " + (alertsVisible ? "shown" : "hidden"));
        return true;
    }

}
