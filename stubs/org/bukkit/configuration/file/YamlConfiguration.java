// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	/** Empty where the file is missing. */
	public static YamlConfiguration loadConfiguration(File file) {
		Map<String, Object> map = null;
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			map = new Yaml().load(reader);
		} catch (IOException e) {
		}
		return new YamlConfiguration(map == null ? new LinkedHashMap<String, Object>() : map);
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, writer);
		}
	}
}
