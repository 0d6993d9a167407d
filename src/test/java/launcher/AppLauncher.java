/*
 * Starts the program under Robolectric, its host here; not a test (surefire leaves it out unless
 * it is named: mvn -B test -Dtest=AppLauncher). It starts the management-server stand-in on port 80
 * with the data folder -Dserver.data (default stubs/example-data), makes the card reader's device
 * files under -Dserialport.dir (default target/devices: ttyS2 a FIFO, the other ports plain files),
 * launches the manifest's launcher activity the way Android does, starts each activity and service
 * that the app starts, and keeps the main looper running, with the app's log on the console.
 * As the device it gives the app one camera, a surface for each SurfaceView in its activities'
 * windows, and the external storage mounted with the size and free space of this machine's /sdcard;
 * intents for the system (the package installer's) are printed, not started.
 * A card frame written to target/devices/ttyS2 then shows up as a card read.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.oblenix.net.service.TaskService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Every activity started so far, kept so that each pass of the loop can give the SurfaceViews
     * in their windows a surface.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Compared by identity, so each SurfaceView gets its surface once, however often the windows
     * are walked.
     */
    private static final Set<View> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        File devices = new File(System.getProperty("serialport.dir", "target/devices"));
        // Written back so that SerialPort, which reads serialport.dir, finds the same folder even
        // when the default was used.
        System.setProperty("serialport.dir", devices.getPath());
        devices.mkdirs();
        // mkfifo fails on a name that already exists, so the FIFO is made only once and is kept
        // across runs.
        if (!new File(devices, "ttyS2").exists()) {
            new ProcessBuilder("mkfifo", new File(devices, "ttyS2").getPath()).inheritIO().start().waitFor();
        }
        for (String port : new String[] {"ttyS0", "ttyS1", "ttyS3"}) {
            // createNewFile does nothing if the file exists, so commands written in earlier runs
            // are kept.
            new File(devices, port).createNewFile();
        }
        // Started before the app, so the app's first requests find a server on port 80 of
        // 127.0.0.1.
        new ManagementServer(new File(System.getProperty("server.data", "stubs/example-data")),
                new File("target/uploads"), 80).start();

        // The camera and the mounted external storage are in place before the first activity is
        // built.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        while (true) {
            Intent next;
            // Drains every activity intent queued since the last pass; an intent with no component
            // is meant for the system and is only printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                } else {   // the system's, such as the package installer's
                    System.out.println("AppLauncher: for the system: " + next);
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // Each started service is built and created anew, then sent one start command with
                // flags 0 and start id 1.
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
                        .create().startCommand(0, 1);
                // the host's speech engine reports itself ready, as a device's does
                TextToSpeech tts = TaskService.Companion.getTts();
                if (tts != null && next.getComponent().getClassName().equals(TaskService.class.getName())) {
                    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                }
            }
            // Walked on every pass, since a window may gain SurfaceViews after its activity
            // started.
            for (Activity activity : activities) {
                createSurfaces(activity.getWindow().getDecorView());
            }
            File sdcard = new File("/sdcard");
            // Registered again on every pass so the reported free space follows this machine's
            // /sdcard; byte counts are divided by BLOCK_SIZE into block counts and cast to int.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (sdcard.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (sdcard.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (sdcard.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
            // The real sleep gives the app's worker threads time to run; idleFor then moves the
            // main looper's clock on by the same 50 ms and runs whatever is due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void start(Intent intent) throws Exception {
        // setup() creates, starts, resumes and shows the activity with the intent it was started
        // with.
        activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get());
    }

    /** A device's window system makes a surface for each SurfaceView in a window and tells its holder's callbacks. */
    private static void createSurfaces(View view) {
        // surfaces.add returns false for a SurfaceView that was already handled; the code then
        // falls to the ViewGroup test, and since a SurfaceView is not a ViewGroup, nothing more
        // happens.
        if (view instanceof SurfaceView && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // The callbacks are copied first, so a callback that adds or removes callbacks does
            // not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // surfaceChanged is then sent with the view's current size, which is 0 × 0 if the view
            // has not been laid out yet.
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
