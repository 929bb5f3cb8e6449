/*
 * Runs the plug-in end to end. Each test builds a Server over a temporary plugins folder, types
 * lines as the operator, advances the scheduler by hand and checks two things: what the player is
 * told on standard output, and what the "Minecraft" logger records. The world-clock site starts
 * once for all tests, while the log handler and the redirected System.out are installed before
 * each server and removed after it. Day has sunrise 00:00 and sunset 23:59, so every time lies
 * between them; Night has 23:59 and 00:00, so no time can be both at least 2359 and at most 0000.
 */
package me.gallevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import worldclock.WorldClockSite;

/**
 * The plug-in as the stand-in server loads it, with the site stand-in's towns Day (always day,
 * clear) and Night (always night, rain).
 */
class RealisticDayTest {
    
    /**
     * Bukkit.getLogger returns the server's logger of this name, and World and Player log each
     * state change there, so this logger is what most assertions read.
     */
    private static final Logger LOG = Logger.getLogger("Minecraft");
    /**
     * Player.sendMessage prints to System.out, which is swapped for each test and must be put back
     * afterwards.
     */
    private static final PrintStream STDOUT = System.out;
    private final List<String> log = new ArrayList<String>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Handler handler = new Handler() {
	public void publish(LogRecord record) {
	    log.add(record.getMessage());
	}
	public void flush() {
	}
	public void close() {
	}
    };
    private Server server;
    
    @TempDir
    File folder;
    
    @BeforeAll
    static void startSite() throws IOException {
	// Keeps the records off the console, so only the handler below sees them.
	LOG.setUseParentHandlers(false);
	WorldClockSite.start(List.of("update;72516;1.0", "Day;UTC;00:00;23:59;Sunny", "Night;UTC;23:59;00:00;Heavy rain", "New York;UTC;00:00;23:59;Clear"));
    }
    
    @BeforeEach
    void startServer() throws Exception {
	// The handler and the output capture must be in place before new Server, because its
	// constructor already enables the plug-in and logs the enable message.
	LOG.addHandler(handler);
	System.setOut(new PrintStream(out, true));
	server = new Server(folder);
    }
    
    @AfterEach
    void restore() {
	LOG.removeHandler(handler);
	System.setOut(STDOUT);
    }
    
    /**
     * Resetting first means the returned text holds only what this one line printed.
     */
    private String run(String line) {
	out.reset();
	server.run(line);
	return out.toString();
    }
    
    private void tick(int ticks) {
	for(int i = 0; i < ticks; i++) {
	    Bukkit.getScheduler().tick();
	    }
    }
    
    /**
     * The folder RealisticDay is the plug-in name from plugin.yml, under which Server creates the
     * data folder.
     */
    private String memoryFile() throws IOException {
	return Files.readString(new File(folder, "RealisticDay/memoryfile.yml").toPath());
    }
    
    
    /**
     * A line without "/" comes from a plain CommandSender, that is the console, which the plug-in
     * turns away with a log message instead of a chat line.
     */
    @Test
    void enableWritesTheFilesAndRefusesTheConsole() {
	for(String name : new String[] {"config.yml", "memoryfile.yml", "messagefile.yml"}) {
	    assertTrue(new File(folder, "RealisticDay/" + name).isFile(), name);
	    }
	assertTrue(log.contains("[RealisticDay] is now enabled! - Author: [gallevio]"));
	run("rd info");
	assertTrue(log.contains("[RealisticDay] This command can only be used by a player."));
    }
    
    /**
     * "/rd", "/realday" and "/realisticday" all reach onCommand, because Server.dispatch matches
     * the command name or any alias from plugin.yml.
     */
    @Test
    void commandsAnswerAsOnCommandSays() {
	String none = run("/rd");
	assertTrue(none.contains("Not enough arguments.") && none.contains("/rd setTime [town] (world)"), none);
	assertTrue(run("/realday help").contains("/rd setArea [town] [radius]"));
	String version = run("/realisticday version");
	assertTrue(version.contains("Version-Plugin: 1.0") && version.contains("Release Type: Development"), version);
	String unknown = run("/rd fly");
	assertTrue(unknown.contains("Unknown command.") && unknown.contains("/rd info"), unknown);
	assertTrue(run("/rd info extra").contains("Too many arguments."));
    }
    
    /**
     * A player built with op false fails every permission check, so even a valid command is
     * refused.
     */
    @Test
    void aPlayerWhoIsNoOperatorHasNoPermission() {
	server.dispatch(new Player("Guest", false, new Location(Bukkit.getWorld("world"), 0, 64, 0)), "rd setTime Day");
	assertTrue(out.toString().contains("You do not have permission to do this."));
    }
    
    /**
     * Night is mapped to the player's world. Within two ticks the timer gives that world time
     * 14000 and a storm, which matches Night's "Heavy rain". The underscore in New_York is stored
     * as a space.
     */
    @Test
    void setTimeMapsTheWorldAndTheTimerFollowsTheTown() throws Exception {
	assertTrue(run("/rd setTime Night").contains("The world world now follows Night."));
	assertTrue(memoryFile().contains("world: Night"));
	tick(2);
	assertTrue(log.contains("[world] time 14000") && log.contains("[world] storm true"), log.toString());
	run("/rd setTime New_York world_nether");
	assertTrue(memoryFile().contains("world_nether: New York"));
	
	assertTrue(run("/rd setTime Nowhere").contains("This town is unknown."));
	assertTrue(run("/rd setTime Day nowhere").contains("This world does not exist."));
	assertTrue(run("/rd setTime").contains("Not enough arguments.\nUsage: /rd setTime"));
	assertTrue(run("/rd setTime Day world x").contains("Too many arguments.\nUsage: /rd setTime"));
	
	// after a restart the stored world is looked up again and set by the timer at tick 200; a
	// stored world that is not loaded is passed over and can be stopped
	Files.writeString(new File(folder, "RealisticDay/memoryfile.yml").toPath(), "Version: '1.0'\nLists:\n  WorldsList:\n    world2: Night\n    world: Night\n");
	server = new Server(folder);
	// The new Server has new worlds at time 0, so a timer run that sets 14000 logs again; clearing
	// drops the earlier run's lines.
	log.clear();
	tick(199);
	assertFalse(log.contains("[world] time 14000"));
	tick(1);
	assertTrue(log.contains("[world] time 14000"), log.toString());
	assertTrue(run("/rd stop world2").contains("The world world2 no longer follows a town."));
	assertFalse(memoryFile().contains("world2"));
    }
    
