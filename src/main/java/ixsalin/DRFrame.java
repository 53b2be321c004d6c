package ixsalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

/**
 * The full-screen editor window.
 *
 * One text area, set in margins, shows either the text being edited or one of the read-only text
 * screens: help, settings, font choice and colour choice. Every key command is bound on it.
 */
public class DRFrame extends JFrame {

    /** The screens that the text area can show. */
    private static final int EDITOR = 0;
    private static final int HELP = 1;
    private static final int SETTINGS = 2;
    private static final int FONT_CHOOSER = 3;
    private static final int COLOUR_CHOOSER = 4;

    /** The colour settings, in the order of the settings screen's keys [1] to [5]. */
    private static final String[] COLOUR_KEYS = {Settings.COLOUR_FOREGROUND, Settings.COLOUR_BACKGROUND,
            Settings.COLOUR_CARET, Settings.COLOUR_SELECTION_TEXT, Settings.COLOUR_SELECTION_BACKGROUND};
    private static final String[] COLOUR_DEFAULTS = {Settings.DEFAULT_COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_BACKGROUND,
            Settings.DEFAULT_COLOUR_CARET, Settings.DEFAULT_COLOUR_SELECTION_TEXT, Settings.DEFAULT_COLOUR_SELECTION_BACKGROUND};
    private static final String[] COLOUR_NAMES = {"foreground", "background", "caret", "selection text", "selection background"};

    /** How much A/Z, S/X and D/C change a colour's red, green and blue. */
    private static final int COLOUR_STEP = 8;

    private static final String DEFAULT_FONT = "Monospaced";
    private static final String DEFAULT_FONT_SIZE = "18";

    /** Caret widths in pixels. */
    private static final int CARET_WIDTH_NORMAL = 1;
    private static final int CARET_WIDTH_THICK = 3;

    /** Reads and writes plain text, keeping the file's line ends. */
    private static final DefaultEditorKit EDITOR_KIT = new DefaultEditorKit();

    private final JTextArea textArea = new JTextArea();
    private final JScrollPane scrollPane = new JScrollPane(textArea);
    private final UndoManager undoManager = new UndoManager();

    /** The text being edited, kept while another screen is shown. */
    private Document editorDocument;
    private File currentFile;
    private int screen = EDITOR;
    /** The caret position in the text being edited, for coming back from another screen. */
    private int editorCaret;
    /** The colour that the colour chooser screen changes, an index into COLOUR_KEYS. */
    private int colourIndex;
    private volatile boolean running = true;

    /**
     * Constructor: applies the settings, binds the keys, shows the help screen and loads the last
     * open file if it still exists.
     */
    public DRFrame() {
        super("IxsaLin");
        setUndecorated(true);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scrollPane.setBorder(null);
        JPanel margins = new JPanel(new BorderLayout());
        margins.add(scrollPane);
        setContentPane(margins);
        // The content pane is set first, because applySettings colours it and setMargins borders
        // it.
        setMargins(50, 200);
        applySettings();
        bindKeys();
        // Escape from the help screen goes to editorDocument, so there has to be an empty text
        // before the first screen is shown.
        edit(new PlainDocument());
        // When no last file loads, the window starts on the help screen.
        showHelp();

        String lastOpenFile = Settings.get(Settings.LAST_OPEN_FILE);
        if (lastOpenFile != null && new File(lastOpenFile).exists()) {
            // Loading replaces the help screen with the file. A missing file leaves the help
            // screen in place.
            loadFile(new File(lastOpenFile), false);
        }
    }

    /**
     * Load a file into the editor, ready to type. A file that was just created is empty.
     */
    public void loadFile(File f, boolean created) {
        // The file is read into a new document first, so a failed read leaves the current file and
        // text as they were.
        Document document = new PlainDocument();
        if (!created) {
            try (Reader reader = new FileReader(f)) {
                EDITOR_KIT.read(reader, document, 0);
            } catch (IOException | BadLocationException e) {
                message("Could not open " + f + ":\n" + e.getMessage(), "Open");
                return;
            }
        }
        setCurrentFile(f);
        edit(document);
    }

