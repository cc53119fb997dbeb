package de.alvivel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The store markers of a map. A tap on one opens PoiContextMenuActivity with the extras that
 * activity reads: the coordinate strings, the rating and the yes/no counts.
 */
public class PoiItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private Context context;

	public PoiItemizedOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		PoiOverlayItem item = (PoiOverlayItem) overlays.get(index);
		Intent intent = new Intent(context, PoiContextMenuActivity.class);
		intent.putExtra("latitude", item.getLatitude());
		intent.putExtra("longitude", item.getLongitude());
		intent.putExtra("rating", item.getRating());
		intent.putExtra("exists_yes", item.getExists_yes());
		intent.putExtra("exists_no", item.getExists_no());
		context.startActivity(intent);
		return true;
	}
}
