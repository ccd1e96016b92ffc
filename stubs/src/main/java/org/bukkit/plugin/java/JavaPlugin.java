// Stand-in for the Bukkit server API: the base class of a plugin, which the server loads and enables.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Any class loader may build this stub, unlike Bukkit, whose JavaPlugin constructor throws unless
 * a plugin class loader loaded the class.
 */
public class JavaPlugin {
	private File configFile;
	private ClassLoader loader;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the server once the plugin is created, before it is enabled. */
	public void init(File dataFolder, ClassLoader loader, Logger logger) {
		this.configFile = new File(dataFolder, "config.yml");
		this.loader = loader;
		this.logger = logger;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		try {
			if (config == null)
				config = new FileConfiguration(configFile.exists() ? configFile.toURI().toURL() : null,
						loader.getResource("config.yml"));
			return config;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		if (configFile.exists())
			return;
		configFile.getParentFile().mkdirs();
		try (InputStream in = loader.getResourceAsStream("config.yml")) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			logger.severe("Could not save config to " + configFile + ": " + e);
		}
	}
}