    /**
     * Narrower side margins, so that the text column fits a 1024x768 screen.
     */
    public void adjustFor1024x768() {
        setMargins(30, 72);
    }

    /**
     * Give the keyboard focus to the text.
     */
    public void initFocus() {
        textArea.requestFocus();
    }

    /**
     * True until the user quits.
     */
    public boolean isRunning() {
        return running;
    }

    private void setMargins(int vertical, int horizontal) {
        JPanel margins = (JPanel) getContentPane();
        margins.setBorder(new EmptyBorder(vertical, horizontal, vertical, horizontal));
        margins.revalidate();
    }

    /**
     * Apply the colours, font, caret and antialiasing settings to the text.
     */
    private void applySettings() {
        // The viewport and the content pane get the background too, so the margins and the space
        // below a short text match the text.
        Color background = getColour(1);
        textArea.setForeground(getColour(0));
        textArea.setBackground(background);
        scrollPane.getViewport().setBackground(background);
        getContentPane().setBackground(background);
        textArea.setCaretColor(getColour(2));
        textArea.setSelectedTextColor(getColour(3));
        textArea.setSelectionColor(getColour(4));
        int fontSize = Integer.parseInt(Settings.get(Settings.FONT_SIZE, DEFAULT_FONT_SIZE));
        textArea.setFont(new Font(Settings.get(Settings.FONT_SELECTED, DEFAULT_FONT), Font.PLAIN, fontSize));
        boolean thick = Settings.CARET_TYPE_THICK.equals(Settings.get(Settings.CARET_TYPE, Settings.CARET_TYPE_NORMAL));
        // The Swing caret reads its width in pixels from this client property.
        textArea.putClientProperty("caretWidth", thick ? CARET_WIDTH_THICK : CARET_WIDTH_NORMAL);
        textArea.putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, Settings.getAsBoolean(Settings.ANTIALIASING, true)
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        repaint();
    }

    /**
     * The colour stored as [r,g,b] under COLOUR_KEYS[index]; a malformed value gives the default.
     */
    private static Color getColour(int index) {
        // A malformed stored value falls back to the default, which must itself be in [r,g,b]
        // form. For example, "[1,2]" gives the default colour.
        Color colour = toColour(Settings.get(COLOUR_KEYS[index], COLOUR_DEFAULTS[index]));
        return colour != null ? colour : toColour(COLOUR_DEFAULTS[index]);
    }

