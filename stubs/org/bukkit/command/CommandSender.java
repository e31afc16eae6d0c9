// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): whoever can run commands and receive messages.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    /**
     * An operator holds every permission that no one was given or denied explicitly.
     */
    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
