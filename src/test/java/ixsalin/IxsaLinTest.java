/*
 * Each test runs the editor through IxsaLin's constructor on its own thread, polls
 * Window.getWindows until a showing DRFrame appears, then finds its JTextArea and checks the text,
 * settings and client properties that key presses produce. Keys go to the text area as synthetic
 * press, typed and release events posted to the event dispatch thread, so the frame's key bindings
 * and its keyTyped listener react as for a real keyboard. Dialogs opened by a key are found by
 * polling, changed with invokeAndWait and closed. Tests share the program, frame and text fields,
 * which start sets and quit ends.
 */
package ixsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs IxsaLin as main does, in a real window, and presses its keys. The working directory is
 * target/, so the settings file and the test files stay there.
 */
class IxsaLinTest {

    /**
     * The platform's shortcut modifier, the same mask DRFrame binds its commands with, so Menu+O,
     * Menu+Z and the others reach the same actions.
     */
    private static final int MENU = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

    /**
     * Null until start runs, which quit checks before it touches frame.
     */
    private Thread program;
    private DRFrame frame;
    private JTextArea text;

    @BeforeEach
    void settingsFile() throws Exception {
        // Settings.init loads this over the settings in memory; it keeps the donation dialog away.
        Files.createDirectories(Path.of("conf"));
        Files.writeString(Path.of("conf/ixsalin.properties"), "suppress.donation.message=true\n");
        // Holds the files that file() writes; createDirectories does not fail when the folder
        // already exists.
        Files.createDirectories(Path.of("tests"));
    }

    @AfterEach
    void quit() throws Exception {
        // Escape quits only from the text; from help, settings, font or colour it first goes back
        // to the text, so a test left on such a screen needs two presses, and the loop stops once
        // isRunning turns false.
        for (int i = 0; program != null && i < 3 && frame.isRunning(); i++) key(KeyEvent.VK_ESCAPE, 0);
        // The timeout keeps a program that never ends from hanging the whole run.
        if (program != null) program.join(5000);
    }

    @Test
    void startWithFileShowsItAndEscapeQuits() throws Exception {
        start(file("start.txt", "Hello"));
        assertEquals("Hello", text.getText());
        assertTrue(text.isEditable());
        key(KeyEvent.VK_ESCAPE, 0);
        program.join(5000);
        assertFalse(program.isAlive());
        assertFalse(frame.isRunning());
    }

    @Test
    void startWithMissingFileCreatesItEmpty() throws Exception {
        File missing = new File("tests/missing.txt");
        missing.delete();
        start(missing.getPath());
        assertTrue(missing.exists());
        assertEquals("", text.getText());
        // Ends the first program by hand, because the field is about to be replaced and the
        // after-each quit only sees the last one.
        quit();
        // A file that cannot be created ends the start instead of waiting on a frame forever.
        program = new Thread(() -> new IxsaLin("tests/no-such-folder/new.txt"));
        program.start();
        program.join(10000);
        assertFalse(program.isAlive());
    }

    @Test
    void lastOpenFileIsReopenedUnlessItIsGone() throws Exception {
        // This file is never written, so DRFrame's exists check fails and the help screen from its
        // constructor stays up, read-only.
        Settings.set(Settings.LAST_OPEN_FILE, new File("tests/gone.txt").getAbsolutePath());
        start(null);
        assertTrue(text.getText().startsWith("To leave this help screen"));
        assertFalse(text.isEditable());
        quit();
        Settings.set(Settings.LAST_OPEN_FILE, new File(file("last.txt", "Last")).getAbsolutePath());
        start(null);
        assertEquals("Last", text.getText());
    }

    @Test
    void typingCutAndPaste() throws Exception {
        start(file("edit.txt", "abc"));
        type('X');
        // Menu+A, Menu+X and Menu+V are not bound by DRFrame; they are the text area's own cut and
        // paste bindings, and the caret starts at 0, so X lands before abc.
        key(KeyEvent.VK_A, MENU);
        key(KeyEvent.VK_X, MENU);
        assertEquals("", text.getText());
        key(KeyEvent.VK_V, MENU);
        assertEquals("Xabc", text.getText());
    }

