package me.gallevio;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Looks a town up on the world-clock site: its link on the overview page leads to the town's page,
 * which holds the local time, sunrise, sunset and weather.
 */
public class TimeManager {
    
    //overview page of all towns, read once per enable
    protected static String OverviewSITE = "";
    private static final String SITE = "http://www.timeanddate.com/";
    private String time, sunrise, sunset, weather;
    
    
    public TimeManager(String town) {
	Matcher link = findLink(town);
	String site = link.find() ? getSiteContent(URI.create(SITE).resolve(link.group(1)).toString()) : "";
	time = getElement(site, "ct");
	sunrise = getElement(site, "sunrise");
	sunset = getElement(site, "sunset");
	weather = getElement(site, "weather");
    }
    
    /**
     * The link text must be exactly the town, so "New York" matches and "new york" does not.
     */
    protected static boolean hasStadt(String town) {
	return findLink(town).find();
    }
    
    /**
     * Returns "" and logs a warning where the page can't be read.
     */
    protected static String getSiteContent(String url) {
	try(InputStream in = new URL(url).openStream()) {
	    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	} catch(IOException e) {
	    Bukkit.getLogger().warning("[RealisticDay] Couldn´t read "+url+" [Only a WARNING!]");
	    return "";
	}
    }
    
    public String getTime() {
	return time.substring(0, 4);
    }
    
    public String getSunrise() {
	return sunrise.substring(0, 4);
    }
    
    public String getSunset() {
	return sunset.substring(0, 4);
    }
    
    /**
     * Clear unless the weather text names rain, snow, storm, thunder or showers.
     */
    public boolean getWeather() {
	return !weather.toLowerCase().matches("(?s).*(rain|snow|storm|thunder|showers).*");
    }
    
    
    
    //private support functions
    
    private static Matcher findLink(String town) {
	return Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(town) + "</a>").matcher(OverviewSITE);
    }
    
    /**
     * The text of the element with the given id, without colons: "06:30" gives "0630".
     */
    private static String getElement(String site, String id) {
	Matcher element = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(site);
	return element.find() ? element.group(1).replaceAll(":", "") : "";
    }
}
