/*
 * Runs an in-game vote plugin for Bukkit, with every setting and message held in static fields
 * that all paths share. onEnable writes a default config.yml when none exists, then
 * LoadConfigParameters copies it into those fields and schedules the repeating announcement.
 * /minevote is a two-step exchange: the first call hands the player a five-letter code; a second
 * call with that code sends a UDP request to the vote server and, on "VALID", gives item, money
 * and random-item rewards. Join and quit events report the player name and online count over TCP.
 * /minetop lets operators change settings, which are saved by rewriting the whole config file.
 */
package Vote.System;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin main class and its own event listener, which onEnable registers with
 * the plugin manager.
 */
public class VoteSystem extends JavaPlugin implements Listener {

	static final Logger log = Logger.getLogger("Minecraft");
	// Chemin du fichier config.yml
	static String maindir = "plugins/MineTop/";
	static String ConfName = "config.yml";
	/**
	 * A relative path, so it resolves against the server process's working directory.
	 */
	static File configfile = new File(maindir + ConfName);
	/**
	 * Receives one appended line per accepted code, and only while VoteActivate is true.
	 */
	static File votelog = new File(maindir + "vote.log");

	// Autre
	static HashMap<Player, String> capatchacode = new HashMap<Player, String>();
	/**
	 * Sent as the fourth field of every vote datagram and shown by /minetop config.
	 */
	static String VersionPlugin = "3";
	/**
	 * Holds the latest scheduled Timer. Old timers are stopped through the scheduler's
	 * cancelTasks, not through this field.
	 */
	private Runnable timer;

	// Valeur des parametre
	static String acceptVote = "Your vote has been refused. You can vote only every 2 hours.";
	static String captchaMSG = "Your code is:";
	static String serverAddress = "votesite.example";
	/**
	 * Read from the "key" entry and sent as the first field of the vote datagram.
	 * LoadConfigParameters only warns when its length is not 10.
	 */
	static String setK = "WARNING. Replace with your Key.";
	static String MSGVote = "Merci du vote !";
	/**
	 * Must name a ChatColor constant, because ChatColor.valueOf converts it and throws on any
	 * other name.
	 */
	static String ChatColormsg = "WHITE";
	static String Color_MsgItem = "WHITE";
	static String MessageItem = "WHITE";
	static String MSGAnnounce = "Vote for us on MineTop ! (/minevote)";

	static String helpCMDs = "Show the commands.";
	static String checkMAJ = "Check if an update is available.";
	static String notMAJ = "They are no updates available at this time.";
	static String reloadParameters = "Reload settings.";
	static String showConfig = "Show the settings.";
	static String activateAnn = "On/Off the announce.";
	static String AnnDelay = "Change the delay.";

	static String DelayModified = "The delay has just been changed";
	static String NewVersion = "A new version is available on www.votesite.example";
	static String LoadingParameters = "Loading the plugin settings.";

	static String WrongCode = "Wrong security code, please retry";
	static String Unknownerror = "Unknown Error. Please contact our staff on : contact@votesite.example";
	static String Needupdate = "A new plugin is available, please download it on www.votesite.example";
	static String Maintenance = "Le serveur est actuellement en maintenance/maintenance in progress";
	static String ErrorAnnActive = "The announce is already enabled.";
	static String ErrorAnnUnactive = "The announce is already disabled.";
	static String Delay1min = "The delay cannot be less than 1 minute.";
	static String AnnounceOFF = "You cannot change the delay because the announce is disabled.";
	static String ServerError = "The server is currently offline.";
	static String NotPermissions = "You dont have the permissions for this.";

	/**
	 * Written by randomPASS and read straight afterwards by /minevote. Both calls and the read
	 * share this static field, so they must stay adjacent.
	 */
	static String PASSrandom = null;
	/**
	 * Holds comma-separated numeric item IDs. It stays null until the config sets it, and then no
	 * items are given.
	 */
	static String ItemID;
	static String Item_List;
	/**
	 * Evaluated once at class load from the default "WHITE" and recomputed on every config load.
	 */
	static ChatColor ChatColormsgc = ChatColor.valueOf(ChatColormsg);
	static ChatColor Color_MsgItemc = ChatColor.valueOf(Color_MsgItem);
	/**
	 * Stays null when no economy provider is registered, which skips the money reward.
	 */
	static Economy economy = null;

