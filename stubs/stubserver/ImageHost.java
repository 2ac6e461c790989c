/*
 * Part of the local stub server: the services' image hosts (video thumbnails, stream previews,
 * channel logos), under /images/. Every image is the same plain placeholder, a solid PNG made
 * once, when first asked for. The catalogues name their images with url(), whose base the server
 * puts in when it answers, since seeding comes before the server has a port.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class ImageHost {
    /** Stands for the server's base URL in what the catalogues hold. */
    static final String BASE = "stubserver-base:";

    private ImageHost() {
    }

    static String url(String path) {
        return BASE + "/images/" + path;
    }

    static void install(StubServer s) {
        s.route("GET", "/images/", r -> new StubServer.Response(200, "image/png", Placeholder.PNG));
    }

    /** Drawn on the first request for an image, once. */
    private static final class Placeholder {
        static final byte[] PNG = placeholder();
    }

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        canvas.setColor(new Color(0x5C6BC0));
        canvas.fillRect(0, 0, image.getWidth(), image.getHeight());
        canvas.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
