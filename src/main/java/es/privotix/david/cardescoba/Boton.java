package es.privotix.david.cardescoba;

import android.content.Context;

public class Boton extends ControlObject {
	
	private int state;
 	private Dip dip;
	private String text;		// Text to be shown in the button
	private int textColor;		// The text color
	private int drawableTouched;	// Drawable resource for the touched state of the button
	
	public Boton(Context context, Dip dip, int drawable, float sizeProportionWidth, String text, int textColor, int drawableTouched) {
		super(context, dip, drawable, sizeProportionWidth);
		this.state = 0;
		this.dip = dip;
		this.text = text;
		this.textColor = textColor;
		this.drawableTouched = drawableTouched;
		
		// Set text
		setButtonText(text, textColor);
		
		this.state = 0;
	}
	
	public void setButtonText(String text, int color) {
		
		// Set the original drawble to be able to write over
    	setDrawableToOriginal();
		
		// Set the text
		writeText(text, color);
	}
	
	/**
	 * Writes the text on the current drawable, where every state of the button puts it.
	 */
	private void writeText(String text, int color) {
		setText(text, dip.getDipHeight(28), dip.getDipWidth(15), dip.getDipHeight(38), color); 
	}
	
	
	public boolean isTouched(float x, float y) {
		boolean touched;
		
		touched = super.isTouched(x, y);
		setTouched(touched);
		return touched;
		
	}
	
	/**
	 * Call this method to change visually if the button had been touched, or it's on normal state
	 * @param touched true/false if the button is touched or not
	 */
	public void setTouched(boolean touched) {
		if (touched) {
			setDrawable(drawableTouched);
			// Written straight on the touched drawable; setButtonText would restore the original
			writeText(text, textColor);
		} else {
			setButtonText(text, textColor);
		}		
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	
}
