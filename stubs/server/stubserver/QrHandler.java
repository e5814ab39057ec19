// Stands in for the backend's QR plug-in, /plug/qrcode/qr.php?url= on every host: draws the QR code of the given URL with zxing core.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** A PNG, black modules on white, {@link #SIZE} px square; no url answers 400. */
public final class QrHandler implements Handler {

    static final String PATH = "/plug/qrcode/qr.php";
    static final int SIZE = 300;

    @Override
    public Reply handle(Req req) throws Exception {
        String url = req.param("url");
        if (url.isEmpty()) {
            return Reply.text(400, "qr.php: url is missing");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }
}
