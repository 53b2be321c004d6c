package ixsalin;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * The main class.
 *
 * On the commandline, can provide a filename such as:
 * - my-file.txt
 * - a:/my-file.txt
 * - /home/user/my-file.txt
 * 
 * And then IxsaLin will attempt to open the file.
 * If the file does not exist, it will attempt to create it.
 */
public class IxsaLin {
    
    /** The graphics device from which we will find full screen capabilities. */
    private static GraphicsDevice gs;
    
    /** A temporary full screen window that we will have to switch in and out of. */
    private static Window tempFullScreenWindow;
    
    /**
     * The main method.
     */
    public static void main(String[] args) {
        
        // Only the first argument is used. Any further arguments are ignored.
        String initialFile = null;
        
        // Handle an initial filename
        if (args.length > 0) {
            initialFile = args[0];
            System.out.println("Starting IxsaLin with " + initialFile + " ...");
        } else {
            System.out.println("Starting IxsaLin...");
        }
        
        // The constructor returns only after the editor stops running, or at once if full screen
        // is unavailable. The farewell and exit therefore follow quitting.
        new IxsaLin(initialFile);
        
        System.out.println("Thank you for using IxsaLin.  Have a nice " + DayBean.getTimeOfDayAsString() + "!");
        // System.exit runs the shutdown hooks, including the one registered by Settings.init,
        // which saves the settings.
        System.exit(0);
    }
    
