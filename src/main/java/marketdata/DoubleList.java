/*
 * Appends Double values, in insertion order, to a package-visible Vector.
 */
package marketdata;

import java.util.Vector;

public class DoubleList {

    Vector<Double> values=new Vector<Double>();

    public void addValue(Double value){
        this.values.add(value);
    }

}