    /**
     * The area is centred on the player's block 0,0 with radius 20, so its limit is 400. At tp 14
     * -14 the distance is 196 + 196 = 392, which is inside, giving Night's time and downfall. At
     * 15 -15 it is 225 + 225 = 450, which is outside, so both are reset.
     */
    @Test
    void setAreaGivesPlayersInsideTheTownsTimeAndWeather() throws Exception {
	assertTrue(run("/rd setArea Night 20").contains("This area now follows Night within 20 blocks."));
	assertTrue(memoryFile().contains("world#0#0: Night#20"));
	tick(1);
	// Player logs only on a change, so each log line marks a transition.
	run("tp 14 -14");
	assertTrue(log.contains("[Player] player time 14000") && log.contains("[Player] player weather DOWNFALL"), log.toString());
	run("tp 15 -15");
	assertTrue(log.contains("[Player] player time reset") && log.contains("[Player] player weather reset"), log.toString());
	
	assertTrue(run("/rd setArea Night abc").contains("The radius must be a number."));
	assertTrue(run("/rd setArea Night -3").contains("The radius must not be negative."));
	assertTrue(run("/rd setArea Night 0").contains("The radius must be greater than zero."));
	assertTrue(run("/rd setArea Nowhere 5").contains("This town is unknown."));
	assertTrue(run("/rd setArea Night").contains("Not enough arguments.\nUsage: /rd setArea"));
    }
    
    @Test
    void infoShowsTheWorldsTown() {
	assertTrue(run("/rd info").contains("Town    : ---"));
	run("/rd setTime Day");
	tick(1);
	String info = run("/rd info");
	for(String line : new String[] {"Town    : Day", "Weather: Clear", "Sunrise : 00:00", "Sunset  : 23:59"}) {
	    assertTrue(info.contains(line), info);
	    }
	// The time is the current UTC time, so only its HH:MM form can be checked; (?s) lets .* run
	// across the message's lines.
	assertTrue(info.matches("(?s).*Time     : \\d\\d:\\d\\d\n.*"), info);
    }
    
    /**
     * worlds, list and tasks all print the same listing of mapped worlds.
     */
    @Test
    void worldsListsTheMappingsUntilStopAndStopAll() throws Exception {
	assertTrue(run("/rd worlds").contains("No world follows a town."));
	run("/rd setTime Day");
	run("/rd setTime Night world_nether");
	String list = run("/rd list");
	assertTrue(list.contains("world - Day") && list.contains("world_nether - Night"), list);
	assertTrue(run("/rd stop world").contains("The world world no longer follows a town."));
	assertFalse(run("/rd tasks").contains("world - Day"));
	assertTrue(run("/rd stop").contains("Not enough arguments."));
	assertTrue(run("/rd stop nowhere").contains("This world does not exist."));
	assertTrue(run("/rd stopall").contains("No world follows a town any more."));
	assertTrue(run("/rd worlds").contains("No world follows a town."));
	assertFalse(memoryFile().contains("Night"));
	
	// the timer runs again for a world mapped after stopall
	run("/rd setTime Night");
	tick(2);
	// World logs setTime only when the value changes, so setting 0 here makes the next run of the
	// timer visible as a new "time 14000" line.
	Bukkit.getWorld("world").setTime(0L);
	log.clear();
	tick(1200);
	assertTrue(log.contains("[world] time 14000"), log.toString());
    }
    
    /**
     * hasStadt needs the link text exactly, so "New_York" fails. The time is read just before and
     * just after the page fetch, in case the minute turns in between. Colons are removed and the
     * first four characters kept, so "23:59" gives "2359". "Heavy rain" names rain, so Night
     * counts as not clear, while Day's "Sunny" is clear.
     */
    @Test
    void timeManagerReadsTheTownsPage() {
	assertTrue(TimeManager.hasStadt("New York"));
	assertFalse(TimeManager.hasStadt("New_York"));
	String before = LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HHmm"));
	TimeManager night = new TimeManager("Night");
	String after = LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HHmm"));
	assertTrue(night.getTime().equals(before) || night.getTime().equals(after), night.getTime());
	assertEquals("2359", night.getSunrise());
	assertEquals("0000", night.getSunset());
	assertFalse(night.getWeather());
	assertTrue(new TimeManager("Day").getWeather());
    }
    
    @Test
    void autoUpdateFalseRunsNoUpdater() throws Exception {
	assertTrue(log.contains("[RealisticDay] Updater result: NO_UPDATE"), log.toString());
	Files.writeString(new File(folder, "RealisticDay/config.yml").toPath(), "Version: '1.0'\nmain:\n  AutoUpdate: false\n");
	log.clear();
	server = new Server(folder);
	assertFalse(log.stream().anyMatch(line -> line.contains("Updater")), log.toString());
    }
}
