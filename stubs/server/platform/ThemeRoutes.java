/*
 * Stand-in for the platform's HTTP server: the theme's pictures, which the app loads from HOST
 * without the port (port 80); a lesson without a cover shows the theme's webinar picture, a user
 * without an avatar the default one of their sex (/Images/Avatar/<sex>.png, with a size suffix
 * ".60.png" in some lists). Each is drawn here as a plain placeholder.
 */
package platform;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class ThemeRoutes {
    static void register(Server s) {
        s.route("/Themes/{theme}/images/{group}/{file}", ThemeRoutes::picture);
        s.route("/Images/Avatar/{file}", ThemeRoutes::picture);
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
