/*
 * Plugin entry point that reads and clamps the settings, creates the block hider, registers it for
 * quit events, and runs a repeating synchronous task that calls updatePlayerView for every online
 * player. The manager reads settings back through the getters on each call, so a reload takes
 * effect on the next run. reloadPlugin and the reload command reread the file and reschedule the
 * task.
 */
package com.solnerio.antifreecam;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class DonutAntiFreecam extends JavaPlugin {

    private boolean pluginEnabled;
    private int yLevel;
    private int hideRadius;
    private boolean opBypass;
    private int loadProximity;
    private int checkInterval;

    private BlockHideManager blockHideManager;
    /**
     * Id of the repeating task, -1 while none has been scheduled; startTask and onDisable cancel
     * it first.
     */
    private int taskId = -1;

    @Override
    public void onEnable() {
        // Writes the bundled default config if no file exists, so loadConfig reads real keys. The
        // manager must exist before startTask, which calls restoreAllBlocks when the plugin is
        // disabled.
        saveDefaultConfig();
        loadConfig();
        
        blockHideManager = new BlockHideManager(this);
        Bukkit.getPluginManager().registerEvents(blockHideManager, this);
        
        startTask();
        
        displayStartupMessage();
    }

    /**
     * Logs the values after clamping, so it must run after loadConfig.
     */
    private void displayStartupMessage() {
        getLogger().info(ChatColor.GOLD + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info(ChatColor.GOLD + "║  " + ChatColor.AQUA + "DONUT ANTI FREECAM v1.0" + ChatColor.GOLD + "  ║");
        getLogger().info(ChatColor.GOLD + "║  " + ChatColor.WHITE + "Made by " + ChatColor.LIGHT_PURPLE + "Example Labs" + ChatColor.GOLD + "  ║");
        getLogger().info(ChatColor.GOLD + "║" + ChatColor.DARK_GRAY + "                                    " + ChatColor.GOLD + "║");
        getLogger().info(ChatColor.GOLD + "║  " + ChatColor.RED + "Made with love " + ChatColor.DARK_RED + "❤" + ChatColor.GOLD + "  ║");
        getLogger().info(ChatColor.GOLD + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        getLogger().info(ChatColor.GRAY + "Blocking below: " + ChatColor.YELLOW + "Y=" + yLevel);
        getLogger().info(ChatColor.GRAY + "Hide Radius: " + ChatColor.YELLOW + hideRadius + " blocks");
        getLogger().info(ChatColor.GRAY + "Load Proximity: " + ChatColor.YELLOW + loadProximity + " blocks");
        getLogger().info(ChatColor.GRAY + "OP Bypass: " + (opBypass ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
        getLogger().info(ChatColor.GRAY + "Check Interval: " + ChatColor.YELLOW + checkInterval + " ticks");
    }

    private void loadConfig() {
        FileConfiguration config = getConfig();
        
        pluginEnabled = config.getBoolean("enabled", true);
        yLevel = config.getInt("y-level", 16);
        hideRadius = config.getInt("hide-radius", 32);
        opBypass = config.getBoolean("op-bypass", true);
        loadProximity = config.getInt("load-proximity", 10);
        checkInterval = config.getInt("check-interval", 5);
        
        // Clamps keep the work bounded: a hide-radius of 100 becomes 64, a check-interval of 0
        // becomes 1 tick, and a load-proximity of at least 1 keeps the fade division in
        // BlockHideManager away from zero.
        if (hideRadius > 64) hideRadius = 64;
        if (hideRadius < 5) hideRadius = 5;
        if (checkInterval < 1) checkInterval = 1;
        if (checkInterval > 20) checkInterval = 20;
        if (loadProximity < 1) loadProximity = 1;
        if (loadProximity > 20) loadProximity = 20;
    }

    private void startTask() {
        // Cancelling first means a reload replaces the old task instead of running two.
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        
        // When disabled, no task is scheduled and every hidden block is sent back at once.
        if (!pluginEnabled) {
            blockHideManager.restoreAllBlocks();
            return;
        }
        
        // A delay of 0 starts on the next tick. The period is checkInterval ticks, so the default
        // of 5 runs four times a second.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            Bukkit.getOnlinePlayers().forEach(player -> 
                blockHideManager.updatePlayerView(player)
            );
        }, 0L, checkInterval);
    }

    @Override
    public void onDisable() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        
        // The manager is null if onEnable stopped before creating it.
        if (blockHideManager != null) {
            blockHideManager.restoreAllBlocks();
        }
        
        getLogger().info(ChatColor.GOLD + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info(ChatColor.GOLD + "║  " + ChatColor.RED + "DonutAntiFreecam Disabled" + ChatColor.GOLD + "  ║");
        getLogger().info(ChatColor.GOLD + "║  " + ChatColor.GRAY + "All blocks restored" + ChatColor.GOLD + "  ║");
        getLogger().info(ChatColor.GOLD + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
    }

    public boolean isPluginEnabled() { return pluginEnabled; }
    public int getYLevel() { return yLevel; }
    public int getHideRadius() { return hideRadius; }
    public boolean isOpBypass() { return opBypass; }
    public int getLoadProximity() { return loadProximity; }
    /**
     * Fixed at one block; it is not read from the config.
     */
    public double getMovementThreshold() { return 1.0; }

    /**
     * Rereads the file, reclamps the values and reschedules, so a new check-interval or enabled
     * flag applies.
     */
    public void reloadPlugin() {
        reloadConfig();
        loadConfig();
        startTask();
        getLogger().info(ChatColor.GREEN + "Configuration reloaded!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("dafreload")) {
            // A missing permission still returns true, so Bukkit does not print the usage message.
            if (!sender.hasPermission("solnerio.reload")) {
                sender.sendMessage(ChatColor.RED + "No permission!");
                return true;
            }
            
            reloadPlugin();
            sender.sendMessage(ChatColor.GREEN + "DonutAntiFreecam reloaded!");
            return true;
        }
        
        // Returning false for any other command lets Bukkit show that command's usage.
        return false;
    }
}
