/*
 * Collects Broker entries in a synchronized Vector and keeps a separately set index.
 */
package marketdata;

import java.util.Vector;

public class BrokerList {
    private int index=0;
    public Vector<Broker> brokers=new Vector<Broker>();

    public void addBroker(Broker Broker) {
        this.brokers.add(Broker);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
