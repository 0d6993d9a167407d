/*
 * Starts the program under Robolectric, its host here; not a test (surefire leaves it out unless
 * it is named: mvn -B test -Dtest=AppLauncher). It starts the management-server stand-in on port 80
 * with the data folder -Dserver.data (default stubs/example-data), makes the card reader's device
 * files under -Dserialport.dir (default target/devices: ttyS2 a FIFO, the other ports plain files),
 * launches the manifest's launcher activity the way Android does, starts each activity and service
 * that the app starts, and keeps the main looper running, with the app's log on the console.
 * A card frame written to target/devices/ttyS2 then shows up as a card read.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.oblenix.net.service.TaskService;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        File devices = new File(System.getProperty("serialport.dir", "target/devices"));
        System.setProperty("serialport.dir", devices.getPath());
        devices.mkdirs();
        if (!new File(devices, "ttyS2").exists()) {
            new ProcessBuilder("mkfifo", new File(devices, "ttyS2").getPath()).inheritIO().start().waitFor();
        }
        for (String port : new String[] {"ttyS0", "ttyS1", "ttyS3"}) {
            new File(devices, port).createNewFile();
        }
        new ManagementServer(new File(System.getProperty("server.data", "stubs/example-data")),
                new File("target/uploads"), 80).start();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        while (true) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
                        .create().startCommand(0, 1);
                // the host's speech engine reports itself ready, as a device's does
                TextToSpeech tts = TaskService.Companion.getTts();
                if (tts != null && next.getComponent().getClassName().equals(TaskService.class.getName())) {
                    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void start(Intent intent) throws Exception {
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }
}
