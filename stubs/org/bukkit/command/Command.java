// Stand-in for Bukkit's Command: a named command with an optional permission.
package org.bukkit.command;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;

public abstract class Command {

    @Getter private final String name;
    @Getter @Setter private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public boolean testPermission(CommandSender target) {
        // Unlike Bukkit, empty permissions are not skipped nor semicolon lists split.
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
