/*
 * Stand-in for GraphView 3.x, which no registry serves (only 4.x, another API): a small working
 * replacement with the members that the app calls. It draws the title, each series as a line over
 * the viewport, scaled to the values in sight, and the legend at the bottom; a horizontal drag
 * moves the viewport when it is scrollable.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX, valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/**
	 * The legend is always drawn at the bottom, the one place that the app asks for.
	 */
	public enum LegendAlign { BOTTOM }

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double viewportStart, viewportSize;
	private boolean scrollable, showLegend;
	private float legendWidth, lastTouchX;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	public void addSeries(GraphViewSeries newSeries) {
		newSeries.graphViews.add(this);
		series.add(newSeries);
	}

	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * The app turns pinch-zoom off, and this stand-in has none.
	 */
	public void setScalable(boolean scalable) { }

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	/**
	 * The alignment is ignored here. GraphView 3.x places the legend at the top, middle or bottom
	 * as asked.
	 */
	public void setLegendAlign(LegendAlign legendAlign) { }

	public void setLegendWidth(float legendWidth) {
		this.legendWidth = legendWidth;
	}

	private double firstX() {
		double x = Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			x = Math.min(x, s.values.get(0).valueX);
		}
		return x;
	}

	private double lastX() {
		double x = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			x = Math.max(x, s.values.get(s.values.size() - 1).valueX);
		}
		return x;
	}

	void scrollToEnd() {
		viewportStart = lastX() - viewportSize;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			double start = viewportStart - (event.getX() - lastTouchX) * viewportSize / getWidth();
			viewportStart = Math.min(Math.max(start, firstX()), lastX() - viewportSize);
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}

	/**
	 * Draws no axis labels or grid lines, unlike GraphView 3.x, which draws both by default.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float text = 12 * getResources().getDisplayMetrics().density, width = getWidth(), height = getHeight();
		float top = 2 * text, bottom = height - (showLegend ? series.size() + 1 : 1) * text;
		paint.setTextSize(text);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(title, (width - paint.measureText(title)) / 2, 1.2f * text, paint);

		double end = viewportStart + viewportSize, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				if (d.valueX >= viewportStart && d.valueX <= end) {
					minY = Math.min(minY, d.valueY);
					maxY = Math.max(maxY, d.valueY);
				}
			}
		}
		double scaleX = width / viewportSize, scaleY = (bottom - top) / Math.max(maxY - minY, 1);
		canvas.save();
		canvas.clipRect(0, 1.5f * text, width, bottom + text / 2);
		for (GraphViewSeries s : series) {
			paint.setColor(s.style.color);
			paint.setStrokeWidth(s.style.thickness);
			for (int i = 1; i < s.values.size(); i++) {
				GraphViewData a = s.values.get(i - 1), b = s.values.get(i);
				if (b.valueX >= viewportStart && a.valueX <= end) {
					canvas.drawLine((float) ((a.valueX - viewportStart) * scaleX), (float) (bottom - (a.valueY - minY) * scaleY),
							(float) ((b.valueX - viewportStart) * scaleX), (float) (bottom - (b.valueY - minY) * scaleY), paint);
				}
			}
		}
		canvas.restore();

		if (showLegend) {
			paint.setColor(Color.argb(48, 128, 128, 128));
			canvas.drawRect(width - legendWidth, bottom + text / 2, width, height, paint);
			for (int i = 0; i < series.size(); i++) {
				paint.setColor(series.get(i).style.color);
				canvas.drawText(series.get(i).description, width - legendWidth + text / 2, bottom + (i + 1.5f) * text, paint);
			}
		}
	}
}
