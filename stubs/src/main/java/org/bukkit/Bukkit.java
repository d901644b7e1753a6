// Stand-in for the Bukkit API: static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /**
     * Overwrites silently; Bukkit throws if a server is already set.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return server.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
