/*
 * Tests votes made with /minevote against the VoteSite that ServerTestBase opens: code asks the
 * plugin for a five-letter code, and the site prints each vote it receives with its answer. Before
 * each test the key is set to the site's KEY and the vote log is turned on, then the server
 * restarts to read them.
 */
package Vote.System;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import votesite.VoteSite;

public class MineVoteTest extends ServerTestBase {

	@Before
	public void keyAndVoteLog() throws Exception {
		set("key", KEY);
		set("votelog", "true");
		restart();
		run("join alice");
	}

	@Test
	public void codeThenVoteThenRefusedWithinTwoHours() throws Exception {
		String code = code("alice");
		// Six characters can never equal the five-letter code.
		assertThat(run("alice /minevote abcde1"), containsString("[alice] [MineTop] Wrong security code, please retry"));
		String vote = run("alice /minevote " + code);
		assertThat(vote, containsString("Vote " + KEY + ",alice,127.0.0.1,3, : VALID"));
		assertThat(vote, containsString("[alice] [MineTop] Merci du vote !"));
		String log = new String(Files.readAllBytes(VoteSystem.votelog.toPath()), "UTF-8");
		assertTrue(log, log.matches("\\[.+\\]: alice\\s*"));
		// The site refuses a name that voted less than two hours ago.
		assertThat(run("alice /minevote " + code("alice")), containsString("You can vote only every 2 hours."));
	}

	@Test
	public void voteWithAnotherKeyAsksForTheKey() throws Exception {
		site.close();
		site = new VoteSite("9876543210");
		assertThat(run("alice /minevote " + code("alice")), containsString("You must complete the line 'key'"));
	}

	@Test
	public void voteWithNoSiteListeningTimesOut() throws Exception {
		site.close();
		assertThat(run("alice /minevote " + code("alice")), containsString("[MineTop] The server is currently offline."));
	}
}
