// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
