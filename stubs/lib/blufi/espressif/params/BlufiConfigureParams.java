/*
 * Replacement for the BluFi client library's configure parameters (blufi.espressif), which no
 * registry serves: the setters this app calls and the getters BlufiClient reads, written for this
 * project.
 */
package blufi.espressif.params;

public class BlufiConfigureParams {
    private int opMode;
    private String staSSID = "", staPassword = "";

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public int getOpMode() {
        return opMode;
    }

    public void setStaSSID(String staSSID) {
        this.staSSID = staSSID;
    }

    public String getStaSSID() {
        return staSSID;
    }

    public void setStaPassword(String staPassword) {
        this.staPassword = staPassword;
    }

    public String getStaPassword() {
        return staPassword;
    }
}
