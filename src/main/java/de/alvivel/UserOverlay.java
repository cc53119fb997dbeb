/*
 * Map overlay that draws a bitmap from a resource id centred on one fixed GeoPoint. It draws only
 * in the non-shadow pass and leaves every tap unhandled. The point is turned into screen pixels on
 * each draw, so the image follows panning and zooming.
 */
package de.alvivel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class UserOverlay extends Overlay {
	  
	  String name = "";
	  GeoPoint geoPoint;
	  Context context;
	  int lat = 0;
	  int image;
	  
	  public UserOverlay(Context context, String name, GeoPoint geoPoint, int image) {
	    this.name = name;
	    this.geoPoint = geoPoint;
	    this.context = context;
	    this.image = image;
	  }

	  //Von Overlay überschrieben
	  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	    // The map calls draw twice, with and without shadow, so this check keeps the bitmap from
	    // being drawn twice.
	    if (!shadow) {
	      // Projection Objekt ermitteln
	      Projection projection = mapView.getProjection();
	      Point point = new Point();
	      projection.toPixels(geoPoint, point);
	      // Bild einlesen
	      Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), image);
	      // Bild an der Stelle des geoPoint malen
	      canvas.drawBitmap(bmp, point.x - (bmp.getWidth() / 2),
	          point.y - (bmp.getHeight() / 2), null);
	    }
	    super.draw(canvas, mapView, shadow);
	  }

	  //Von Overlay überschrieben
	  public boolean onTap(GeoPoint p, MapView mapView) {
	    // Returning false leaves the tap for other overlays to handle.
	    return false;
	  }

}
