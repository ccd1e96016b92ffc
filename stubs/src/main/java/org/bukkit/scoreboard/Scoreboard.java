// Stand-in for the Bukkit server API: a board of objectives, one of which a player may see in the sidebar.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class Scoreboard {
	private final List<Objective> objectives = new ArrayList<>();

	public Objective registerNewObjective(String name, String criteria) {
		Objective objective = new Objective(name);
		objectives.add(objective);
		return objective;
	}

	/** The sidebar's title, then each entry with its score; null when no objective is in the sidebar. */
	public String sidebar() {
		for (Objective objective : objectives)
			if (objective.slot == DisplaySlot.SIDEBAR) {
				StringBuilder text = new StringBuilder(objective.displayName);
				objective.scores.forEach((entry, score) -> text.append('\n').append(entry).append(' ').append(score));
				return ChatColor.stripColor(text.toString());
			}
		return null;
	}
}
