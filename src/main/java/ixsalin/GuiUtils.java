package ixsalin;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

/**
 * Helpers for the look of IxsaLin.
 */
public class GuiUtils {

    /** The fonts offered when font.choices is not set; fixed-width fonts first. */
    private static final String DEFAULT_FONT_CHOICES = "Monospaced,DejaVu Sans Mono,Liberation Mono,Courier New,Lucida Console,Consolas,Menlo,Monaco,Serif,SansSerif";

    /** Don't allow creation. */
    private GuiUtils() {
    }

    /**
     * Use the look and feel of the operating system. A failure leaves the default in place.
     */
    public static void setNativeLookAndFeel() {
        try {
            // Any failure, not just a missing class, keeps the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // Keep the default look and feel
        }
    }

    /**
     * Get the fonts named in font.choices that this machine has, in the order given there.
     */
    public static List<String> getFontList() {
        List<String> available = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        List<String> fonts = new ArrayList<>();
        // Names are trimmed, so "Serif, Monospaced" works. They must match a family name exactly,
        // and missing fonts are dropped. For example, "Serif,No Such Font,Monospaced" gives
        // [Serif, Monospaced].
        for (String font : Settings.get(Settings.FONT_CHOICES, DEFAULT_FONT_CHOICES).split(",")) {
            if (available.contains(font.trim())) fonts.add(font.trim());
        }
        // The list may be empty when none of the fonts exist.
        return fonts;
    }
}
