// Stand-in for the sibling app's QR code helper (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.fun;

public class QRCodeImageHelper {

    private QRCodeImageHelper() {
    }

    public static String generateQRCodeImage(String text, int width, int height) {
        throw new UnsupportedOperationException("QRCodeImageHelper.generateQRCodeImage");
    }
}
