/*
 * Turns history responses into chart data for one ChartDataContainer and reports each update to a
 * listener. onResponse takes the response entry whose code equals the request's code and reads the
 * candle list stored under the period code derived from the request interval. It then either
 * builds fresh data through convertToMap or merges the candles into the container's existing
 * default data pair. Afterwards it points the selected time at the last bar, stores the result
 * under "default" and calls onChartUpdated. Filtering through the listener's accepts method
 * happens only in the fresh-build path, and only when it was enabled at construction.
 */
package app.marketdata;

import java.text.Format;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core3.UsCoreHelper;
import app.log.Logger;
import net.torranor.ResponseCallback;
import app.event.ResponseWrapper;
import chart.model.TimeZoneType;
import chart.data.ChartDataContainer;
import chart.data.InternalChartData;
import chart.data.OriginalChartValues;
import candle.CandleData;
import app.chart.range.StockChartParser;

public class ChartDataReceiver implements ResponseCallback {
    private ChartDataContainer request;
    /**
     * Period code computed once from the request interval at construction. It stays null when the
     * request is null, and onResponse then does nothing because it checks the request first.
     */
    private String dataKey;
    private ChartDataListener listener;
    /**
     * When true, convertToMap drops candles the listener rejects; the merge path in onResponse
     * never consults it.
     */
    private boolean filterEnabled = false;

    public ChartDataReceiver(ChartDataContainer request, ChartDataListener listener) {
        this.request = request;
        if (request != null) {
            this.dataKey = UsCoreHelper.getPeriodCode(request.getInterval());
        }
        this.listener = listener;
    }

    public ChartDataReceiver(ChartDataContainer request, ChartDataListener listener, boolean needFilter) {
        this.request = request;
        if (request != null) {
            this.dataKey = UsCoreHelper.getPeriodCode(request.getInterval());
        }
        this.listener = listener;
        this.filterEnabled = needFilter;
    }

    /**
     * Builds an insertion-ordered map from bar key to values. Group-time intervals key each bar by
     * periodStart, others by displayTime. A repeated key replaces the value but keeps its first
     * position in the LinkedHashMap. Needs a non-null request, which onResponse guarantees before
     * calling.
     */
    private LinkedHashMap<Long, OriginalChartValues> convertToMap(List<CandleData> dataList) {
        if (dataList == null)
            return new LinkedHashMap<>();
        LinkedHashMap<Long, OriginalChartValues> newDataList = new LinkedHashMap<>();
        // Used only to format times in the debug log below.
        Format dateFormat = request.getInterval().getDateFormat(TimeZoneType.fromCode(request.getCode()));
        Logger.error("aaa","convertToMap："+dataList.size());
        // The index counts every input element, skipped ones included, so "last" below means last
        // in the input list: if the final candle is null or filtered out, no kept bar gets its
        // displayTime.
        for (int i = 0; i < dataList.size(); i++) {
            CandleData info = dataList.get(i);
            if (info != null) {
                if (filterEnabled && listener != null) {
                    if (!listener.accepts(info)) {
                        continue;
                    }
                }
                Logger.debug("aaa","timestamp:"+dateFormat.format(info.getTimestamp()) +"  "+
                                info.getTimestamp()+"  displayTime: "+ dateFormat.format(info.getDisplayTime()) +"  "+
                                info.getDisplayTime()+"  groupTime: "+ dateFormat.format(info.getGroupTime()) +"  "+
                                info.getGroupTime()+"  "+
                                info.getPeriodStart()+"   transNum: "+ info.getTransactionCount());
                if (request.getInterval().usesGroupTime()) {
                    // The key stays periodStart, and the stored time is periodStart for every bar
                    // except the input's last, which gets displayTime. Example: three candles give
                    // times periodStart, periodStart, and the third's displayTime.
                    newDataList.put(info.periodStart, new OriginalChartValues((i == dataList.size() - 1 ? info.displayTime : info.periodStart), info.open, info.high, info.low, info.close, info.volume));
                } else {
                    newDataList.put(info.displayTime, new OriginalChartValues(info.displayTime, info.open, info.high, info.low, info.close, info.volume));
                }
            }
        }
        return newDataList;
    }

