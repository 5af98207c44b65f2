// Stand-in for Bukkit's CommandSender: the console, whose messages print on it.
package org.bukkit.command;

/**
 * No getName or permission checks, which Bukkit's CommandSender offers.
 */
public class CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}
}
