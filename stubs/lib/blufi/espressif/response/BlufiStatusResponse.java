/*
 * Replacement for the BluFi client library's status response (blufi.espressif), which no registry
 * serves: the device's status as BlufiClient reads it from a notification, written for this project.
 */
package blufi.espressif.response;

import blufi.espressif.params.BlufiParameter;

public class BlufiStatusResponse {
    private final int opMode, staState;
    private final String staSSID;

    /** staState 0 means the station joined staSSID. */
    public BlufiStatusResponse(int opMode, int staState, String staSSID) {
        this.opMode = opMode;
        this.staState = staState;
        this.staSSID = staSSID;
    }

    /** The status as text; it names the SSID only when the station joined it. */
    public String generateValidInfo() {
        return "OpMode: " + (opMode == BlufiParameter.OP_MODE_STA ? "STA" : String.valueOf(opMode))
                + (staState == 0 ? "\nStation joined Wi-Fi: " + staSSID : "\nStation not joined, state " + staState);
    }
}