    /**
     * Constructor.
     */    
    public IxsaLin(String initialFile) {
        
        // Settings must be loaded before any of the reads below. This call also registers the
        // save-on-exit hook.
        Settings.init();
        
        // Set the native look and feel
        if (!Settings.getAsBoolean(Settings.SUPPRESS_NATIVE_LOOK_AND_FEEL, false)) GuiUtils.setNativeLookAndFeel();

        // Show an occasional donation message, which can then be suppressed once it's been annoying enough.. (-:  ;)
        try {
            // The count is increased when settings are saved, so the message appears when the
            // stored count is 5, 55, 105 and so on. A non-numeric count throws, is swallowed
            // below, and skips the message.
            int numberOfExecutions = Integer.parseInt(Settings.get(Settings.NUMBER_OF_EXECUTIONS, "0"));
            boolean suppressDonationMessage = Settings.getAsBoolean(Settings.SUPPRESS_DONATION_MESSAGE, false);
               
            // Show only once per 50 times that it's run, after the fifth unlucky execution (-:
            if (!suppressDonationMessage && numberOfExecutions%50 == 5) {
                JOptionPane.showMessageDialog(null, "IxsaLin is donation-ware.  If you find IxsaLin useful, please consider donating via the website:\n www.author-site.example/ixsalin.", "Donation", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {}
        
        DRFrame frame = null;
         
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        
        // Check whether we should be using a different screen devie
        String deviceString = Settings.get(Settings.SCREEN_DEVICE);   // User input
        if (deviceString == null) {
            gs = ge.getDefaultScreenDevice();
        } else {
            // Try to switch to the user input
            try {
                // The index is zero-based into getScreenDevices(). A non-numeric or out-of-range
                // value falls back to the default device.
                int index = Integer.parseInt(deviceString);
                gs = ge.getScreenDevices()[index];
                
            } catch (Exception e) {
                // Any exception at all brings us here
                System.err.println(
                    "Failed to switch to device [" + deviceString + "] - using default.");
                        
                // Fall back to the default device
                gs = ge.getDefaultScreenDevice();
            }
        }
        
        // Right, let's do this!
        boolean forceFullScreen = Settings.getAsBoolean(Settings.FORCE_FULL_SCREEN, false);   // User input
        // With force.full.screen set, full screen is attempted even when the device reports no
        // support.
        if (!gs.isFullScreenSupported() && !forceFullScreen) {
            // Full-screen not possible
            System.out.println("Full-screen mode not supported.  Please consider upgrading your version of Java, or using IxsaLin on a device that supports full-screen mode.");
        } else {
            try {

            	// If there is an initial file, don't go and load the previous file
            	if (initialFile != null) {
            		Settings.set(Settings.LAST_OPEN_FILE, null);
            	}
            	
                frame = new DRFrame();                  // Create the frame        

                // Only try and load the file AFTER we have set up the frame with all the colour and other settings
                if (initialFile != null) {
                	// Get the file
                	File f = new File(initialFile);
                	boolean created = false;
                	
                	// Try and create
                	if (!f.exists()) {
                		// A missing file is created empty and flagged so that loadFile treats it
                		// as new. If creation fails, for example because the parent directory is
                		// missing, the IOException goes to the catch below.
                		f.createNewFile();
                		created = true;
                	}
                	
                	frame.loadFile(f, created);
                }
                
                // Full screen is entered only after the frame and any initial file are ready.
                gs.setFullScreenWindow(frame);          // Switch to full screen mode
                
                // Special setting for 1024x768 monitors (-:
                DisplayMode dm = gs.getDisplayMode();
                // The display mode is read after the switch, so these are the dimensions in effect
                // for the full-screen window.
                int screenWidth = dm.getWidth();
                int screenHeight = dm.getHeight();
                if (screenWidth == 1024 && screenHeight == 768) {
                    frame.adjustFor1024x768();
                }
                
                frame.setVisible(true);
                frame.initFocus();                      // Make sure that we are listening for keystrokes

                moveMouseAway();
                
            } catch (Exception e) {
                // Some other error
                System.err.println("Exception: " + e);
                e.printStackTrace(System.err);
                // On any startup failure, full screen is released so the desktop is usable again,
                // and the constructor returns without waiting on a frame that never runs.
                gs.setFullScreenWindow(null);
                if (frame != null) frame.dispose();
                return;
            }

            System.out.println("IxsaLin started running at " + new Date());
                
            // Stop this main class from running until IxsaLin quits
            while (frame.isRunning()) {
                try {
                    // This polls once a second. An interrupt only ends the wait early, and the
                    // loop checks again.
                    Thread.sleep(1000);
        
                } catch (InterruptedException e) {
                    
                }
                  
            }
                
            // Finish by switching off full screen mode
            gs.setFullScreenWindow(null);
        }   
        
    }   // End of constructor
    
    /**
     * Temporarily switch out of full screen mode.
     */
    public static void tempSwitchOutOfFullScreen() {
        // Call this only while a full-screen window is set. The window is kept so that
        // switchBackToFullScreen can restore it, and that field stays null until this method has
        // run.
        tempFullScreenWindow = gs.getFullScreenWindow();
        tempFullScreenWindow.setVisible(false);
        gs.setFullScreenWindow(null);
    }
    
    /**
     * Switch back into our full screen mode.
     */
    public static void switchBackToFullScreen() {
        tempFullScreenWindow.setVisible(true);
        gs.setFullScreenWindow(tempFullScreenWindow);
    }
    
	/**
	 * Move the mouse to the centre of the screen.
	 */
	public static void moveMouseCentre() {
  		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
  		try {
  			// Robot throws AWTException where the pointer cannot be controlled. The pointer is
  			// then left where it is.
  			new Robot().mouseMove(size.width / 2, size.height / 2);
  		} catch (AWTException ex) {
  			// Mouse cannot be moved here - leave it where it is
  		}
	}
	
	/**
	 * Move the mouse to the bottom right of the screen.
	 */
	public static void moveMouseAway() {
  		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
  		try {
  			// These coordinates are one past the last pixel, for example 1280,1024 on a 1280x1024
  			// screen.
  			new Robot().mouseMove(size.width, size.height);
  		} catch (AWTException ex) {
  			// Mouse cannot be moved here - leave it where it is
  		}
	}
}
