/*
 * Draws a multi-line text label on the map just below a fixed geographic point, as bold blue text
 * with a black outline, and leaves taps unhandled.
 */
package de.alvivel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class PoiTextOverlay extends Overlay{
	
	String name="";
	int lat = 0;
	GeoPoint geoPoint;

	public PoiTextOverlay(String s, GeoPoint p) {
		super();
		  name=s;
		  this.geoPoint=p;
	  }



	  @Override
	  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		  // Text is drawn only in the non-shadow pass, so each label appears once per redraw.
		  if (!shadow) {
		   Paint paint = new Paint();
		   paint.setARGB(255, 0, 0, 0);
		   paint.setTextSize(20);
		   paint.setTypeface(Typeface.DEFAULT_BOLD);
		   paint.setStyle(Paint.Style.STROKE);
		   paint.setStrokeWidth(2);
		   
		   
		   Paint text = new Paint();
		   text.setARGB(255, 0, 153, 255);
		   text.setTextSize(20);
		   text.setTypeface(Typeface.DEFAULT_BOLD);
		   
		   
		   
		   Projection projection = mapView.getProjection();
		   Point screenPoint=  new Point(); 
		   // The point is converted to pixels on every draw, so the label follows panning and
		   // zooming.
		   projection.toPixels(geoPoint,screenPoint);
		   
		   //Draw each line below the point: black outline first, then the coloured text
		   int offset_y = 19;		   
		   // Each "\n"-separated line sits 19 pixels below the previous one, starting 19 below the
		   // point and 20 pixels left of it; e.g. "A\nB" puts A at y+19 and B at y+38.
		   for (String retval: name.split("\n")) {
			  canvas.drawText(retval, screenPoint.x-20, screenPoint.y+offset_y, paint);
			  canvas.drawText(retval, screenPoint.x-20, screenPoint.y+offset_y, text);
			  offset_y = offset_y + 19;
		   }
		  }
		  
		  
		 super.draw(canvas, mapView, shadow);
		  
	}



	  @Override
	  public boolean onTap(GeoPoint p, MapView mapView) {
		  // Returning false reports the tap as not handled here, so it is passed on.
		  return false;
	 }

}
