/*
 * Hides underground terrain from a player by sending them fake barrier blocks for every non-air
 * block in a square around them, from the world's bottom up to a configured Y level, and undoes
 * this by resending the real block data. updatePlayerView skips small moves, restores the view
 * when the player is at or near that level, and otherwise builds the locations off the main thread
 * before applying them back on it. Two concurrent maps keyed by player UUID hold the shared state:
 * the locations currently faked and where the last update happened.
 */
package com.solnerio.antifreecam.managers;

import com.solnerio.antifreecam.DonutAntiFreecam;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockHideManager {
    private final DonutAntiFreecam plugin;
    /**
     * Holds only the locations actually replaced with barriers, so a restore resends nothing that
     * was air.
     */
    private final Map<UUID, Set<Location>> hiddenBlocks;
    private final Map<UUID, Location> lastUpdateLocation;

    public BlockHideManager(DonutAntiFreecam plugin) {
        this.plugin = plugin;
        this.hiddenBlocks = new ConcurrentHashMap<>();
        this.lastUpdateLocation = new ConcurrentHashMap<>();
    }

    public void updatePlayerView(Player player) {
        Location currentLoc = player.getLocation();
        Location lastLoc = lastUpdateLocation.get(player.getUniqueId());

        // Skip the update if the player has moved less than 2 blocks since the last one
        if (lastLoc != null && lastLoc.distanceSquared(currentLoc) < 4) {
            return;
        }

        // Stored before the async work starts, so calls within 2 blocks are skipped while a
        // calculation is still pending.
        lastUpdateLocation.put(player.getUniqueId(), currentLoc.clone());

        int yLevelThreshold = plugin.getConfigManager().getYLevelThreshold();
        int yLevelProximity = plugin.getConfigManager().getYLevelProximity();

        // With threshold 0 and proximity 16, a player at block Y 16 gets a restore while one at Y
        // 17 gets hiding; the restore also clears the stored location, so the next call is never
        // skipped.
        if (currentLoc.getBlockY() <= yLevelThreshold + yLevelProximity) {
            restoreBlocks(player);
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Only builds Location objects here; block types are read later on the main thread.
            Set<Location> blocksToHide = calculateBlocksToHide(player, currentLoc);

            Bukkit.getScheduler().runTask(plugin, () -> {
                // Restoring removes the stored update location, so it is put back on the next line
                // to keep the 2-block skip working.
                restoreBlocks(player);
                lastUpdateLocation.put(player.getUniqueId(), currentLoc.clone());
                applyBlockHiding(player, blocksToHide);
            });
        });
    }

    private Set<Location> calculateBlocksToHide(Player player, Location center) {
        int radius = plugin.getConfigManager().getHideRadius();
        int yLevelThreshold = plugin.getConfigManager().getYLevelThreshold();
        Set<Location> blocksToHide = new HashSet<>();

        int centerX = center.getBlockX();
        int centerZ = center.getBlockZ();
        int minY = center.getWorld().getMinHeight();

        // With radius 2, world minimum -64 and threshold 0, this gives 5 × 5 columns of 65 blocks,
        // or 1625 locations.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                for (int y = minY; y <= yLevelThreshold; y++) {
                    Location blockLoc = new Location(center.getWorld(), x, y, z);
                    blocksToHide.add(blockLoc);
                }
            }
        }

        return blocksToHide;
    }

    private void applyBlockHiding(Player player, Set<Location> locations) {
        Set<Location> hidden = new HashSet<>();

        for (Location loc : locations) {
            Block block = loc.getBlock();
            if (block.getType() != Material.AIR &&
                    block.getType() != Material.CAVE_AIR &&
                    block.getType() != Material.VOID_AIR) {
                player.sendBlockChange(loc, Material.BARRIER.createBlockData());
                hidden.add(loc);
            }
        }

        // Replaces any earlier set; the caller restores first so old barriers are not lost track
        // of.
        hiddenBlocks.put(player.getUniqueId(), hidden);
    }

    public void restoreBlocks(Player player) {
        Set<Location> hidden = hiddenBlocks.remove(player.getUniqueId());
        lastUpdateLocation.remove(player.getUniqueId());

        if (hidden == null || hidden.isEmpty()) {
            return;
        }

        for (Location loc : hidden) {
            // Locations whose world is null are skipped, since their block cannot be looked up.
            if (loc.getWorld() == null) continue;

            Block block = loc.getBlock();
            // Sends the block's current server data, so changes made while it was hidden show
            // correctly.
            player.sendBlockChange(loc, block.getBlockData());
        }
    }

    public void restoreAllBlocks() {
        // Iterates over a copy because restoreBlocks removes entries; offline players' entries are
        // dropped only by the clear below.
        for (UUID uuid : new HashSet<>(hiddenBlocks.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null && player.isOnline()) {
                restoreBlocks(player);
            }
        }
        hiddenBlocks.clear();
        lastUpdateLocation.clear();
    }

    public boolean hasHiddenBlocks(Player player) {
        return hiddenBlocks.containsKey(player.getUniqueId());
    }
}
