/*
 * Axis settings built through the ChartAxis constructor with true, unlike DefaultSettings.
 */
package app.chart.factory;

public final class AllSettings extends ChartAxis {
   public AllSettings() {
      super(true);
   }
}
