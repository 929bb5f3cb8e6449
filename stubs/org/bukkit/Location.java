// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit;

public class Location {

	private final World world;
	private final double x, z;
	private double y;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public void setY(double y) {
		this.y = y;
	}

	public Location clone() {
		return new Location(world, x, y, z);
	}
}
