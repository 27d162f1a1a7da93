/*
 * Checks how MainActivity sets itself up when Robolectric starts it: the bridge and its WebView,
 * the orientation it asks for by screen width, the font scale it applies to itself, the system UI
 * flags and the task colour. The first test registers an app task carrying the activity's own task
 * id before setup runs, as a launcher would provide one.
 */
package de.dalveria.pollenradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    @Config(fontScale = 1.3f)
    public void startsTheBridgeInPortraitWithFontScaleOneAndTheTaskColour() {
        // the launcher gives the app a task of its own
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskDescription = new ActivityManager.TaskDescription("Pollenradar");
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(java.util.List.of(appTask));

        ActivityController<MainActivity> controller = Host.app();
        // The id is read from the built but not yet created activity and copied into the task
        // before setup() runs onCreate.
        task.id = controller.get().getTaskId();
        MainActivity activity = controller.setup().get();

        assertNotNull(activity.getBridge());
        assertNotNull(activity.getBridge().getWebView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The application keeps the configured scale of 1.3 while the activity's resources report
        // 1.0, so the activity resets the scale for itself only.
        assertEquals(1.3f, app.getResources().getConfiguration().fontScale, 0f);
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content draw behind the status
        // bar while the insets stay fixed.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());
        // The colour is read from the task description the activity set on itself, through
        // reflection on Activity's private field.
        assertEquals(Color.parseColor("#C35E25"), ((ActivityManager.TaskDescription) ReflectionHelpers.getField(activity, "mTaskDescription")).getPrimaryColor());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsTurnWithTheSensorInLandscape() {
        // sw600dp gives a smallest width of 600 dp, for which the activity asks for sensor
        // landscape instead of portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Host.startApp().getRequestedOrientation());
    }
}
