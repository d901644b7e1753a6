// Stand-in for the Bukkit API: one flat world, stone below y 0, grass at 0, air above.
package org.bukkit;

import org.bukkit.block.Block;

public class World {
    /**
     * Fixed here; Bukkit reports each world's own.
     */
    public int getMinHeight() {
        return -64;
    }

    public Block getBlockAt(Location location) {
        int y = location.getBlockY();
        return new Block(y < 0 ? Material.STONE : y == 0 ? Material.GRASS_BLOCK : Material.AIR);
    }
}
