/*
 * Stand-in for GraphView 3.x (see GraphView): one series keeps its points and tells its views to
 * redraw when a point is appended.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		final int color, thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final List<GraphViewData> values;
	final List<GraphView> graphViews = new ArrayList<GraphView>();

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = new ArrayList<GraphViewData>(Arrays.asList(values));
	}

	/**
	 * Adds a point after the last one; with scrollToEnd, the views move their viewport so that it
	 * ends at the new point.
	 */
	public void appendData(GraphViewData value, boolean scrollToEnd) {
		values.add(value);
		for (GraphView graphView : graphViews) {
			if (scrollToEnd) {
				graphView.scrollToEnd();
			} else {
				graphView.invalidate();
			}
		}
	}
}
