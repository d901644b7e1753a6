/*
 * Reads the plugin's config file and caches its settings in fields exposed through
 * Lombok-generated getters. The constructor only stores the plugin, so loadConfig must run before
 * the getters hold configured values, and it can run again to pick up edits to the file.
 */
package com.solnerio.antifreecam.managers;

import com.solnerio.antifreecam.DonutAntiFreecam;

import lombok.Getter;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final DonutAntiFreecam plugin;
    private FileConfiguration config;
    
    // Configuration values
    @Getter private boolean enabled;
    @Getter private boolean opBypass;
    @Getter private int hideRadius;
    @Getter private int yLevelThreshold;
    @Getter private int yLevelProximity;
    @Getter private double movementCheckThreshold;
    @Getter private boolean spectatorBlockEnabled;
    @Getter private boolean logBypasses;
    
    public ConfigManager(DonutAntiFreecam plugin) {
        this.plugin = plugin;
    }
    
    public void loadConfig() {
        // Copies the bundled default config only when none exists yet, then rereads the file from
        // disk so that later edits are seen.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
        
        // Load settings
        enabled = config.getBoolean("settings.enabled", true);
        // A key missing from the file falls back to its given default; for example, an absent
        // hide-radius yields 32.
        opBypass = config.getBoolean("settings.op-bypass", true);
        hideRadius = config.getInt("settings.hide-radius", 32);
        yLevelThreshold = config.getInt("settings.y-level-threshold", 16);
        yLevelProximity = config.getInt("settings.y-level-proximity", 10);
        movementCheckThreshold = config.getDouble("settings.movement-check-threshold", 1.0);
        spectatorBlockEnabled = config.getBoolean("settings.spectator-mode.block-enabled", true);
        logBypasses = config.getBoolean("logging.log-bypasses", false);
    }
}
