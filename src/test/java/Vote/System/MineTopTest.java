/*
 * Tests the /minetop admin command through ServerTestBase. Before each test alice joins and is
 * made operator; console lines are run and their printed output is matched, and tick advances the
 * scheduler to time the announce. Settings edited with set are applied through /minetop reload. At
 * 20 ticks a second, one minute is 1200 ticks.
 */
package Vote.System;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Before;
import org.junit.Test;

public class MineTopTest extends ServerTestBase {

	@Before
	public void operator() throws Exception {
		run("join alice", "op alice");
	}

	@Test
	public void helpNoArgumentOrAWrongOneListsTheCommands() throws Exception {
		for (String line : new String[] { "alice /minetop help", "alice /minetop", "alice /minetop foo",
				"alice /minetop delay abc" }) {
			// Each line is also the assertion's message, so a failure names its input; a
			// non-numeric delay gets the same help as a missing or unknown subcommand.
			assertThat(line, run(line), containsString("/minetop delay [minute]"));
		}
	}

	@Test
	public void configShowsTheSettings() throws Exception {
		String shown = run("alice /minetop config");
		// These are the first-start defaults; a section sign and the character after it form a
		// chat colour code, so the colours around each value are checked too.
		for (String setting : new String[] { "Path : plugins/MineTop/config.yml", "Port : 7788", "v\u00a7c3",
				"Announce : \u00a7aon", "Delay : \u00a7c50\u00a7f minutes", "Message : \u00a76Vote for us" }) {
			assertThat(shown, containsString(setting));
		}
	}

	@Test
	public void reloadTakesTheEditedConfig() throws Exception {
		set("message", "'Vote now'");
		set("delay", "2");
		assertThat(run("alice /minetop reload"), containsString("[alice] [MineTop] Loading the plugin settings."));
		// With delay 2 the task falls due at tick 2 × 1200 = 2400 of the server's new scheduler,
		// so nothing through tick 2399 and the new message at 2400.
		assertThat(tick(2 * 1200 - 1), not(containsString("Broadcast")));
		assertThat(tick(1), containsString("[Broadcast] \u00a7fVote now"));
	}

	@Test
	public void announceOffThenOnIsSaved() throws Exception {
		set("message", "'Vote, it''s free'");
		run("alice /minetop reload");
		assertThat(run("alice /minetop announce off"), containsString("Announce \u00a7coff"));
		assertThat(config(), containsString("activate: false"));
		assertThat(run("alice /minetop reload"), containsString("Loading finished"));
		// The single-quoted YAML 'it''s' reads back as it's, which shows the save made by announce
		// off kept the message.
		assertThat(run("alice /minetop config"), containsString("Message : \u00a76Vote, it's free"));
		assertThat(tick(50 * 1200), not(containsString("Broadcast")));
		assertThat(run("alice /minetop announce off"), containsString("The announce is already disabled."));
		run("alice /minetop announce on");
		assertThat(config(), containsString("activate: true"));
		// A broadcast comes within 50 × 1200 = 60000 ticks of turning the announce back on.
		assertThat(tick(50 * 1200), containsString("Broadcast"));
		assertThat(run("alice /minetop announce on"), containsString("The announce is already enabled."));
	}

	@Test
	public void delayChangesTheAnnounceAndIsSaved() throws Exception {
		assertThat(run("alice /minetop delay 2"), containsString("The delay has just been changed : \u00a7c2"));
		// The newline makes sure the saved value is exactly 2, not a longer number.
		assertThat(config(), containsString("delay: 2\n"));
		assertThat(tick(2 * 1200 - 1), not(containsString("Broadcast")));
		assertThat(tick(1), containsString("Broadcast"));
		assertThat(run("alice /minetop delay 0"), containsString("The delay cannot be less than 1 minute."));
		run("alice /minetop announce off");
		assertThat(run("alice /minetop delay 3"), containsString("because the announce is disabled."));
	}

	@Test
	public void onlyOperatorPlayersGetAnAnswer() throws Exception {
		assertThat(run("alice /minetop test"), containsString("[alice] [MineTop] Restricted Area !"));
		assertThat(run("/minetop test"), containsString("Only the players can type this command !"));
		run("join bob");
		// bob is not an operator, so nothing addressed to him is printed.
		assertThat(run("bob /minetop test"), not(containsString("[bob]")));
	}
}
