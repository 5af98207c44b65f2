// Stand-in for Bukkit's scheduler: counts ticks (20 a second) and runs the repeating tasks when due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long ticks = 0;

	private static class Task {
		JavaPlugin plugin;
		Runnable runnable;
		long next;
		long period;
	}

	/**
	 * Returns no task id, which Bukkit's does.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.next = ticks + delay;
		task.period = period;
		tasks.add(task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.plugin == plugin) {
				tasks.remove(task);
			}
		}
	}

	// Avance de count ticks et lance les taches dues
	public void tick(long count) {
		for (long end = ticks + count; ticks < end;) {
			ticks++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.next == ticks) {
					task.next += task.period;
					task.runnable.run();
				}
			}
		}
	}
}
