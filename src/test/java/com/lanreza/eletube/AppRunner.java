package com.lanreza.eletube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanreza.eletube.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app under Robolectric as a person would: starts activities, lets time pass, reads screens. */
public final class AppRunner {
    private AppRunner() {
    }

    /**
     * Does the host's part of the app's start: starts the API server stand-in (see startServer) and
     * creates DownloadService, so that the app's bindService reaches its binder as on a device.
     */
    public static ApiServer startHost() throws Exception {
        ApiServer server = startServer();
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.lanreza.eletube.download.service.DownloadService service =
                Robolectric.buildService(com.lanreza.eletube.download.service.DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.lanreza.eletube.download.service.DownloadService.class),
                service.onBind(new Intent()));
        return server;
    }

    /**
     * Starts the API server stand-in on a free loopback port and points every url_* setting that
     * conf.xml names at it, so that test runs in parallel don't share a port.
     */
    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer();
        server.start(0);
        String conf = new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/conf.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("name=\"(url_\\w+)\">([^<]*)<").matcher(conf);
        while (m.find()) {
            AppConfig.putSetting(m.group(1), m.group(2).replace(":18080", ":" + server.getPort()));
        }
        return server;
    }

    /** The name of the app's data folder (and of its settings file), as AppConfig makes it. */
    public static String dataFolderName() {
        return new File(AppConfig.getSetting("gPathConfig")).getParentFile().getName();
    }

    /** The launcher activity, resolved from the manifest's MAIN/LAUNCHER filter. */
    public static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return intent;
    }

    /** Starts the activity the intent names and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle(Duration.ofMillis(10));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher and follows it to the home screen, skipping the guide when it shows; waits for the tabs. */
    public static MainActivity launchHome() {
        Activity activity = start(launcherIntent());
        idle(Duration.ofMillis(600));
        Activity next = follow(activity);
        if (next instanceof GuideActivity) {
            next.findViewById(R.id.tv_skip).performClick();
            next = follow(next);
        }
        MainActivity main = (MainActivity) next;
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.vp_home);
        waitFor("home tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return main;
    }

    /** Starts the activity that {@code from} started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Runs the main looper's tasks due within the given time. */
    public static void idle(Duration time) {
        ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background threads work; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File savePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
