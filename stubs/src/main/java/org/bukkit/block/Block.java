// Stand-in for the Bukkit API: a block of the world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Block {
    private final Material type;

    public Block(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public BlockData getBlockData() {
        return type.createBlockData();
    }
}
