/*
 * Replacement for the BluFi client library's parameters (blufi.espressif), which no registry
 * serves: only the members this app calls, written for this project.
 */
package blufi.espressif.params;

public class BlufiParameter {
    /** The device joins a Wi-Fi network as a station. */
    public static final int OP_MODE_STA = 1;
}
