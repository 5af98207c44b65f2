/*
 * Votes with rewards configured and checks what the inventory and the economy print.
 */
package Vote.System;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

public class RewardTest extends ServerTestBase {

	@Before
	public void rewards() throws Exception {
		set("key", KEY);
		set("Activate_Reward", "true");
		set("Items_ID", "264,265");
		set("Quantity", "3");
		set("Amount_Money", "5.5");
		set("Activate_MsgItem", "true");
		set("Color_MsgItem", "'GOLD'");
		set("MessageItem", "'Items given'");
	}

	String vote() throws Exception {
		// Restarting makes the new load read the settings that set has just written.
		restart();
		run("join alice");
		return run("alice /minevote " + code("alice"));
	}

	@Test
	public void validVoteGivesTheItemsTheMoneyAndTheMessage() throws Exception {
		String vote = vote();
		// Each id in Items_ID is given Quantity times in list order; GOLD prints as the section
		// sign followed by 6.
		assertThat(vote, containsString("alice gets 3 x 264\nalice gets 3 x 265\n[alice] [MineTop] \u00a76Items given"));
		// Each restart registers a new Economy, so the balance equals this one deposit.
		assertThat(vote, containsString("alice gets 5.5, balance 5.5"));
	}

	@Test
	public void randomItemIsOneOfTheList() throws Exception {
		set("Activate_Random_Item", "true");
		set("Item_List", "64,26,57");
		set("Max_Quantity", "3");
		Matcher given = Pattern.compile("alice gets (\\d+) x (\\d+)\n\\[alice\\] \\[MineTop\\] RANDOM ITEM").matcher(vote());
		assertTrue(given.find());
		// Group 2 is the id and group 1 the amount, from 1 up to Max_Quantity.
		assertTrue(given.group(), given.group(2).matches("64|26|57") && given.group(1).matches("[123]"));
	}

	@Test
	public void noRewardWhenItIsOff() throws Exception {
		set("Activate_Reward", "false");
		assertThat(vote(), not(containsString("gets")));
	}
}
