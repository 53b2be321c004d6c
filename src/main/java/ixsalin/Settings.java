package ixsalin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The IxsaLin settings are stored in the file conf/ixsalin.properties.
 *
 * This class is a static interface to this storage mechanism.
 */
public class Settings {

	/** Settings constants. */
	public static final String LAST_OPEN_DIRECTORY = "last.open.directory";
	public static final String LAST_OPEN_FILE = "last.open.file";
	public static final String NUMBER_OF_EXECUTIONS = "count.executions";
	public static final String SUPPRESS_DONATION_MESSAGE = "suppress.donation.message";
	public static final String COLOUR_FOREGROUND = "colours.foreground";
	public static final String COLOUR_BACKGROUND = "colours.background";
	public static final String COLOUR_CARET = "colours.caret";
	public static final String COLOUR_SELECTION_TEXT = "colours.selection.text";
	public static final String COLOUR_SELECTION_BACKGROUND = "colours.selection.background";
	public static final String SUPPRESS_NATIVE_LOOK_AND_FEEL = "suppress.native.look.and.feel";
	public static final String FORCE_FULL_SCREEN = "force.full.screen";
	public static final String CARET_TYPE = "caret.type";
	public static final String FONT_SIZE = "font.size";
	public static final String FONT_CHOICES = "font.choices";
	public static final String FONT_SELECTED = "font.selected";
	public static final String ANTIALIASING = "antialiasing";
	public static final String COLOUR_CHOOSER_MODE = "colour.chooser.mode";
	public static final String SCREEN_DEVICE = "screen.device";

	/** Default colour definitions as strings. */
	public static final String DEFAULT_COLOUR_FOREGROUND = "[0,204,0]";
	public static final String DEFAULT_COLOUR_BACKGROUND = "[0,0,0]";
	public static final String DEFAULT_COLOUR_CARET = "[51,102,0]";
	public static final String DEFAULT_COLOUR_SELECTION_TEXT = "[153,255,153]";
	public static final String DEFAULT_COLOUR_SELECTION_BACKGROUND = "[34,68,0]";
	
	/** These are other settings constants. */
	public static final String CARET_TYPE_NORMAL = "normal";
	public static final String CARET_TYPE_THICK = "thick";
	public static final String COLOUR_CHOOSER_MODE_DIALOG = "dialog";
	public static final String COLOUR_CHOOSER_MODE_TEXT = "text";
	
	/** This is the internal storage. */
	private static Properties properties = new Properties();

	/** The filename for the properties file. */
	private final static String filename = "conf/ixsalin.properties";

	/** Don't allow creation. */
	private Settings() {
	}

	/**
	 * Initialise.
	 */
	public static void init() {
		// Call this once. Each call adds another hook, and each hook's save increments the
		// execution count.
		load();
		Runtime.getRuntime().addShutdownHook(new SaveSettingsShutdownHook());
	}

	/**
	 * Gets a property, stored under the code (for example "last.open.directory").
	 */
	public static String get(String propertyKey, String defaultValue) {
		// With a non-null default, a missing key is stored, so it is written to the file on save.
		// A null default leaves the store unchanged.
		if (properties.containsKey(propertyKey)) {
			return properties.getProperty(propertyKey);
		} else {
			if (defaultValue != null) properties.put(propertyKey, defaultValue);
			
			return defaultValue;
		}
	}

	/**
	 * Gets a property, stored under the code (for example "last.open.directory").
	 */
	public static String get(String propertyKey) {
		// This has no default and no write-back. It returns null when the key is absent.
		return properties.getProperty(propertyKey);
	}

	/**
	 * Helper method.
	 * Get as a boolean, with a default.
	 */
	public static boolean getAsBoolean(String key, boolean defaultValue) {
		if (properties.containsKey(key)) {
			String value = properties.getProperty(key);
			// Only "true", in any case, gives true. Any other stored text, including an empty
			// value, reads as false.
			return (Boolean.valueOf(value)).booleanValue();
		} else {
			// The default is stored as "true" or "false", so it appears in the saved file.
			properties.put(key, defaultValue + "");
			return defaultValue;
		}
	}

	/**
	 * Saves a property, stored under the code (for example "last.open.directory").
	 */
	public static void set(String propertyKey, String propertyValue) {
		if (propertyValue == null) {
			// A null value removes the key, because Properties does not accept null values. The
			// key is then absent from the saved file.
			properties.remove(propertyKey);

		} else {
		   properties.setProperty(propertyKey, propertyValue);
		}
	}
	
	/**
	 * Load from the flat file.
	 */
	public static void load() {
		// The path is relative to the working directory. A missing or unreadable file throws
		// and is caught below, leaving the store empty so that defaults apply. The stream is
		// closed however the load ends.
		try (InputStream stream = new FileInputStream(filename)) {
			
			if (stream != null) {
				properties.load(stream);

			} else {
				System.out.println("Could not load " + filename + " - no problem, it will be created.");

			}
		} catch (Exception e) {
			// Do nothing - properties will not be loaded
		}
	}

	/**
	 * Saves to the flat file.
	 */
	public static void save() {
		// The count rises once per save, so a stored 4 becomes 5 for the next run's donation
		// check.
		incrementNumericalSetting(NUMBER_OF_EXECUTIONS);
		
		// Saving runs in a shutdown hook, so I/O errors are only printed, not rethrown.
		try {
			// Create the directory for safe-keeping
			new File("conf").mkdir();

			// Save
	        try (FileOutputStream stream = new FileOutputStream(filename)) {
	        	properties.store(stream, null);
	        }
		} catch (IOException e) {
			System.err.println("Error saving settings to " + filename + ": " + e);
		}
	}

	/**
	 * Shutdown hook class for use to save settings.
	 */
	private static class SaveSettingsShutdownHook extends Thread {
		public void run() {
		   Settings.save();
		}
	}

	/**
	 * Increments a numerical setting by one and returns the new value (0 if the setting is not numeric).
	 */
	public static int incrementNumericalSetting(String propertyName) {
		
		int result = 0;
		
		try {	
			// For example, "7" becomes 8, and a missing key starts from "0" to give 1. A
			// non-numeric value leaves the setting unchanged and returns 0.
			int numExec = Integer.parseInt(get(propertyName, "0"));
			numExec ++;
			set(propertyName, (numExec + ""));
			
			result = numExec;
			
		} catch (NumberFormatException e) {
			// Don't update...            
		}
	            
		return result;	    
	}
}
