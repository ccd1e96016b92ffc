// Stand-in for the Bukkit server API: an online player.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends CommandSender {
	private Scoreboard scoreboard;

	public Player(Server server, String name, List<String> permissions) {
		super(server, name, permissions);
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	/** What the player's sidebar shows: its title, then each entry with its score; null when none. */
	public String sidebar() {
		return scoreboard == null ? null : scoreboard.sidebar();
	}

	public void kickPlayer(String reason) {
		sendMessage(reason);
		server.quit(this);
	}

	@Override
	public String toString() {
		return getName();
	}
}
