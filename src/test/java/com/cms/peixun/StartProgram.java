package com.cms.peixun;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import platform.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in its host, Robolectric, and does the host's part only: Robolectric creates
 * the application class the manifest names; this starts the server stand-in (stubs/server) in
 * this JVM, points the app's own HOST / HTTP_PORT settings at it, starts the manifest's launcher
 * activity as Android would, and writes a picture of the screen. Not a test (surefire does not
 * pick it up); README, "Start".
 * Options: -Dport (default: a free loopback port), -Dscreen (default target/screen.png).
 * Images, web pages and downloads use HOST without the port, that is port 80: the server answers
 * there too when that port can be had. The push and face services answer on port 443 of the
 * addresses stubs/hosts gives their names (root only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    Server server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void start() throws Exception {
        server = Server.start(Integer.getInteger("port", 0));
        if (server.port() != 80) {
            try {
                server.listen(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80));
            } catch (IOException e) {
                System.out.println("Port 80 can't be had (" + e + "): images and web pages won't load.");
            }
        }
        try {
            server.serveHosts();
        } catch (Exception e) {
            System.out.println("Port 443 can't be had (" + e + "): no push or face service.");
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putString("HOST", "127.0.0.1")
                .putString("HTTP_PORT", String.valueOf(server.port()))
                .commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + "; screen written to " + out.getAbsolutePath());
    }
}
