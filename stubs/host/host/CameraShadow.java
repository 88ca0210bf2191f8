/*
 * The phone's back camera (a stand-in for its camera hardware, android.hardware.Camera): Robolectric's
 * camera, whose takePicture hands the app a real JPEG made for the run, a plain picture of the
 * picture size the app set (Robolectric's own hands over no bytes). AppHost puts the camera on the
 * phone for every run; registered in src/test/resources/robolectric.properties.
 */
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    @RealObject private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera); // no raw buffer was given
        Camera.Size size = getParameters().getPictureSize();
        if (jpeg != null) jpeg.onPictureTaken(picture(size.width, size.height), camera);
    }

    /** A plain picture of this size as JPEG bytes: sky over grass. */
    static byte[] picture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x8ec5e8));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x5a9a4a));
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
