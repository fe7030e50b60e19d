// SKELETON
package blufi.espressif;
import blufi.espressif.response.BlufiStatusResponse;
public abstract class BlufiCallback { public static final int STATUS_SUCCESS = 0;
public void onConfigureResult(BlufiClient c, int s) {}
public void onDeviceStatusResponse(BlufiClient c, int s, BlufiStatusResponse r) {}
public void onError(BlufiClient c, int e) {} }
