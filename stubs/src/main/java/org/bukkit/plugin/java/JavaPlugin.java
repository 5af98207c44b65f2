// Stand-in for Bukkit's JavaPlugin: the server, the config and the calls that a plug-in answers.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private final FileConfiguration config = new FileConfiguration();

	public Server getServer() {
		return Bukkit.getServer();
	}

	/**
	 * Not loaded by this class, whereas Bukkit's reads config.yml from the data folder on first
	 * call.
	 */
	public FileConfiguration getConfig() {
		return config;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return false;
	}
}
