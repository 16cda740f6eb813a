// Stand-in for the BungeeCord proxy: not a proxy, only what lets the plug-in run. Like the proxy at
// start, it loads and enables the jars in plugins/ through the API's real PluginManager, then reads
// console lines until "end": "ping" fires a server-list ping, "join NAME [PERMISSION...]" logs a
// player in, and any other line is a console command. It prints what a client or the console is sent.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	// The console holds every permission.
	private final CommandSender console = sender(CommandSender.class, "CONSOLE", permission -> true);

	public static void main(String[] args) throws Exception {
		BungeeProxy proxy = new BungeeProxy();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null && !line.equals("end");) {
			String[] words = line.split(" ");
			if(line.equals("ping")) {
				ServerPing ping = new ServerPing(new ServerPing.Protocol(proxy.getName() + " " + proxy.getGameVersion(), proxy.getProtocolVersion()), new ServerPing.Players(100, 0, null), "Another Bungee server", (Favicon) null);
				proxy.pluginManager.callEvent(new ProxyPingEvent(null, ping, (event, error) -> print(event.getResponse())));
			} else if(words[0].equals("join") && words.length > 1) {
				Collection<String> permissions = Arrays.asList(words).subList(2, words.length);
				ProxiedPlayer player = sender(ProxiedPlayer.class, words[1], permissions::contains);
				proxy.pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> {}));
			} else if(!proxy.pluginManager.dispatchCommand(proxy.console, line)) {
				System.out.println("Unknown command: " + line);
			}
		}
		for(Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	/** Prints what a client's server list shows from the answer to a ping. */
	private static void print(ServerPing ping) {
		System.out.println("MOTD: " + ping.getDescription());
		System.out.println("Version: " + ping.getVersion().getName() + " (protocol " + ping.getVersion().getProtocol() + ")");
		System.out.println("Players: " + ping.getPlayers().getOnline() + "/" + ping.getPlayers().getMax());
		for(ServerPing.PlayerInfo info : ping.getPlayers().getSample() == null ? new ServerPing.PlayerInfo[0] : ping.getPlayers().getSample()) {
			System.out.println("Hover: " + info.getName());
		}
	}

	/** A console or player with the name and permissions that prints what it is sent. */
	@SuppressWarnings("unchecked")
	private static <T extends CommandSender> T sender(Class<T> type, String name, Predicate<String> permissions) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch(method.getName()) {
				case "getName":
					return name;
				case "hasPermission":
					return permissions.test((String) args[0]);
				case "sendMessage":
				case "disconnect":
					Object last = args[args.length - 1];
					BaseComponent[] text = last instanceof String ? TextComponent.fromLegacyText((String) last) : last instanceof BaseComponent ? new BaseComponent[] {(BaseComponent) last} : (BaseComponent[]) last;
					String kind = method.getName().equals("disconnect") ? "kicked" : args[0] instanceof ChatMessageType ? args[0].toString() : "CHAT";
					String click = text[0].getClickEvent() == null ? "" : " [click opens " + text[0].getClickEvent().getValue() + "]";
					System.out.println(name + " " + kind + ": " + BaseComponent.toPlainText(text) + click);
					return null;
				// Every other method answers null, so a called method with a primitive result
				// throws NullPointerException, whereas a real BungeeCord player gives values.
				default:
					return null;
			}
		});
	}

	@Override public String getName() { return "BungeeCord"; }
	@Override public String getVersion() { return "stand-in"; }
	/**
	 * Gives the key followed by its arguments, not a translated message as BungeeCord does.
	 */
	@Override public String getTranslation(String name, Object... args) { return name + Arrays.toString(args); }
	@Override public Logger getLogger() { return logger; }
	/**
	 * Empty even after a join line, whereas BungeeCord lists every connected player.
	 */
	@Override public Collection<ProxiedPlayer> getPlayers() { return Collections.emptyList(); }
	@Override public ProxiedPlayer getPlayer(String name) { return null; }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	@Override public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
	@Override public ServerInfo getServerInfo(String name) { return null; }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	@Override public ReconnectHandler getReconnectHandler() { return null; }
	@Override public void setReconnectHandler(ReconnectHandler handler) { }
	/**
	 * Does nothing here, whereas BungeeCord shuts the proxy down.
	 */
	@Override public void stop() { }
	@Override public void stop(String reason) { }
	@Override public void registerChannel(String channel) { }
	@Override public void unregisterChannel(String channel) { }
	@Override public Collection<String> getChannels() { return Collections.emptyList(); }
	@Override public String getGameVersion() { return "1.21"; }
	@Override public int getProtocolVersion() { return 767; }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return new File("plugins"); }
	/**
	 * Null here, whereas BungeeCord gives its task scheduler.
	 */
	@Override public TaskScheduler getScheduler() { return null; }
	@Override public int getOnlineCount() { return 0; }
	/**
	 * Broadcasts are dropped, whereas BungeeCord sends them to the players online.
	 */
	@Override public void broadcast(String message) { }
	@Override public void broadcast(BaseComponent... message) { }
	@Override public void broadcast(BaseComponent message) { }
	@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	// Its one member that is called, isLogCommands, answers false.
	@Override public ProxyConfig getConfig() { return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> false); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { return Collections.emptyList(); }
	@Override public Title createTitle() { return null; }
	@Override public Unsafe unsafe() { return null; }
}
