package chartdata;

/** One point of a chart series line "name,value,first,second" (ChartSeriesParser): its value and the two times it spans. */
public class SeriesPoint {
    private double value;
    private long first, second;

    public double getValue() { return value; }

    public void setValue(double value) { this.value = value; }

    public long getFirst() { return first; }

    public void setFirst(long first) { this.first = first; }

    public long getSecond() { return second; }

    public void setSecond(long second) { this.second = second; }
}
