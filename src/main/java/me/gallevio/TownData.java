package me.gallevio;

/**
 * One town's values as read from the world-clock site. Times are four digits "HHMM", e.g. "0630".
 * A Weather value of true means clear.
 */
public class TownData {
    
    public String Town, Sunrise, Sunset, Time;
    public boolean Weather;
    
    
    public TownData(String town) {
	this.Town = town;
    }
    
    public TownData(String town, String sunrise, String sunset, boolean weather, String time) {
	this.Town = town;
	this.Sunrise = sunrise;
	this.Sunset = sunset;
	this.Weather = weather;
	this.Time = time;
    }
}
