package ixsalin;

/**
 * For fetching the version.
 * 
 */
public class Version {

    /** The version. */
    private static String version = "10";
    
    /** Disallow creation of this class. */
    private Version() {
    }
    
    /**
     * Get the version.
     * @return the version
     */
    public static String getVersion() {
        // This is a plain string, shown as given in the help greeting.
        return version;
    }
}
