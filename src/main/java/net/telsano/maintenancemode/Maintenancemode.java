/*
 * Starts the plugin: creates the shared Globals, registers the maintenance command (alias
 * maintenancemode) and the listener, then loads the two YAML files.
 */
package net.telsano.maintenancemode;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Maintenancemode extends Plugin {
    
	public Globals theGlobals;
	
	@Override
    public void onEnable() {
		this.theGlobals = new Globals(this);
		System.out.println("Maintenancemode enabled!");
		
		 // Register Maintenance Command
        ProxyServer.getInstance().getPluginManager().registerCommand(this, new CMD_Maintenance(this, "maintenance", "oNet.maintenance", "maintenancemode"));
        ProxyServer.getInstance().getPluginManager().registerListener(this, new ListenerMaintenance(this));
        // Handlers registered just above read Globals, whose values stay at their defaults until
        // this call fills them.
        this.theGlobals.loadConfig();
    }
	
	@Override
    public void onDisable() {
    }
	

    
}
