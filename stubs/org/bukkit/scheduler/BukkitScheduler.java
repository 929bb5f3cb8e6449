// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Counts in ticks; tick() runs what is due on the calling thread, "asynchronous" tasks too.
 */
public class BukkitScheduler {

	private static class Task {
		JavaPlugin plugin;
		Runnable runnable;
		long due, period;
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long now;

	public void runTask(JavaPlugin plugin, Runnable runnable) {
		runTaskTimer(plugin, runnable, 0, 0);
	}

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable runnable) {
		runTaskTimer(plugin, runnable, 0, 0);
	}

	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		runTaskTimer(plugin, runnable, delay, period);
	}

	public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.due = now + Math.max(delay, 1);
		task.period = period;
		tasks.add(task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		now++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.due > now || !tasks.contains(task))
				continue;
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				Bukkit.getLogger().log(Level.WARNING, "Task of " + task.plugin.getDescription().getName() + " threw", e);
			}
			if (task.period > 0)
				task.due = now + task.period;
			else
				tasks.remove(task);
		}
	}
}
