/*
 * Builds the help screen text once, in the constructor, as newline-terminated lines in a buffer
 * that getText returns. The key listings depend on whether the os.name property contains "mac":
 * Command-key combinations there, function-key or Ctrl combinations elsewhere. The greeting reads
 * the period of day from DayBean and the version from Version only at construction, so an instance
 * keeps the greeting it was built with.
 */
package ixsalin;

/**
 * This class creates the help text, written as a series of lines.
 *
 */
public class HelpFile {
    
    /** Create a stringbuffer for storing the text. */
    StringBuffer text = new StringBuffer();
    
    /**
     * Constructor.
     */
    public HelpFile() {
        
        // Case-insensitive substring test: "Mac OS X" lowercases to "mac os x", which contains
        // "mac", so it takes the Mac branches; any name without those three letters takes the
        // others.
        boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;

        addLine("To leave this help screen, please press Escape.");
        addLine("-----------------------------------------------");
        addLine("");
        // DayBean maps the current hour to morning, afternoon or evening, so at hour 14 this line
        // reads "Good afternoon and welcome...".
        addLine("Good " + DayBean.getTimeOfDayAsString() + " and welcome to IxsaLin version " + Version.getVersion() + ".");
        addLine("");
        addLine("IxsaLin is a very simple text file editor with none of the bells and whistles that might distract you from the job in hand.");
        addLine("");
        
        if (onMacOS) {
            addLine("In the following key combinations, the Command key is also known as the Apple (or clover) key.");
            addLine("");
        }
        
        // Escape quits on every platform; the Mac line also lists Command-Q. Both key columns are
        // padded to 17 characters so every description starts in the same column.
        if (onMacOS) {
            addLine("Escape/Command-Q Quit IxsaLin");
        } else {
            addLine("Escape           Quit IxsaLin");
        }
        addLine("F1 or Ctrl-O     Open a text file, creates if new");
        addLine("F2 or Ctrl-S     Save the current text file");
        addLine("F3 or Ctrl-W     Save the current text file under a new name");
        addLine("F4 or Ctrl-N     Clear the screen and start a new file");
        // Help and settings are the only function-key entries replaced on Mac; F1 to F4 are listed
        // for all platforms.
        if (onMacOS) {
            addLine("Command-?        Return to this help screen");
            addLine("Command-,        Change IxsaLin settings, including colours");
        } else {
            addLine("F5 or Ctrl-H     Return to this help screen");
            addLine("F6 or Ctrl-J     Change IxsaLin settings, including colours");
        }
        addLine("");
        addLine("PageUp/PageDn    Scroll up and down through the text");
        if (onMacOS) {
            addLine("Command-C        Copy selected text to the clipboard");
            addLine("Command-V        Paste text from the clipboard");
            addLine("Command-A        Select all text");
            addLine("Command-X        Cut selected text to the clipboard");
            addLine("Command-Z        Undo (Command-Y to Redo)");
        } else {
            addLine("Ctrl-C           Copy selected text to the clipboard");
            addLine("Ctrl-V           Paste text from the clipboard");
            addLine("Ctrl-A           Select all text");
            addLine("Ctrl-X           Cut selected text to the clipboard");
            addLine("Ctrl-Z           Undo (Ctrl-Y to Redo)");
        }
        addLine("");
        if (onMacOS) {
            addLine("Command-L        Show line and word count");
        } else {
            addLine("Ctrl-L           Show line and word count");
        }
        addLine("");
        addLine("To select text, hold down shift and use the arrow keys, or use the mouse.");
        addLine("");
        addLine("");
        addLine("Thank you for using IxsaLin.  I hope it helps you to be more productive.  If you have any suggestions, or wish to donate, please visit this website:");
        addLine("");
        addLine("                www.author-site.example/ixsalin");
        addLine("");
        addLine("(c) 2006, 2007 A. N. Author.");
    }
    
    /**
     * Private method to help add the text.
     */
    private void addLine(String line) {
        // Every line gets a trailing "\n", so an empty argument yields a blank line and the full
        // text ends with a newline.
        text.append(line);
        text.append("\n");
    }
    
    /**
     * Public method to return the text.
     */
    public String getText() {
        // Nothing appends after the constructor, so repeated calls return equal text.
        return text.toString();
    }
}
