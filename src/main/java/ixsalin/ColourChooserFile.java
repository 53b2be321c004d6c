package ixsalin;

/**
 * This class creates the colour chooser text, written as a series of lines.
 * 
 */
public class ColourChooserFile {
    
    /** Create a stringbuffer for storing the text. */
    StringBuffer text = new StringBuffer();
    
    /**
     * Constructor.
     */
    public ColourChooserFile(String name) {

        addLine("Colour Choice");
        addLine("");
        // The name is inserted as given, so the caller supplies the wording, for example
        // "foreground", to read "your preferred foreground colour".
        addLine("Please choose your preferred " + name + " colour.  Your changes will take effect immediately.");
        addLine("");
        addLine("   A         more red");
        addLine("   Z         less red");
        addLine("");
        addLine("   S         more green");
        addLine("   X         less green");
        addLine("");
        addLine("   D         more blue");
        addLine("   C         less blue");
        addLine("");
        addLine("   F         brighter");
        addLine("   V         darker");
        addLine("");
        addLine("   G         revert to default");
        addLine("");
        addLine("");
        addLine("When you have finished, press Escape to return to what you were doing.");
        addLine("");
        addLine("Your changes will be automatically saved when you quit.");
    }
    
    /**
     * Private method to help add the text.
     */
    private void addLine(String line) {
        // Every line, including the last, ends with "\n", so the finished text always ends with a
        // newline.
        text.append(line);
        text.append("\n");
    }
    
    /**
     * Public method to return the text.
     */
    public String getText() {
        // The text is built once in the constructor, so every call returns the same content.
        return text.toString();
    }
}
