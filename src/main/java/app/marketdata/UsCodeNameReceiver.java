/*
 * Takes a data response that maps each code to a field map and pushes the value under field "458"
 * into the data store as code + "_US" (code "ABC" gives "ABC_US"). It then signals the optional
 * callback once.
 */
package app.marketdata;

import com.talrotia.library.android.util.LiveDataLoader;
import com.talrotia.library.android.util.StartupManager;

import java.util.Map;
import java.util.Set;

import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;

public class UsCodeNameReceiver implements ResponseCallback {
    LiveDataLoader.DataReadyCallback callback;

    /**
     * Leaves the callback null, so responses are stored with no notification.
     */
    public UsCodeNameReceiver() {
    }

    public UsCodeNameReceiver(LiveDataLoader.DataReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseWrapper res) {
        if (res != null && res.getData() != null) {
            if (res.getType() == ResponseWrapper.TYPE_DATA) {
                if (res.getData() instanceof Map) {
                    final Map<String, Object> response = (Map<String, Object>) res.getData();
                    Set<String> codeList = response.keySet();
                    for (String code1 : codeList) {
                        final Map<String, String> timeFrameData = (Map<String, String>) response.get(code1);
                        if (timeFrameData.containsKey("458")) {
                            StartupManager.getDataStore().dispatchData(code1 + "_US", timeFrameData.get("458"), true);
                        }
                    }
                    // Runs after the whole map is processed, even when no code had the field;
                    // non-Map data skips it.
                    if (callback != null) {
                        callback.onDataReady();
                    }
                }
            }
        }
    }
}
