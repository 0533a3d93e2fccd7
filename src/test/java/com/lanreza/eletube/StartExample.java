package com.lanreza.eletube;

import android.app.Activity;

import com.lanreza.eletube.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start example: starts the API server stand-in, then the app from its launcher, twice (the first
 * run and a later one), following each activity it starts, printing each screen's texts and saving a
 * PNG of it under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        server.start(18080);
        try {
            run("first-run");
            run("later-run");
        } finally {
            server.stop();
        }
    }

    private static void run(String name) throws Exception {
        System.out.println("== " + name);
        Activity activity = AppRunner.start(AppRunner.launcherIntent());
        for (int step = 1; activity != null; step++) {
            AppRunner.idle(Duration.ofMillis(600));
            for (int i = 0; i < 20; i++) {
                AppRunner.idle(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            String title = name + "-" + step + "-" + activity.getClass().getSimpleName();
            System.out.println("-- " + title + ": " + AppRunner.texts(activity.getWindow().getDecorView()));
            System.out.println("   saved " + AppRunner.savePng(activity, title));
            if (activity instanceof GuideActivity) {
                activity.findViewById(R.id.tv_skip).performClick();
            }
            activity = AppRunner.follow(activity);
        }
    }
}
