/*
 * Runs a kick vote against one online player at a time, with the running counts shown on a sidebar
 * scoreboard. onEnable builds that shared scoreboard and reads custommode and customvotes from the
 * config. onCommand handles /votekick, /vote and /stopvote, and onPlayerLeave adjusts the counts
 * when someone quits. These share the fields player, votes, needed, the two lists, activekick and
 * timeouttask, so /vote and /stopvote only act after /votekick has set them. Every way a vote ends
 * clears the lists, resets activekick and player, and swaps in fresh empty scoreboards.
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
 * One vote kick runs at a time; player, votes (cast), needed, the two name lists and timeouttask
 * hold its state between commands and events.
 */
public class Main extends JavaPlugin implements Listener {
	private ScoreboardManager managerscoreboard;
	private Scoreboard board;
	private Objective objective;
	private Score votesneeded ;
	private Score votescurrent;
	/**
	 * When true, needed is replaced by customvotes at vote start, and voters who quit no longer
	 * lower needed.
	 */
	private Boolean custommode;
	private int customvotes;
      @Override
    public void onEnable() {
    	managerscoreboard = Bukkit.getScoreboardManager();
    	board = managerscoreboard.getNewScoreboard();
    	// The "dummy" criterion means the two scores change only when this code sets them.
    	objective = board.registerNewObjective("vote kick", "dummy");
        votesneeded = objective.getScore( ChatColor.GREEN + "Votes needed:");
        votescurrent = objective.getScore (ChatColor.GREEN + "Current votes:");
        Bukkit.getPluginManager().registerEvents(this,this);
        getLogger().info("Plugin activated and ready for use!");
        // One objective on the sidebar of the shared board, which only players given that board
        // during a vote see.
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
    	objective.setDisplayName("Vote kick");       
    	votesneeded.setScore(0);
    	votescurrent.setScore(0);
    	// Each online player gets an empty scoreboard, so the vote sidebar stays hidden until a
    	// vote starts.
    	for (Player online : Bukkit.getServer().getOnlinePlayers()) {
    		online.setScoreboard(managerscoreboard.getNewScoreboard());
    	 }	

    	getConfig().options().copyDefaults(true);
        // Save your config
        saveDefaultConfig();
        saveConfig();
		// A missing customvotes key also forces normal mode below, so custom mode needs both keys
		// present.
		if (getConfig().contains("custommode")) {	
			custommode = getConfig().getBoolean("custommode");
		}
		else {
    	custommode = false;
        getLogger().info("Cannot find 'custommode' on the config, using normal mode.");
		}
		if (getConfig().contains("customvotes")) {	
			customvotes = getConfig().getInt("customvotes");		      
		}
		else {
		getLogger().info("Cannot find 'customvotes' on the config, plugin will use normal mode!");
		custommode = false;
		}
    }
    @Override
    public void onDisable() {
    
    	getLogger().info("Plugin deactivated, thank you for using this plugin!");
    // Save config before disabling plugin
        saveConfig();
    }
    /**
     * Both lists store Player.toString() values rather than names, and every membership check in
     * /vote and the quit handler uses that same form.
     */
    public List<String> playersvoted = new ArrayList<String>();
    public List<String> playerscanvote = new ArrayList<String>();
    public Player player = null;
    public int votes;
    public int needed;
    /**
     * Scheduler id of the timeout task, cancelled by every other path that ends a vote so the
     * stale timeout cannot fire later.
     */
    public int timeouttask;
    public boolean activekick = false;
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	if (cmd.getName().equalsIgnoreCase("votekick") && sender instanceof Player) {
    			if (!sender.hasPermission("votekick.start")) {
    				sender.sendMessage(ChatColor.RED + "You do not have permission to this command!");
    				return true;    			
    			}
    	    	
    			if (activekick) {
    				sender.sendMessage(ChatColor.RED + "There is already a vote kick running...");
    				return true;
    			}
    			
    			if (args.length !=1 ) {
    				sender.sendMessage(ChatColor.GOLD + "Correct usage: " + ChatColor.RED + "/votekick <player name>");
    				return true;
    			}
    			
    			 // Looks up an online player from the argument and yields null when none matches,
    			 // which the next check rejects.
    			 player = Bukkit.getServer().getPlayer(args[0]);
    			 if (player == null) {
    				 sender.sendMessage(ChatColor.RED + "That player is not online!");
    				 return true;
    			 }
    			 if (player.hasPermission("votekick.exempt")) {
     				sender.sendMessage(ChatColor.RED + "You can't vote kick this player!");
    				 return true;
    			 } 
    			 if (sender.getName().equals(player.getName())) {
    				 sender.sendMessage(ChatColor.RED + "You can't vote to kick yourself");
    				 return true;
    			 }
    			 needed = 0;
    			 votes = 0;
    			 objective.setDisplayName(ChatColor.GOLD + "Vote kick - " + player.getName());
    			 // Each online holder of votekick.vote other than the target counts toward needed
    			 // and is recorded as eligible. The target still gets the board if it holds the
    			 // permission.
    			 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
    				    if (online.hasPermission("votekick.vote")) {
    				    	if (!(online.getName().equals(player.getName()))) {
    				    	needed++;
    				    	playerscanvote.add(online.toString());    				    	
    				    	}
    				    	online.setScoreboard(board);
    				    }   				 
    			 }
    			 // One eligible voter means too few players, so the setup is undone and no vote
    			 // starts. For example, only the sender and the target are online. A count of zero
    			 // does not match this check.
    			 if (needed == 1) {
    				 sender.sendMessage(ChatColor.RED + "Minimum 3 players (2 + 1 victim) needed to start a vote");   				
    				 playersvoted.clear();
    				 playerscanvote.clear();
    				 activekick = false;
    				 player = null;
    				 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
      					online.setScoreboard(managerscoreboard.getNewScoreboard());
    	    		 }
    				 Bukkit.getScheduler().cancelTask(timeouttask);
    				 return true;
    			 }
    			 // Above three eligible voters one is forgiven: 5 eligible gives a target of 4,
    			 // while 2 or 3 eligible must all vote.
    			 if (needed>3) {
    				 needed--;
    			 }
    			 		votes = 0;
    					// Custom mode ignores the computed count entirely, whatever number of
    					// players is online.
    					if (custommode == true) {
    			        needed = customvotes; 
    					}
    				    votesneeded.setScore(needed);
    				    votescurrent.setScore(votes);
	    				 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
	    				    if (online.hasPermission("votekick.vote")) {
	    				    	online.sendMessage(ChatColor.GOLD + "Voting to kick player " +  ChatColor.GREEN + player);
	    				    	online.sendMessage(ChatColor.GOLD + "Use /vote if you want this player to be kicked");
	    				    }
	    			 }
	    				activekick = true;
	    			 // After 3600 ticks with no other ending, the task resets the vote and tells
	    			 // voters it timed out. Its id is kept so the other endings can cancel it.
	    			 timeouttask = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    				    public void run() {
	    				    	playersvoted.clear();
	    		   				 playerscanvote.clear();
	    		   				 activekick = false;
	    		   				 player = null;
	    		   				 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
	    		   					    if (online.hasPermission("votekick.vote")) {
	    		   					    	online.setScoreboard(managerscoreboard.getNewScoreboard());
	    		   					    	online.sendMessage(ChatColor.GOLD + "Current vote kick was stopped by running out of time!");
	    		   					    }
	    		   				 }
	    				    }
	    				}, 3600); // three minutes at the normal 20 ticks per second
	    				 return true;
    			 
    	    
    	}
    	else if (cmd.getName().equalsIgnoreCase("vote") && sender instanceof Player) {
    		if (!sender.hasPermission("votekick.vote")) {
				sender.sendMessage(ChatColor.RED + "You do not have enough permissions to use this command!");
				return true;    			
			}
    		if (!activekick) {
				sender.sendMessage(ChatColor.RED + "There is not an active vote kick");

    			return true;
    		}
    		// player is set whenever activekick is true, because /votekick assigns it before
    		// setting the flag.
    		if (sender.getName().equals(player.getName())) {
				sender.sendMessage(ChatColor.RED + "You can't vote to kick yourself");
   				 return true;
   			 }
    		if (playersvoted.contains(sender.toString())) {
    			sender.sendMessage(ChatColor.RED + "You already voted!");
    			return true;
    		}
    		// Only players recorded when the vote started may vote, so anyone who joined later is
    		// absent from the list.
    		if (!playerscanvote.contains(sender.toString()))  {
    			sender.sendMessage(ChatColor.RED + "You can't vote because you joined after starting to vote");
    			return true;
    		}
    		votes++;
    		votescurrent.setScore(votes);
    		playersvoted.add(sender.toString());
    		// The kick happens once the count reaches the target.
    		if (votes >= needed) {
    			
    			// State is cleared before kickPlayer so that the resulting quit finds activekick
    			// false, and onPlayerLeave then leaves this finished vote alone.
    			playersvoted.clear();
   				 playerscanvote.clear();
   				 activekick = false;
    			player.kickPlayer("Vote kicked");
    			Bukkit.broadcastMessage( ChatColor.GOLD +  "Current vote kick ended, player kicked");
				 player = null;
				 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
  					online.setScoreboard(managerscoreboard.getNewScoreboard());
	    		 }
				 Bukkit.getScheduler().cancelTask(timeouttask);
    			return true;
    		}
    		else  {
    			return true;
    		}
  
    	}
    	else if (cmd.getName().equalsIgnoreCase("stopvote") && sender instanceof Player) {

    		if (!sender.hasPermission("votekick.stopvote")) {
       			sender.sendMessage(ChatColor.RED + "You do not have permissions to this command!");
       			
      			 
    			return true;    			
    		}
    		if (!activekick) {
    			sender.sendMessage(ChatColor.RED + "There is not an active vote kick");
      			 
    			return true;
    		}

			playersvoted.clear();
			 playerscanvote.clear();
			 activekick = false;
			 player = null;
			 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
				    if (online.hasPermission("votekick.vote")) {
				    	online.setScoreboard(managerscoreboard.getNewScoreboard());
				    	online.sendMessage(ChatColor.GOLD + "Current vote kick was stopped by an admin!");
				    }
			}
			 Bukkit.getScheduler().cancelTask(timeouttask);
			return true;

    	}
			// Other commands, and senders that are not players, return false, which Bukkit answers
			// with the command's usage text.
			return false;
}
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {

    	// Outside a running vote a quit changes nothing here.
    	if (activekick) {
    		e.getPlayer().setScoreboard(managerscoreboard.getNewScoreboard());
    		// In normal mode an eligible voter leaving lowers the target, for example from 4 to 3.
    		// The lowered target is only compared against votes on the next /vote.
    		if (!custommode && playerscanvote.contains(e.getPlayer().toString())) {
    		playerscanvote.remove(e.getPlayer().toString());
    		needed--;
    		}    		
    		// A voter who leaves has their vote withdrawn, so they can no longer push the count
    		// toward needed.
    		if (playersvoted.contains(e.getPlayer().toString())) {
    		playersvoted.remove(e.getPlayer().toString());
    		votes--;
    		}
    		 // The target leaving ends the vote without a kick, since there is no one left to
    		 // remove.
    		 if (e.getPlayer().getName().equals(player.getName()))  {
    				playersvoted.clear();
    	   			 playerscanvote.clear();
    	   			 activekick = false;
    	   			 player = null;
    	   			 for (Player online : Bukkit.getServer().getOnlinePlayers()) {
    					    if (online.hasPermission("votekick.vote")) {
    					    	online.setScoreboard(managerscoreboard.getNewScoreboard());
    					    	online.sendMessage(ChatColor.GOLD + "Current vote kick was stopped because player voted left the game!");
    					    }
    	   				 }
    	   			 Bukkit.getScheduler().cancelTask(timeouttask);
    	   			 
    		 }
     	  }

    }
 
}
