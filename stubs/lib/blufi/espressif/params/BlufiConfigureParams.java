// SKELETON
package blufi.espressif.params;
public class BlufiConfigureParams { public void setOpMode(int m) {} public void setStaSSID(String s) {} public void setStaPassword(String p) {} }
