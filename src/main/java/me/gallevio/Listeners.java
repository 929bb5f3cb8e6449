package me.gallevio;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.WeatherType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * A player inside an area of AREAList gets the time and weather of the area's town, by the rule of
 * the world timer. Outside every area the player's own time and weather are reset, so the world's
 * apply again.
 */
public class Listeners implements Listener {
    
    private RealisticDay plugin;
    
    public Listeners(RealisticDay plugin) {
	this.plugin = plugin;
    }
    
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
	Player player = event.getPlayer();
	Location to = event.getTo();
	for(Map.Entry<String, String> element : plugin.AREAList.entrySet()) {
	    // "world#120#-45" → "Paris#50". The distance counts x and z only.
	    String[] loc = element.getKey().split("#");
	    String[] area = element.getValue().split("#");
	    long x = to.getBlockX() - Long.parseLong(loc[1]);
	    long z = to.getBlockZ() - Long.parseLong(loc[2]);
	    long radius = Long.parseLong(area[1]);
	    if(loc[0].equals(to.getWorld().getName()) && (x*x + z*z <= radius*radius)) {
		TownData TD = plugin.CACHE.getTownInfos(area[0]);
		if((Integer.parseInt(TD.Time) >= Integer.parseInt(TD.Sunrise)) && (Integer.parseInt(TD.Time) <= Integer.parseInt(TD.Sunset))) {
		    player.setPlayerTime(0L, false);
		    }
		else {
		    player.setPlayerTime(14000L, false);
		    }
		
		if(TD.Weather) {
		    player.setPlayerWeather(WeatherType.CLEAR);
		    }
		else {
		    player.setPlayerWeather(WeatherType.DOWNFALL);
		    }
		return;
		}
	    }
	player.resetPlayerTime();
	player.resetPlayerWeather();
    }
}
