package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadedor.apps.timesheet.nfc.R;
import com.quadedor.apps.timesheet.nfc.activities.MainActivity;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start, in Robolectric, the app's host: does the phone's part, launches MainActivity as the
 * launcher does and prints the action bar's title and the card that shows. Run it with
 * mvn -q test -Dtest=Start -Dprojects="Alpha,Beta" (the timesheet app's projects; none: none).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The phone: it has NFC, and the click sound is known to its media player. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        String click = "android.resource://" + app.getPackageName() + "/" + R.raw.click;
        // The stubbed player knows the click only by this entry, a 30 ms duration with no
        // preparation delay, instead of decoding the raw resource as a device's MediaPlayer does.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(click),
                new ShadowMediaPlayer.MediaInfo(30, 0));
    }

    @Test
    public void start() {
        CloseGuard.setEnabled(false); // the host's reports of unclosed cursors would bury the screen
        device();
        String projects = System.getProperty("projects", "");
        TimesheetProvider.install(projects.isEmpty() ? new String[0] : projects.split(","));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        System.out.println(activity.getSupportActionBar().getTitle());
        for (View card : new View[]{activity.timesheetLayout, activity.tagLayout,
                activity.readLayout, activity.writeLayout}) {
            if (card.getVisibility() == View.VISIBLE) {
                StringBuilder line = new StringBuilder(
                        activity.getResources().getResourceEntryName(card.getId()) + ":");
                System.out.println(texts(card, line));
            }
        }
    }

    private static StringBuilder texts(View view, StringBuilder line) {
        if (view instanceof TextView) {
            line.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
        return line;
    }
}
