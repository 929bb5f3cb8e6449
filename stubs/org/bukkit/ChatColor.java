// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit;

public enum ChatColor {
	YELLOW('e'), RED('c'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