    /**
     * Read [r,g,b]; null when malformed.
     */
    private static Color toColour(String value) {
        // Spaces are removed, so "[ 1, 2, 3 ]" is read as [1,2,3].
        String rgb = value.replace(" ", "");
        // The pattern allows digits only, so no part is negative, and at most three, so parseInt
        // cannot overflow. Values 256 to 999 pass here and are caught below.
        if (!rgb.matches("\\[\\d{1,3},\\d{1,3},\\d{1,3}\\]")) return null;
        String[] parts = rgb.substring(1, rgb.length() - 1).split(",");
        try {
            return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (IllegalArgumentException e) {
            // A part above 255
            return null;
        }
    }

    private void bindKeys() {
        // This is Ctrl on most systems and Command on a Mac.
        int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        // These bindings are in the text area's focused input map, so they only act while the text
        // area has the focus.
        bind(this::escape, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        bind(this::open, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), KeyStroke.getKeyStroke(KeyEvent.VK_O, menu));
        bind(this::save, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), KeyStroke.getKeyStroke(KeyEvent.VK_S, menu));
        bind(this::saveAs, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), KeyStroke.getKeyStroke(KeyEvent.VK_W, menu));
        bind(this::newFile, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), KeyStroke.getKeyStroke(KeyEvent.VK_N, menu));
        bind(this::showHelp, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), KeyStroke.getKeyStroke(KeyEvent.VK_H, menu));
        bind(this::showSettings, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), KeyStroke.getKeyStroke(KeyEvent.VK_J, menu));
        bind(this::undo, KeyStroke.getKeyStroke(KeyEvent.VK_Z, menu));
        bind(this::redo, KeyStroke.getKeyStroke(KeyEvent.VK_Y, menu));
        bind(this::showCount, KeyStroke.getKeyStroke(KeyEvent.VK_L, menu));
        // The keys that the help screen names on a Mac
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
            bind(this::quit, KeyStroke.getKeyStroke(KeyEvent.VK_Q, menu));
            bind(this::showHelp, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, menu | InputEvent.SHIFT_DOWN_MASK));
            bind(this::showSettings, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, menu));
        }
        // The keys of the settings, font and colour screens, upper or lower case
        textArea.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char key = Character.toUpperCase(e.getKeyChar());
                if (screen == SETTINGS) {
                    settingsKey(key);
                } else if (screen == FONT_CHOOSER) {
                    fontKey(key);
                } else if (screen == COLOUR_CHOOSER) {
                    colourKey(key);
                }
            }
        });
    }

    private void bind(Runnable command, KeyStroke... keys) {
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                command.run();
            }
        };
        // The action is its own key in the action map, so it can never replace one of the text
        // area's built-in actions.
        textArea.getActionMap().put(action, action);
        for (KeyStroke key : keys) {
            textArea.getInputMap().put(key, action);
        }
    }

    /**
     * Escape quits from the editor, and goes back to the text from any other screen.
     */
    private void escape() {
        if (screen == EDITOR) {
            quit();
        } else {
            showEditor();
        }
    }

    private void quit() {
        // This is volatile because it is read off the event thread, as the tests do while waiting
        // for the program to end.
        running = false;
        dispose();
    }

    /**
     * Show a read-only text screen instead of the text being edited.
     */
    private void showScreen(int newScreen, String text) {
        // The caret is only recorded when leaving the editor, so going from help to settings keeps
        // the caret in the text rather than a position in the help text.
        if (screen == EDITOR) editorCaret = textArea.getCaretPosition();
        screen = newScreen;
        textArea.setEditable(false);
        // A new document is needed here. Otherwise setText would overwrite the edited text, which
        // the text area is still showing. The screen document has no undo listener, so screen text
        // never enters the undo history.
        textArea.setDocument(new PlainDocument());
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    /**
     * Back to the text being edited, caret where it was.
     */
    private void showEditor() {
        screen = EDITOR;
        textArea.setDocument(editorDocument);
        textArea.setEditable(true);
        // setCaretPosition throws past the end of the document, so the saved position is capped at
        // its length.
        textArea.setCaretPosition(Math.min(editorCaret, editorDocument.getLength()));
    }

    /**
     * Edit a new text, with its own undo history.
     */
    private void edit(Document document) {
        editorDocument = document;
        // The undo history follows only the text being edited, and the edits of the previous text
        // are dropped. The listener is added after the file has been read, so loading cannot be
        // undone.
        document.addUndoableEditListener(undoManager);
        undoManager.discardAllEdits();
        editorCaret = 0;
        showEditor();
    }

    private void setCurrentFile(File f) {
        currentFile = f;
        // The path is stored absolute, so reopening at the next start does not depend on the
        // working directory. The parent is where the next file dialog opens.
        Settings.set(Settings.LAST_OPEN_FILE, f.getAbsolutePath());
        Settings.set(Settings.LAST_OPEN_DIRECTORY, f.getAbsoluteFile().getParent());
    }

    private void showHelp() {
        showScreen(HELP, new HelpFile().getText());
    }

    private void showSettings() {
        showScreen(SETTINGS, new SettingsFile().getText());
    }

    /**
     * A key of the settings screen: it acts at once, and the screen then shows the new values.
     */
    private void settingsKey(char key) {
        if (key == '0') {
            // This returns before the settings screen is redrawn, so the font screen stays shown.
            showScreen(FONT_CHOOSER, new FontChooserFile().getText());
            return;
        }
        if (key >= '1' && key <= '5') {
            // Keys '1' to '5' give index 0 to 4. chooseColour shows its own screen, so the
            // settings screen is not redrawn here.
            chooseColour(key - '1');
            return;
        }
        switch (key) {
            case '6':
                toggle(Settings.CARET_TYPE, Settings.CARET_TYPE_NORMAL, Settings.CARET_TYPE_THICK);
                break;
            case '7':
                toggle(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_DIALOG, Settings.COLOUR_CHOOSER_MODE_TEXT);
                break;
            case '8':
                // The new size is based on the size in use and never goes below 1. For example, 2
                // becomes 1, and 1 stays 1.
                Settings.set(Settings.FONT_SIZE, Math.max(1, textArea.getFont().getSize() - 1) + "");
                break;
            case '9':
                Settings.incrementNumericalSetting(Settings.FONT_SIZE);
                break;
            case 'A':
                // An unset value counts as true, so the first press stores "false".
                Settings.set(Settings.ANTIALIASING, !Settings.getAsBoolean(Settings.ANTIALIASING, true) + "");
                break;
            case 'D':
                // Only the colours are reset; font, caret and antialiasing stay as they are.
                for (int i = 0; i < COLOUR_KEYS.length; i++) Settings.set(COLOUR_KEYS[i], COLOUR_DEFAULTS[i]);
                break;
            default:
                // Any other key does nothing and does not redraw the screen.
                return;
        }
        applySettings();
        showSettings();
    }

    private static void toggle(String key, String first, String second) {
        // Any value other than second, including an unset one, becomes second. For example, an
        // unset caret type becomes thick.
        Settings.set(key, second.equals(Settings.get(key, first)) ? first : second);
    }

    /**
     * A number on the font screen selects that entry of the font list.
     */
    private void fontKey(char key) {
        List<String> fonts = GuiUtils.getFontList();
        // Only ten keys exist, so at most the first ten fonts can be chosen. A number past the end
        // of the list does nothing.
        if (key >= '0' && key <= '9' && key - '0' < fonts.size()) {
            Settings.set(Settings.FONT_SELECTED, fonts.get(key - '0'));
            applySettings();
        }
    }

    /**
     * Choose colour COLOUR_KEYS[index] in a dialog or on the colour screen, as colour.chooser.mode says.
     */
    private void chooseColour(int index) {
        // This is set in both modes, because colourKey reads it while the colour screen is shown.
        colourIndex = index;
        // An unset mode means the dialog.
        if (Settings.COLOUR_CHOOSER_MODE_TEXT.equals(Settings.get(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_DIALOG))) {
            showScreen(COLOUR_CHOOSER, new ColourChooserFile(COLOUR_NAMES[index]).getText());
        } else {
            Color colour = outOfFullScreen(() -> JColorChooser.showDialog(this, "Choose the " + COLOUR_NAMES[index] + " colour", getColour(index)));
            // The dialog gives null when cancelled, which leaves the colour unchanged. The
            // settings screen is redrawn either way.
            if (colour != null) setColour(index, colour);
            showSettings();
        }
    }

    /**
     * A key of the colour screen changes the colour at once.
     */
    private void colourKey(char key) {
        Color colour = getColour(colourIndex);
        int[] rgb = {colour.getRed(), colour.getGreen(), colour.getBlue()};
        int more = "ASD".indexOf(key);
        int less = "ZXC".indexOf(key);
        if (more >= 0) {
            // Each step is kept within 0 to 255. For example, 'A' on [0,204,0] gives [8,204,0],
            // and 'Z' on a red of 4 gives 0.
            rgb[more] = Math.min(255, rgb[more] + COLOUR_STEP);
        } else if (less >= 0) {
            rgb[less] = Math.max(0, rgb[less] - COLOUR_STEP);
        }
        colour = new Color(rgb[0], rgb[1], rgb[2]);
        if (key == 'F') {
            // Brighter and darker act on the colour as it was, since F and V match neither step
            // string.
            colour = colour.brighter();
        } else if (key == 'V') {
            colour = colour.darker();
        } else if (key == 'G') {
            colour = toColour(COLOUR_DEFAULTS[colourIndex]);
        } else if (more < 0 && less < 0) {
            // Keys that change nothing return before anything is stored.
            return;
        }
        setColour(colourIndex, colour);
    }

    private void setColour(int index, Color colour) {
        // The colour is stored in the same [r,g,b] form that toColour reads.
        Settings.set(COLOUR_KEYS[index], "[" + colour.getRed() + "," + colour.getGreen() + "," + colour.getBlue() + "]");
        applySettings();
    }

    private void open() {
        File f = chooseFile(false);
        if (f == null) return;
        try {
            // A new name is created empty
            loadFile(f, f.createNewFile());
        } catch (IOException e) {
            message("Could not create " + f + ":\n" + e.getMessage(), "Open");
        }
    }

    private void save() {
        if (currentFile == null) {
            // Text that has no file yet is saved through the file dialog.
            saveAs();
        } else {
            write(currentFile);
        }
    }

    private void saveAs() {
        File f = chooseFile(true);
        // The current file changes only after a successful write, so a cancelled dialog or a
        // failed write keeps the old one.
        if (f != null && write(f)) setCurrentFile(f);
    }

    private boolean write(File f) {
        // FileReader and FileWriter use the default character encoding.
        try (Writer writer = new FileWriter(f)) {
            EDITOR_KIT.write(writer, editorDocument, 0, editorDocument.getLength());
            return true;
        } catch (IOException | BadLocationException e) {
            message("Could not save " + f + ":\n" + e.getMessage(), "Save");
            return false;
        }
    }

    private void newFile() {
        // The last-open-file setting is left as it was, so the next start still reopens that file.
        currentFile = null;
        edit(new PlainDocument());
    }

    private void undo() {
        // On another screen the text area shows that screen's document, so undo and redo would
        // change text that is hidden.
        if (screen == EDITOR && undoManager.canUndo()) undoManager.undo();
    }

    private void redo() {
        if (screen == EDITOR && undoManager.canRedo()) undoManager.redo();
    }

    private void showCount() {
        if (screen != EDITOR) return;
        String text = textArea.getText();
        // A last line without an end still counts. For example, "one two\nthree\n\nfour" has 3
        // line ends plus 1, so 4 lines, and 4 whitespace-separated words. Empty text has 0 lines.
        long lines = text.chars().filter(c -> c == '\n').count() + (text.isEmpty() || text.endsWith("\n") ? 0 : 1);
        message("Lines: " + lines + "\nWords: " + new StringTokenizer(text).countTokens(), "Line and word count");
    }

    /**
     * A file dialog starting in the last open directory; null when cancelled.
     */
    private File chooseFile(boolean save) {
        // With no directory stored, the argument is null and the chooser starts in the user's
        // default directory.
        JFileChooser chooser = new JFileChooser(Settings.get(Settings.LAST_OPEN_DIRECTORY));
        int answer = outOfFullScreen(() -> save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this));
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private void message(String text, String title) {
        outOfFullScreen(() -> {
            JOptionPane.showMessageDialog(this, text, title, JOptionPane.INFORMATION_MESSAGE);
            // Supplier needs a value, and a message dialog has none.
            return null;
        });
    }

    /**
     * Show a dialog out of full screen, then come back to full screen with the focus on the text.
     */
    private <T> T outOfFullScreen(Supplier<T> dialog) {
        // Before the window is full screen, as while a file is loaded at start, there is nothing to leave.
        boolean fullScreen = getGraphicsConfiguration().getDevice().getFullScreenWindow() == this;
        if (fullScreen) IxsaLin.tempSwitchOutOfFullScreen();
        IxsaLin.moveMouseCentre();
        try {
            return dialog.get();
        } finally {
            // The finally block restores full screen and the focus even if the dialog throws. The
            // focus is needed because the key bindings only act on the focused text area.
            if (fullScreen) IxsaLin.switchBackToFullScreen();
            IxsaLin.moveMouseAway();
            textArea.requestFocus();
        }
    }
}
