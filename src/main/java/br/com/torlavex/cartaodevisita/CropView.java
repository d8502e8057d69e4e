/*
 * Shows a bitmap scaled down to the screen width and lets the user drag a dashed square over it,
 * then cuts that square out. The constructor fits the image and sets the starting centre and
 * radius. onTouch moves the centre, and grow and shrink change the radius in steps of 3; onDraw
 * redraws from these fields after each invalidate. crop reads the same centre and radius and
 * replaces cropped with the cut region, so a later onDraw stretches the cut image over viewWidth
 * by viewHeight, which still hold the size from before the cut.
 */
package br.com.torlavex.cartaodevisita;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View implements View.OnTouchListener {
	Canvas c; 
	Bitmap source;
	Bitmap cropped;
	Bitmap touchIcon;
	Paint pnt = new Paint();
	int radius;
	int centerX = 0;
	int centerY = 0;
	int viewWidth;
	int viewHeight;
	int cropLeft;
	int cropTop;
	int cropWidth;
	int cropHeight;
	int maxRadius;
	int minRadius;

	public CropView(Context context, Bitmap bmp) {
		super(context);
		touchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.touch);		
		
		source = bmp;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		pnt.setColor(Color.BLACK);
		pnt.setAntiAlias(true);
		c = new Canvas();		                 
		 
		//get device display metrics
		DisplayMetrics metrics =  getResources().getDisplayMetrics();
		 
		// Starts from the display size less 300 px of height and 40 px of width. Only the width is
		// used for scaling, and both values are overwritten below with the scaled bitmap's size.
		viewHeight = metrics.heightPixels-300;
		viewWidth = metrics.widthPixels-40;

		//Resize bitmap if it's too big
		if (source.getWidth() > viewWidth)
		{
			// The scale is an integer percentage, so it truncates. A 1000 px wide source on a 685
			// px view gives 68, and a 750 px high source becomes 750*68/100 = 510 rather than the
			// exact 513.75.
			int scale = viewWidth * 100 / source.getWidth();
			int targetWidth = viewWidth;
			int targetHeight = source.getHeight() * scale / 100;		 
			cropped = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
		}
		else
			cropped = source;
		 
		centerX = cropped.getWidth() / 2;
		centerY = cropped.getHeight() / 2;       
		// The radius is 49% of the width, or of the height when that square would not fit
		// vertically. For a 680x510 bitmap, 333*2 = 666 > 510, so the radius becomes 510*49/100 =
		// 249.
		radius = cropped.getWidth() * 49 / 100;
		if ((radius * 2) > cropped.getHeight())
			radius = cropped.getHeight() * 49 / 100;
		
		maxRadius = radius;
		// grow stops at the starting radius. shrink stops at 90, or at the bitmap width when the
		// bitmap is narrower than that.
		minRadius = 90;
		if (cropped.getWidth()<minRadius)
			minRadius = cropped.getWidth();

		cropWidth = radius * 2;
		cropHeight = radius * 2;          
		// From here on the view size is the scaled bitmap size, which bounds the touch area in
		// onTouch.
		viewWidth = cropped.getWidth();
		viewHeight = cropped.getHeight();
	}
	 
	public Bitmap crop()
	{
		// The box is centred on centerX/centerY, so its corner follows the radius that grow and
		// shrink left. Clamps to the bitmap so createBitmap gets in-range arguments; width and
		// height are trimmed at the right and bottom edges.
		cropLeft = centerX - radius;
		cropTop = centerY - radius;
		if (cropLeft < 0)
			cropLeft = 0;
		if (cropTop < 0)
			cropTop =0;
		 
		// With width 680, cropLeft 400 and radius 249, 400+498 > 680, so cropWidth becomes
		// 680-400-1 = 279.
		if (cropLeft + (radius * 2) > cropped.getWidth())
			cropWidth = cropped.getWidth() - cropLeft -1;
		else
			cropWidth = radius * 2;
		 
		if (cropTop + (radius * 2) > cropped.getHeight())
			cropHeight = cropped.getHeight() - cropTop -1;
		else
			cropHeight = radius * 2;            
		 
		// The result replaces cropped, so calling crop again cuts from the already cut image.
		cropped = Bitmap.createBitmap(cropped, cropLeft, cropTop, cropWidth, cropHeight);                
		Rect destRect = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());                
		c.drawBitmap(cropped, null, destRect, null);
		return cropped;                
	}
	 
	public void grow()
	{
		// The check comes before the step of 3, so the radius can pass maxRadius by up to 2.
		if (radius < maxRadius) {
			radius += 3;
			invalidate();
		}
	}

	public void shrink()
	{
		// As in grow, the radius can end up to 2 below minRadius.
		if (radius > minRadius) { 
			radius -= 3;
			invalidate();
		}
	}
	 
	public void onDraw(Canvas canvas)
	{
		Rect destRect = new Rect(0, 0, viewWidth, viewHeight);  
		canvas.drawBitmap(cropped, null, destRect, null);
		
		// The touch icon is a fixed 192 px square centred on the box centre.
		Rect touch = new Rect(centerX-96, centerY-96, centerX+96, centerY+96);
		canvas.drawBitmap(touchIcon, null, touch, null);		

		pnt.setStyle(Paint.Style.STROKE);
		pnt.setStrokeWidth(8); 
		Rect rect = new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);		
		// The dashes are 40 px drawn and 10 px skipped, starting at phase 0.
		PathEffect effect = new DashPathEffect(new float[] { 40, 10 }, 0);
		pnt.setPathEffect(effect);
		pnt.setColor(Color.parseColor("#2be5ff"));
		canvas.drawRect(rect, pnt);
	}
	 
	public boolean onTouch(View v, MotionEvent event) {
		//shouldn't allow beyond origin to origin+boxdimension
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A move is accepted only if the whole square stays strictly inside the view;
			// otherwise the box stays where it was. With radius 249 in 680x510, x must lie in
			// (249, 431) and y in (249, 261).
			int initX = radius;
			int initY = radius;
			int finalX = viewWidth - radius;
			int finalY = viewHeight - radius;
			if (event.getX() > initX && event.getY() > initY && event.getX() < finalX && event.getY() < finalY) {
				centerX = (int) event.getX();
				centerY = (int) event.getY();
				invalidate();
			}
		}
		// Returning true consumes every event, so the view keeps receiving the move events that
		// follow ACTION_DOWN.
		return true;
	}

}
