/*
 * Plugin entry point. onEnable loads three YAML files and restores the world-to-town list and the
 * area list from the memory file. It then seeds CacheManager, starts the cache refresh, and starts
 * a main-thread timer that sets each listed world's time and weather from the cached TownData.
 * onCommand handles the realisticday, realday and rd subcommands: they change WORLDList or
 * AREAList, save them back to the memory file, and add towns to the cache. Player messages come
 * from the message file, with tokens such as &TOWNNAME& replaced.
 */
package me.gallevio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class RealisticDay extends JavaPlugin{
    
    //initialisiere benötigte Variablen    
    private FileManager configFile, memoryFile, messageFile;
    /**
     * Shown by the version subcommand and used as the name of the metrics plotter.
     */
    private String type = "Development";
    private Listeners listen = new Listeners(this);
    /**
     * Maps a world name to a town name. The command handlers and the world timer both use it, and
     * both run on the main thread.
     */
    private HashMap<String, String> WORLDList = new HashMap<String, String>();
    protected Logger log = Logger.getLogger("Minecraft");
    protected CacheManager CACHE = new CacheManager(this);
    protected PluginDescriptionFile pdf;
    /**
     * Keys have the form world#x#z (from serializeLoc) and values the form town#radius, which
     * getTownsForCacheArea splits at '#'.
     */
    protected HashMap<String, String> AREAList = new HashMap<String, String>();
    
    
    
    public void onDisable() {
	// Stops the cache refresh, the world timer and any pending one-off tasks of this plugin.
	Bukkit.getScheduler().cancelTasks(this);       	    
	msg("is now disabled! - Author: "+pdf.getAuthors().toString());  
    }
    
    
    
    public void onEnable() {     
        
      	// Clears any tasks left from an earlier enable, so the timers started below never run
      	// twice.
      	Bukkit.getScheduler().cancelTasks(this);      
	// Must be set before msg or FileManager is used, since both read the plugin name or version
	// from it.
	pdf = this.getDescription();       
        this.getServer().getPluginManager().registerEvents(listen, this);
        // Runs synchronously, so enable waits for it; it fills a static field of TimeManager
        // before the cache loaders, which create TimeManager objects, are scheduled.
        bufferTownOverview();
        
        //StartUp settings   
        configFile = new FileManager(pdf, log, "config.yml", this.getDataFolder().getPath(), getResource("config.yml"), true); //Config loading
        // false keeps the memory file even when its Version differs, so saved lists are not
        // replaced by the bundled default.
        memoryFile = new FileManager(pdf, log, "memoryfile.yml", this.getDataFolder().getPath(), getResource("memoryfile.yml"), false); //Memoryfile loading
        messageFile = new FileManager(pdf, log, "messagefile.yml", this.getDataFolder().getPath(), getResource("messagefile.yml"), true); //Messagefile loading             
                               
        
        //Getting existing WorldList      
        WORLDList.putAll(memoryFile.getHashMap("Lists.WorldsList"));	     
        // A copy is passed so the async loader iterates a map that later commands cannot change
        // under it.
        CACHE.getTownsForCache(new HashMap<String, String>(WORLDList));
        
        //Getting existing AreaList    
        AREAList.putAll(memoryFile.getHashMap("Lists.AreaList"));
        CACHE.getTownsForCacheArea(new HashMap<String, String>(AREAList));
       
        //Start Services
        startMetricsService(type);       
        startUpdateService();        
        // The cache refresh and the world timer both first run after 200 ticks, which gives the
        // async loaders time to fill entries.
        CACHE.newCacheMainThread();
        startMainWorldThread();             
        
        
        msg("is now enabled! - Author: "+pdf.getAuthors().toString());		      
    }
    
    
    
    public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {        
	// Console senders only get a log line, because every subcommand needs the player's world or
	// location.
	if(!(sender instanceof Player)) {
	    msg(getLanguage("NO_CONSOLE"));		    
	    return true;
	    }
	
        Player player = (Player) sender;           
        World world = player.getWorld();
       
       	
       //config commands       
       if((cmd.getName().equalsIgnoreCase("realisticday")) || (cmd.getName().equalsIgnoreCase("realday")) || (cmd.getName().equalsIgnoreCase("rd"))) {     
	       
        	if(args.length < 1) {
            	msg(player, ChatColor.YELLOW + getLanguage("NOT_ENOUGH"));
            	help(player);
           	return true; 
        	}  
        	
        	//settime command
        	else if(args[0].equalsIgnoreCase("setTime")) {
            	if(player.hasPermission("realisticday.settime")) {
            	    
            	    String town, pworld;
            	    // The case follows the argument count: "/rd setTime New_York" gives town "New
            	    // York" in the player's own world, while a third argument must name a loaded
            	    // world.
            	    switch(args.length) {
            	    	case 1:
            	    	    msg(player, ChatColor.YELLOW + getLanguage("SETTIME_NOT_ENOUGH").replaceAll("&NEXTLINE&", "\n"));
                	    return true; 
                	    
                	case 2: 
                	    town = args[1].replaceAll("_", " ");
            	     	pworld = world.getName();
            	     	break;
                	    
            	     case 3:
            	   	 town = args[1].replaceAll("_", " ");
            	     	 if(isBukkitWorld(args[2])) {
            	         pworld = args[2];
                	 }
                	 else {
                	     msg(player, getLanguage("NO_WORLD"));
                	     return true; 
                	     }
            	     	 break;

            		default:
	    	    	    msg(player, ChatColor.YELLOW + getLanguage("SETTIME_TO_MANY").replaceAll("&NEXTLINE&", "\n"));
            		    return true; 
                    }  	    
            
            	    // The town is checked before anything is stored, so an unknown name changes
            	    // neither the cache nor the lists.
            	    if(!TimeManager.hasStadt(town)) {
            	   	msg(player, getLanguage("NO_TOWN"));
            	   	return true; 
                    }
            	    else {
            		// The cache entry is added before the world is listed so the timer can find
            		// it. startSofortWorldTime applies the town at once instead of waiting for the
            		// next timer run.
            		CACHE.addTown(town); 
            		WORLDList.put(pworld, town);
            		saveWorldList();
            		startSofortWorldTime(pworld, town);
            		msg(player, getLanguage("SETTIME_RESULT").replaceAll("&TOWNNAME&", town).replaceAll("&WORLDNAME&", pworld));			
		    	}
	   	}
            	else {
            	    msg(player, getLanguage("NO_PERMISSION"));
                    }
            	return true;	
            	}
         	    	 
        //stop command
        else if(args[0].equalsIgnoreCase("stop")) {
            if(player.hasPermission("realisticday.stop")) {
            	if(args.length < 2) {
            	    msg(player, ChatColor.YELLOW + getLanguage("NOT_ENOUGH"));
            	    help(player);
            	    return true;
            	    }
            	// A name is accepted if it is a loaded world or an existing key; only WORLDList
            	// changes, and areas in that world stay in AREAList.
            	if(!isBukkitWorld(args[1]) && !WORLDList.containsKey(args[1])) {
        	    msg(player, getLanguage("NO_WORLD"));
        	    return true; 
        	    }
            	else {
            	    WORLDList.remove(args[1]);
            	    saveWorldList();
            	    msg(player, getLanguage("STOP_TASK").replaceAll("&WORLDNAME&", args[1]));
                    }
            }
            else {
        	msg(player, getLanguage("NO_PERMISSION"));
        	}
            return true;
        	}
        	
        else if(args[0].equalsIgnoreCase("setArea")) {
            if(player.hasPermission("realisticday.setarea")) {
                
            	int area = 0;
            	if(args.length < 3) {
            	   msg(player, ChatColor.YELLOW + getLanguage("SETAREA_NOT_ENOUGH").replaceAll("&NEXTLINE&", "\n"));
            	   return true; 
            	}
            	else if(args.length > 4) {
            	    msg(player, ChatColor.YELLOW + getLanguage("SETAREA_TO_MANY").replaceAll("&NEXTLINE&", "\n"));
            	    return true; 
            	}
        	       
            	else if(!TimeManager.hasStadt(args[1])){
            	    msg(player, getLanguage("NO_TOWN"));
            	    return true;   
            	}
            	
            	else {
            	    String town = args[1];
                    if(!isDouble(args[2])) {
                	msg(player, getLanguage("RADIUS_FALSE"));
                	return true; 
                    } 
                    else {
                	// The radius is parsed as a double and truncated toward zero: "12.9" gives 12,
                	// "0.5" gives 0 and is rejected below, and "-3.7" gives -3.
                	area = (int) Double.parseDouble(args[2]);
                	}
                    
                    if(area < 0) {
                	msg(player, getLanguage("RADIUS_NEGATIV"));
                	return true;
                    } 
                    
                else if(area == 0) {            	    
                    msg(player, getLanguage("AREA_ZERO"));
            	    return true;
                    }
                
                
                Location loc = player.getLocation();
                // The height is fixed here, but serializeLoc keeps only the world and the block X
                // and Z, so it does not reach the stored key.
                loc.setY(60.00);
                CACHE.addTown(town); 
                // A second area set in the same block of the same world replaces the first. The
                // town is stored as typed, without the underscore-to-space change that setTime
                // makes.
                AREAList.put(serializeLoc(loc), town+"#"+area);
            	saveAreaList();
                       	
        	msg(player, getLanguage("SETAREA_RESULT").replaceAll("&TOWNNAME&", args[1]).replaceAll("&RADIUS&", String.valueOf(area)));
                }
            }
            else {
                msg(player, getLanguage("NO_PERMISSION"));
            }
            return true;
            }
        
        else if(args.length > 1) {
            msg(player, ChatColor.YELLOW + getLanguage("TO_MUCH"));
            help(player);
            return true;
        }
        
        
        else if(args[0].equalsIgnoreCase("stopAll")) {
            if(player.hasPermission("realisticday.stop")) {
                // This cancels every task of this plugin, then starts the cache refresh and the
                // world timer again. AREAList is left unchanged.
                Bukkit.getScheduler().cancelTasks(this);        		  
                CACHE.newCacheMainThread();
                startMainWorldThread();
                // The timer reads the WORLDList field on each run, so it sees this new empty map.
                WORLDList = new HashMap<String, String>();
                saveWorldList();
                msg(player, getLanguage("ALL_DELETED"));
                }
            else {
            	msg(player, getLanguage("NO_PERMISSION"));
        	}
            return true;
        	}
        

        	else if((args[0].equalsIgnoreCase("help")) || (args[0].equalsIgnoreCase("commands")))
        	{   	
            	help(player);
            	return true;
        	}
        	else if(args[0].equalsIgnoreCase("version")) {	
            if(player.hasPermission("realisticday.version")) {  
        	msg(player, "Version-Plugin: "+ChatColor.YELLOW+pdf.getVersion());
        	msg(player, "Release Type: "+ChatColor.YELLOW + type);
            }
            else {
        	msg(player, getLanguage("NO_PERMISSION"));
            }
            return true;
        }
        
        else if(args[0].equalsIgnoreCase("info")) {
	    if(player.hasPermission("realisticday.info")) {
		msg(player,"World   : "+ChatColor.YELLOW + world.getName());
		if(!WORLDList.containsKey(world.getName())) {
		msg(player,"Town    : "+ChatColor.YELLOW + "---");
		msg(player,"Time     : "+ChatColor.YELLOW + "---");
		msg(player,"Weather: "+ChatColor.YELLOW + "---");
		msg(player,"Sunrise : "+ChatColor.YELLOW + "---");
		msg(player,"Sunset  : "+ChatColor.YELLOW + "---");
		} 
		else {
		// Cached times are shown by putting a colon after the second character, so "0715" shows as
		// "07:15".
		TownData TD = CACHE.getTownInfos(WORLDList.get(world.getName()));
		msg(player,"Town    : "+ChatColor.YELLOW + TD.Town);
                msg(player,"Time     : "+ChatColor.YELLOW + new StringBuilder(TD.Time).insert(2, ":"));
                // A true Weather flag means clear skies; the world timer uses the same mapping.
                if(TD.Weather) {
                    msg(player,"Weather: "+ChatColor.YELLOW + "Clear");
            	    }
                else {
                    msg(player,"Weather: "+ChatColor.YELLOW + "Storm");
            	    }
                msg(player,"Sunrise : "+ChatColor.YELLOW + new StringBuilder(TD.Sunrise).insert(2, ":"));
                msg(player,"Sunset  : "+ChatColor.YELLOW + new StringBuilder(TD.Sunset).insert(2, ":"));
                }
	    	}
	    else {
	        msg(player, getLanguage("NO_PERMISSION"));
                }
	    return true;
	    }
        
	        
       else if((args[0].equalsIgnoreCase("worlds")) || args[0].equalsIgnoreCase("tasks") || args[0].equalsIgnoreCase("list")) {
	    if(player.hasPermission("realisticday.world")) {
	        msg(player, getLanguage("TASK_LIST"));
        
            if(WORLDList.size() > 0) {
                msg(player, "[WORLD] - [TOWN]");
            		     
                for(Map.Entry<String, String> element : WORLDList.entrySet()) {
                    msg(player, element.getKey() +" - "+ element.getValue());        
                    }
                }
            else {
		msg(player, getLanguage("NO_TASK"));
		}      
            }
	    else {
		msg(player, getLanguage("NO_PERMISSION"));
            }     
                        
	    return true;
	    }
            
        else {
	    msg(player, getLanguage("UNKNOW"));
	    help(player);
        }              
    }
    
    return true;
}
    
    
    
       
    //private support functions
    
     private void help(Player player) {
	 msg(player, "Commands:");
	 msg(player, "() = optional, [] = need");
	 msg(player, "/rd setTime [town] (world)");
	 msg(player, "/rd setArea [town] [radius]");
	 msg(player, "/rd stop [world]");
	 msg(player, "/rd stopall");
	 msg(player, "/rd worlds/tasks/list");
	 msg(player, "/rd info");
	 msg(player, "/rd version");
    	}
    
    private void msg(Player p,String msg) {
	// Player messages get a red plugin-name prefix and green text; the overload below writes to
	// the server log.
	p.sendMessage(ChatColor.RED + "["+pdf.getName()+"] " + ChatColor.GREEN + msg);		
    	}
    
    protected void msg(String msg) {
	log.info("["+pdf.getName()+"] " + msg);
    }
    
    
    protected String getLanguage(String path) {
	// A key missing from the message file returns a fixed error text instead of null, so the
	// replaceAll calls on the result do not fail.
	return (String) messageFile.getValueDefault(path, "ERROR IN MESSAGEFILE. COULDNT LOAD!");
	}
    
    protected List<String> uniqueList(List<String> list) {
	return new ArrayList<String>(new HashSet<String>(list));
    }
    
    private boolean isBukkitWorld(String inputworld) {
	// A world name matches only with exact, case-sensitive equality.
	for(World world : Bukkit.getWorlds()) {
	    if(world.getName().equals(inputworld)){
		return true;
		}
	   }
	return false;
	}
    
        
    private boolean isDouble(String s)
    {
      try { 
        Double.parseDouble(s); 
      } catch(NumberFormatException e) { 
        return false; 
      }
      return true;
    }  
    
    private void bufferTownOverview() {
        // TimeManager objects, such as the cache loaders create, are made after this step.
        TimeManager.OverviewSITE = TimeManager.getSiteContent("http://www.timeanddate.com/worldclock/custom.html?continent=all&low=0");
    }
    
    private void startMetricsService(String state) { 
       	try {
        Metrics metrics = new Metrics(this);       
        Metrics.Graph stateUsedGraph = metrics.createGraph("Development state use"); 

        // The plotter is named after the release type and always reports 1. An exception anywhere
        // here is logged as severe, and enable goes on.
        stateUsedGraph.addPlotter(new Metrics.Plotter(type) {

            @Override
            public int getValue() {
		return 1;
		}                  
            });       
          metrics.start();    
        } catch (Exception e) {
            log.severe( "["+pdf.getName()+"] Metrics result: INIT FAILED");
            }
    }
    
    
    
    private void startUpdateService() {	
    	try {       	    
        // AutoUpdate defaults to true when the key is missing. A value that is not a Boolean
        // throws a ClassCastException, which the catch below logs.
        if((Boolean) configFile.getValueDefault("main.AutoUpdate", true)) {
            Updater updater = new Updater(this, 72516, this.getFile(), Updater.UpdateType.DEFAULT, false);
		msg("Updater result: "+updater.getResult().toString());      
            }
		
         } catch (Exception e) {           
          log.severe( "["+pdf.getName()+"] Updater result: INIT FAILED");
        }	
    }
    
    private void startMainWorldThread() {
	// Runs on the main thread, first after 200 ticks and then every 1200 ticks, so world changes
	// happen where Bukkit expects them.
	Bukkit.getScheduler().runTaskTimer(this, new Runnable() {     
		
		@Override
		public void run() {
		for(Map.Entry<String, String> element : WORLDList.entrySet()) {
		 // A world that is not loaded is skipped for this run, and its entry stays in the list.
		 if(Bukkit.getWorld(element.getKey()) == null) {
		     continue;
		     }
		 TownData TD = CACHE.getTownInfos(element.getValue());
		 // Times are compared as whole numbers: Time "0800" is 800, which lies between Sunrise
		 // "0630" (630) and Sunset "2010" (2010), so the world is set to tick 0, the start of the
		 // day. Times equal to sunrise or sunset also count as day, and any other time gives tick
		 // 14000, which is night.
		 if((Integer.parseInt(TD.Time) >= Integer.parseInt(TD.Sunrise)) && (Integer.parseInt(TD.Time)  <= Integer.parseInt(TD.Sunset))){
		    Bukkit.getWorld(element.getKey()).setTime(0L);
		    }	    	
		else if(((Integer.parseInt(TD.Time) < Integer.parseInt(TD.Sunrise))) || ((Integer.parseInt(TD.Time) > Integer.parseInt(TD.Sunset)))) {
			Bukkit.getWorld(element.getKey()).setTime(14000L);
			}
		
		if(TD.Weather) {
		    Bukkit.getWorld(element.getKey()).setThundering(false);
			Bukkit.getWorld(element.getKey()).setStorm(false);
			}
		else {
	            Bukkit.getWorld(element.getKey()).setThundering(true);
			Bukkit.getWorld(element.getKey()).setStorm(true);
			}		    	
			}
		}	
                            
	},200,1200);
	
    }
    
    
    
    

    /**
     * TimeManager is built in an async task, and the world changes are then handed back to the
     * main thread with runTask. The day-or-night rule matches the timer, with a plain else for
     * every other time.
     */
    private void startSofortWorldTime(final String world, final String stadt) {
	Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
            	@Override
		public void run() {
	        final TimeManager TM = new TimeManager(stadt);
	        Bukkit.getScheduler().runTask(RealisticDay.this, new Runnable() {
	            	@Override
	        	public void run() {
	        if((Integer.parseInt(TM.getTime()) >= Integer.parseInt(TM.getSunrise())) && (Integer.parseInt(TM.getTime())  <= Integer.parseInt(TM.getSunset()))){
	    	    Bukkit.getWorld(world).setTime(0L);
		    }	    	
		else
		{
		    Bukkit.getWorld(world).setTime(14000L);
		    }	
		
		if(TM.getWeather()) {
		    Bukkit.getWorld(world).setThundering(false);
		    Bukkit.getWorld(world).setStorm(false);
		    }
		else {
		    Bukkit.getWorld(world).setThundering(true);
		    Bukkit.getWorld(world).setStorm(true);
		    }
	        	}
	            	});
	            }
            	});
    	}
    
    
    private void saveWorldList() {
	// The whole map is saved under the key that onEnable reads back with getHashMap.
	memoryFile.setValue("Lists.WorldsList", WORLDList);
    		}
    
    private void saveAreaList() {
	memoryFile.setValue("Lists.AreaList", AREAList);
	}
  
    private String serializeLoc(Location loc) {
	// A world named "world" at block X 100 and Z -20 gives "world#100#-20".
	return loc.getWorld().getName()+ "#" +loc.getBlockX()+ "#" +loc.getBlockZ();
	}
}
