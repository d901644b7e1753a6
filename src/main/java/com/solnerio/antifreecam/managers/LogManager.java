/*
 * Writes INFO lines to the plugin's logger for players entering spectator mode and for bypasses of
 * the checks. Spectator entries are always logged, while bypass lines are written only when the
 * config enables bypass logging.
 */
package com.solnerio.antifreecam.managers;

import com.solnerio.antifreecam.DonutAntiFreecam;

import java.util.logging.Level;

import org.bukkit.entity.Player;

public class LogManager {
    private final DonutAntiFreecam plugin;

    public LogManager(DonutAntiFreecam plugin) {
        this.plugin = plugin;
    }

    public void logSpectatorModeEnter(Player player) {
        plugin.getLogger().log(Level.INFO,
                String.format("SPECTATOR MODE: Player '%s' entered spectator mode - Blocks hidden for protection",
                        player.getName()));
    }

    public void logBypass(Player player, String reason) {
        // The flag is read from the config manager on every call rather than stored here.
        if (!plugin.getConfigManager().isLogBypasses()) {
            return;
        }

        plugin.getLogger().log(Level.INFO,
                String.format("BYPASS: Player '%s' bypassed anti-freecam checks - Reason: %s",
                        player.getName(), reason));
    }
}