	// Nombre
	static double MontantIco = 0d;
	static int Luck = 0;
	/**
	 * Port for the UDP vote request. serverPortNode below is the TCP port for join and quit
	 * reports.
	 */
	static int serverPort = 7788;
	static int serverPortNode = 7789;
	/**
	 * Announcement delay in minutes. AnnounceAutoTimer multiplies it by 1200 to get server ticks.
	 */
	static int DelayTimer = 50;
	/**
	 * Clamped to 0..64 at reward time, and the clamped value is stored back here.
	 */
	static int ItemQuanti = 0;
	/**
	 * Upper bound for the random item's stack size; 0 turns the random item off.
	 */
	static int MaxI_List = 0;
	// Booleen
	static boolean Activate_MessageItem = false;
	static boolean Activate_Random_Item = false;
	/**
	 * Gates every reward: listed items, money and the random item.
	 */
	static boolean GiveItemVote = false;
	static boolean Underline = false;
	static boolean Bold = false;
	static boolean Italic = false;
	static boolean AnnounceActivate = true;
	/**
	 * Switches the vote log file on or off. It is written to and read from the config as
	 * "votelog".
	 */
	static boolean VoteActivate = false;
	/**
	 * A single flag for all players, cleared while one vote exchange is running and set back to
	 * true on every exit path of /minevote.
	 */
	static boolean CanVoteOrNot = true;
	static boolean TimeOut = false;

	@Override
	public void onDisable() {
		log.info("MineTop Disabled");
	}

