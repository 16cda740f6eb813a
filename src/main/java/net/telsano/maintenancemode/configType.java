/*
 * Chooses which YAML file Globals.saveConfig writes.
 */
package net.telsano.maintenancemode;

public enum configType {
	CONFIG,
	MESSAGES;
}
