/*
 * Loads the control board drawable and scales it to the screen width, keeping its aspect ratio. It
 * holds its own drawing position, which starts at 0,0.
 */
package es.privotix.david.cardescoba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ControlBoard extends ImageView {
	
	private Context context;
	private Bitmap img;
	private Bitmap originalImg;
	private int imageWidth;
	private float coordX;
	private float coordY;
	private int imageHeight;
	
	
	public ControlBoard(Context context, int screenWidth) {
		super(context);
		this.context = context;
		
		originalImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.controlboard);
		
		// Set the image size accordingly to the screen size
		imageWidth = screenWidth;
		// Multiplying before dividing keeps integer precision; e.g. a 400 by 100 image on an
		// 800-wide screen gets height 800*100/400 = 200.
		imageHeight = imageWidth * originalImg.getHeight() / originalImg.getWidth(); // To keep the original image proportion
		img = Bitmap.createScaledBitmap(originalImg, imageWidth, imageHeight, false);
		
		coordX = 0;
		coordY = 0;
	}
	
	
	/**
	 * Afterwards both bitmaps are null, so getBitmap, getBoardWidth and getBoardHeight must not be
	 * used.
	 */
	public void releaseBitmap() {
		img.recycle();
		img = null;
		originalImg.recycle();
		originalImg = null;
	}


	public float getX() {
		return coordX;
	}

	public void setX(float coordX) {
		this.coordX = coordX;
	}

	public float getY() {
		return coordY;
	}

	public void setY(float coordY) {
		this.coordY = coordY;
	}

	public Bitmap getBitmap() {
		return img;
	}
	
	public float getBoardWidth() {
		return img.getWidth();
	}
	
	public float getBoardHeight() {
		return img.getHeight();
	}
	
}
