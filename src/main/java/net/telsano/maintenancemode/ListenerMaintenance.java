/*
 * Applies maintenance mode to proxy traffic while the Globals flag is set. Server-list pings show
 * the reason and a player count of 0/0, and joining players are either warned or disconnected.
 * When the flag is off, both handlers leave events alone.
 */
package net.telsano.maintenancemode;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ListenerMaintenance implements Listener {

	private Maintenancemode plugin;
	
	public ListenerMaintenance(Maintenancemode plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
    public void onPing(ProxyPingEvent event) {
        if(this.plugin.theGlobals.isMaintenancemode()) {
            // The existing response is changed in place, so fields not set here keep their values.
            ServerPing response = event.getResponse();
            response.setDescription(this.plugin.theGlobals.getReason());
            // The hover line is pingPlayerInfo from messages.yml.
            ServerPing.PlayerInfo[] playerInfos = {new ServerPing.PlayerInfo(this.plugin.theGlobals.getPingPlayerInfo(), "")};
            response.setPlayers(new ServerPing.Players(0, 0, playerInfos));
            response.setVersion(new ServerPing.Protocol("Maintenance", 2));
            event.setResponse(response);
        }
    }
	
	@EventHandler
	public void onJoin(PostLoginEvent event) {
		ProxiedPlayer p = event.getPlayer();
		if(this.plugin.theGlobals.isMaintenancemode()) {
			// Holders of this permission stay connected and only see the action-bar warning.
			if(p.hasPermission("oNet.joinInMaintenance")) {
				p.sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(this.plugin.theGlobals.getJoinActionBar()));
			} else {
				TextComponent kickMessage = new TextComponent(this.plugin.theGlobals.getKickMessage());
				// Clicking the kick text opens the kickMessageWebsite address from messages.yml.
				kickMessage.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, this.plugin.theGlobals.getKickMessageWebsite()));
				p.disconnect(kickMessage);
			}
		}
	}
}
