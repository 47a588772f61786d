/*
 * Abstract interceptor whose open and finish hooks do nothing and whose target resolution returns
 * its argument unchanged, so a subclass overrides only the hooks it needs.
 */
package app.network;

import app.chart2.Subscriber;
import market.Market2;
import core.BaseInterceptor;

import java.util.List;

public abstract class Interceptor extends BaseInterceptor {

    public void onOpen(RequestInfo target, Object attributed, Market2 url, int method) {
    }

    public void onFinish(RequestInfo target, Object attributed, Market2 market, Subscriber callable, List<String> statics) {
    }

    /**
     *         Returns the target itself by default.
     */
    public Object resolveTarget(RequestInfo target) {
        return target;
    }

}
