// Stand-in for the Updater client, whose file server can't be reached here: it asks the site
// stand-in in stubs/worldclock for the newest version of the project and downloads nothing.
package me.gallevio;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class Updater {
    
    public enum UpdateType { DEFAULT }
    
    public enum UpdateResult { NO_UPDATE, UPDATE_AVAILABLE, FAIL_DBO }
    
    private static final String HOST = "http://servermods.invalid/updates/";
    private UpdateResult result;
    
    public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
	String newest = TimeManager.getSiteContent(HOST + id).trim();
	if(newest.isEmpty()) {
	    result = UpdateResult.FAIL_DBO;
	    }
	else if(newest.equals(plugin.getDescription().getVersion())) {
	    result = UpdateResult.NO_UPDATE;
	    }
	else {
	    result = UpdateResult.UPDATE_AVAILABLE;
	    }
    }
    
    public UpdateResult getResult() {
	return result;
    }
}
