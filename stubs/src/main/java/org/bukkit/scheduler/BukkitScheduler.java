// Stand-in for the Bukkit API: runs repeating tasks on the stand-in server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        // The plug-in argument is ignored, so a disabled plug-in gets no error here as it would in
        // Bukkit.
        tasks.put(nextId, new Task(task, currentTick + delay, period));
        return nextId++;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (int id : new ArrayList<>(tasks.keySet())) {
            Task task = tasks.get(id);
            if (task != null && task.nextRun < currentTick) {
                task.nextRun += task.period;
                task.runnable.run();
            }
        }
    }
}
