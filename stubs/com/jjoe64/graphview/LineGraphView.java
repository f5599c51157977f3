/*
 * Stand-in for GraphView 3.x (see GraphView): the line graph that the app shows.
 */
package com.jjoe64.graphview;

import android.content.Context;

public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	/**
	 * The app turns the fill under the lines off, and this stand-in draws none.
	 */
	public void setDrawBackground(boolean drawBackground) { }
}
