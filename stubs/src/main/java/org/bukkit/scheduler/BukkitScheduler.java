// Stand-in for the Bukkit API: runs repeating tasks on the stand-in server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, long[]> timings = new LinkedHashMap<>();
    private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        timings.put(nextId, new long[] {currentTick + delay, period});
        tasks.put(nextId, task);
        return nextId++;
    }

    public void cancelTask(int taskId) {
        timings.remove(taskId);
        tasks.remove(taskId);
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (int id : new ArrayList<>(tasks.keySet())) {
            long[] timing = timings.get(id);
            if (timing != null && timing[0] < currentTick) {
                timing[0] += timing[1];
                tasks.get(id).run();
            }
        }
    }
}
