/*
 * Builds the settings menu text in the constructor: runtime and operating system details, then one
 * key per setting, with current font and colour values read through Settings. getText returns the
 * accumulated lines.
 */
package ixsalin;

/**
 * This class creates the settings text, written as a series of lines.
 *
 */
public class SettingsFile {
    
    /** Create a stringbuffer for storing the text. */
    StringBuffer text = new StringBuffer();
    
    /**
     * Constructor.
     */
    public SettingsFile() {
        addLine("IxsaLin's internal settings");
        addLine("");
        addLine(" - Java version:       " + System.getProperty("java.runtime.version") + " (" + System.getProperty("java.vendor") + ")");
        addLine(" - Operating System:   " + System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");
        addLine("");
        addLine("");
        addLine("Press one of the following keys to change a setting, or Escape to return to what you were doing.");
        addLine("");
        // Settings.get with a default stores that default when the key is missing, so merely
        // building this screen writes font.selected and the five colour keys into the settings
        // that are saved on quit.
        addLine(" [0] - Change font                        [" + Settings.get(Settings.FONT_SELECTED, "Monospaced") + "]");
        // Colours are shown as stored "[r,g,b]" strings, for example the default foreground
        // "[0,204,0]".
        addLine(" [1] - Change foreground colour           " + Settings.get(Settings.COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_FOREGROUND));
        addLine(" [2] - Change background colour           " + Settings.get(Settings.COLOUR_BACKGROUND, Settings.DEFAULT_COLOUR_BACKGROUND));
        addLine(" [3] - Change caret colour                " + Settings.get(Settings.COLOUR_CARET, Settings.DEFAULT_COLOUR_CARET));
        addLine(" [4] - Change selection text colour       " + Settings.get(Settings.COLOUR_SELECTION_TEXT, Settings.DEFAULT_COLOUR_SELECTION_TEXT));
        addLine(" [5] - Change selection background colour " + Settings.get(Settings.COLOUR_SELECTION_BACKGROUND, Settings.DEFAULT_COLOUR_SELECTION_BACKGROUND));
        // Toggle and size rows show no current value, unlike the rows for keys 0 to 5.
        addLine(" [6] - Toggle caret thickness");
        addLine(" [7] - Toggle colour choice mode (dialog / text)");
        addLine(" [8] - Decrease font size");
        addLine(" [9] - Increase font size");
        addLine(" [A] - Toggle antialiasing (if possible)");
        addLine("");
        addLine(" [D] - Reset colours to defaults");
        addLine("");
        addLine("");
        addLine("Your changes will be automatically saved when you quit.");
    }
    
    /**
     * Private method to help add the text.
     */
    private void addLine(String line) {
        // Each line ends with "\n", so an empty argument yields a blank line.
        text.append(line);
        text.append("\n");
    }
    
    /**
     * Public method to return the text.
     */
    public String getText() {
        return text.toString();
    }
}
