// Stand-in for Bukkit's PlayerInventory: keeps the items added to it and prints them.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
	private final String owner;
	private final List<ItemStack> items = new ArrayList<ItemStack>();

	public PlayerInventory(String owner) {
		this.owner = owner;
	}

	/**
	 * Never full and returns nothing, while Bukkit's returns the items that did not fit.
	 */
	public void addItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			items.add(stack);
			System.out.println(owner + " gets " + stack);
		}
	}
}
