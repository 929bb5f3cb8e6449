// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit.entity;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private final String name;
	private final boolean op;
	private Location location;
	private Long time;
	private WeatherType weather;

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.op = op;
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	public void teleport(Location location) {
		this.location = location;
	}

	/**
	 * The permission name is ignored: operators pass every check and others none, unlike Bukkit,
	 * which checks the node against the player's own permissions.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println(message.replaceAll("\u00a7.", ""));
	}

	public void setPlayerTime(long time, boolean relative) {
		logChange("time", this.time, time);
		this.time = time;
	}

	public void resetPlayerTime() {
		logChange("time", time, null);
		time = null;
	}

	public void setPlayerWeather(WeatherType weather) {
		logChange("weather", this.weather, weather);
		this.weather = weather;
	}

	public void resetPlayerWeather() {
		logChange("weather", weather, null);
		weather = null;
	}

	private void logChange(String what, Object from, Object to) {
		if (!Objects.equals(from, to))
			Bukkit.getLogger().info("[" + name + "] player " + what + " " + (to == null ? "reset" : to));
	}
}
