// Stand-in for Bukkit's PluginCommand: a plugin.yml command run by its executor.
package org.bukkit.command;

import lombok.Getter;
import lombok.Setter;

public final class PluginCommand extends Command {

    @Getter @Setter private CommandExecutor executor;

    /**
     * Protected in Bukkit, where it also takes the owning plugin.
     */
    public PluginCommand(String name) {
        super(name);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A false result prints no usage message here, unlike Bukkit.
        return !testPermission(sender) || executor.onCommand(sender, this, commandLabel, args);
    }
}
