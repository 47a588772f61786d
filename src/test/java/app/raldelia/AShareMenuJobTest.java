package app.raldelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

// Job 6: the A-share menu (92) opens on the Stock Connect quota page, filled from the stand-in
// (the quota rows go through the poll manager, DataPoller, to the page shown).
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareMenuJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /** Runs the main looper with its clock moving until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        MainScreen.waitFor(done, 100);
    }

    private static TextView quota(Fragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments())
            if (f instanceof RaldeLiaFragment && f.getView() != null) return f.getView().findViewById(R.id.sdqTurnover);
        return null;
    }

    @Test
    public void theAShareMenuShowsTheQuotaPage() throws Exception {
        MainActivity screen = MainScreen.start();
        Fragment page = MainScreen.open(screen, ModuleManager.A_SHARE);
        View root = screen.getWindow().getDecorView();
        await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920); // a frame: the pager builds its page
            return quota(page) != null && quota(page).getText().length() > 0;
        });
    }
}
