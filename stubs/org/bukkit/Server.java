// Stand-in for a Bukkit server, which can't be had here: it loads the plug-in named in plugin.yml,
// ticks its tasks and takes typed lines, and does nothing more of a game server.
package org.bukkit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.sun.net.httpserver.HttpServer;

import worldclock.WorldClockSite;

public class Server {

	private final Logger logger = Logger.getLogger("Minecraft");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final List<World> worlds = new ArrayList<World>();
	private final Player player;
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;

	/**
	 * Loads the worlds and an operator standing in world, then creates the main class named in
	 * plugin.yml, with its data folder in pluginsFolder, and enables it.
	 */
	public Server(File pluginsFolder) throws ReflectiveOperationException {
		Bukkit.setServer(this);
		for (String name : new String[] { "world", "world_nether", "world_the_end" })
			worlds.add(new World(name));
		player = new Player("Player", true, new Location(worlds.get(0), 0, 64, 0));
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		for (World world : worlds)
			if (world.getName().equals(name))
				return world;
		return null;
	}

	public Logger getLogger() {
		return logger;
	}

	/** "/..." is a command of the player, "tp X Z" moves the player, anything else is a console command. */
	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		if (line.startsWith("/"))
			dispatch(player, line.substring(1));
		else if (words[0].equals("tp") && words.length == 3) {
			Location to = new Location(player.getWorld(), Double.parseDouble(words[1]), 64, Double.parseDouble(words[2]));
			player.teleport(to);
			pluginManager.callEvent(new PlayerMoveEvent(player, to));
		} else
			dispatch(new CommandSender(), line);
	}

	/** Hands the line to onCommand where its first word is the command or one of its aliases. */
	public boolean dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		for (Map.Entry<String, List<String>> command : description.getCommands().entrySet())
			if (command.getKey().equalsIgnoreCase(words[0]) || command.getValue().stream().anyMatch(words[0]::equalsIgnoreCase))
				return plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length));
		logger.info("Unknown command: " + words[0]);
		return false;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		HttpServer site = WorldClockSite.start(Files.readAllLines(Paths.get("stubs/worldclock/site.txt")));
		Server server = new Server(new File("plugins"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine())
				lines.add(in.nextLine());
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line != null && line.trim().equals("stop"))
				break;
			if (line != null && !line.isBlank())
				try {
					server.run(line);
				} catch (RuntimeException e) {
					server.logger.log(Level.SEVERE, "An internal error occurred on: " + line, e);
				}
			server.scheduler.tick();
		}
		server.plugin.onDisable();
		site.stop(0);
	}
}