    @Test
    void f1OpensAFileAndCreatesANewName() throws Exception {
        start(file("first.txt", "First"));
        File created = new File("tests/opened.txt");
        created.delete();
        // F1 on a name that does not exist: open() creates it, createNewFile returns true, and
        // loadFile shows it empty without reading.
        answerFileDialog(KeyEvent.VK_F1, created);
        assertTrue(created.exists());
        assertEquals("", text.getText());
        answerFileDialog(KeyEvent.VK_O, new File(file("second.txt", "Second")));
        assertEquals("Second", text.getText());
    }

    @Test
    void f2SavesTheCurrentFile() throws Exception {
        // The saved file must keep the CRLF line ends that the editor kit read, not turn them into
        // the text area's plain newlines.
        String path = file("save.txt", "one\r\ntwo\r\n");
        start(path);
        type('X');
        key(KeyEvent.VK_F2, 0);
        assertEquals("Xone\r\ntwo\r\n", Files.readString(Path.of(path)));
    }

    @Test
    void f3SavesAsAndMakesThatFileCurrent() throws Exception {
        start(file("original.txt", "text"));
        File copy = new File("tests/copy.txt");
        answerFileDialog(KeyEvent.VK_F3, copy);
        assertEquals("text", Files.readString(copy.toPath()));
        // Save-as moves the current file to the copy, so the later Menu+S writes there and not to
        // original.txt.
        assertEquals(copy.getAbsolutePath(), Settings.get(Settings.LAST_OPEN_FILE));
        type('Y');
        key(KeyEvent.VK_S, MENU);
        assertEquals("Ytext", Files.readString(copy.toPath()));
    }

    @Test
    void f4ClearsTheScreen() throws Exception {
        start(file("new.txt", "old text"));
        key(KeyEvent.VK_F4, 0);
        assertEquals("", text.getText());
        assertTrue(text.isEditable());
    }

    @Test
    void f5ShowsHelpAndEscapeGoesBackWithTheCaret() throws Exception {
        start(file("help.txt", "some text"));
        // showScreen keeps this caret in editorCaret and showEditor puts it back, clamped to the
        // text length.
        text.setCaretPosition(4);
        key(KeyEvent.VK_F5, 0);
        assertTrue(text.getText().contains("welcome to IxsaLin version " + Version.getVersion()));
        assertFalse(text.isEditable());
        key(KeyEvent.VK_ESCAPE, 0);
        assertEquals("some text", text.getText());
        assertEquals(4, text.getCaretPosition());
        assertTrue(frame.isRunning());
    }

    @Test
    void ctrlZUndoesAndCtrlYRedoesOnlyTheEdits() throws Exception {
        start(file("undo.txt", "abc"));
        type('X');
        key(KeyEvent.VK_Z, MENU);
        assertEquals("abc", text.getText());
        // The loaded text was read before edit() added the undo listener, so after one undo the
        // history is empty and the second press changes nothing.
        key(KeyEvent.VK_Z, MENU);
        assertEquals("abc", text.getText());
        key(KeyEvent.VK_Y, MENU);
        assertEquals("Xabc", text.getText());
    }

    @Test
    void ctrlLCountsLinesAndWords() throws Exception {
        // Three newlines plus one for the last line without a newline gives 4 lines; the tokenizer
        // splits on white space, giving one, two, three, four, so 4 words.
        start(file("count.txt", "one two\nthree\n\nfour"));
        key(KeyEvent.VK_L, MENU);
        // The message dialog is modal, so polling finds it while the key's command is still
        // waiting on it.
        JDialog dialog = waitFor(IxsaLinTest::dialog);
        assertEquals("Lines: 4\nWords: 4", find(dialog, JOptionPane.class).getMessage());
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    void settingsAreInForceFromTheStart() throws Exception {
        // Only two parts, so toColour rejects it and getColour falls back to the default
        // foreground, which this test expects to be 0,204,0.
        Settings.set(Settings.COLOUR_FOREGROUND, "[1,2]");
        Settings.set(Settings.COLOUR_BACKGROUND, "[1,2,3]");
        Settings.set(Settings.FONT_SIZE, "23");
        Settings.set(Settings.CARET_TYPE, Settings.CARET_TYPE_THICK);
        Settings.set(Settings.ANTIALIASING, "false");
        start(file("settings.txt", ""));
        assertEquals(new Color(0, 204, 0), text.getForeground());
        assertEquals(new Color(1, 2, 3), text.getBackground());
        assertEquals(23, text.getFont().getSize());
        // The thick caret type gives the 3-pixel caret width.
        assertEquals(3, text.getClientProperty("caretWidth"));
        assertEquals(RenderingHints.VALUE_TEXT_ANTIALIAS_OFF, text.getClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING));
        int margins = ((JComponent) frame.getContentPane()).getInsets().left;
        // This narrows the side margins, so the left inset of the content pane must shrink.
        frame.adjustFor1024x768();
        assertTrue(((JComponent) frame.getContentPane()).getInsets().left < margins);
    }

