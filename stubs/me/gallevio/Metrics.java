// Stand-in for the Metrics client, whose statistics server can't be reached here: start() reports
// each graph's plotters into the log instead.
package me.gallevio;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    
    private JavaPlugin plugin;
    private List<Graph> graphs = new ArrayList<Graph>();
    
    public Metrics(JavaPlugin plugin) {
	this.plugin = plugin;
    }
    
    public Graph createGraph(String name) {
	Graph graph = new Graph(name);
	graphs.add(graph);
	return graph;
    }
    
    /**
     * Logs each plotter's value once, at the call, unlike the statistics client, which keeps
     * sending values on a repeating timer.
     */
    public void start() {
	for(Graph graph : graphs) {
	    for(Plotter plotter : graph.plotters) {
		Bukkit.getLogger().info("["+plugin.getDescription().getName()+"] Metrics: "+graph.name+" - "+plotter.name+": "+plotter.getValue());
		}
	    }
    }
    
    
    public static class Graph {
	private String name;
	private List<Plotter> plotters = new ArrayList<Plotter>();
	
	private Graph(String name) {
	    this.name = name;
	}
	
	public void addPlotter(Plotter plotter) {
	    plotters.add(plotter);
	}
    }
    
    public static abstract class Plotter {
	private String name;
	
	public Plotter(String name) {
	    this.name = name;
	}
	
	public abstract int getValue();
    }
}
