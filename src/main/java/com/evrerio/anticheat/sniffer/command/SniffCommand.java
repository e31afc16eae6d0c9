/*
 * Handles the sniff command for players only. With no argument, it asks SnifferListener to stop
 * the sender's sniff and reports whether one was running. With a name, it makes that online player
 * the sender's single target.
 */
package com.evrerio.anticheat.sniffer.command;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.sniffer.SnifferListener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /sniff &lt;player&gt; starts sniffing that player, or switches to them; /sniff alone stops.
 */
public class SniffCommand implements CommandExecutor {

    private final FCheat plugin;

    public SniffCommand(FCheat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only a Player can sniff, since SnifferListener keys its map by Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You need to be a player to do this");
            return true;
        }
        Player player = (Player) sender;
        SnifferListener snifferListener = plugin.getSnifferListener();

        if (args.length == 0) {
            if (snifferListener.stopSniffing(player)) {
                player.sendMessage(FCheat.PREFIX + "You stopped sniffing");
            } else {
                player.sendMessage(FCheat.PREFIX + "You are not sniffing anyone");
            }
            return true;
        }

        // An unknown or offline name leaves any current sniff running.
        Player target = Bukkit.getPlayerExact(args[0]);
        // Bukkit.getPlayerExact matches the whole name, ignoring case, so a partial name gives
        // null and ends here.
        if (target == null) {
            player.sendMessage(FCheat.PREFIX + "Player " + ChatColor.WHITE + args[0] + ChatColor.GRAY + " is not online");
            return true;
        }
        // Naming oneself is allowed; the sender then sees their own packets.
        snifferListener.sniff(player, target);
        player.sendMessage(FCheat.PREFIX + "You are now sniffing " + ChatColor.WHITE + target.getName());
        return true;
    }

}
