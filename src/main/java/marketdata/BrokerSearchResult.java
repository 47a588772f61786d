/*
 * Broker search hit holding a code, a region, three name variants (engName, scName, tcName) and a
 * brokers array. Setters fill the code, region and names, while getters expose only the region and
 * names.
 */
package marketdata;

import java.util.Arrays;

public class BrokerSearchResult {
    private String code;
    private String engName;
    private String scName;
    private String tcName;
    private String region;
    private String[] brokers;

    public String getEngName() {
        return this.engName;
    }

    public String getRegion() {
        return this.region;
    }

    public String getScName() {
        return this.scName;
    }

    public String getTcName() {
        return this.tcName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string under the label BrokerSrchStruct; Arrays.toString lists
        // the array's elements and prints a null array as "null".
        return "BrokerSrchStruct [code=" + code + ", engName=" + engName + ", scName=" + scName
                + ", tcName=" + tcName + ", region=" + region + ", brokers=" + Arrays.toString(brokers)
                + "]";
    }
}
