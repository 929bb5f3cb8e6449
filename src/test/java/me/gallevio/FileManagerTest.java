/*
 * Tests FileManager against a temporary folder. Each FileManager gets its bundled default as a
 * byte stream. A second FileManager over the same folder then shows what the first one wrote to
 * disk.
 */
package me.gallevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {
    
    private final PluginDescriptionFile pdf = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
    private final Logger log = Logger.getLogger("FileManagerTest");
    
    @TempDir
    File folder;
    
    /**
     * Every FileManager here works on test.yml in the temporary folder. The bundled text stands
     * for the default file, and config_neu is passed through unchanged.
     */
    private FileManager open(String bundled, boolean config_neu) {
	return new FileManager(pdf, log, "test.yml", folder.getPath(), new ByteArrayInputStream(bundled.getBytes()), config_neu);
    }
    
    
    /**
     * The stored file says Version 0.9 and the bundled one says 1.0. With config_neu false the
     * stored value "old" stays. With it true the bundled file's "new" wins, and the previous text
     * is kept whole in test.yml.old.
     */
    @Test
    void aChangedVersionReplacesTheFileOnlyWithConfigNeu() throws Exception {
	String old = "Version: '0.9'\nvalue: old\n";
	Files.writeString(new File(folder, "test.yml").toPath(), old);
	assertEquals("old", open("Version: '1.0'\nvalue: new\n", false).getValue("value"));
	
	assertEquals("new", open("Version: '1.0'\nvalue: new\n", true).getValue("value"));
	assertEquals(old, Files.readString(new File(folder, "test.yml.old").toPath()));
    }
    
    /**
     * Both lists are written and then read through a second FileManager, so any dropping of
     * duplicates must survive the file. The unique list keeps two entries in either order, and
     * getUniqueValueList removes the repeated Paris of a plain list on reading.
     */
    @Test
    void uniqueListsDropDuplicatesThroughTheFile() {
	FileManager file = open("Version: '1.0'\n", false);
	file.setUniqueList("Lists.Unique", List.of("Paris", "Tokyo", "Paris"));
	file.setList("Lists.Plain", List.of("Paris", "Paris"));
	
	FileManager reread = open("Version: '1.0'\n", false);
	List<String> unique = reread.getList("Lists.Unique");
	assertEquals(2, unique.size());
	assertEquals(new HashSet<String>(List.of("Paris", "Tokyo")), new HashSet<String>(unique));
	assertEquals(List.of("Paris"), reread.getUniqueValueList("Lists.Plain"));
    }
}
