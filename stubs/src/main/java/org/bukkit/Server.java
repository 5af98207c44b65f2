// Stand-in for the Bukkit server: loads the plug-ins in plugins/, reads console lines, counts ticks.
package org.bukkit;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	static final Logger log = Logger.getLogger("Minecraft");
	final List<Player> online = new ArrayList<Player>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	static {
		// Le journal "Minecraft" s'affiche sur la console
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public Server() {
		Bukkit.server = this;
		servicesManager.register(Economy.class, new Economy());
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Only prints the message and returns nothing, whereas Bukkit's sends it to every player and
	 * returns how many received it.
	 */
	public void broadcastMessage(String message) {
		System.out.println("[Broadcast] " + message);
	}

	// Charge le plug-in dont le plugin.yml est dans ce class loader
	public void load(ClassLoader loader) throws Exception {
		Map<?, ?> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		if (description.get("commands") instanceof Map) {
			for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
				// Aliases listed in plugin.yml are not registered, unlike Bukkit.
				commands.put(name.toString().toLowerCase(), plugin);
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	private Player player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(name));
		}
		return players.get(name);
	}

	// Une ligne de la console ; false apres "stop"
	public boolean console(String line) {
		String[] words = line.trim().split(" +");
		if (line.trim().equals("stop")) {
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			return false;
		} else if (words.length == 2 && words[0].equals("join") && !online.contains(player(words[1]))) {
			online.add(player(words[1]));
			pluginManager.callEvent(new PlayerJoinEvent(player(words[1])));
		} else if (words.length == 2 && words[0].equals("quit") && online.contains(player(words[1]))) {
			pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
			online.remove(player(words[1]));
		} else if (words.length == 2 && words[0].equals("op")) {
			player(words[1]).setOp(true);
		} else if (words[0].startsWith("/")) {
			command(new CommandSender(), words, 0);
		} else if (words.length > 1 && words[1].startsWith("/") && online.contains(player(words[0]))) {
			command(player(words[0]), words, 1);
		} else {
			System.out.println("Unknown command");
		}
		return true;
	}

	private void command(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		JavaPlugin plugin = commands.get(label.toLowerCase());
		if (plugin == null) {
			System.out.println("Unknown command");
		} else {
			// The result of onCommand is ignored, whereas Bukkit shows the command's usage when it
			// returns false.
			plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Server server = new Server();
		File[] jars = new File("plugins").listFiles();
		for (File jar : jars == null ? new File[0] : jars) {
			if (jar.getName().endsWith(".jar")) {
				server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
			}
		}
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			public void run() {
				Scanner in = new Scanner(System.in);
				while (in.hasNextLine()) {
					lines.add(in.nextLine());
				}
				lines.add("stop");
			}
		};
		reader.setDaemon(true);
		reader.start();
		long start = System.currentTimeMillis();
		long ticks = 0;
		String line;
		do {
			long now = (System.currentTimeMillis() - start) / 50;
			server.scheduler.tick(now - ticks);
			ticks = now;
			line = lines.poll(50, TimeUnit.MILLISECONDS);
		} while (line == null || server.console(line));
	}
}
