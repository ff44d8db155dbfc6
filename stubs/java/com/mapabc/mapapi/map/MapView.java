// Stands in for the mapabc map SDK (com.mapabc.mapapi): the map view. It draws a plain background (no map
// tiles), then its overlays; it places child views at GeoPoints and passes a tap to its overlays.
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	// Re-places the children and redraws; safe from any thread.
	void refresh() {
		post(new Runnable() {
			public void run() {
				requestLayout();
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(p, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				x = lp.x;
				y = lp.y;
				if (lp.point != null) {
					Point p = projection.toPixels(lp.point, null);
					x += p.x;
					y += p.y;
				}
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (hg == Gravity.CENTER_HORIZONTAL) {
					x -= w / 2;
				} else if (hg == Gravity.RIGHT) {
					x -= w;
				}
				if (vg == Gravity.CENTER_VERTICAL) {
					y -= h / 2;
				} else if (vg == Gravity.BOTTOM) {
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	// Places a child at a GeoPoint (or at pixel x, y when point is null), offset by x, y, with the
	// given Gravity alignment of the child on that spot (81 = bottom centre).
	public static class LayoutParams extends ViewGroup.LayoutParams {
		GeoPoint point;
		int x;
		int y;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
