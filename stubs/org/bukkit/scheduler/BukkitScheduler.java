// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks run on the tick they are due, in the order they were handed in; async tasks run
 * after them on each tick. A server promises async tasks no order, so here the last one handed
 * in runs first.
 */
public class BukkitScheduler {

    private record Task(long due, Runnable runnable) {}

    private final List<Task>      tasks = new ArrayList<>();
    private final Deque<Runnable> async = new ArrayDeque<>();
    private long                  tick;

    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 0); }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(1, delay), task));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) { async.add(task); }

    /** Host side: runs one server tick. */
    public void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        tasks.removeIf(t -> t.due() <= tick && due.add(t));
        due.forEach(t -> t.runnable().run());
        while (!async.isEmpty()) async.pollLast().run();
    }
}
