// Stand-in for Vault's Economy: a balance per player name, each deposit printed.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	/**
	 * Returns nothing and prints the deposit, where Vault's returns an EconomyResponse.
	 */
	public void depositPlayer(String name, double amount) {
		Double balance = balances.get(name);
		balances.put(name, (balance == null ? 0 : balance) + amount);
		System.out.println(name + " gets " + amount + ", balance " + balances.get(name));
	}
}
