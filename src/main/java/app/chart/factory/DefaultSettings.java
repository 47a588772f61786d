package app.chart.factory;

/**
 * Axis settings built through the ChartAxis constructor taking false.
 */
public final class DefaultSettings extends ChartAxis {
   public DefaultSettings() {
      super(false);
   }
}
