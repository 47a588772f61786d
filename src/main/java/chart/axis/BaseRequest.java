/*
 * Abstract supplier of T that also acts as a ChartDataProvider.
 */
package chart.axis;

import chart3.ChartDataProvider;

public abstract class BaseRequest<T> extends BaseSupplier<T> implements ChartDataProvider {}
