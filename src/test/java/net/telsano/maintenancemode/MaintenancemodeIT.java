/*
 * Tests the packaged plug-in from outside. Each test launches a separate Java process on
 * stubs/BungeeProxy.java inside a temporary folder, feeds it console lines, and checks what it
 * printed and the YAML files left under plugins/Maintenancemode/. Within one test, every start
 * reuses the same folder, so files written by one run are read by the next. That is how the
 * maintenance flag and reason carry from run to run. The helper start needs
 * target/Maintenancemode.jar and target/classpath.txt, so the jar must be packaged before these
 * tests run.
 */
package net.telsano.maintenancemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test puts the packaged jar into a fresh plugins folder and starts the stand-in proxy on it,
 * as the README does, with the given console lines.
 */
public class MaintenancemodeIT {

	private static final String DATA = "plugins/Maintenancemode/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Blocks until the process exits. The appended "end" line and the closed input stop its read
	 * loop, and a nonzero exit code fails the test before any output is read.
	 */
	private String start(String... lines) throws Exception {
		File plugins = new File(folder.getRoot(), "plugins");
		plugins.mkdirs();
		Files.copy(new File("target/Maintenancemode.jar").toPath(), new File(plugins, "Maintenancemode.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File out = new File(folder.getRoot(), "out.txt");
		String classpath = new String(Files.readAllBytes(new File("target/classpath.txt").toPath()), StandardCharsets.UTF_8);
		// Java runs the single source file directly, with the classpath read from
		// target/classpath.txt. UTF-8 is forced so the § colour sign survives, and stderr is
		// merged into out.txt so errors appear in the returned text.
		Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp", classpath, new File("stubs/BungeeProxy.java").getAbsolutePath())
				.directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		proxy.getOutputStream().write((String.join("\n", lines) + "\nend\n").getBytes(StandardCharsets.UTF_8));
		proxy.getOutputStream().close();
		assertEquals(0, proxy.waitFor());
		return read("out.txt");
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void startWritesTheDefaultsOrReadsTheFilesThere() throws Exception {
		start();
		assertEquals("Maintenance: false\nReason: Maintenance\n", read(DATA + "config.yml"));
		assertTrue(read(DATA + "messages.yml").contains("kickMessageWebsite: http://example.com/\n"));

		write(DATA + "config.yml", "Maintenance: true\nReason: Upgrade\n");
		write(DATA + "messages.yml", read(DATA + "messages.yml").replace("cmdResultDisabled: Maintenancemode disabled", "cmdResultDisabled: Open again"));
		// The config left maintenance on, so the bare "maintenance" line turns it off and prints
		// the edited disabled message. This shows that messages.yml was read rather than
		// rewritten.
		String out = start("ping", "maintenance");
		assertTrue(out, out.contains("MOTD: §f§fUpgrade\n"));
		assertTrue(out, out.contains("CONSOLE CHAT: Open again\n"));

		// With one file missing, its defaults are written and the other file is kept.
		new File(folder.getRoot(), DATA + "config.yml").delete();
		start();
		assertEquals("Maintenance: false\nReason: Maintenance\n", read(DATA + "config.yml"));
		assertTrue(read(DATA + "messages.yml").contains("cmdResultDisabled: Open again\n"));
	}

	@Test
	public void maintenanceCommandTurnsItOnWithTheReasonAndOff() throws Exception {
		String out = start("maintenance &cBack soon");
		assertTrue(out, out.contains("CONSOLE CHAT: Maintenancemode enabled - Reason: §cBack soon\n"));
		assertEquals("Maintenance: true\nReason: §cBack soon\n", read(DATA + "config.yml"));

		out = start("maintenance", "maintenancemode");
		// The bare command turns off the mode the previous run left on. A second command,
		// "maintenancemode" with no argument, turns it back on with the reason Maintance, not the
		// reason saved before.
		assertTrue(out, out.contains("CONSOLE CHAT: Maintenancemode disabled\nCONSOLE CHAT: Maintenancemode enabled - Reason: Maintance\n"));
		assertEquals("Maintenance: true\nReason: Maintance\n", read(DATA + "config.yml"));
	}

	@Test
	public void pingDuringMaintenanceShowsTheReason() throws Exception {
		// Splitting on the console's chat line leaves two parts: out[0] holds what the first ping
		// printed before the command, and out[1] what the second ping printed after it.
		String[] out = start("ping", "maintenance &cBack soon", "ping").split("CONSOLE CHAT: .*\n");
		assertTrue(out[0], out[0].contains("MOTD: §f§fAnother Bungee server\nVersion: BungeeCord 1.21 (protocol 767)\nPlayers: 0/100\n"));
		assertFalse(out[0], out[0].contains("Hover"));
		assertTrue(out[1], out[1].startsWith("MOTD: §f§cBack soon\nVersion: Maintenance (protocol 2)\nPlayers: 0/0\nHover: We will be back as soon as possible\n"));
	}

	@Test
	public void joinDuringMaintenanceKicksAllButThePermitted() throws Exception {
		// In out[0] Alex joins before maintenance and nothing about him is printed. In out[1]
		// Alex, lacking the permission, is kicked with a link, while Steve, holding
		// oNet.joinInMaintenance, only gets an action-bar warning.
		String[] out = start("join Alex", "maintenance", "join Alex", "join Steve oNet.joinInMaintenance").split("CONSOLE CHAT: .*\n");
		assertFalse(out[0], out[0].contains("Alex"));
		assertEquals("Alex kicked: This server is currently in maintance. Get more information. [click opens http://example.com/]\n"
				+ "Steve ACTION_BAR: Be carefull! This server is running in maintance mode!\n", out[1]);
	}
}
