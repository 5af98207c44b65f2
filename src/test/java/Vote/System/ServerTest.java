/*
 * Checks the first start, the default announce and the shutdown.
 */
package Vote.System;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class ServerTest extends ServerTestBase {

	@Test
	public void firstStartWritesTheDefaultsThenChecksTheKey() throws Exception {
		// printed holds all output since firstStart, including the first load, which had the
		// placeholder key.
		assertThat(printed(), containsString("WARNING: Loading finished but you must complete the line 'key'"));
		assertThat(config(), containsString("key: 'WARNING. Replace with your Key.'"));
		// The keys are indented, which set relies on to find them.
		assertThat(config(), containsString("activate: true\n                delay: 50\n"));
		set("key", KEY);
		// Clearing first leaves only the output of the load with the real key.
		out.reset();
		restart();
		assertThat(printed(), containsString("[MineTop] Loading finished."));
	}

	@Test
	public void announceIsBroadcastInItsColourOnceItsDelayHasPassed() throws Exception {
		// 50 × 1200 = 60000 ticks is the default delay.
		assertThat(tick(50 * 1200 - 1), not(containsString("Broadcast")));
		assertThat(tick(1), containsString("[Broadcast] \u00a7fVote for us on MineTop ! (/minevote)"));
	}

	@Test
	public void stopDisablesThePlugin() throws Exception {
		assertThat(run("stop"), containsString("[INFO] MineTop Disabled"));
	}
}
