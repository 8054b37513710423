/*
 * Turns an ImageView into a game sprite that keeps its own bitmap, screen position and visibility
 * instead of using the View's layout. Sizes come from Dip, which maps 320 by 480 reference units
 * to the current screen. The scaled bitmap img is what gets drawn, measured and hit-tested, while
 * originalImg keeps the unscaled source so setDrawable and setSize can rescale from it. setText
 * and paintBitmap draw into img in place, so a later setDrawable, setDrawableToOriginal or setSize
 * discards what they drew. Touch and collision tests build rectangles from coordX, coordY and
 * img's pixel size.
 */
package es.privotix.david.cardescoba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class ControlObject extends ImageView {

	// Variables
	private Context context;
	private Bitmap img;
	/**
	 * Unscaled decoded image; setSize and setDrawable rebuild img from it, so it has to be
	 * non-null whenever they run.
	 */
	private Bitmap originalImg;				// Guardamos una copia para poder recuperara la imagen original (para rotaciones, cambios de tama√±o, etc)
	/**
	 * imageWidth and imageHeight are the target pixel size that setDrawable reuses;
	 * originalDrawable is the resource id that setDrawableToOriginal goes back to.
	 */
	private int imageWidth, imageHeight, originalDrawable;
	/**
	 * Top-left corner in screen pixels; getX and getY are overridden to return these rather than
	 * the View's layout position.
	 */
	private float coordX, coordY;
	private float initialPosX, initialPosY;
	private Dip dip;
	/**
	 * Own flag, separate from View visibility; in this class only the collision checks read it.
	 */
	private boolean visible;
	
	public ControlObject (Context context, Dip dip, int originalImageDrawable, float sizeProportionFromScreenWidth, float sizeProportionFromScreenHeight, float coordXProportionFromScreen, float coordYProportionFromScreen)
	{
		super (context);
		
		this.context = context;
		originalImg = BitmapFactory.decodeResource(context.getResources(), originalImageDrawable);
		// Width and height are scaled separately, so the image may be stretched. Example:
		// proportion 0.16 gives (int)(320*0.16)=51 reference units, which getDipWidth turns into
		// screenWidth*51/320 pixels, further multiplied by 0.8 when height/width is under 1.4.
		imageWidth = dip.getDipWidth((int)(dip.WIDTH_REFERENCE * sizeProportionFromScreenWidth));
		imageHeight = dip.getDipHeight((int)(dip.HEIGHT_REFERENCE * sizeProportionFromScreenHeight));		
		// Position is a plain fraction of Dip's stored screen size, with no reference-unit
		// conversion.
		coordX = dip.getScreenWidth() * coordXProportionFromScreen;
		coordY = dip.getScreenHeight() * coordYProportionFromScreen;
		img = Bitmap.createScaledBitmap(originalImg, imageWidth, imageHeight, false);
		
		setVisible(true);
		
		this.dip = dip;
		originalDrawable = originalImageDrawable;
	}
	
	public ControlObject (Context context, Dip dip, int originalImageDrawable, float sizeProportionFromScreenWidth)
	{
		super (context);
		
		this.context = context;
		originalImg = BitmapFactory.decodeResource(context.getResources(), originalImageDrawable);
		imageWidth = dip.getDipWidth((int)(dip.WIDTH_REFERENCE * sizeProportionFromScreenWidth));
		// Height keeps the source aspect ratio, multiplying before dividing to limit integer
		// truncation: width 51 on a 200x300 source gives 51*300/200 = 76.
		imageHeight = imageWidth * originalImg.getHeight() / originalImg.getWidth();		
		// This form starts at the top-left corner; setXY or centerInScreen places it later.
		coordX = 0;
		coordY = 0;
		img = Bitmap.createScaledBitmap(originalImg, imageWidth, imageHeight, false);
		
		setVisible(true);
		
		this.dip = dip;
		originalDrawable = originalImageDrawable;
	}
	
	/**
	 * Builds and returns a separate scaled bitmap using the same width rule and aspect-ratio
	 * height as the second constructor; img and the stored size are left untouched.
	 */
	public Bitmap getDrawableAsBitmap (int drawableToConvert, float sizeProportionFromScreenWidth) {
		
		Bitmap auxImg = BitmapFactory.decodeResource(context.getResources(), drawableToConvert);
		int auxImageWidth = dip.getDipWidth((int)(dip.WIDTH_REFERENCE * sizeProportionFromScreenWidth));
		int auxImageHeight = auxImageWidth * auxImg.getHeight() / auxImg.getWidth();		
		
		return Bitmap.createScaledBitmap(auxImg, auxImageWidth, auxImageHeight, false);
	}
	
	/**
	 * The new image is stretched to the current imageWidth x imageHeight rather than to its own
	 * aspect ratio, and anything drawn into img is lost.
	 */
	public void setDrawable (int newDrawable) {
		originalImg = BitmapFactory.decodeResource(context.getResources(), newDrawable);
		img = Bitmap.createScaledBitmap(originalImg, imageWidth, imageHeight, false);
	}
	
	public void setDrawableToOriginal () {
		setDrawable(originalDrawable);
	}
	
	public void setDrawable (String newDrawable) {
		// If the path cannot be decoded, decodeFile returns null and the scaling step then throws.
		originalImg = BitmapFactory.decodeFile(newDrawable);
		img = Bitmap.createScaledBitmap(originalImg, imageWidth, imageHeight, false);
	}
	
	/**
	 * Comprueba que un click haya pulsado a este componente
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouched (float x, float y) {
		// Inclusive on all four edges and ignores the visible flag, unlike the collision checks.
		// At (10,10) with a 50x80 image, the point (60,90) still counts as touched.
		if ((x >= coordX) && (y >= coordY) && (x <= coordX + getControlWidth()) && (y <= coordY + getControlHeight()))
			return true;
				
		return false;
	}
	
	// ------------------------ FUNCIONES PUBLICAS ----------------------------
	public void releaseBitmap ()
	{
		// Afterwards getControlWidth, getRectangle, setSize and the drawing methods throw until
		// setDrawable loads a new image.
		img.recycle();
		img = null;
		
		originalImg.recycle();
		originalImg = null;
	}
	
	public void setSize (float newSizeProportionFromScreen)
	{
		// Width comes from the new proportion and height from originalImg's aspect ratio, so
		// rotation and any text drawn on img are dropped.
		imageWidth = dip.getDipWidth((int)(dip.WIDTH_REFERENCE * newSizeProportionFromScreen));
		imageHeight = imageWidth * originalImg.getHeight() / originalImg.getWidth();		
		img = Bitmap.createScaledBitmap(originalImg, imageWidth, imageHeight, false);
	}
	
	/**
	 * Comprueba colisiones para los componentes que son visibles, incrementando el area de colision con los porcentajes del 0 al 1
	 * @param controlObject
	 * @param percentIncreaseWidth
	 * @param percentIncreaseHeight
	 * @return
	 */
	public boolean checkForCollision (ControlObject controlObject, float percentIncreaseWidth, float percentIncreaseHeight)
	{
		// Only this object's visibility is checked; an invisible target still counts.
		if (!isVisible())
			return false;
		else
		{						
			Rect selfRect = getRectangle();		

			// Grows the rectangle evenly around its centre. Width 100 with 0.2 gives newWidth 120
			// and increment 20, so left moves 10 out and right 10 out. An odd increment loses one
			// pixel in the /2, and a negative percentage shrinks the box.
			if ((percentIncreaseWidth != 0) || (percentIncreaseHeight != 0))
			{
				int originalWidth = selfRect.right - selfRect.left;
				int originalHeight = selfRect.bottom - selfRect.top;
				
				int newWidth = (int)((selfRect.right - selfRect.left) * (1 + percentIncreaseWidth));
				int newHeight = (int)((selfRect.bottom - selfRect.top) * (1 + percentIncreaseHeight));
				
				int incrementWidth = newWidth - originalWidth;
				int incrementHeight = newHeight - originalHeight;
				
				int left = selfRect.left - incrementWidth / 2;
				int right = selfRect.right + incrementWidth / 2;
				int top = selfRect.top - incrementHeight / 2;
				int bottom = selfRect.bottom + incrementHeight / 2;
				
				selfRect.set(left, top, right, bottom);
			}
				
						
			// Rect.intersect is true only when the areas overlap, so edges that merely touch do
			// not count. It also overwrites selfRect, which is a fresh rectangle on each call.
			return selfRect.intersect(controlObject.getRectangle());
		}			
	}


	
	public boolean checkForCollision (float coordX, float coordY, float percentIncreaseWidth, float percentIncreaseHeight)
	{
		if (!isVisible())
			return false;
		else
		{						
			Rect selfRect = getRectangle();		

			if ((percentIncreaseWidth != 0) || (percentIncreaseHeight != 0))
			{
				int originalWidth = selfRect.right - selfRect.left;
				int originalHeight = selfRect.bottom - selfRect.top;
				
				int newWidth = (int)((selfRect.right - selfRect.left) * (1 + percentIncreaseWidth));
				int newHeight = (int)((selfRect.bottom - selfRect.top) * (1 + percentIncreaseHeight));
				
				int incrementWidth = newWidth - originalWidth;
				int incrementHeight = newHeight - originalHeight;
				
				int left = selfRect.left - incrementWidth / 2;
				int right = selfRect.right + incrementWidth / 2;
				int top = selfRect.top - incrementHeight / 2;
				int bottom = selfRect.bottom + incrementHeight / 2;
				
				selfRect.set(left, top, right, bottom);
			}												
			// Rect.contains includes the left and top edges but excludes right and bottom, unlike
			// isTouched; the point is truncated to int first.
			return selfRect.contains((int)coordX, (int)coordY);
		}			
	}
	
	
	public boolean checkForCollision (ControlObject controlObject)
	{
		if (!isVisible())
			return false;
		else
		{			
			Rect selfRect = getRectangle();
			return selfRect.intersect(controlObject.getRectangle());
		}			
	}
	
	public void setXY (float x, float y)
	{
		this.coordX = x;
		this.coordY = y;
	}
	
	// GETTERS Y SETTERS 
	@Override
	public float getX ()
	{
		return coordX;
	}
	
	/**
	 * These overrides redirect the View position accessors to coordX and coordY, so getRectangle
	 * and the collision tests follow the sprite position.
	 */
	@Override
	public void setX (float x)
	{
		this.coordX = x;
	}
	
	@Override
	public float getY ()
	{
		return coordY;
	}
	
	@Override
	public void setY (float y)
	{
		this.coordY = y;
	}
	
	public float getCenterX() {
		// getControlWidth is a float, so the half keeps fractions: x 10 with width 51 gives 35.5.
		return coordX + getControlWidth() / 2;
	}
	
	public float getCenterY() {
		return coordY + getControlHeight() / 2;
	}
	
	public float getXLimit ()
	{
		return coordX + getControlWidth();
	}
	
	public float getYLimit ()
	{
		return coordY + getControlHeight();
	}		
	
	public Bitmap getBitmap()
	{
		return img;
	}
		
	public float getControlWidth ()
	{
		// Read from img, so it reflects rotation and setSize.
		return img.getWidth();
	}
	
	public float getControlHeight ()
	{
		return img.getHeight();
	}	
	
	public float getInitialPosX() {
		return initialPosX;
	}

	public void setInitialPosX(float initialPosX) {
		this.initialPosX = initialPosX;
	}

	public float getInitialPosY() {
		return initialPosY;
	}

	public void setInitialPosY(float initialPosY) {
		this.initialPosY = initialPosY;
	}
	
	public void setInitialPosXY(float initialPosX, float initialPosY) {
		this.initialPosX = initialPosX;
		this.initialPosY = initialPosY;
	}
	
	public boolean isVisible ()
	{
		return visible;
	}
	
	public void setVisible (boolean visible)
	{
		this.visible = visible;
	}
	
	public Rect getRectangle() {
		// Float position and size are truncated: x 10.7 with width 51 gives left 10 and right 61.
		return new Rect((int)getX(), (int)getY(), (int)(getX() + getControlWidth()), (int)(getY() + getControlHeight()));
	}
	
	public void paintBitmap (float posX, float posY, int drawable, float sizeProportionFromScreen)
	{		
		// Width is the stored screen width times the proportion, without getDipWidth's reference
		// scaling, and height follows originalImg's aspect ratio, not that of the drawable being
		// painted. These locals shadow the fields, which stay unchanged.
		Bitmap auxBitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		int imageWidth = (int)(dip.getScreenWidth() * sizeProportionFromScreen);
		int imageHeight = originalImg.getHeight() * imageWidth / originalImg.getWidth();		
		Bitmap bitmap = Bitmap.createScaledBitmap(auxBitmap, imageWidth, imageHeight, false);
		
		// Paint bitmap
		Canvas canvas = new Canvas(img);
		canvas.save();
		// Coordinates are in img's own pixel space, and the result stays in img until it is
		// rebuilt.
		canvas.drawBitmap(bitmap, posX, posY, null);
		canvas.restore();
	}
	
	public void centerInScreen (int titlebarHeight, int screenVisibleHeight) {
		float posX = (dip.getScreenWidth() / 2) - (getControlWidth() / 2);
		// Centres vertically in the area below the title bar, halving with integers first. Visible
		// height 800 and title bar 50 give 375, minus half the control height.
		float posY = ((screenVisibleHeight - titlebarHeight) / 2) - (getControlHeight() / 2);
		coordX = posX;
		coordY = posY;
	}
	
	/**
	 * Gira la imagen los grados indicados
	 */
	@Override
	public void setRotation (float degrees) {
		// Rotates the current img, not originalImg, so repeated calls add up (90 then 90 gives
		// 180), and angles that are not multiples of 90 enlarge the bitmap to fit. setDrawable or
		// setSize restore an unrotated image.
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		
		img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
	}
	
	public void setText (String text, int size, int x, int y, int color) {
		
		// Size and position are given in 320x480 reference units and converted through Dip; y is
		// the text baseline for Canvas.drawText. Size 20 with a stored height of 960 gives 40
		// pixels, or 32 when Dip applies its 0.8 factor.
		size = dip.getDipHeight(size);
		
		Paint textPaint = new Paint();		
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(1);
		// color is a resource id resolved here, not an ARGB value.
		textPaint.setColor(getResources().getColor(color));
		textPaint.setTextSize(size);   
		
		// Paint bitmap
		Canvas canvas = new Canvas(img);	
		// Writes into img permanently, so callers that redraw text first restore the image with
		// setDrawableToOriginal, as Deck and PanelInfo do.
		canvas.drawText(text, dip.getDipWidth(x), dip.getDipHeight(y), textPaint);
		canvas.save();
	}
	
	// ------------------------ FIN FUNCIONES PUBLICAS ----------------------------
}
