// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit;

public class World {

	private final String name;
	private long time;
	private boolean storm, thundering;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTime(long time) {
		if (this.time != time)
			Bukkit.getLogger().info("[" + name + "] time " + time);
		this.time = time;
	}

	public void setStorm(boolean storm) {
		if (this.storm != storm)
			Bukkit.getLogger().info("[" + name + "] storm " + storm);
		this.storm = storm;
	}

	public void setThundering(boolean thundering) {
		if (this.thundering != thundering)
			Bukkit.getLogger().info("[" + name + "] thundering " + thundering);
		this.thundering = thundering;
	}
}
