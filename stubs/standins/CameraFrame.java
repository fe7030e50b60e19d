// Stand-in for the phone's camera, written for this project's tests and start command: it writes the
// frame that CaptureActivity decodes (the file the JVM property camera.frame names) as a PNG holding
// a QR code of a given text. Run: CameraFrame TEXT OUT.png
package standins;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class CameraFrame {
    public static void main(String[] args) throws Exception {
        write(args[0], new File(args[1]));
    }

    public static File write(String text, File png) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(img, "png", png);
        return png;
    }
}
