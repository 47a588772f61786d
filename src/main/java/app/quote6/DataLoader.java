/*
 * Loads a price series for a chart on a worker pool and hands the result to a ChartDrawable and
 * its view. loadInBackground records the load's id in latestId before it queues a LoadTask. The
 * task requests interval data, and the response callback drops any reply whose id is no longer
 * latestId. An accepted reply becomes the request's series, and records queued on the request are
 * merged into it. An InvalidateTask posted to the handler then pushes config and data to the
 * drawable and redraws the view.
 */
package app.quote6;

import android.os.Handler;
import android.view.View;

import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteRequest;
import app.chart.fullscreen.QuoteResponseListener;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import app.chart4.ChartDrawable;
import model.TimeRange;
import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataLoader {
	/**
	 * new Handler() binds to the Looper of the thread that constructs the loader, so posted
	 * redraws run on that thread; it must be the thread that owns the view.
	 */
	Handler handler = new Handler() {};
	/**
	 * Written by the caller's thread and read by response callbacks on other threads; volatile
	 * makes the newest id visible to them.
	 */
	volatile long latestId;
	View view;
	ChartDrawable chartDrawable;
	TimeRange callback;

	public DataLoader(View v, ChartDrawable store) {
		view = v;
		chartDrawable = store;
	}

	public void setCallback(TimeRange c) {
		callback = c;
	}

	public void loadInBackground(final QuoteRequest qr, String type, long id) {
		latestId = id;
		AppHelper.workerPool.execute(new LoadTask(qr, type, id));
	}

	class LoadTask implements Runnable {
		final QuoteRequest request;
		final String mode;
		final long timestamp;

		LoadTask(QuoteRequest qr, String t, long id) {
			request = qr;
			mode = t;
			timestamp = id;
		}

		@Override
		public void run() {
			String code = request.getSymbol();
			String period = request.getDisplayCode();
			// A null or empty symbol ends the task without any request, so the view keeps its old
			// data.
			if (code == null || "".equals(code)) return;
			chartDrawable.setCode(code);
			QuoteHelper.MarketType marketType = QuoteHelper.getMarketType(code);
			QuoteResponseListener resultCallback;
			// A quote is also requested, with "0" as the last argument, only in the new layout and
			// for mode "2", and before the interval data.
			if (AppHelper.useNewLayout && "2".equals(mode)) {
				QuoteHelper.requestQuote(code, period, "0");
			}
			// skip if the request was changed meanwhile
			if (!code.equals(request.getSymbol())) return;
			if (!period.equals(request.getDisplayCode())) return;
			// Records left from an earlier load are cleared, so only records queued after this
			// point are replayed onto the new series.
			request.entries.clear();
			resultCallback = new ResultCallback(timestamp, code, period);
			// Asks for up to 200 CLOSE points for the symbol and period; the reply reaches
			// handleData through resultCallback, tagged with this task's timestamp.
			QuoteHelper.requestIntervalData(resultCallback, null, code, period, "CLOSE", marketType, true, 200);
		}

		class ResultCallback extends QuoteResponseListener<List<String>> {
			final String quoteCode;
			final String period;

			ResultCallback(long id, String c, String p) {
				super(id);
				quoteCode = c;
				period = p;
			}

			@Override
			public void handleData(final List<String> data) {
				// Only the response carrying the latest load's id is used, so a slow reply for an older
				// load can't overwrite a newer one.
				if (id != latestId) {
					return;
				}
				PriceSeries series = ChartDataUtil.buildSeriesData(quoteCode, data, period);
				// In the new layout a null series becomes an empty one with empty name, open,
				// high, low, close and volume lists, so the drawable gets an object instead of
				// null; otherwise a null series is passed on as it is.
				if (AppHelper.useNewLayout && series == null) {
					series = new PriceSeries();
					series.setNames(new ArrayList<String>());
					series.setOpens(new ArrayList<>());
					series.setHighs(new ArrayList<>());
					series.setLows(new ArrayList<>());
					series.setCloses(new ArrayList<>());
					series.setVolumes(new ArrayList<>());
				}
				request.setCallback(series);
				// The request's lock is held while the entries are drained, so the replay and
				// clear cannot interleave with other code that locks the same request; each record
				// is merged incrementally, in list order.
				synchronized (request) {
					if (!request.entries.isEmpty()) {
						if (series != null) {
							ChartDataUtil.lastDate = series.getSymbol();
						}
						for (int i = 0; i < request.entries.size(); ++i) {
							final Map<String, Object> record = request.entries.get(i);
							updateRecord(quoteCode, record, request, callback, true);
						}
						request.entries.clear();
					}
				}
				handler.post(new InvalidateTask(series));
			}

			class InvalidateTask implements Runnable {
				final PriceSeries series;

				InvalidateTask(PriceSeries s) {
					series = s;
				}

				@Override
				public void run() {
					// Runs on the handler's thread and gives the drawable its config before its
					// data; the view is redrawn only after both are set.
					chartDrawable.setConfig(callback);
					chartDrawable.setDataSource(series);
					view.invalidate();
				}
			}
		}
	}

	/**
	 * Merges a record into the request's series and redraws the view.
	 */
	void updateRecord(String c, Map<String, Object> record, QuoteRequest request, TimeRange callback, boolean isIncremental) {
		// fillSeries runs even when the request has no series yet; only a non-null series is set
		// on the drawable and triggers a redraw, and invalidate is posted so it runs on the
		// handler's thread.
		PriceSeries data = request.getCallback();
		ChartDataUtil.fillSeries(record, request.getDisplayCode(), c, data, isIncremental);
		if (data != null) {
			chartDrawable.setDataSource(data);
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.invalidate();
				}
			});
		}
	}
}
