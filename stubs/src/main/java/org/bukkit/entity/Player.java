// Stand-in for the Bukkit API: an online player, with the blocks that his view shows other than the world.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Map<Location, Material> view = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private Location location;

    public Player(String name, Location location) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        // No PlayerGameModeChangeEvent is fired here, unlike Bukkit.
        this.gameMode = gameMode;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores which permission is asked and answers with op status alone; Bukkit also weighs
        // granted permissions and declared defaults.
        return op;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        // Teleporting fires no PlayerTeleportEvent here, unlike Bukkit.
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public void sendBlockChange(Location location, BlockData data) {
        if (data.getMaterial() == location.getBlock().getType()) {
            view.remove(location);
        } else {
            view.put(location, data.getMaterial());
        }
    }

    /** The block this player sees at the location. */
    public Material getSeenType(Location location) {
        return view.getOrDefault(location, location.getBlock().getType());
    }

    /** How many blocks this player sees other than the world. */
    public int getViewDifferences() {
        return view.size();
    }
}
