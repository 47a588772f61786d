package app.chart.factory;

/**
 * Axis settings built through the ChartAxis constructor taking (false, 1, null).
 */
public final class DefaultSettings extends ChartAxis {
   public DefaultSettings() {
      super(false, 1, null);
   }
}
