package arl.terminal.marinelogger;

/**
 * The server flavour's part of the settings; FlavorSettings declares all of them.
 */
public class ServerFlavorSettings {
}