    @Test
    void f6ShowsSettingsAndItsKeysChangeTheFontSize() throws Exception {
        Settings.set(Settings.FONT_SIZE, "2");
        start(file("size.txt", ""));
        key(KeyEvent.VK_F6, 0);
        assertTrue(text.getText().startsWith("IxsaLin's internal settings"));
        // On the settings screen 9 raises the size by one, 2 to 3; each 8 lowers it with a floor
        // of 1, so 3, 2, 1, 1.
        type('9');
        assertEquals(3, text.getFont().getSize());
        type('8');
        type('8');
        type('8');
        assertEquals(1, text.getFont().getSize());
        assertEquals("1", Settings.get(Settings.FONT_SIZE));
    }

    @Test
    void fontChooserNumberSelectsTheFont() throws Exception {
        Settings.set(Settings.FONT_CHOICES, "Serif,Monospaced");
        Settings.set(Settings.FONT_SELECTED, "Monospaced");
        start(file("font.txt", ""));
        key(KeyEvent.VK_J, MENU);
        // This 0 goes to settingsKey and opens the font screen; the next 0 goes to fontKey and
        // picks entry 0 of the list, Serif.
        type('0');
        assertTrue(text.getText().contains(" [0] - Serif\n [1] - Monospaced\n"));
        type('0');
        assertEquals("Serif", text.getFont().getName());
        assertEquals("Serif", Settings.get(Settings.FONT_SELECTED));
    }

    @Test
    void textModeColourKeysChangeTheColourAtOnce() throws Exception {
        Settings.set(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_TEXT);
        Settings.set(Settings.COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_FOREGROUND);
        start(file("colour.txt", ""));
        key(KeyEvent.VK_F6, 0);
        type('1');
        assertTrue(text.getText().contains("preferred foreground colour"));
        // Lower case a is upper-cased to A, which raises red by COLOUR_STEP: 0 + 8 = 8.
        type('a');
        assertEquals(new Color(8, 204, 0), text.getForeground());
        assertEquals("[8,204,0]", Settings.get(Settings.COLOUR_FOREGROUND));
        // G replaces the colour with its default, whatever the red, green and blue steps did.
        type('G');
        assertEquals(Settings.DEFAULT_COLOUR_FOREGROUND, Settings.get(Settings.COLOUR_FOREGROUND));
    }

