/*
 * Wraps one YAML file in the plugin folder. The constructor loads it and calls loadFile, which
 * writes the bundled default stream when the file is missing or has no Version key. When allowed,
 * it also moves a file whose Version differs from the plugin version to a ".old" copy and writes
 * the default again, then reloads the result. Getters read the loaded configuration from memory,
 * and each setter changes it and saves the whole file at once. The given InputStream is read at
 * most once and is closed by copy after a successful copy.
 */
package me.gallevio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class FileManager {
    
    private Logger log;
    private File configFile;
    private FileConfiguration config;
    private String version, fileName, pluginName;
    private String createDialog, updateDialog;
        
    
    
    /**
     * config_neu allows the version-mismatch replacement; RealisticDay passes false for the memory
     * file, so its saved lists survive a plugin version change.
     */
    public FileManager(PluginDescriptionFile pdf, Logger log, String filename, String folder, InputStream input, boolean config_neu) {
	
        this.log = log;
        this.fileName = filename;
        this.version = pdf.getVersion();
        this.pluginName = "["+pdf.getName()+"] ";
	this.configFile = new File(folder, filename);
        // Loaded before loadFile so its Version key can be checked; a file that does not exist
        // loads as an empty configuration whose Version is null.
        this.config = YamlConfiguration.loadConfiguration(configFile);
        this.createDialog = "Sucsessfully create file '"+filename+"'";
        this.updateDialog = "Sucsessfully update file '"+filename+"'";
              
        loadFile(input, config_neu, filename, folder);
	}

    
    public void loadFile(InputStream Input, boolean Config_neu, String filename, String folder) {
	// A null Version covers both a file that does not exist yet and one that lacks the key, and in
	// both cases the default is written without a backup.
	if((!configFile.exists()) || (config.getString("Version") == null)) {	
		
		configFile.getParentFile().mkdirs();
		copy(Input, configFile);
		log.info(pluginName + createDialog);		
	}  
	
	else if((!config.getString("Version").equalsIgnoreCase(version)) && (Config_neu))
	{
		// source is the same path as configFile. The old backup is deleted first so the rename
		// does not run into an existing ".old" file.
		File source = new File(folder, fileName);
		File destination = new File(folder, fileName+".old");
		destination.delete();
		source.renameTo(destination);
		
		configFile.getParentFile().mkdirs();
		copy(Input, configFile);
                
		
		log.info(pluginName + updateDialog);
	}
	
	// Reloaded so that config reflects a file that copy may just have written; otherwise the
	// values of the replaced file would stay in memory.
	configFile = new File(folder, filename);
	config = YamlConfiguration.loadConfiguration(configFile);
    }

    
    public Object getValue(String path) {
	return config.get(path);
    }
    
    public Object getValueDefault(String path, Object obj) {
	return config.get(path,obj);
    }
    
    /**
     * Copies the direct children of the section at path, each value cast to String. A missing
     * section or a value that is not a String throws, and the exception is caught, so the caller
     * gets the entries collected so far, which may be none.
     */
    public HashMap<String, String> getHashMap(String path) {
	HashMap<String, String> temp = new HashMap<String, String>(); 
	try {
              
            for(Map.Entry<String, Object> element : config.getConfigurationSection(path).getValues(false).entrySet()) {
            temp.put(element.getKey(), (String) element.getValue());
            }
            
        }
        
	catch(Exception e) {  	
          return temp;
        }
        
        return temp;
        
	}
    
    
    /**
     * Duplicates are removed through a HashSet, so order is not kept: ["a","b","a"] comes back as
     * two entries in any order.
     */
    public List<String> getUniqueValueList(String path) {
	return uniqueList(config.getStringList(path));
    }
    
    /**
     * If saving fails, the stack trace is printed and the new value stays in memory until the next
     * successful save.
     */
    public void setValue(String path, Object value) {
	config.set(path, value);
	try {
	    config.save(this.configFile);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
    
    public List<String> getList(String path) {
	return config.getStringList(path);
    }
    
    public void setList(String path, List<String> list) {
	config.set(path, list);
	try {
	    config.save(this.configFile);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
    
    public void setUniqueList(String path, List<String> list) {
	config.set(path, uniqueList(list));
	try {
	    config.save(this.configFile);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
    
    
    
    //private support functions
    
    private void copy(InputStream in, File file) {
	 try {
	        // Copies in chunks of 1024 bytes until read returns -1 or 0; any exception is reduced
	        // to a logged warning.
	        OutputStream out = new FileOutputStream(file);
	        byte[] buf = new byte[1024];
	        int len;
	        while((len=in.read(buf))>0){
	            out.write(buf,0,len);
	            }
	        out.flush();
	        out.close();
	        in.close();
	    }
	 
	 catch (Exception e){
         Bukkit.getLogger().warning(pluginName+" Warning in CopyFunction_Config [Only a WARNING!]");
	 }  
	}
    
    private List<String> uniqueList(List<String> list) {
	return new ArrayList<String>(new HashSet<String>(list));
    }
   
   
}
