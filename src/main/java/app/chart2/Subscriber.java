/*
 * Registers itself on requests on behalf of an owner listener and passes delivered data to that
 * owner's onData.
 */
package app.chart2;

import android.util.Log;

import app.chart3.BaseRequest;
import app.network.ProcessorConfig;
import listener.AsaListener;
import market.Market2;

public class Subscriber {

    public AsaListener owner;
    public String name;

    public boolean subscribed = false;
    public ProcessorConfig config;

    public Subscriber(String name1, AsaListener priceListener) {
        super();
        name = name1;
        owner = priceListener;
    }

    public void setConfig(ProcessorConfig config) {
        this.config = config;
    }

    public void deliver(Object data, Market2 market) {
        // A null listener given to the constructor makes this throw a NullPointerException.
        owner.onData(data, market);
    }

    public void subscribe(BaseRequest request) {
        subscribed = true;
        request.add(this);
    }

    public void unsubscribe(BaseRequest request) {
        try {
            // Exceptions from remove are logged and not rethrown to the caller.
            request.remove(this);
        } catch (Exception e) {
            Log.e("unsubscribe error ############ : ", e.toString());
        }
    }

}
