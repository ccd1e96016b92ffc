/*
 * Drives the vote-kick plugin end to end through typed commands and checks the exact lines printed
 * to players, the console and the plugin log, and each player's sidebar. Each test gets a fresh
 * server in its own temporary folder, joins players, has them type /votekick, /vote or /stopvote,
 * and may make players quit or move time by ticks.
 */
package me.rallatra.VoteKick;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin in the stand-in server, loaded through its plugin.yml as a server loads it. */
class MainTest {
	static final String TIMEOUT = "Current vote kick was stopped by running out of time!";
	@TempDir
	File dir;
	Server server;

	@BeforeEach
	void start() throws Exception {
		server = new Server(dir);
		// load also enables the plugin, so its startup log line is printed before each test body
		// runs.
		server.load(getClass().getClassLoader());
	}

	void join(String... names) {
		for (String name : names)
			server.join(name, "votekick.start", "votekick.vote", "votekick.stopvote");
	}

	void type(String name, String line) {
		// A null name types as the console, which holds every permission; any other name must be
		// an online player's exact name, or the lookup throws.
		server.dispatch(name == null ? server.console : server.player(name), line);
	}

	boolean said(String name, String message) {
		// Lines are kept without colour codes and must match whole, so part of a message does not
		// count.
		return server.lines.contains("[" + name + "] " + message);
	}

	void told(String name, String message) {
		assertTrue(said(name, message), message);
	}

	String board(String name) {
		// Null once the player has no sidebar, which is how tests tell that no vote is running.
		return server.player(name).sidebar();
	}

	@Test
	void enableLogsActivation() {
		// Log lines print under the plugin's name from plugin.yml, so this names the log, not a
		// player.
		told("VoteKick", "Plugin activated and ready for use!");
	}

	@Test
	void disableLogsDeactivation() {
		server.stop();
		told("VoteKick", "Plugin deactivated, thank you for using this plugin!");
	}

	@Test
	void votekickStartsVoteOnPartialName() {
		join("alice", "bob", "carol");
		type("alice", "/votekick bo");
		// "bo" matches bob by prefix; with three online and bob the target, 2 votes are needed.
		assertEquals("Vote kick - bob\nVotes needed: 2\nCurrent votes: 0", board("carol"));
		told("carol", "Voting to kick player bob");
		told("CONSOLE", "Use /vote if you want this player to be kicked");
	}

	@Test
	void votesReachingNeededCountKickTarget() {
		join("alice", "bob", "carol");
		type("alice", "/votekick bob");
		type("carol", "/vote");
		assertTrue(board("alice").endsWith("Current votes: 1"));
		type("alice", "/vote");
		told("bob", "Vote kicked");
		told("CONSOLE", "Current vote kick ended, player kicked");
		assertNull(board("alice"));
		// A full 3600 ticks after the kick, no timeout fires.
		server.tick(3600);
		assertFalse(said("alice", TIMEOUT));
	}

	@Test
	void stopvoteEndsVote() {
		join("alice", "bob", "carol");
		type("alice", "/votekick bob");
		type("carol", "/stopvote");
		told("alice", "Current vote kick was stopped by an admin!");
		assertNull(board("alice"));
		server.tick(3600);
		assertFalse(said("alice", TIMEOUT));
	}

	@Test
	void voteTimesOutAfter3600Ticks() {
		join("alice", "bob", "carol");
		type("alice", "/votekick bob");
		// 3599 ticks leave the vote open and one more ends it, so the timeout falls exactly 3600
		// ticks after the start.
		server.tick(3599);
		assertFalse(said("alice", TIMEOUT));
		server.tick(1);
		told("alice", TIMEOUT);
		assertNull(board("carol"));
	}

	@Test
	void leavingVoterLowersNeededCountAndWithdrawsVote() {
		join("alice", "bob", "carol", "dave");
		type("alice", "/votekick dave");
		type("carol", "/vote");
		Player carol = server.player("carol");
		server.quit(carol);
		assertNull(carol.sidebar());
		type("alice", "/vote");
		assertFalse(said("dave", "Vote kicked"));
		type("bob", "/vote");
		told("dave", "Vote kicked");
	}

