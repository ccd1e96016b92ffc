// Stand-in for the Bukkit server API: whoever types commands; the console holds every permission.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Server;

public class CommandSender {
	protected final Server server;
	private final String name;
	private final List<String> permissions;

	/** permissions null: holds them all. */
	public CommandSender(Server server, String name, List<String> permissions) {
		this.server = server;
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return permissions == null || permissions.contains(permission);
	}
}
