/*
 * Hides terrain below a configured Y level from spectator-mode players by sending them client-side
 * barrier blocks in a circle around them, while the server's own blocks are never changed.
 * updatePlayerView is called repeatedly for each player. It chooses full hiding, random partial
 * hiding or restoration from the player's height, and applyBlockChanges sends only the difference
 * from the last set sent. Three per-player maps track what was hidden, the position at the last
 * update and who is in spectator mode.
 */
package com.solnerio.antifreecam;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class BlockHideManager implements Listener {

    private final DonutAntiFreecam plugin;
    private final Map<UUID, Set<Location>> hiddenBlocks = new HashMap<>();
    private final Map<UUID, Location> lastPlayerLocations = new HashMap<>();
    private final Set<UUID> activeSpectators = new HashSet<>();

    public BlockHideManager(DonutAntiFreecam plugin) {
        this.plugin = plugin;
    }

    public void updatePlayerView(Player player) {
        if (!plugin.isPluginEnabled()) {
            restorePlayerBlocks(player);
            return;
        }

        boolean isSpectator = player.getGameMode() == GameMode.SPECTATOR;

        // A player who has just left spectator mode gets the hidden blocks sent back once; other
        // non-spectators are left untouched.
        if (!isSpectator) {
            if (activeSpectators.contains(player.getUniqueId())) {
                restorePlayerBlocks(player);
                activeSpectators.remove(player.getUniqueId());
            }
            return;
        }

        activeSpectators.add(player.getUniqueId());
        
        // Operators bypass only when op-bypass is on, and anything hidden from them before is sent
        // back.
        if (plugin.isOpBypass() && player.isOp()) {
            restorePlayerBlocks(player);
            return;
        }

        Location current = player.getLocation();
        UUID playerId = player.getUniqueId();
        int yLevel = plugin.getYLevel();
        int loadProximity = plugin.getLoadProximity();
        double playerY = current.getY();
        
        // With y-level 16 and load-proximity 10, a Y of 26 or above restores everything and
        // forgets the last position, a Y below 16 hides every column, and a Y from 16 up to 26
        // falls to the partial case.
        if (playerY >= yLevel + loadProximity) {
            restorePlayerBlocks(player);
            lastPlayerLocations.remove(playerId);
            return;
        }
        
        if (playerY < yLevel) {
            Set<Location> blocksToHide = getAllBlocksBelowYLevel(current, yLevel);
            applyBlockChanges(player, blocksToHide);
            lastPlayerLocations.put(playerId, current.clone());
            return;
        }

        // The partial case recomputes only after a move of at least the movement threshold, since
        // each recompute draws new random columns.
        if (!shouldUpdate(playerId, current)) {
            return;
        }

        Set<Location> blocksToHide = getPartialBlocks(current, playerY, yLevel, loadProximity);
        applyBlockChanges(player, blocksToHide);
        lastPlayerLocations.put(playerId, current.clone());
    }

    /**
     * Collects every position from the world's minimum height up to yLevel, exclusive, in each
     * column within the hide radius. Radius 32 gives about 3,200 columns; with a minimum height of
     * -64 and yLevel 16 that is 80 positions each, about 256,000 in all.
     */
    private Set<Location> getAllBlocksBelowYLevel(Location center, int yLevel) {
        Set<Location> blocks = new HashSet<>();
        
        int radius = plugin.getHideRadius();
        int cx = center.getBlockX();
        int cz = center.getBlockZ();

        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                int dx = x - cx;
                int dz = z - cz;
                if (dx * dx + dz * dz <= radius * radius) {
                    for (int y = center.getWorld().getMinHeight(); y < yLevel; y++) {
                        blocks.add(new Location(center.getWorld(), x, y, z));
                    }
                }
            }
        }
        return blocks;
    }

    private Set<Location> getPartialBlocks(Location center, double playerY, int yLevel, int loadProximity) {
        Set<Location> blocks = new HashSet<>();
        int radius = plugin.getHideRadius();
        int cx = center.getBlockX();
        int cz = center.getBlockZ();

        // At Y 21 with level 16 and proximity 10, fadePercent is 0.5, so each column is hidden
        // with chance 0.5. loadProximity is clamped to at least 1, so this never divides by zero.
        double distanceFromY = playerY - yLevel;
        double fadePercent = distanceFromY / loadProximity;

        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                int dx = x - cx;
                int dz = z - cz;
                if (dx * dx + dz * dz <= radius * radius) {
                    double hideChance = 1.0 - fadePercent;
                    if (Math.random() < hideChance) {
                        for (int y = center.getWorld().getMinHeight(); y < yLevel; y++) {
                            blocks.add(new Location(center.getWorld(), x, y, z));
                        }
                    }
                }
            }
        }
        return blocks;
    }

    private boolean shouldUpdate(UUID playerId, Location current) {
        Location last = lastPlayerLocations.get(playerId);
        if (last == null) return true;
        
        double threshold = plugin.getMovementThreshold();
        // Squared distances avoid a square root; with the fixed threshold of 1.0, a move of one
        // block or more triggers an update.
        return last.distanceSquared(current) >= threshold * threshold;
    }

    /**
     * Positions hidden before but not now get their real block back, new ones become barriers, and
     * unchanged ones send nothing. Whole block coordinates make equal positions compare equal
     * between calls.
     */
    private void applyBlockChanges(Player player, Set<Location> newBlocks) {
        UUID playerId = player.getUniqueId();
        Set<Location> currentBlocks = hiddenBlocks.getOrDefault(playerId, new HashSet<>());

        Set<Location> toRestore = new HashSet<>(currentBlocks);
        toRestore.removeAll(newBlocks);

        Set<Location> toHide = new HashSet<>(newBlocks);
        toHide.removeAll(currentBlocks);

        for (Location loc : toRestore) {
            restoreBlock(player, loc);
        }

        for (Location loc : toHide) {
            hideBlock(player, loc);
        }

        // An empty set still leaves an entry, which hasHiddenBlocks reports as true.
        hiddenBlocks.put(playerId, new HashSet<>(newBlocks));
    }

    private void hideBlock(Player player, Location loc) {
        Block block = loc.getBlock();
        // Positions that really are barriers are skipped but still recorded, so restoring them
        // just resends the same block.
        if (block.getType() != Material.BARRIER) {
            player.sendBlockChange(loc, Material.BARRIER.createBlockData());
        }
    }

    private void restoreBlock(Player player, Location loc) {
        Block block = loc.getBlock();
        player.sendBlockChange(loc, block.getBlockData());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        restorePlayerBlocks(event.getPlayer());
    }

    /**
     * The player is removed from all three maps before sending, so the next spectator update
     * starts from nothing.
     */
    public void restorePlayerBlocks(Player player) {
        Set<Location> hidden = hiddenBlocks.remove(player.getUniqueId());
        lastPlayerLocations.remove(player.getUniqueId());
        activeSpectators.remove(player.getUniqueId());

        if (hidden != null && !hidden.isEmpty()) {
            for (Location loc : hidden) {
                restoreBlock(player, loc);
            }
        }
    }

    public void restoreAllBlocks() {
        // Iterate over a copy: restorePlayerBlocks removes entries from hiddenBlocks
        for (UUID playerId : new HashSet<>(hiddenBlocks.keySet())) {
            // Offline players are skipped; their entries are dropped by the clears below without
            // anything being sent.
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                restorePlayerBlocks(player);
            }
        }
        hiddenBlocks.clear();
        lastPlayerLocations.clear();
        activeSpectators.clear();
    }

    public boolean hasHiddenBlocks(Player player) {
        return hiddenBlocks.containsKey(player.getUniqueId());
    }
}
