// Stand-in for the Bukkit server API: a plugin's config.yml, read over the defaults in its jar.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	public class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	private final Options options = new Options();
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;

	/** values: the data folder's config.yml; defaults: the jar's; either may be null when missing. */
	public FileConfiguration(URL values, URL defaults) throws IOException {
		this.values = read(values);
		this.defaults = read(defaults);
	}

	/** A YAML file's top-level map, empty when there is no file or it holds nothing. */
	public static Map<String, Object> read(URL url) throws IOException {
		if (url == null)
			return new LinkedHashMap<>();
		try (InputStream in = url.openStream()) {
			Map<String, Object> map = new Yaml().load(in);
			return map == null ? new LinkedHashMap<>() : map;
		}
	}

	public Options options() {
		return options;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public int getInt(String path) {
		return get(path) instanceof Number value ? value.intValue() : 0;
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults)
			defaults.forEach(values::putIfAbsent);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
	}
}
