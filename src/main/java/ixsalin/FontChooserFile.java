package ixsalin;

import java.util.Iterator;
import java.util.List;

/**
 * This class creates the font chooser text, written as a series of lines.
 *
 */
public class FontChooserFile {
    
    /** Create a stringbuffer for storing the text. */
    StringBuffer text = new StringBuffer();
    
    /**
     * Constructor.
     */
    public FontChooserFile() {

        addLine("Font Choice");
        addLine("");
        addLine("Please choose your preferred font.  Your changes will take effect immediately.");
        addLine("");
        // Numbering starts at 0 and follows the order of GuiUtils.getFontList(), so entry [n] is
        // the n-th element of that list.
        int count = 0;
        List<String> fonts = GuiUtils.getFontList();
    
        Iterator<String> it = fonts.iterator();
        while (it.hasNext()) {
        	String font = it.next();
        	addLine(" [" + count + "] - " + font);
        	count++;
        }
        
        addLine("");
        addLine("");
        addLine("When you have finished, press Escape to return to what you were doing.");
        addLine("");
        addLine("Your changes will be automatically saved when you quit.");
        addLine("");
        addLine("");
        // The key 'font.choices' named to the user must match Settings.FONT_CHOICES if either is
        // renamed.
        addLine("If the font you would like to use does not appear on this list, close IxsaLin, open the file conf/ixsalin.properties (in another editor), and edit the 'font.choices' entry.  Please note that only available fonts will be displayed here and that fixed-width fonts are recommended.");
    }
    
    /**
     * Private method to help add the text.
     */
    private void addLine(String line) {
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
