// Stand-in for the Bukkit server API: runs each task once the server's ticks pass its delay.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private record Task(long due, Runnable runnable) {
	}

	private final Map<Integer, Task> tasks = new TreeMap<>();
	private long now;
	private int lastId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
		tasks.put(++lastId, new Task(now + delay, runnable));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/** One server tick passes. */
	public void tick() {
		now++;
		for (int id : new ArrayList<>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task != null && task.due() <= now) {
				tasks.remove(id);
				task.runnable().run();
			}
		}
	}
}
