/*
 * Runs at most one vote to kick a named online player. /votekick records the other online players
 * as eligible voters and sets the needed total, shows the shared sidebar board to everyone and
 * schedules a timeout. /vote counts each eligible voter once until votes reach needed, then kicks
 * the target. /stopvote, the timeout and the target quitting end the vote early. Each ending
 * clears both lists, resets activekick and player, and gives every online player a fresh empty
 * scoreboard, which lets the next /votekick pass the activekick check.
 */
package me.rallatra.VoteKick;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * One vote kick runs at a time; votes (cast) and needed live in fields shared by the commands,
 * the timeout task and the quit handler.
 */
public class Main extends JavaPlugin implements Listener {

	/**
	 * Created once in onEnable; board holds the single objective whose two scores make up the
	 * sidebar shown during a vote.
	 */
	ScoreboardManager managerscoreboard;
	Scoreboard board;
	Objective objective;
	Score votesneeded;
	Score votescurrent;

	@Override
	public void onEnable() {
		managerscoreboard = Bukkit.getScoreboardManager();
		board = managerscoreboard.getNewScoreboard();
		objective = board.registerNewObjective("vote kick", "dummy");
		votesneeded = objective.getScore(ChatColor.GREEN + "Votes needed:");
		votescurrent = objective.getScore(ChatColor.GREEN + "Current votes:");
		Bukkit.getPluginManager().registerEvents(this, this);
		getLogger().info("Plugin activated and ready for use!");
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		objective.setDisplayName("Vote kick");
		votesneeded.setScore(0);
		votescurrent.setScore(0);

		// Players online at enable get a new empty scoreboard, so the sidebar appears only once a
		// vote assigns them board.
		for (Player online : Bukkit.getServer().getOnlinePlayers())
			online.setScoreboard(managerscoreboard.getNewScoreboard());
	}

	@Override
	public void onDisable() {
		getLogger().info("Plugin deactivated, thank you for using this plugin!");
	}

