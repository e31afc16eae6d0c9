/*
 * Lets a player view or change the alert level that filters which anticheat alerts they receive.
 * With zero or several arguments it shows the current level and lists the levels whose permissions
 * the player holds, plus NONE. With exactly one argument it parses that name and stores it on the
 * player's data. Console senders are refused.
 */
package com.evrerio.anticheat.commands;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.player.AlertLevel;
import com.evrerio.anticheat.player.PlayerData;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AlertLevelCommand implements CommandExecutor {

    private final FCheat plugin;

    public AlertLevelCommand(FCheat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if(args.length != 1) {
                // Keeps the levels the player has permission for. NONE has a null permission, so
                // it is filtered out here and appended afterwards; a player with fcheat.staff and
                // fcheat.mod sees STAFF/MOD/NONE.
                List<AlertLevel> alertLevelList = Arrays.stream(AlertLevel.values()).filter(level -> level.getPermission() != null && player.hasPermission(level.getPermission())).collect(Collectors.toList());
                if(alertLevelList.isEmpty()) {
                    sender.sendMessage(FCheat.PREFIX + "You do not have permission to do this");
                    return true;
                }
                alertLevelList.add(AlertLevel.NONE);
                PlayerData playerData = plugin.getPlayerManager().getData(player);
                // Data is loaded asynchronously on join, so it can still be null just after
                // joining; the command then does nothing.
                if(playerData == null) {
                    return true;
                }
                sender.sendMessage(FCheat.PREFIX + "Your current alert level " + ChatColor.WHITE + playerData.getAlertLevel().name());
                sender.sendMessage(FCheat.PREFIX + "/" + label + ChatColor.WHITE + " (" + alertLevelList.stream().map(Enum::name).collect(Collectors.joining("/")) + ")");
            } else {
                try {
                    // Uppercasing makes the match case-insensitive, so "mod" selects MOD; an
                    // unknown name throws IllegalArgumentException, which is caught below.
                    AlertLevel alertLevel = AlertLevel.valueOf(args[0].toUpperCase());
                    PlayerData playerData = plugin.getPlayerManager().getData(player);
                    if(playerData == null) {
                        return true;
                    }
                    player.sendMessage(FCheat.PREFIX + "Alert level set to " + ChatColor.WHITE + args[0].toUpperCase());
                    playerData.setAlertLevel(alertLevel);
                } catch (IllegalArgumentException ex) {
                    player.sendMessage(FCheat.PREFIX + "Invalid alert level " + ChatColor.WHITE + args[0].toUpperCase());
                }
            }
        } else {
            sender.sendMessage(ChatColor.RED + "You need to be a player to do this");
        }
        // Always returning true stops Bukkit from printing the command's usage text.
        return true;
    }

}
