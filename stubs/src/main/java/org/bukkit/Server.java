// Stand-in for the Bukkit server API: a server that loads one plugin through its plugin.yml, lets players
// join, leave and type commands, and moves time by ticks. Its main reads those steps as typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	/** Every message a player or the console got, and every log line, as printed, without colour codes. */
	public final List<String> lines = new ArrayList<>();
	public final CommandSender console = new CommandSender(this, "CONSOLE", null);
	/** Null until the first world loads, after the plugin's class is built. */
	ScoreboardManager scoreboardManager;
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<Player> players = new ArrayList<>();
	private final File pluginsFolder;
	private boolean echo;
	private JavaPlugin plugin;
	private Map<String, Map<String, Object>> commands;

	/** pluginsFolder: where each plugin's data folder lies. */
	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.server = this;
	}

	public List<Player> getOnlinePlayers() {
		return new ArrayList<>(players);
	}

	/** The player of that exact name, else the one whose name starts with it, the closest in length. */
	public Player getPlayer(String name) {
		Player found = null;
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name))
				return player;
			if (player.getName().regionMatches(true, 0, name, 0, name.length())
					&& (found == null || player.getName().length() < found.getName().length()))
				found = player;
		}
		return found;
	}

	/** The online player of exactly that name. */
	public Player player(String name) {
		return players.stream().filter(p -> p.getName().equals(name)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No player " + name + " is online"));
	}

	public Player join(String name, String... permissions) {
		Player player = new Player(this, name, List.of(permissions));
		players.add(player);
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player);
	}

	public void tick(long ticks) {
		for (long i = 0; i < ticks; i++)
			scheduler.tick();
	}

	public void print(String line) {
		line = ChatColor.stripColor(line);
		lines.add(line);
		if (echo)
			System.out.println(line);
	}

	/** Reads plugin.yml from the loader, creates the class that it names and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description = FileConfiguration.read(loader.getResource("plugin.yml"));
		String name = (String) description.get("name");
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		scoreboardManager = new ScoreboardManager();
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + name + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		plugin.init(new File(pluginsFolder, name), loader, logger);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		plugin.onDisable();
	}

	/** The sender types a line such as "/votekick bob". */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().substring(1).split("\\s+");
		String label = words[0];
		Map<String, Object> command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	/** Loads the plugin jar named first, then reads steps from standard input (see the README). */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		server.echo = true;
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
				case "join" -> server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
				case "quit" -> server.quit(server.player(words[1]));
				case "tick" -> server.tick(Long.parseLong(words[1]));
				case "board" -> {
					String sidebar = server.player(words[1]).sidebar();
					System.out.println(sidebar == null ? words[1] + " has no sidebar" : sidebar);
				}
				default -> {
					if (line.trim().startsWith("/"))
						server.dispatch(server.console, line);
					else if (words.length > 1 && words[1].startsWith("/"))
						server.dispatch(server.player(words[0]), line.substring(line.indexOf('/')));
					else if (!line.isBlank())
						System.out.println("Unknown step: " + line);
				}
				}
			} catch (RuntimeException e) {
				System.out.println("Cannot do that: " + e);
			}
		}
		server.stop();
	}
}
