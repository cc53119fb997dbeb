// Stand-in for the Google Maps v1 add-on library (a renderer that no registry serves): only what the app calls.
// It loads no tiles: it shows a plain background, draws its overlays and hands a tap to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(224, 224, 224));
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void preLoad() {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** A flat projection around the centre: 256 pixels span the world at zoom 0. */
	public Projection getProjection() {
		final double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out != null ? out : new Point();
				p.x = (int) Math.round(getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree);
				p.y = (int) Math.round(getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree);
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(
						(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / pixelsPerDegree * 1E6),
						(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / pixelsPerDegree * 1E6));
			}
		};
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		List<Overlay> drawn = new ArrayList<Overlay>(overlays);
		for (Overlay overlay : drawn) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : drawn) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** A finger lifted is a tap: the overlays on top get it first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> tapped = new ArrayList<Overlay>(overlays);
			for (int i = tapped.size() - 1; i >= 0; i--) {
				if (tapped.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
