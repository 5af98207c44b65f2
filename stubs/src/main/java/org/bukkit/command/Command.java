// Stand-in for Bukkit's Command: the command that was typed.
package org.bukkit.command;

/**
 * Empty, with no name, usage or aliases, unlike Bukkit's Command.
 */
public class Command {
}
