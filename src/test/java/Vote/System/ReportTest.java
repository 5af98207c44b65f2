/*
 * Checks that joins and quits reach the vote site's report port, in order.
 */
package Vote.System;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class ReportTest extends ServerTestBase {

	@Test
	public void joinsAndQuitsAreReportedToTheVoteSite() throws Exception {
		run("join alice", "join bob", "quit alice");
		String reports = "Report name=alice&st=on&pon=1\nReport name=bob&st=on&pon=2\nReport name=alice&st=off&pon=1\n";
		// Reports are printed on the site's own thread, so wait up to 50 × 100 ms.
		for (int i = 0; i < 50 && !printed().contains(reports); i++) {
			Thread.sleep(100);
		}
		assertThat(printed(), containsString(reports));
	}
}
