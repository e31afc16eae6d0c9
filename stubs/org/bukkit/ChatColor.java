// Stand-in for Bukkit's ChatColor: the colour and format codes of chat text.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Only three of Bukkit's colours are defined here.
     */
    GRAY('7'), RED('c'), WHITE('f');

    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");

    private final String code;

    ChatColor(char code) {
        this.code = "\u00A7" + code;
    }

    @Override
    public String toString() {
        return code;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }
}
