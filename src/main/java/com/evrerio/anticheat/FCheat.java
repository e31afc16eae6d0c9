/*
 * Starts the anticheat plugin and turns check failures into alerts, logs and bans. On enable it
 * reads the MongoDB settings, opens the client and hooks ProtocolLib; if any of these three steps
 * throws, enabling stops and the plugin disables itself on the next tick. After that it builds the
 * managers and listeners, registers every check and then the commands. Checks report through
 * violation, which raises the player's violation level, sends alerts through PlayerManager that
 * differ by each staff member's alert level, queues async CheatLog writes to LogManager and may
 * run a ban.
 */
package com.evrerio.anticheat;

import com.comphenix.protocol.ProtocolLibrary;
import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.check.MiscCheck;
import com.evrerio.anticheat.check.TabComplete;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.check.combat.AutoClickerA;
import com.evrerio.anticheat.check.combat.FastUseA;
import com.evrerio.anticheat.check.combat.KillAuraA;
import com.evrerio.anticheat.check.combat.KillAuraB;
import com.evrerio.anticheat.check.combat.KillAuraC;
import com.evrerio.anticheat.check.combat.KillAuraD;
import com.evrerio.anticheat.check.combat.KillAuraE;
import com.evrerio.anticheat.check.combat.provider.CombatListener;
import com.evrerio.anticheat.check.movement.FlyA;
import com.evrerio.anticheat.check.movement.FlyB;
import com.evrerio.anticheat.check.movement.FlyC;
import com.evrerio.anticheat.check.movement.SpeedA;
import com.evrerio.anticheat.check.movement.SpeedB;
import com.evrerio.anticheat.check.movement.provider.MovementListener;
import com.evrerio.anticheat.commands.AlertLevelCommand;
import com.evrerio.anticheat.commands.AlertsCommand;
import com.evrerio.anticheat.logs.CheatLog;
import com.evrerio.anticheat.logs.LogManager;
import com.evrerio.anticheat.logs.LogType;
import com.evrerio.anticheat.monitor.TPSMonitor;
import com.evrerio.anticheat.player.AlertLevel;
import com.evrerio.anticheat.player.CheckInformation;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.player.PlayerManager;
import com.evrerio.anticheat.protocol.ProtocolLibHook;
import com.evrerio.anticheat.sniffer.SnifferListener;
import com.evrerio.anticheat.sniffer.command.SniffCommand;
import com.evrerio.anticheat.update.UpdateTask;
import com.evrerio.anticheat.util.event.PlayerViolationEvent;
import com.evrerio.framework.BasePlugin;
import com.google.common.base.Joiner;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class FCheat extends JavaPlugin {

    /**
     * Put before every alert line; it ends in gray, so text that follows is gray unless it sets
     * its own color.
     */
    public static final String PREFIX = ChatColor.RED + "(FCheat) " + ChatColor.GRAY;

    /**
     * Set first thing in onEnable, so it stays null until the plugin starts enabling.
     */
    @Getter private static FCheat instance;

    @Getter private PlayerManager playerManager;
    @Getter private LogManager logManager;
    @Getter private TPSMonitor tpsMonitor;
    @Getter private UpdateTask updateTask;
    @Getter private ProtocolLibHook protocolLibHook;

    /**
     * Checks are registered and disabled in the order they were added; getChecks hands out a copy,
     * so callers can't change this list.
     */
    private List<Check> checks = new ArrayList<>();

    @Getter private MovementListener movementListener;
    @Getter private CombatListener combatListener;

    @Getter private SnifferListener snifferListener;

    @Getter private MiscCheck miscCheck;

    /**
     * Recorded at the end of onEnable, which runs on the server's main thread; violation compares
     * against it to decide whether ban actions may run at once.
     */
    @Getter private Thread serverThread;

    @Getter private MongoClient mongoClient;
    /**
     * Left null when mongo.auth.enabled is false; connectToMongo relies on that null to pick the
     * client constructor without credentials.
     */
    @Getter private MongoCredential mongoCredential;
    @Getter private String databaseName;
    @Getter private ServerAddress serverAddress;

    public void loadConfiguration() {
        // Writes the bundled default config.yml only when none exists yet, so the reads below
        // always have a file to read.
        saveDefaultConfig();

        FileConfiguration configuration = getConfig();

        String host = configuration.getString("mongo.host");
        int port = configuration.getInt("mongo.port");

        serverAddress = new ServerAddress(host, port);

        // Falls back to "FCheat" when the key is absent; the same name is used below as the
        // credential's auth database.
        databaseName = configuration.getString("mongo.database", "FCheat");

        boolean auth = configuration.getBoolean("mongo.auth.enabled", false);

        if (auth) {
            String user = configuration.getString("mongo.auth.user");
            String password = configuration.getString("mongo.auth.password");

            mongoCredential = MongoCredential.createCredential(user, databaseName, password.toCharArray());
        }
    }

    public void connectToMongo() {
        // Uses the plain constructor when no credential was built, otherwise passes the single
        // credential as a one-element list.
        mongoClient = mongoCredential == null ? new MongoClient(serverAddress) :
                new MongoClient(serverAddress, Collections.singletonList(mongoCredential));
    }

    @Override
    public void onEnable() {
        instance = this;

        // Each startup stage has its own try so the log names the stage that failed; the return
        // stops later stages, which need the client and hook, from running.
        try {
            loadConfiguration();
        } catch (Throwable ex) {
            ex.printStackTrace();
            // The disable runs as a task on the first tick after enabling rather than here inside
            // onEnable.
            new BukkitRunnable() {
                @Override
                public void run() {
                    getLogger().severe("Failed to load configuration");
                    getServer().getPluginManager().disablePlugin(FCheat.this);
                }
            }.runTask(this);
            return;
        }

        try {
            connectToMongo();
        } catch (Throwable ex) {
            ex.printStackTrace();
            new BukkitRunnable() {
                @Override
                public void run() {
                    getLogger().severe("Failed to connect to MongoDB");
                    getServer().getPluginManager().disablePlugin(FCheat.this);
                }
            }.runTask(this);
            return;
        }

        try {
            protocolLibHook = new ProtocolLibHook(this);
        } catch (Throwable ex) {
            ex.printStackTrace();
            new BukkitRunnable() {
                @Override
                public void run() {
                    getLogger().severe("Failed to establish ProtocolLib hook");
                    getServer().getPluginManager().disablePlugin(FCheat.this);
                }
            }.runTask(this);
            return;
        }

        // Managers are built before the listeners and checks, which get the plugin and can reach
        // these managers through its getters.
        playerManager = new PlayerManager(this);
        logManager = new LogManager(this);
        updateTask = new UpdateTask(this);
        tpsMonitor = new TPSMonitor(this);
        // MiscCheck must exist before CombatListener, which takes it as a constructor argument.
        miscCheck = new MiscCheck(this);
        movementListener = new MovementListener(this);
        combatListener = new CombatListener(miscCheck, this);
        snifferListener = new SnifferListener(this);

        checks.add(new SpeedA(this));
        checks.add(new SpeedB(this));
        checks.add(new FlyA(this));
        checks.add(new FlyB(this));
        checks.add(new FlyC(this));
        checks.add(new FastUseA(this));
        checks.add(new KillAuraA(this));
        checks.add(new KillAuraB(this));
        checks.add(new KillAuraC(this));
        checks.add(new KillAuraD(this));
        checks.add(new KillAuraE(this));
        checks.add(new AutoClickerA(this));
        checks.add(new TabComplete(this));

        // Registers only after every check is in the list, so the whole list is registered in one
        // pass.
        reloadChecks();
        registerCommands();

        // Set last, so serverThread stays null if onEnable returned early.
        serverThread = Thread.currentThread();
    }

    public void registerCommands() {
        PluginCommand sniffCommand = getCommand("sniff");
        sniffCommand.setPermission("fcheat.sniff");
        sniffCommand.setExecutor(new SniffCommand(this));

        getCommand("alertlevel").setExecutor(new AlertLevelCommand(this));
        getCommand("alerts").setExecutor(new AlertsCommand(this));
    }

    /**
     * Calls register on each check in list order; it is also called at the end of onEnable.
     */
    public void reloadChecks() {
        for (Check check : checks) {
            check.register();
        }
    }

    public SnifferListener getSnifferListener() {
        return snifferListener;
    }

    /**
     * Returns a new list, so callers can't add or remove checks from the plugin's own list.
     */
    public List<Check> getChecks() {
        return new ArrayList<>(checks);
    }

    public TPSMonitor getTpsMonitor() {
        return tpsMonitor;
    }

    /**
     * Shorthand that counts a single violation.
     */
    public int violation(Check check, Player player, String... identifiers) {
        return violation(check, player, 1, identifiers);
    }

    /**
     * Returns the player's new violation level, or 0 when nothing was recorded: TPS at or below
     * 12, no PlayerData for the player, or a listener cancelled the PlayerViolationEvent. Alerts,
     * logs and bans all key off the jump from lastVl to vl.
     */
    public int violation(Check check, Player player, int amount, String... identifiers) {
        // At low TPS the whole violation is skipped, so a lagging server adds no levels, alerts or
        // logs.
        if (getTpsMonitor().getTPS() <= 12) return 0;

        long now = System.currentTimeMillis();
        PlayerData playerData = playerManager.getData(player);

        if (playerData == null) {
            return 0;
        }

        PlayerViolationEvent playerViolationEvent = new PlayerViolationEvent(player, check, playerData);

        // Fired before any state changes, so a cancelling listener leaves the level and reset time
        // untouched.
        Bukkit.getPluginManager().callEvent(playerViolationEvent);

        if (playerViolationEvent.isCancelled()) {
            return 0;
        }

        CheckInformation checkInformation = playerData.getInformation(check);

        // Keeping the level from before this call lets the thresholds below tell when this call
        // first crossed them.
        int lastVl = checkInformation.getVl();
        int vl = lastVl + amount;

        checkInformation.setVl(vl);
        // Every violation pushes the reset deadline to now plus the check's reset time.
        checkInformation.setResetTime(System.currentTimeMillis() + check.getViolationResetTime());

        // Joins the identifiers with spaces; only the developer message and the log show them.
        String info = Joiner.on(" ").join(identifiers);
        HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ChatColor.GRAY + "Teleport to " + ChatColor.WHITE + player.getName()));
        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp " + player.getName());

        // Five versions of the same alert, from most to least detail: developer adds the
        // identifiers, fadmin shows the check name, admin the capitalized subtype, mod says "might
        // be using" the subtype, and staff names only the lowercased check type. All share the
        // teleport hover and click.
        BaseComponent[] developerComponents = events(TextComponent.fromLegacyText(PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " failed " + ChatColor.RED + check.getName() + ChatColor.GRAY + " [" + ChatColor.WHITE + vl + ChatColor.GRAY + " VL] " + info), hoverEvent, clickEvent);
        BaseComponent[] fadminComponents = events(TextComponent.fromLegacyText(PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " failed " + ChatColor.RED + check.getName() + ChatColor.GRAY + " [" + ChatColor.WHITE + vl + ChatColor.GRAY + " VL]"), hoverEvent, clickEvent);
        BaseComponent[] adminComponents = events(TextComponent.fromLegacyText(PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " failed " + ChatColor.RED + WordUtils.capitalize(check.getSubType()) + ChatColor.GRAY + " [" + ChatColor.WHITE + vl + ChatColor.GRAY + " VL]"), hoverEvent, clickEvent);
        BaseComponent[] modComponents = events(TextComponent.fromLegacyText(PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " might be using " + ChatColor.RED + WordUtils.capitalize(check.getSubType())), hoverEvent, clickEvent);
        BaseComponent[] staffComponents = events(TextComponent.fromLegacyText(PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " might be using a " + ChatColor.RED + check.getCheckType().name().toLowerCase() + " cheat"), hoverEvent, clickEvent);

        // The console always gets the developer text, with colors stripped.
        Bukkit.getConsoleSender().sendMessage(ChatColor.stripColor(TextComponent.toLegacyText(developerComponents)));

        // The server id comes from the Framework plugin's global messager when it is enabled,
        // otherwise "None".
        CheatLog violationLog = new CheatLog(
                now,
                Bukkit.getPluginManager().isPluginEnabled("Framework") ? BasePlugin.getPlugin().getGlobalMessager().getId() : "None",
                player.getUniqueId(),
                player.getName(),
                LogType.VIOLATION,
                check.getCheckType(),
                check.getSubType(),
                String.valueOf(check.getIdentifier()),
                check.getName(),
                vl,
                amount,
                Arrays.asList(identifiers),
                getTpsMonitor().getTPS(),
                player.getPing()
        );

        // Without a NOTIFY action no one in game is alerted, but the violation is still logged and
        // JD and ban actions still apply.
        if (check.getActions().containsKey(CheckActionType.NOTIFY)) {
            int violationsToNotify = check.getActions().get(CheckActionType.NOTIFY);

            playerManager.alert((staffPlayer, alertLevel) -> {
                if (alertLevel.isHigherThanOrEqualTo(AlertLevel.STAFF)) {
                    // Staff and mod alerts fire when this call crosses the threshold, then about
                    // once per further multiple of it. With a threshold of 5 and amount 1: going
                    // from 4 to 5 alerts by the first clause; 9 to 10 alerts because 10 % 5 = 0 <
                    // 1; 10 to 11 does not, since 11 % 5 = 1.
                    if ((violationsToNotify > lastVl && violationsToNotify <= vl) || (lastVl >= violationsToNotify && vl % violationsToNotify < amount)) {
                        if (alertLevel == AlertLevel.STAFF) {
                            staffPlayer.spigot().sendMessage(staffComponents);
                        } else if (alertLevel == AlertLevel.MOD) {
                            staffPlayer.spigot().sendMessage(modComponents);
                        }
                    }

                    // Admin and fadmin get an alert on every violation once the level reaches the
                    // threshold.
                    if (violationsToNotify <= vl) {
                        if (alertLevel == AlertLevel.ADMIN) {
                            staffPlayer.spigot().sendMessage(adminComponents);
                        } else if (alertLevel == AlertLevel.FADMIN) {
                            staffPlayer.spigot().sendMessage(fadminComponents);
                        }
                    }

                    // Developers get every violation, whatever the threshold.
                    if (alertLevel == AlertLevel.DEVELOPER) {
                        staffPlayer.spigot().sendMessage(developerComponents);
                    }
                }
            });
        }

        // Log writes run asynchronously so the database call stays off the calling thread.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> logManager.log(violationLog));

        if (check.getActions().containsKey(CheckActionType.JUDGEMENT_DAY)) {
            int violationsToJD = check.getActions().get(CheckActionType.JUDGEMENT_DAY);

            // Fires only on the call whose jump first reaches the threshold, e.g. threshold 8 with
            // 7 to 9 logs once and 9 to 10 does not.
            if (violationsToJD > lastVl && violationsToJD <= vl) {
                CheatLog judgementLog = new CheatLog(
                        now,
                        Bukkit.getPluginManager().isPluginEnabled("Framework") ? BasePlugin.getPlugin().getGlobalMessager().getId() : "None",
                        player.getUniqueId(),
                        player.getName(),
                        LogType.JD,
                        check.getCheckType(),
                        check.getSubType(),
                        String.valueOf(check.getIdentifier()),
                        check.getName(),
                        vl,
                        amount,
                        Collections.emptyList(),
                        getTpsMonitor().getTPS(),
                        player.getPing()
                );

                Bukkit.getScheduler().runTaskAsynchronously(this, () -> logManager.log(judgementLog));
            }
        }

        if (check.getActions().containsKey(CheckActionType.BAN)) {
            // Runs on every violation whose new level is at or above the ban threshold, not just
            // the first crossing.
            if (check.getActions().get(CheckActionType.BAN) <= vl) {
                Runnable runnable = () -> {
                    // The command, alert and kick make up the ban. Bukkit wants these on the main
                    // thread, so the runnable is built here and scheduled below when needed.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tempban -s " + player.getName() + " Cheating 4months");
                    getPlayerManager().alert(TextComponent.fromLegacyText(PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " was automatically suspended for cheating"), AlertLevel.NONE);
                    player.kickPlayer(ChatColor.RED + "Your account has been automatically suspended for cheating\n\n" +
                            ChatColor.RED + "Name: " + ChatColor.WHITE + player.getName() + "\n\n" +
                            ChatColor.RED + "Reason: " + ChatColor.WHITE + "Cheating\n" +
                            ChatColor.RED + "Suspended by: " + ChatColor.WHITE + "Console\n" +
                            ChatColor.RED + "Ban time: " + ChatColor.WHITE + "4 months\n\n" +
                            ChatColor.GRAY + ChatColor.ITALIC.toString() + "(You will only see this message once)");
                };

                // Runs at once on the main thread; from other threads, such as packet listeners,
                // it is handed to the scheduler for the next tick.
                if (Thread.currentThread() == serverThread) {
                    runnable.run();
                } else {
                    Bukkit.getScheduler().runTask(this, runnable);
                }

                // The ban log is queued right after the ban is run or scheduled, even when the ban
                // itself has not run yet.
                CheatLog banLog = new CheatLog(
                        now,
                        Bukkit.getPluginManager().isPluginEnabled("Framework") ? BasePlugin.getPlugin().getGlobalMessager().getId() : "None",
                        player.getUniqueId(),
                        player.getName(),
                        LogType.BAN,
                        check.getCheckType(),
                        check.getSubType(),
                        String.valueOf(check.getIdentifier()),
                        check.getName(),
                        vl,
                        amount,
                        Collections.emptyList(),
                        getTpsMonitor().getTPS(),
                        player.getPing()
                );

                Bukkit.getScheduler().runTaskAsynchronously(this, () -> logManager.log(banLog));
            }
        }

        return vl;
    }

    /**
     * Changes the given array in place and returns it. Any component whose plain text contains
     * "://" is left untouched, so link text keeps its own click event instead of the teleport one.
     */
    public BaseComponent[] events(BaseComponent[] baseComponents, HoverEvent hoverEvent, ClickEvent clickEvent) {
        for (BaseComponent baseComponent : baseComponents) {
            if (!baseComponent.toPlainText().contains("://")) {
                baseComponent.setHoverEvent(hoverEvent);
                baseComponent.setClickEvent(clickEvent);
            }
        }
        return baseComponents;
    }

    @Override
    public void onDisable() {
        // Removes every ProtocolLib packet listener owned by this plugin, not only those added by
        // the hook.
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        // Only enabled checks get onDisable.
        checks.stream().filter(Check::isEnabled).forEach(Check::onDisable);
        // The client is null when the configuration failed to load.
        if (mongoClient != null) {
            mongoClient.close();
        }
    }

    /**
     * Registers a Bukkit listener with this plugin as its owner, so it is unregistered when the
     * plugin is disabled.
     */
    public void registerListener(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
    }

}
