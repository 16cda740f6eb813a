/*
 * Holds the plugin's shared state: the maintenance flag, its reason and the message texts read
 * from messages.yml. loadConfig must run before the getters return file values; until then they
 * return null and the flag is false. The command and listener read and change these fields, and
 * saveConfig copies them back into the loaded YAML objects before writing config.yml, messages.yml
 * or both.
 */
package net.telsano.maintenancemode;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Globals {

	private Maintenancemode plugin;
	
	private boolean maintenancemode = false;
	/**
	 * Shown as the ping description and put in place of #reason# in the enabled message.
	 */
	private String reason;
	private Configuration config;
	private Configuration msgCFG;
	
	private File fileConfig;
    private File fileMessages;
	
    // Configuration Entries
    private String cmdResultEnabled;
    private String cmdResultDisabled;
    private String pingPlayerInfo;
    private String joinActionBar;
    private String kickMessage;
    private String kickMessageWebsite;
    
	public boolean isMaintenancemode() {
		return maintenancemode;
	}

	public void setMaintenancemode(boolean maintenancemode) {
		this.maintenancemode = maintenancemode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Configuration getConfig() {
		return config;
	}

	public Configuration getMsgCFG() {
		return msgCFG;
	}

	public String getCmdResultEnabled() {
		return cmdResultEnabled;
	}

	public String getCmdResultDisabled() {
		return cmdResultDisabled;
	}

	public String getPingPlayerInfo() {
		return pingPlayerInfo;
	}

	public String getJoinActionBar() {
		return joinActionBar;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public String getKickMessageWebsite() {
		return kickMessageWebsite;
	}

	/**
	 * Only stores the plugin, whose data folder locates both files; no file is touched until
	 * loadConfig runs.
	 */
	public Globals(Maintenancemode plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * A missing file is written with its defaults. A file that is there is read as it is.
	 */
	void loadConfig() {
		// Load config.yml
		this.fileConfig = new File(this.plugin.getDataFolder(), "config.yml");
		
		// Load messages.yml
		this.fileMessages = new File(this.plugin.getDataFolder(), "messages.yml");
		
		// Existence is recorded before any file is created, so the defaults below are written only
		// into files that were missing.
		boolean existsConfig = this.fileConfig.exists();
		boolean existsMessages = fileMessages.exists();
		try {
			this.plugin.getDataFolder().mkdirs();
			// If either file is missing, both are created; createNewFile leaves an existing file
			// untouched, so its contents survive.
			if(!existsConfig || !existsMessages) {
				this.fileMessages.createNewFile();
				this.fileConfig.createNewFile();
			}
			this.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.fileConfig);
			this.msgCFG = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.fileMessages);
			
			// A fresh messages.yml gets every message key that the fields below read.
			if(!existsMessages) {
				this.msgCFG.set("cmdResultEnabled", "Maintenancemode enabled - Reason: #reason#");
				this.msgCFG.set("cmdResultDisabled", "Maintenancemode disabled");
				this.msgCFG.set("pingPlayerInfo", "We will be back as soon as possible");
				this.msgCFG.set("joinActionBar", "Be carefull! This server is running in maintance mode!");
				this.msgCFG.set("kickMessage", "This server is currently in maintance. Get more information.");
				this.msgCFG.set("kickMessageWebsite", "http://example.com/");
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.msgCFG, this.fileMessages);
			}
			if(!existsConfig) {
				this.config.set("Maintenance", false);
				this.config.set("Reason", "Maintenance");

				ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config, this.fileConfig);
			}
			
			// Read the loaded values into the fields.
			this.cmdResultEnabled = this.msgCFG.getString("cmdResultEnabled");
			this.cmdResultDisabled = this.msgCFG.getString("cmdResultDisabled");
			this.pingPlayerInfo = this.msgCFG.getString("pingPlayerInfo");
			this.joinActionBar = this.msgCFG.getString("joinActionBar");
			this.kickMessage = this.msgCFG.getString("kickMessage");
			this.kickMessageWebsite = this.msgCFG.getString("kickMessageWebsite");
			// Each value comes from the loaded YAML, whether it was just defaulted or was already
			// on disk.
			this.maintenancemode = this.config.getBoolean("Maintenance");
			this.reason = this.config.getString("Reason");
			
		} catch (IOException ex) {
			// On an I/O error the trace is printed and the fields keep their earlier values, which
			// are null and false on first load.
			ex.printStackTrace();
		}
	}

	/**
	 * Requires loadConfig to have run, since it writes into config and msgCFG. Fields are copied
	 * into those objects before saving, so the file gets the in-memory values.
	 */
	public void saveConfig(configType config) throws Exception {
		switch(config) {
			default:
				// Copies every field and writes both files, config.yml first.
				this.msgCFG.set("cmdResultEnabled", getCmdResultEnabled());
				this.msgCFG.set("cmdResultDisabled", getCmdResultDisabled());
				this.msgCFG.set("pingPlayerInfo", getPingPlayerInfo());
				this.msgCFG.set("joinActionBar", getJoinActionBar());
				this.msgCFG.set("kickMessage", getKickMessage());
				this.msgCFG.set("kickMessageWebsite", getKickMessageWebsite());
				this.config.set("Maintenance",  isMaintenancemode());
				this.config.set("Reason", getReason());
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config, this.fileConfig);
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.msgCFG, this.fileMessages);
				break;
			// Only the flag and reason are written; this is what the command uses after each
			// toggle.
			case CONFIG:
				this.config.set("Maintenance",  isMaintenancemode());
				this.config.set("Reason", getReason());
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config, this.fileConfig);
				break;
			// Only the six message keys are rewritten to messages.yml.
			case MESSAGES:
				this.msgCFG.set("cmdResultEnabled", getCmdResultEnabled());
				this.msgCFG.set("cmdResultDisabled", getCmdResultDisabled());
				this.msgCFG.set("pingPlayerInfo", getPingPlayerInfo());
				this.msgCFG.set("joinActionBar", getJoinActionBar());
				this.msgCFG.set("kickMessage", getKickMessage());
				this.msgCFG.set("kickMessageWebsite", getKickMessageWebsite());
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.msgCFG, this.fileMessages);
				break;
		}
	}
}