	/**
	 * Both lists hold Player.toString() values, not names; /vote and the quit handler look entries
	 * up in that same form, so adds and lookups must stay consistent.
	 */
	public List<String> playersvoted = new ArrayList<String>();
	public List<String> playerscanvote = new ArrayList<String>();
	public Player player = null;
	public int votes;
	public int needed;
	/**
	 * Scheduler id of the current timeout, kept so the kick, /stopvote and quit endings can cancel
	 * it.
	 */
	public int timeouttask;
	public boolean activekick = false;

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Every branch requires a Player sender; any other sender falls through to return false.
		if (cmd.getName().equalsIgnoreCase("votekick") && sender instanceof Player) {
			if (!sender.hasPermission("votekick.start")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to this command!");
				return true;
			}

			else if (activekick) {
				sender.sendMessage(ChatColor.RED + "There is already a vote kick running...");
				return true;
			}

			else if (args.length != 1) {
				sender.sendMessage(ChatColor.GOLD + "Correct usage: " + ChatColor.RED + "/votekick <player name>");
				return true;
			}

			else if (sender.getName().equalsIgnoreCase(args[0])) {
				sender.sendMessage(ChatColor.RED + "You can't vote to kick yourself");
				return true;
			}

			else {
				needed = 0;
				votes = 0;
				// If the lookup fails, activekick is still false and nothing was shown yet, so
				// returning needs no cleanup.
				player = Bukkit.getServer().getPlayer(args[0]);
				if (player == null) {
					sender.sendMessage(ChatColor.RED + "That player is not online!");
					return true;
				}
				objective.setDisplayName(ChatColor.GOLD + "Vote kick - " + player.getName());

				// Everyone online except the target, compared by name, becomes an eligible voter
				// and adds one to needed; the target also gets the board.
				for (Player online : Bukkit.getServer().getOnlinePlayers()) {
					if (!online.getName().equals(player.getName())) {
						needed++;
						playerscanvote.add(online.toString());
					}

					online.setScoreboard(board);
				}

				// needed is 1 when only the sender and target are online, for example 2 players;
				// the board and eligible list just set up are undone.
				if (needed == 1) {
					sender.sendMessage(ChatColor.RED + "Minimum 3 players (2 + 1 victim) needed to start a vote");
					playersvoted.clear();
					playerscanvote.clear();
					activekick = false;
					player = null;

					for (Player online : Bukkit.getServer().getOnlinePlayers())
						online.setScoreboard(managerscoreboard.getNewScoreboard());

					Bukkit.getScheduler().cancelTask(timeouttask);
					return true;
				}

				else if (needed > 3)
					needed--;

				// needed is now the eligible count, lowered by one only above 3: 3 online gives 2,
				// 4 online gives 3, 5 online gives 4 then 3.
				votes = 0;
				votesneeded.setScore(needed);
				votescurrent.setScore(votes);
				Bukkit.broadcastMessage(ChatColor.GOLD + "Voting to kick player " + ChatColor.GREEN + player);
				Bukkit.broadcastMessage(ChatColor.GOLD + "Use /vote if you want this player to be kicked");
				// Set only after all early returns, so a rejected start never leaves a vote marked
				// active.
				activekick = true;

				// The timeout resets the same state as the other endings; its id is stored so they
				// can stop it from firing later.
				timeouttask = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

					@Override
					public void run() {
						playersvoted.clear();
						playerscanvote.clear();
						activekick = false;
						Bukkit.broadcastMessage(ChatColor.GOLD
								+ "Current vote kick was stopped by running out of time!");
						player = null;

						for (Player online : Bukkit.getServer().getOnlinePlayers()) {
							online.setScoreboard(managerscoreboard.getNewScoreboard());
						}
					}
				}, 3600L); // 3600 ticks = 3 minutes
				return true;
			}
		}

		else if (cmd.getName().equalsIgnoreCase("vote") && sender instanceof Player) {
			if (!sender.hasPermission("votekick.vote")) {
				sender.sendMessage(ChatColor.RED + "You do not have enough permissions to use this command!");
				return true;
			}

			else if (!activekick) {
				sender.sendMessage(ChatColor.RED + "There is not an active vote kick");
				return true;
			}

			else if (sender.getName().equals(player.getName())) {
				sender.sendMessage(ChatColor.RED + "You can't vote to kick yourself");
				return true;
			}

			else if (playersvoted.contains(sender.toString())) {
				sender.sendMessage(ChatColor.RED + "You already voted!");
				return true;
			}

			else if (!(playerscanvote.contains(sender.toString()))) {
				sender.sendMessage(ChatColor.RED + "You can't vote because you joined after starting to vote");
				return true;
			}

			else {
				votes++;
				votescurrent.setScore(votes);
				playersvoted.add(sender.toString());

				// The kick fires once the count reaches the needed total.
				if (votes >= needed) {
					playersvoted.clear();
					playerscanvote.clear();
					activekick = false;
					// The kick uses player before it is cleared below.
					player.kickPlayer("Vote kicked");
					Bukkit.broadcastMessage(ChatColor.GOLD + "Current vote kick ended, player kicked");
					player = null;

					for (Player online : Bukkit.getServer().getOnlinePlayers())
						online.setScoreboard(managerscoreboard.getNewScoreboard());

					// Cancelling keeps the timeout from broadcasting and resetting scoreboards
					// after the vote has already ended.
					Bukkit.getScheduler().cancelTask(timeouttask);
					return true;
				}
				return true;
			}
		}

		else if (cmd.getName().equalsIgnoreCase("stopvote") && sender instanceof Player) {
			if (!sender.hasPermission("votekick.stopvote")) {
				sender.sendMessage(ChatColor.RED + "You do not have permissions to this command!");
				return true;
			}

			else if (!activekick) {
				sender.sendMessage(ChatColor.RED + "There is not an active vote kick");
				return true;
			}

			else {
				playersvoted.clear();
				playerscanvote.clear();
				activekick = false;
				Bukkit.broadcastMessage(ChatColor.GOLD + "Current vote kick was stopped by an admin!");
				player = null;

				for (Player online : Bukkit.getServer().getOnlinePlayers())
					online.setScoreboard(managerscoreboard.getNewScoreboard());

				Bukkit.getScheduler().cancelTask(timeouttask);
				return true;
			}
		}

		return false;
	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e) {
		if (activekick) {
			// The leaving player's own scoreboard is reset whether or not the vote continues.
			e.getPlayer().setScoreboard(managerscoreboard.getNewScoreboard());

			// An eligible voter leaving lowers needed, and one who had voted also lowers votes;
			// with needed 3 and votes 2, such a voter leaving leaves needed 2 and votes 1.
			if (playerscanvote.contains(e.getPlayer().toString())) {
				playerscanvote.remove(e.getPlayer().toString());
				needed--;
			}

			if (playersvoted.contains(e.getPlayer().toString())) {
				playersvoted.remove(e.getPlayer().toString());
				votes--;
			}

			// The target leaving ends the vote with the same reset as /stopvote.
			if (e.getPlayer().getName().equals(player.getName())) {
				playersvoted.clear();
				playerscanvote.clear();
				activekick = false;
				Bukkit.broadcastMessage(ChatColor.GOLD
						+ "Current vote kick was stopped because player voted left the game!");
				player = null;

				for (Player online : Bukkit.getServer().getOnlinePlayers())
					online.setScoreboard(managerscoreboard.getNewScoreboard());

				Bukkit.getScheduler().cancelTask(timeouttask);
			}
		}
	}
}
