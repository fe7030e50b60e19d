// SKELETON
package blufi.espressif.params;
public class BlufiParameter { public static final int OP_MODE_STA = 1; }
