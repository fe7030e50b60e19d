/*
 * Replacement for the BluFi client library's callback (blufi.espressif), which no registry serves:
 * only the members this app calls, written for this project (see BlufiClient).
 */
package blufi.espressif;

import blufi.espressif.response.BlufiStatusResponse;

public abstract class BlufiCallback {
    public static final int STATUS_SUCCESS = 0;

    /** The configure frames were all written (STATUS_SUCCESS) or one failed (its GATT status). */
    public void onConfigureResult(BlufiClient client, int status) {
    }

    /** The device notified its status. */
    public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
    }

    /** The device notified something that is no readable status frame (errCode: its first byte). */
    public void onError(BlufiClient client, int errCode) {
    }
}