    @Override
    public void onResponse(ResponseWrapper responseWrapper) {
        Logger.error("robin", "onReceivedData： "+this.hashCode()+"  "+responseWrapper.getName() +"  onReceivedData "+responseWrapper.getData());
        if (responseWrapper.getData() != null) {
            if (request != null) {
                Logger.error("robin", "onReceivedData： "+this.hashCode()+"  "+responseWrapper.getName() +"  onReceivedData "+responseWrapper.getData());

                // Only history responses are handled; other types fall through with no update.
                if (responseWrapper.getType() == ResponseWrapper.TYPE_HISTORY) {
                    Map<String, Object> response = (Map<String, Object>) responseWrapper.getData();
                    Set<String> symbols = response.keySet();
                    for (String code : symbols) {
                        if (code.equals(request.getCode())) {
                            Map<String, List<CandleData>> timeFrameData = (Map<String, List<CandleData>>) response.get(code);
                            // Entries without the request's period code are skipped, so the
                            // listener is not called for them.
                            if (timeFrameData.containsKey(dataKey) ) {
                                Logger.error("robin", "chart数据刚回来 "+this.hashCode()+"  "+request.getDefaultDataPair());
                                List<CandleData> data = StockChartParser.toCandles(code, request.getInterval(), timeFrameData.get(dataKey));
                                InternalChartData chartDataTemp;
                                if (request.getDefaultDataPair() == null) {
                                    Logger.debug("robin", "news  "+data.size());
                                    chartDataTemp = new InternalChartData(convertToMap(data), new LinkedHashMap<>());
                                } else {
                                    Logger.debug("robin", "update "+data.size());
                                    // With an existing pair, each candle is written into its chart
                                    // data with putValues, in list order and without filtering.
                                    chartDataTemp = request.getDefaultDataPair().getChartData();
                                    for (int i = 0; i < data.size(); i++) {
                                        CandleData candleData = data.get(i);
                                        if (request.getInterval().usesGroupTime()) {
                                            if (chartDataTemp.getSize() > 0) {
                                                Long lastTime = chartDataTemp.getTimeList().get(chartDataTemp.getSize() - 1);
                                                // putValues below is given periodStart as the key
                                                // and displayTime as the time, the same split
                                                // convertToMap uses for the last bar. When a candle
                                                // for another period arrives, the old last bar's
                                                // time is set back to its key.
                                                if (lastTime != null && lastTime != candleData.periodStart) {
                                                    // 最新时间修改的情况，将previous time存入之前的最后一条K棒
                                                    OriginalChartValues lastValue = chartDataTemp.getChartValue(lastTime);
                                                    if (lastValue != null) {
                                                        lastValue.setTime(lastTime);
                                                    }
                                                }
                                            }
                                            chartDataTemp.putValues(candleData.periodStart, candleData.displayTime, candleData.open, candleData.high, candleData.low, candleData.close, candleData.volume);
                                        } else {
                                            chartDataTemp.putValues(candleData.displayTime, candleData.displayTime, candleData.open, candleData.high, candleData.low, candleData.close, candleData.volume);
                                        }
                                    }
                                }
                                // With no bars (an empty list for a new request) there is no last
                                // value, and the selected time stays unset.
                                if (chartDataTemp.getLastValue() != null)
                                    chartDataTemp.setSelectedTime(chartDataTemp.getLastValue().getTime());
                                // Stored only after the selected time is set, so the listener
                                // below sees the finished data.
                                request.addData("default", chartDataTemp);

                                if (this.listener != null) {
                                    this.listener.onChartUpdated(request);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * onChartUpdated receives the same request object after its "default" data is stored. accepts
     * is asked per non-null candle, only when filtering was enabled and only while building fresh
     * data.
     */
    public interface ChartDataListener {
        void onChartUpdated(ChartDataContainer container);

        boolean accepts(CandleData data);
    }
}