	@Test
	void leavingTargetEndsVote() {
		join("alice", "bob", "carol");
		type("alice", "/votekick bob");
		server.quit(server.player("bob"));
		told("alice", "Current vote kick was stopped because player voted left the game!");
		assertNull(board("alice"));
	}

	@Test
	void timeoutOfVoteEndedByLeavingTargetSparesNextVote() {
		join("alice", "bob", "carol", "dave");
		type("alice", "/votekick bob");
		// The first vote ends at tick 0 and the second starts at tick 100; nothing is said at
		// 3600, when the first would have timed out, but at 3700 the second does.
		server.quit(server.player("bob"));
		server.tick(100);
		type("alice", "/votekick carol");
		server.tick(3500);
		assertFalse(said("alice", TIMEOUT));
		server.tick(100);
		told("alice", TIMEOUT);
	}

	@Test
	void voteOverNeededCountAfterVoterLeftKicks() {
		join("alice", "bob", "carol", "dave", "eve");
		type("alice", "/votekick eve");
		type("alice", "/vote");
		type("bob", "/vote");
		server.quit(server.player("carol"));
		type("dave", "/vote");
		told("eve", "Vote kicked");
	}

	@Test
	void consoleGetsUsage() {
		// The console gets usage text instead of a vote, though it holds every permission.
		type(null, "/votekick bob");
		told("CONSOLE", "/votekick <player>");
	}

	@Test
	void votekickRefusals() {
		join("alice", "bob", "carol");
		server.join("eve", "votekick.vote");
		type("eve", "/votekick bob");
		told("eve", "You do not have permission to this command!");
		type("alice", "/votekick zed");
		told("alice", "That player is not online!");
		type("alice", "/votekick bob carol");
		told("alice", "Correct usage: /votekick <player name>");
		type("alice", "/votekick alice");
		told("alice", "You can't vote to kick yourself");
		assertNull(board("alice"));
		type("alice", "/votekick bob");
		type("carol", "/votekick alice");
		told("carol", "There is already a vote kick running...");
		assertTrue(board("carol").startsWith("Vote kick - bob"));
	}

	@Test
	void voteRefusals() {
		join("alice", "bob", "carol", "dave");
		type("alice", "/vote");
		told("alice", "There is not an active vote kick");
		type("alice", "/votekick dave");
		server.join("erin", "votekick.vote");
		server.join("frank");
		// frank lacks permission and erin joined late; neither they, the target dave, nor alice's
		// repeat is counted, so the count stays 1.
		type("frank", "/vote");
		told("frank", "You do not have enough permissions to use this command!");
		type("dave", "/vote");
		told("dave", "You can't vote to kick yourself");
		type("alice", "/vote");
		type("alice", "/vote");
		told("alice", "You already voted!");
		type("erin", "/vote");
		told("erin", "You can't vote because you joined after starting to vote");
		assertTrue(board("alice").endsWith("Current votes: 1"));
	}

	@Test
	void stopvoteRefusals() {
		join("alice", "bob", "carol");
		type("alice", "/stopvote");
		told("alice", "There is not an active vote kick");
		server.join("eve", "votekick.start", "votekick.vote");
		type("alice", "/votekick bob");
		type("eve", "/stopvote");
		told("eve", "You do not have permissions to this command!");
		assertNotNull(board("alice"));
	}

	@Test
	void votesNeededFollowVoterCount() {
		join("alice", "bob");
		// Two online are too few; four give 3 votes needed, and a fifth joining still gives 3.
		type("alice", "/votekick bob");
		told("alice", "Minimum 3 players (2 + 1 victim) needed to start a vote");
		assertNull(board("alice"));
		join("carol", "dave");
		type("alice", "/votekick bob");
		assertTrue(board("alice").contains("Votes needed: 3"));
		type("alice", "/stopvote");
		join("erin");
		type("alice", "/votekick bob");
		assertTrue(board("alice").contains("Votes needed: 3"));
	}
}
