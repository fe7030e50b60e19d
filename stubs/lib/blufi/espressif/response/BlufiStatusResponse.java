// SKELETON
package blufi.espressif.response;
public class BlufiStatusResponse { public String generateValidInfo() { return ""; } }