    @Test
    void dialogModeColourIsChosenInADialog() throws Exception {
        Settings.set(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_DIALOG);
        start(file("dialog.txt", ""));
        key(KeyEvent.VK_F6, 0);
        // Key 2 picks index 1, the background, and in dialog mode opens a modal colour dialog, so
        // key() returns while it is open.
        type('2');
        JDialog dialog = waitFor(IxsaLinTest::dialog);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JColorChooser.class).setColor(new Color(10, 20, 30));
            find(dialog, JButton.class, button -> "OK".equals(button.getText())).doClick();
        });
        // After OK the command shows the settings screen again, so polling for the new value shows
        // the command has finished.
        waitFor(() -> text.getText().contains("[10,20,30]") ? true : null);
        assertEquals(new Color(10, 20, 30), text.getBackground());
    }

    @Test
    void toggleAndResetKeys() throws Exception {
        Settings.set(Settings.CARET_TYPE, Settings.CARET_TYPE_NORMAL);
        Settings.set(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_DIALOG);
        Settings.set(Settings.ANTIALIASING, "true");
        Settings.set(Settings.COLOUR_CARET, "[1,1,1]");
        start(file("toggle.txt", ""));
        key(KeyEvent.VK_F6, 0);
        // Each key acts on the settings screen: 6 makes the caret thick, 7 switches the colour
        // chooser to text mode, a turns antialiasing off, and D resets all five colours to their
        // defaults.
        type('6');
        assertEquals(3, text.getClientProperty("caretWidth"));
        type('7');
        assertEquals(Settings.COLOUR_CHOOSER_MODE_TEXT, Settings.get(Settings.COLOUR_CHOOSER_MODE));
        type('a');
        assertEquals(RenderingHints.VALUE_TEXT_ANTIALIAS_OFF, text.getClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING));
        type('D');
        assertEquals(new Color(51, 102, 0), text.getCaretColor());
        assertTrue(text.getText().contains(Settings.DEFAULT_COLOUR_CARET));
    }

    @Test
    void fontListKeepsOnlyAvailableFontsInOrder() {
        Settings.set(Settings.FONT_CHOICES, "Serif,No Such Font,Monospaced");
        // Names this machine lacks are dropped and the rest keep the order of font.choices.
        assertEquals(List.of("Serif", "Monospaced"), GuiUtils.getFontList());
    }

    @Test
    void savedSettingsLoadAgainWithOneMoreExecution() {
        Settings.set(Settings.NUMBER_OF_EXECUTIONS, "4");
        Settings.set(Settings.FONT_SELECTED, "Serif");
        Settings.save();
        Settings.set(Settings.FONT_SELECTED, "Monospaced");
        Settings.load();
        assertEquals("Serif", Settings.get(Settings.FONT_SELECTED));
        // The test expects load to count one more run, 4 becoming 5.
        assertEquals("5", Settings.get(Settings.NUMBER_OF_EXECUTIONS));
    }

    /** Start IxsaLin as main does, in a thread, and wait for its window. */
    private void start(String file) throws Exception {
        // IxsaLin's constructor runs on its own thread because it keeps running until the frame
        // quits, as the missing-folder test relies on.
        program = new Thread(() -> new IxsaLin(file));
        program.start();
        frame = (DRFrame) waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof DRFrame && w.isShowing()).findFirst().orElse(null));
        // The first JTextArea in a depth-first walk of the frame's components.
        text = find(frame, JTextArea.class);
    }

    private static String file(String name, String content) throws Exception {
        Path path = Path.of("tests", name);
        Files.writeString(path, content);
        return path.toString();
    }

    /** Press a key that opens a file dialog, and choose the file in it. */
    private void answerFileDialog(int keyCode, File file) throws Exception {
        // Only O needs the menu modifier; F1 and F3 are bare keys.
        key(keyCode, keyCode == KeyEvent.VK_O ? MENU : 0);
        JDialog dialog = waitFor(IxsaLinTest::dialog);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file.getAbsoluteFile());
            chooser.approveSelection();
        });
        // Waits until no dialog is showing, so the chooser has really closed.
        waitFor(() -> dialog() == null ? true : null);
        // The key's command goes on after its dialog closes
        SwingUtilities.invokeAndWait(() -> { });
    }

    private void type(char c) throws Exception {
        // A real character makes key() send a KEY_TYPED event too, which the keyTyped listener of
        // the settings, font and colour screens needs.
        key(KeyEvent.getExtendedKeyCodeForChar(c), 0, c);
    }

    private void key(int keyCode, int modifiers) throws Exception {
        // CHAR_UNDEFINED sends only press and release, as for function keys and shortcuts.
        key(keyCode, modifiers, KeyEvent.CHAR_UNDEFINED);
    }

    /**
     * Press, type and release a key on the text area as the keyboard does. A key that opens a
     * modal dialog returns while the dialog is open.
     */
    private void key(int keyCode, int modifiers, char c) throws Exception {
        // Posted with invokeLater, not run at once, so a modal dialog opened by the key does not
        // block the test thread.
        SwingUtilities.invokeLater(() -> {
            long now = System.currentTimeMillis();
            text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, c));
            if (c != KeyEvent.CHAR_UNDEFINED) {
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, c));
            }
            text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, c));
        });
        // Returns once the posted events have run, or once a modal dialog opened by them starts
        // pumping events itself.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static JDialog dialog() {
        // The file chooser, option pane and colour chooser all show as a JDialog; null when none
        // is showing.
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
    }

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        // 100 tries, 100 ms apart, give about 10 seconds before the test fails.
        for (int i = 0; i < 100; i++) {
            T t = found.get();
            if (t != null) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static <T> T find(Container container, Class<T> type) {
        return find(container, type, found -> true);
    }

    /**
     * Checks each component before its children and returns the first match, or null when none is
     * found.
     */
    private static <T> T find(Container container, Class<T> type, Predicate<T> which) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) return type.cast(c);
            T inside = c instanceof Container ? find((Container) c, type, which) : null;
            if (inside != null) return inside;
        }
        return null;
    }
}