	/**
	 * Rewrites the whole file from the current static values, so runtime changes such as the
	 * announce toggle or the delay persist. Anything hand-added to the file is lost. The keys
	 * match the paths LoadConfigParameters reads. On IOException only a stack trace is printed,
	 * and the file may be left partly written.
	 */
	private static void createNewConfigFile() {
		try {
			if (configfile.exists()) {
				configfile.delete();
			}
			FileWriter fstream;

			fstream = new FileWriter(maindir + ConfName);
			BufferedWriter out = new BufferedWriter(fstream);
			configfile.createNewFile();
			// Strings are wrapped in single quotes and passed through escapeQuotes; booleans and
			// numbers are written unquoted.
			out.write("configuration:\n");
			out.write("        general:\n");
			out.write("                votelog: " + VoteActivate + "\n");
			out.write("                #Available on votesite.example\n");
			out.write("                key: '" + setK + "'\n");
			out.write("                server: '" + serverAddress + "'\n");
			out.write("                msgvote: '" + escapeQuotes(MSGVote) + "'\n");

			out.write("        announce:\n");
			out.write("                activate: " + AnnounceActivate + "\n");
			out.write("                delay: " + DelayTimer + "\n");
			out.write("                message: '" + escapeQuotes(MSGAnnounce) + "'\n");
			out.write("                #BLACK,DARK_BLUE,DARK_GREEN,DARK_AQUA,DARK_RED,DARK_PURPLE,GOLD,\n");
			out.write("                #DARK_GRAY,BLUE,GREEN,AQUA,RED,LIGHT_PURPLE,YELLOW,WHITE.\n");
			out.write("                Color: '" + ChatColormsg + "'\n");

			out.write("        reward:\n");
			out.write("                #true : enable reward system, false : disable reward system\n");
			out.write("                Activate_Reward: " + GiveItemVote + "\n");
			out.write("                #Plugin compatible : http://dev.bukkit.org/server-mods/vault/pages/using-vault/\n");
			out.write("                Amount_Money: " + MontantIco + "\n");
			out.write("                #Can use multiple ID (ex : 64,26,57,54)\n");
			// An unset ItemID is written as the text null.
			out.write("                Items_ID: " + ItemID + "\n");
			out.write("                Quantity: " + ItemQuanti + "\n");
			out.write("                #Random Item (ex : 64,26,57,54)\n");
			out.write("                Activate_Random_Item: " + Activate_Random_Item + "\n");
			out.write("                Item_List: " + Item_List + "\n");
			out.write("                Max_Quantity: " + MaxI_List + "\n");
			out.write("                #Message when item rewarded\n");
			out.write("                Activate_MsgItem: " + Activate_MessageItem + "\n");
			out.write("                Color_MsgItem: '" + Color_MsgItem + "'\n");
			out.write("                MessageItem: '" + escapeQuotes(MessageItem) + "'\n");

			out.write("        messages_translate:\n");
			out.write("                acceptVote: '" + escapeQuotes(acceptVote) + "'\n");
			out.write("                captchaMSG: '" + escapeQuotes(captchaMSG) + "'\n");
			out.write("                LoadingParameters: '" + escapeQuotes(LoadingParameters) + "'\n");
			out.write("                helpCMDs: '" + escapeQuotes(helpCMDs) + "'\n");
			out.write("                checkMAJ: '" + escapeQuotes(checkMAJ) + "'\n");
			out.write("                notMAJ: '" + escapeQuotes(notMAJ) + "'\n");
			out.write("                reloadParameters: '" + escapeQuotes(reloadParameters) + "'\n");
			out.write("                showConfig: '" + escapeQuotes(showConfig) + "'\n");
			out.write("                activateAnnounce: '" + escapeQuotes(activateAnn) + "'\n");
			out.write("                AnnounceDelay: '" + escapeQuotes(AnnDelay) + "'\n");
			out.write("                ErrorAnnounceActive: '" + escapeQuotes(ErrorAnnActive) + "'\n");
			out.write("                ErrorAnnounceUnactive: '" + escapeQuotes(ErrorAnnUnactive) + "'\n");
			out.write("                Delay1min: '" + escapeQuotes(Delay1min) + "'\n");
			out.write("                AnnounceOFF: '" + escapeQuotes(AnnounceOFF) + "'\n");
			out.write("                NotPermissions: '" + escapeQuotes(NotPermissions) + "'\n");
			out.write("                ServerError: '" + escapeQuotes(ServerError) + "'\n");
			out.write("                WrongCode: '" + escapeQuotes(WrongCode) + "'\n");
			out.write("                Unknownerror: '" + escapeQuotes(Unknownerror) + "'\n");
			out.write("                Needupdate: '" + escapeQuotes(Needupdate) + "'\n");
			out.write("                Maintenance: '" + escapeQuotes(Maintenance) + "'\n");
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// Double les apostrophes d'un message ecrit entre apostrophes dans config.yml
	private static String escapeQuotes(String message) {
		// A single-quoted YAML scalar represents an apostrophe as two, so "Don't" is written as
		// 'Don''t'. String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(message).replace("'", "''");
	}

	@Override
	public void onEnable() {
		log.info("[MineTop] Loading plugin...");
		// The returned flag is ignored here; a missing provider just leaves economy null.
		setupEconomy();
		getServer().getPluginManager().registerEvents(this, this);
		// Enregistrement du fichier de configuration s'il n'existe pas
		if (!configfile.exists()) {
			log.info("[MineTop] Config file not found. Auto-generation...");
			// mkdir creates only the last directory level, so its parent directory must already
			// exist.
			new File(maindir).mkdir();
			createNewConfigFile();
		}

		// Runs after the default file is written, so a first start loads the defaults just saved.
		LoadConfigParameters();
	}

	/**
	 * Looks up the economy service by its interface and keeps the provider in the static economy
	 * field. It returns whether one was found.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(
				net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		return (economy != null);
	}

	private void LoadConfigParameters() {
		try {
			// Stops any announcement already running, so a reload does not stack a second
			// repeating timer.
			getServer().getScheduler().cancelTasks(this);
			// Chargement de la config
			getConfig().load(configfile);

			// No default is given, so a missing key yields null and the length check below throws
			// into the catch.
			setK = getConfig().getString("configuration.general.key");
			serverAddress = getConfig().getString("configuration.general.server", serverAddress);
			VoteActivate = getConfig().getBoolean("configuration.general.votelog", VoteActivate);
			AnnounceActivate = getConfig().getBoolean("configuration.announce.activate", AnnounceActivate);

			DelayTimer = getConfig().getInt("configuration.announce.delay", DelayTimer);
			MSGAnnounce = getConfig().getString("configuration.announce.message");
			ChatColormsg = getConfig().getString("configuration.announce.Color");
			MSGVote = getConfig().getString("configuration.general.msgvote");

			GiveItemVote = getConfig().getBoolean("configuration.reward.Activate_Reward", GiveItemVote);

			ItemID = getConfig().getString("configuration.reward.Items_ID", ItemID);
			ItemQuanti = getConfig().getInt("configuration.reward.Quantity", ItemQuanti);
			MaxI_List = getConfig().getInt("configuration.reward.Max_Quantity", MaxI_List);
			MontantIco = getConfig().getDouble("configuration.reward.Amount_Money", MontantIco);

			Activate_Random_Item = getConfig().getBoolean("configuration.reward.Activate_Random_Item",
					Activate_Random_Item);
			Activate_MessageItem = getConfig().getBoolean("configuration.reward.Activate_MsgItem",
					Activate_MessageItem);
			Color_MsgItem = getConfig().getString("configuration.reward.Color_MsgItem");
			MessageItem = getConfig().getString("configuration.reward.MessageItem", MessageItem);
			Item_List = getConfig().getString("configuration.reward.Item_List", Item_List);

			acceptVote = getConfig().getString("configuration.messages_translate.acceptVote");
			captchaMSG = getConfig().getString("configuration.messages_translate.captchaMSG");
			LoadingParameters = getConfig().getString("configuration.messages_translate.LoadingParameters");
			helpCMDs = getConfig().getString("configuration.messages_translate.helpCMDs");
			checkMAJ = getConfig().getString("configuration.messages_translate.checkMAJ");
			notMAJ = getConfig().getString("configuration.messages_translate.notMAJ");
			reloadParameters = getConfig().getString("configuration.messages_translate.reloadParameters");
			showConfig = getConfig().getString("configuration.messages_translate.showConfig");
			activateAnn = getConfig().getString("configuration.messages_translate.activateAnnounce");
			AnnDelay = getConfig().getString("configuration.messages_translate.AnnounceDelay");
			ErrorAnnActive = getConfig().getString("configuration.messages_translate.ErrorAnnounceActive");
			ErrorAnnUnactive = getConfig().getString("configuration.messages_translate.ErrorAnnounceUnactive");
			Delay1min = getConfig().getString("configuration.messages_translate.Delay1min");
			AnnounceOFF = getConfig().getString("configuration.messages_translate.AnnounceOFF");
			ServerError = getConfig().getString("configuration.messages_translate.ServerError");
			NotPermissions = getConfig().getString("configuration.messages_translate.NotPermissions");
			WrongCode = getConfig().getString("configuration.messages_translate.WrongCode");
			Unknownerror = getConfig().getString("configuration.messages_translate.Unknownerror");
			Needupdate = getConfig().getString("configuration.messages_translate.Needupdate");
			Maintenance = getConfig().getString("configuration.messages_translate.Maintenance");
			// valueOf throws on an unknown color name. That jumps to the catch, so no timer is
			// scheduled, while the fields already read keep their new values.
			ChatColormsgc = ChatColor.valueOf(ChatColormsg);
			Color_MsgItemc = ChatColor.valueOf(Color_MsgItem);

			AutoAnnounce(MSGAnnounce);
			// Schedules only for a positive delay with announcements on. A negative delay is
			// clamped to 0 just below, after this decision.
			if (DelayTimer > 0 && AnnounceActivate) {
				AnnounceAutoTimer(DelayTimer);
			}
			if (DelayTimer < 0)
				DelayTimer = 0;
			if (setK.length() != 10) {
				log.info("[MineTop] WARNING: Loading finished but you must complete the line 'key' in MineTop/config.yml !");
			} else {
				log.info("[MineTop] Loading finished.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info("[MineTop] ERROR: Check MineTop/config.yml and reload the plugin !");
		}
	}

	/**
	 * Converts minutes to ticks at 20 ticks per second: delay 5 gives 5 × 1200 = 6000 ticks. Delay
	 * 0 keeps the 36000-tick default and leaves DelayTimer untouched. The first run waits one full
	 * period. Callers cancel existing tasks first, otherwise timers would pile up.
	 */
	private void AnnounceAutoTimer(int delay) {
		int FinalDelayTimer = 36000;
		if (delay != 0) {
			DelayTimer = delay;
			FinalDelayTimer = delay * 1200;
		}
		timer = new Timer(this);
		getServer().getScheduler().scheduleSyncRepeatingTask(this, timer, FinalDelayTimer, FinalDelayTimer);
	}

	/**
	 * The argument is overwritten, so the result is always ChatColormsgc followed by MSGAnnounce,
	 * whatever is passed.
	 */
	public static String AutoAnnounce(String message) {
		message = ChatColormsgc + MSGAnnounce;
		return message;
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void whenPlayerJoins(PlayerJoinEvent event) {
		// Uses the array form of getOnlinePlayers; the joining player is already counted.
		int onlinePlayers = Bukkit.getOnlinePlayers().length;
		String message = "name=" + event.getPlayer().getName() + "&st=on&pon=" + onlinePlayers;
		try {
			InetAddress ipAddress = InetAddress.getByName(serverAddress);
			// Opens a new TCP connection per event, with no timeout set, so the handler waits for
			// the connection. Failures are only printed.
			Socket socket = new Socket(ipAddress, serverPortNode);
			sendSocketMessage(socket, message);
			socket.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void whenPlayerQuit(PlayerQuitEvent event) {
		// Subtracts one because the leaving player is still listed while the quit event runs.
		int onlinePlayers = Bukkit.getOnlinePlayers().length - 1;
		String message = "name=" + event.getPlayer().getName() + "&st=off&pon=" + onlinePlayers;
		try {
			InetAddress ipAddress = InetAddress.getByName(serverAddress);
			Socket socket = new Socket(ipAddress, serverPortNode);
			sendSocketMessage(socket, message);
			socket.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the /minetop subcommands with their translatable descriptions from the config.
	 */
	private void ShowCommands(CommandSender sender) {
		try {
			// Montre les commandes disponibles
			sender.sendMessage("[MineTop]" + ChatColor.GREEN + " Plugin Commands");
			sender.sendMessage(ChatColor.GOLD + "/minetop config" + ChatColor.RED + " - " + ChatColor.WHITE
					+ showConfig);
			sender.sendMessage(ChatColor.GOLD + "/minetop announce [on/off]" + ChatColor.RED + " - " + ChatColor.WHITE
					+ activateAnn);
			sender.sendMessage(ChatColor.GOLD + "/minetop delay [minute]" + ChatColor.RED + " - " + ChatColor.WHITE
					+ AnnDelay);
			sender.sendMessage(ChatColor.GOLD + "/minetop reload" + ChatColor.RED + " - " + ChatColor.WHITE
					+ reloadParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// null when the command comes from the console, which the checks below rely on.
		Player player = (sender instanceof Player) ? (Player) sender : null;

		if (commandLabel.equalsIgnoreCase("minetop")) {
			// Non-operator players skip this block and reach the final return true with no reply.
			if (player instanceof Player) {
				if (player.isOp()) {
					try {
						// The match is case-insensitive and whole-word. With no arguments, args[0]
						// throws and the catch below shows the help instead.
						if (!args[0].matches("(?i)test|reload|config|announce|delay")) {
							ShowCommands(player);
						}
						if (args[0].equalsIgnoreCase("test")) {
							player.sendMessage("[MineTop] Restricted Area !");
						}
						if (args[0].equalsIgnoreCase("reload")) {
							player.sendMessage("[MineTop] " + LoadingParameters);
							LoadConfigParameters();
						}
						if (args[0].equalsIgnoreCase("config")) {
							player.sendMessage("[MineTop]" + ChatColor.BLUE + " Plugin settings");
							sender.sendMessage("Path : " + maindir + ConfName);
							sender.sendMessage("Port : " + serverPort);
							player.sendMessage("Version :" + ChatColor.GOLD + " v" + ChatColor.RED + VersionPlugin);
							player.sendMessage("Announce : "
									+ (AnnounceActivate ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
							player.sendMessage("Delay : " + ChatColor.RED + DelayTimer + ChatColor.WHITE
									+ (DelayTimer == 1 ? " minute" : " minutes"));
							player.sendMessage("Message : " + ChatColor.GOLD + MSGAnnounce);
						}
						if (args[0].equalsIgnoreCase("announce")) {
							// A missing second argument throws into the catch, which shows the
							// help.
							if (args[1].equalsIgnoreCase("on")) {
								if (!AnnounceActivate) {
									player.sendMessage("[MineTop] Announce " + ChatColor.GREEN + "on");
									AnnounceActivate = true;
									// Schedules first, then persists the new state by rewriting
									// the config.
									AnnounceAutoTimer(DelayTimer);
									createNewConfigFile();
								} else {
									player.sendMessage("[MineTop] " + ChatColor.RED + ErrorAnnActive);
								}
							} else if (args[1].equalsIgnoreCase("off")) {
								if (AnnounceActivate) {
									player.sendMessage("[MineTop] Announce " + ChatColor.RED + "off");
									// Cancels every task of this plugin, which stops the
									// announcement timer.
									getServer().getScheduler().cancelTasks(this);
									AnnounceActivate = false;
									createNewConfigFile();
								} else {
									player.sendMessage("[MineTop] " + ChatColor.RED + ErrorAnnUnactive);
								}
							} else {
								ShowCommands(player);
							}
						}
						if (args[0].equalsIgnoreCase("delay")) {
							// A non-numeric value throws NumberFormatException, handled by the
							// catch that shows the help.
							int delay = Integer.parseInt(args[1]);
							if (delay < 1) {
								player.sendMessage("[MineTop] " + ChatColor.RED + Delay1min);
							} else if (!AnnounceActivate) {
								player.sendMessage("[MineTop] " + ChatColor.RED + AnnounceOFF);
							} else {
								getServer().getScheduler().cancelTasks(this);
								// AnnounceAutoTimer stores the new delay in DelayTimer, so the
								// singular-or-plural choice and the saved config both use it.
								AnnounceAutoTimer(delay);
								AnnounceActivate = true;
								player.sendMessage("[MineTop] " + DelayModified + " : " + ChatColor.RED + delay
										+ ChatColor.WHITE + (DelayTimer == 1 ? " minute" : " minutes"));
								createNewConfigFile();
							}
						}
					} catch (Exception e) {
						ShowCommands(player);
					}
					return true;
				}
			} else {
				log.info("[MineTop] Hey ! Only the players can type this command !");
			}
		}

		// The first call, or any call without exactly one argument, issues a code. A single
		// argument is checked against the stored code.
		if (commandLabel.equalsIgnoreCase("minevote")) {
			if (player == null) {
				return true;
			}
			// Le joueur a deja recu un code captcha
			if (args.length == 1 && (capatchacode.get(player) != null)) {
				// Active tout le systeme de vote
				if (args[0].equals(capatchacode.get(player)) && CanVoteOrNot) {
					CanVoteOrNot = false;
					DatagramSocket clientSocket = null;
					// Envoi de commande vers le serveur
					try {
						if (VoteActivate) {
							if (!votelog.exists()) {
								votelog.createNewFile();
							}
							FileWriter f = new FileWriter(votelog, true);
							BufferedWriter bf = new BufferedWriter(f);
							Calendar c = Calendar.getInstance();
							Date maintenant = c.getTime();
							// Writes a line such as "[date time]: name", formatted with a short
							// date and medium time in the default locale.
							String datelog = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
									Locale.getDefault()).format(maintenant);
							bf.write("[" + datelog + "]: " + player.getName());
							bf.newLine();
							bf.close();
						}

						clientSocket = new DatagramSocket();
						InetAddress IPAddress = InetAddress.getByName(serverAddress);
						String iAddress = player.getAddress().getAddress().getHostAddress();
						// A reply missing after 3 seconds throws SocketTimeoutException, caught
						// below and reported as ServerError.
						clientSocket.setSoTimeout(3000);

						InetAddress ip = InetAddress.getLocalHost();
						// Looks up the interface holding the local host address. With no interface
						// or no hardware address, the MAC field is empty.
						NetworkInterface network = NetworkInterface.getByInetAddress(ip);
						byte[] mac = network != null ? network.getHardwareAddress() : null;

						StringBuilder sb = new StringBuilder();
						for (int i = 0; mac != null && i < mac.length; i++) {
							// Formats each byte as two uppercase hex digits joined by '-': bytes
							// 0x00, 0x1A give "00-1A".
							sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
						}

						byte[] sendData = new byte[64];
						byte[] receiveData = new byte[16];

						String sentence = setK + "," + player.getName() + "," + iAddress + "," + VersionPlugin + ","
								+ sb.toString();
						// Replaces the 64-byte array, so the packet length is the sentence length.
						// The sentence is encoded with the platform default charset.
						sendData = sentence.getBytes();

						DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, serverPort);
						clientSocket.send(sendPacket);
						DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
						clientSocket.receive(receivePacket);
						// The 16-byte buffer is zero-padded beyond the reply, and trim strips
						// those NUL characters along with whitespace. Longer replies are cut to 16
						// bytes.
						String REPONSE = new String(receivePacket.getData()).trim();

						if (REPONSE.equals("VALID")) {
							player.sendMessage("[MineTop] " + MSGVote);

							if (GiveItemVote) {

								if (ItemID != null) {
									if (ItemQuanti < 0) {
										ItemQuanti = 0;
									}
									if (ItemQuanti > 64) {
										ItemQuanti = 64;
									}

									// IDs are split on commas. A non-numeric ID throws in
									// parseInt, which lands in the catch: the player is told
									// ServerError and keeps the code.
									String decoupe = ItemID.trim();
									String delims = "[,]";
									String[] Items_ID = decoupe.split(delims);

									for (int i = 0; i < Items_ID.length; i++) {
										player.getInventory().addItem(
												new ItemStack(Integer.parseInt(Items_ID[i]), ItemQuanti));
									}
									if (Activate_MessageItem) {
										player.sendMessage("[MineTop] " + Color_MsgItemc + MessageItem);
									}
								}
								if (MontantIco < 0) {
									MontantIco = 0;
								}

								// Deposits by player name and only for a positive amount; a
								// negative amount was clamped to 0 above.
								if (MontantIco > 0 && economy != null) {
									economy.depositPlayer(player.getName(), MontantIco);
								}

								if (Activate_Random_Item) {
									Random luck = new Random();

									// A null Item_List throws here and goes to the catch.
									String decoupe2 = Item_List.trim();
									String delims = "[,]";
									String[] ItemsListID = decoupe2.split(delims);

									// Picks one ID uniformly and a quantity of
									// nextInt(MaxI_List)+1; MaxI_List 3 gives 1, 2 or 3. A
									// negative MaxI_List makes nextInt throw.
									if (MaxI_List != 0) {
										player.getInventory().addItem(
												new ItemStack(Integer.parseInt(ItemsListID[luck.nextInt(ItemsListID.length)]), luck
														.nextInt(MaxI_List) + 1));
										player.sendMessage("[MineTop] RANDOM ITEM");
									}
								}
							}
						} else if (REPONSE.equals("REFUSE")) {
							player.sendMessage("[MineTop]" + acceptVote);
						} else if (REPONSE.equals("INVALID")) {
							player.sendMessage("[MineTop] You must complete the line 'key' in MineTop/config.yml.");
						} else if (REPONSE.equals("ERROR")) {
							player.sendMessage("[MineTop] " + Unknownerror);
						} else if (REPONSE.equals("NOHOST")) {
							player.sendMessage("[MineTop] L'hébergeur du serveur ne peut pas voter.");
						} else if (REPONSE.equals("MAINTENANCE")) {
							player.sendMessage("[MineTop] " + Maintenance);
						} else {
							player.sendMessage("[MineTop] " + ServerError);
						}
						clientSocket.close();

						// Removing the code means the next /minevote issues a fresh one. The catch
						// path keeps it, so a failed request can be retried with the same code.
						capatchacode.remove(player);
						CanVoteOrNot = true;
						return true;
					} catch (Exception e) {
						System.out.println("[MineTop] " + e.getMessage());
						player.sendMessage("[MineTop] " + ServerError);
						if (clientSocket != null)
							clientSocket.close();
						CanVoteOrNot = true;
					}
				} else {
					player.sendMessage("[MineTop] " + WrongCode);
					CanVoteOrNot = true;
				}
			} else {
				// Also reached with one argument when no code is stored yet, which issues a fresh
				// code.
				randomPASS(5);
				if (capatchacode.containsKey(player))
					capatchacode.remove(player);
				capatchacode.put(player, PASSrandom);
				player.sendMessage("[MineTop]" + captchaMSG + " /minevote " + PASSrandom);
			}
			return true;
		}
		// Always returns true, so Bukkit never prints the command's usage text.
		return true;
	}

	/**
	 * Writes the UTF-8 bytes with no terminator or length prefix. The receiver sees the end only
	 * when the caller closes the socket.
	 */
	public static void sendSocketMessage(Socket s, String message) throws IOException {
		s.getOutputStream().write(message.getBytes("UTF-8"));
		s.getOutputStream().flush();
	}

	/**
	 * Fills PASSrandom instead of returning a value. Each character is picked by floor(random ×
	 * 26), an index 0..25. Five letters give 26^5 = 11,881,376 possible codes.
	 */
	public static void randomPASS(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz";
		StringBuffer pass = new StringBuffer();
		for (int x = 0; x < length; x++) {
			int i = (int) Math.floor(Math.random() * chars.length());
			pass.append(chars.charAt(i));
		}
		PASSrandom = pass.toString();
	}
}
