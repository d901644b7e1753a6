// Stand-in for the Bukkit API: the few materials the stand-in world is made of, and BARRIER.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, GRASS_BLOCK, BARRIER;

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
