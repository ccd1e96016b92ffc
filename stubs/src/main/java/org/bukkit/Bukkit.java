// Stand-in for the Bukkit server API: static access to the one running stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static ScoreboardManager getScoreboardManager() {
		return server.scoreboardManager;
	}

	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}

	public static BukkitScheduler getScheduler() {
		return server.scheduler;
	}

	/**
	 * Returns nothing in this stub, unlike Bukkit, which returns how many received the message.
	 */
	public static void broadcastMessage(String message) {
		for (Player player : server.getOnlinePlayers())
			player.sendMessage(message);
		server.console.sendMessage(message);
	}
}
