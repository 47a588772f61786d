package app.trade2;

import androidx.fragment.app.Fragment;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Trade4ProbeTest {
    @Test
    public void probe() throws Exception {
        MainActivity screen = MainScreen.start();
        System.out.println("PROBE before: cur=" + ModuleManager.curMenuId);
        Fragment f = MainScreen.open(screen, ModuleManager.TRADE);
        Thread.sleep(2000); MainScreen.idle();
        System.out.println("PROBE shown=" + f + " cur=" + ModuleManager.curMenuId + " dialog=" + ShadowDialog.getLatestDialog());
        System.out.println("PROBE tradeDate=" + app.core2.LoginParams.valueMap.get("tradeDate"));
    }
}
