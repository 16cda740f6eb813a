/*
 * Toggles maintenance mode from a proxy command. A sender with the command permission flips the
 * flag held in Globals, has config.yml saved, and gets the configured result message back. Turning
 * the mode on also stores a reason built from the command arguments.
 */
package net.telsano.maintenancemode;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class CMD_Maintenance extends Command {

	private Maintenancemode plugin;
	
	public CMD_Maintenance(Maintenancemode plugin, String name, String permission, String... aliases) {
		super(name, permission, aliases);
		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender commandSender, String[] args) {
		// Senders without the permission get no reply at all.
		if(commandSender.hasPermission(this.getPermission())) {
			if(plugin.theGlobals.isMaintenancemode()) {
				plugin.theGlobals.setMaintenancemode(false);
				// A failed save is logged and told to the sender: maintenance stays off in memory
				// but the file may still say it is on.
				try {
					plugin.theGlobals.saveConfig(configType.CONFIG);
				} catch (Exception e) {
					System.err.println("Could not save Config file!");
					e.printStackTrace();
					commandSender.sendMessage(new TextComponent("Could not save Config file!"));
				}
				commandSender.sendMessage(new TextComponent(this.plugin.theGlobals.getCmdResultDisabled()));
			} else {
				// Used only when the command is given no arguments.
				String reason = "Maintance";
		        if(args.length > 0) {
		            StringBuilder sb = new StringBuilder();
		            for (int i = 0; i < args.length; i++) {
	                    sb.append(args[i] + " ");
	                }
		            // Arguments are joined with single spaces, the final space is cut off, and '&'
		            // colour codes are turned into real ones; for example ["&cUpdate", "soon"]
		            // gives "&cUpdate soon" with &c translated.
		            reason = ChatColor.translateAlternateColorCodes('&', sb.substring(0, sb.length() - 1));
		        }
		        plugin.theGlobals.setReason(reason);
				// The reason is set before saving so both values reach config.yml in the same
				// write.
				plugin.theGlobals.setMaintenancemode(true);
				try {
					plugin.theGlobals.saveConfig(configType.CONFIG);
				} catch (Exception e) {
					System.err.println("Could not save Config file!");
					e.printStackTrace();
					commandSender.sendMessage(new TextComponent("Could not save Config file!"));
				}
				commandSender.sendMessage(new TextComponent(this.plugin.theGlobals.getCmdResultEnabled().replace("#reason#", this.plugin.theGlobals.getReason())));
			}
		}
	}
}
