/*
 * Runs the task's processing and tells an optional callback when a reconnect message arrives.
 */
package reconnect;

import java.util.Vector;

import connection.ReconnectCallback;
import app.task.BaseTask;

public class ReconnectHandler extends BaseTask{
    ReconnectCallback callback;

    @Override
    public void handle(Vector<String> addressToSend) {
        process(addressToSend);
        // Requires two or more elements and a non-empty second one, whose first character is the
        // message type.
        String infoType = addressToSend.get(1).substring(0, 1);
        if (infoType.equals(BaseTask.reconnectCode)){
            System.err.println("EveryDay Reconnect...");
            if (callback != null) callback.onReconnect();
        }
    }

    public void setCallback(ReconnectCallback callback) {
        this.callback = callback;
    }
}
