/*
 * Keeps one shared map from town name to TownData and fills it in two steps: first a record built
 * from the name alone, then one built from TimeManager's sunrise, sunset, weather and time,
 * fetched off the main thread. The constructor stores the plugin in a static field that every
 * scheduler call here needs, so it must run before any method schedules work. addTown and the two
 * bulk loaders seed entries, and newCacheMainThread rebuilds every cached entry on a repeating
 * async timer. Because writes come from async tasks, the map is a ConcurrentHashMap, and a reader
 * may get the name-only record until a fetch has finished.
 */
package me.gallevio;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

public class CacheManager {
    
    /**
     * Static, so whichever CacheManager was constructed last supplies the plugin for the scheduler
     * calls of all instances.
     */
    private static RealisticDay plugin;
    
    public CacheManager(RealisticDay plugin) {
	CacheManager.plugin = plugin;
    }
    
    //global town cache list
    protected static ConcurrentHashMap<String, TownData> listTown = new ConcurrentHashMap<String, TownData>();
    
    /**
     * A town already cached is left alone, so a filled record is never replaced by a name-only
     * one; only new towns get a fetch.
     */
    protected void addTown(String town) {
	if(!isInList(town)) {
	listTown.put(town, new TownData(town));
	genNewTownForList(town);
		}	    
	}
    
    
    /**
     * Returns null and prints to the console when the town is not cached; callers in RealisticDay
     * use the result directly.
     */
    protected TownData getTownInfos(String town) {
	if(isInList(town)) {
	return listTown.get(town);
	}
	else {
        System.out.println("[RealisticDay] Town doesn´t exist!");
        }
	return null;
	}
    
    /**
     * Scans the keys with a case-sensitive equals, which gives the same answer as containsKey.
     */
    protected boolean isInList(String town) {
	for(String key : listTown.keySet()) {	  
	    if(key.equals(town)){
		return true;
		}
	   }
	return false;
	}
    
    protected void genNewTownForList(final String town) {
	Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {     
                                
        	@Override
        	public void run() {
        	TimeManager TM = new TimeManager(town);
        	listTown.put(town, new TownData(town, TM.getSunrise(), TM.getSunset(), TM.getWeather(), TM.getTime()));
        	}
        							
          });	
        }
        
    
    protected void newCacheMainThread() {
	// The first run comes after 200 ticks and later runs every 1200 ticks, which is 10 and 60
	// seconds at the normal 20 ticks per second.
	Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {     
	    	@Override
		public void run() {
                    // An exception ends the whole pass, so towns after the failing one keep their
                    // old data until the next run.
                    try {
                        for (Map.Entry<String, TownData> element : listTown.entrySet()) {
                            TimeManager TM = new TimeManager(element.getKey());
                            // Replacing the value of the key being iterated is allowed on a
                            // ConcurrentHashMap, whose iterator does not throw on concurrent
                            // changes.
                            listTown.put(element.getKey(), new TownData(element.getKey(), TM.getSunrise(), TM.getSunset(), TM.getWeather(), TM.getTime()));
                        }
                    } catch (Exception e) {
                        plugin.log.warning("["+plugin.pdf.getName()+"] Warning in CachingThread [Only a WARNING!]");
                        }  
	    	    }					
                }, 200, 1200);		
	}   
    
    
    /**
     * Only the map's values, the town names, are used. Every town gets a name-only entry first, so
     * lookups find it at once, and the slower fetches then run one after another.
     */
    protected void getTownsForCache(final HashMap<String, String> configMap) {
	Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {     
        	@Override
        	public void run() {
        	for(String town : configMap.values()) {
                    listTown.put(town, new TownData(town));
                    }
                        
        	for(String town : configMap.values()) {
        	TimeManager TM = new TimeManager(town);
        	listTown.put(town, new TownData(town, TM.getSunrise(), TM.getSunset(), TM.getWeather(), TM.getTime()));
        	}
        	}
        							
          });	
        }
    
    protected void getTownsForCacheArea(final HashMap<String, String> configMap) {
	Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {     
        	@Override
        	public void run() {	
        	for(String element : configMap.values()) {
        	    // Each value has the form town#radius, and the text before the first '#' is the
        	    // town, so "Rome#25" gives "Rome". A value with no '#' makes indexOf return -1,
        	    // and substring then throws, which ends this task.
        	    String town = element.substring(0, element.indexOf("#"));
                    listTown.put(town, new TownData(town));
                    }
                        
        	for(String element : configMap.values()) {
        	String town = element.substring(0, element.indexOf("#"));
        	TimeManager TM = new TimeManager(town);
        	listTown.put(town, new TownData(town, TM.getSunrise(), TM.getSunset(), TM.getWeather(), TM.getTime()));	        	
         	}
        	}
        							
          });	
        }
}
