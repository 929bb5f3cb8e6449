// Stand-in for the Bukkit server API, which can't be had here: only the members that the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of YAML values, read and written by dotted paths such as "Lists.WorldsList". A map below
 * it is a section of its own.
 */
public class ConfigurationSection {

	protected final Map<String, Object> map;

	protected ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	public Object get(String path) {
		return get(path, null);
	}

	public Object get(String path, Object def) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map))
				return def;
			value = ((Map<?, ?>) value).get(key);
		}
		return value == null ? def : section(value);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/** The values right below this section. */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : map.entrySet())
			values.put(entry.getKey(), section(entry.getValue()));
		return values;
	}

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		List<?> values = getList(path);
		if (values != null)
			for (Object value : values)
				list.add(String.valueOf(value));
		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) value) : value);
	}

	@SuppressWarnings("unchecked")
	private static Object section(Object value) {
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : value;
	}
}
