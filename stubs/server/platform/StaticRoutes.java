/*
 * Stand-in for the platform's HTTP server: its static files, which the app loads from HOST
 * without the port (port 80): the site's front page, and the theme's pictures (a course
 * without a cover shows the theme's webinar picture), drawn here as a plain placeholder.
 */
package platform;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class StaticRoutes {
    static void register(Server s) {
        s.route("/", StaticRoutes::front);
        s.route("/Themes/{theme}/images/{group}/{file}", StaticRoutes::picture);
    }

    static Object front(Req r) {
        Server.Reply reply = new Server.Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = "<html><body>培训平台</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return reply;
    }

    /** A 64 x 36 picture of one grey. */
    static Object picture(Req r) throws IOException {
        if (!r.str("file").endsWith(".png")) throw new Server.Refused(404, "文件不存在");
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, Color.GRAY.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        Server.Reply reply = new Server.Reply();
        reply.type = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }
}
