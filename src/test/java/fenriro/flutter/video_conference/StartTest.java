/*
 * Smoke tests for three things: the app's Koin graph resolves, MainActivity reaches RESUMED with
 * its video conference channel answering, and the SDK's VideoCallActivity inflates its room
 * layout. stopKoin runs after each test and clears the global Koin context, so the next test's
 * application can start it again.
 */
package fenriro.flutter.video_conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import org.robolectric.RuntimeEnvironment;

import com.fenriro.fes.room.sdk.ui.VideoCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Host;

import java.util.ArrayList;
import java.util.List;

import app.flutter.events.UserManager;
import app.notification.NotificationEventManager;
import app.call.notification.NotificationProvider;
import app.notification.ForegroundCallNotificationProvider;
import app.share.ShareChannelHandler;
import io.flutter.plugin.common.MethodReply;
import kotlin.jvm.JvmClassMappingKt;
import org.koin.core.parameter.DefinitionParametersKt;

/** Both programs start: App's Koin graph, MainActivity with its channels, the SDK's screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void stopKoin() {
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void appResolvesItsKoinGraph() {
        // Reading the application makes Robolectric create it, which starts the Koin graph queried
        // below.
        RuntimeEnvironment.getApplication();
        org.koin.core.Koin koin = GlobalContext.INSTANCE.get();
        // Koin's get takes the Kotlin class, a qualifier and a parameter supplier;
        // NotificationProvider must resolve to the foreground call implementation.
        assertTrue(koin.get(JvmClassMappingKt.getKotlinClass(NotificationProvider.class), null, null)
                instanceof ForegroundCallNotificationProvider);
        assertNotNull(koin.get(JvmClassMappingKt.getKotlinClass(ShareChannelHandler.class), null, null));
        // UserManager is built from a username parameter, here ann.
        assertNotNull(koin.get(JvmClassMappingKt.getKotlinClass(UserManager.class), null,
                () -> DefinitionParametersKt.parametersOf("ann")));
    }

    @Test
    public void mainActivityResumesWithItsChannels() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        List<Object> replies = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().getDart().invokeMethod(
                "video_conference_channel", "get_video_conference_room_id", null, r -> { replies.add(r); return null; });
        // Read without running the looper, so the reply must have arrived synchronously; with no
        // opening intent, the room id is empty.
        assertEquals(new MethodReply.Success(""), replies.get(0));
        controller.pause().stop().destroy();
    }

    @Test
    public void videoCallActivityShowsTheRoomLayout() {
        // Constructed only for its side effects: cameras registered, session state cleared and the
        // call service bound.
        new Host(RuntimeEnvironment.getApplication());
        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class).setup().get();
        View room = activity.findViewById(R.id.videoCallView);
        assertNotNull(room);
        assertNotNull(activity.findViewById(R.id.cameraBottomSheet));
        // The effects carousel starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.effectsCarouselView).getVisibility());
    }
}
