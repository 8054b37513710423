/*
 * Starts hidden as an information panel. showPlayersTurn makes it visible, restores its plain
 * image and writes three yellow lines: two string resources with the given player name between
 * them.
 */
package es.privotix.david.cardescoba;

import android.content.Context;

public class PanelInfo extends ControlObject {

	// Variables
	private Dip dip;
	
	// Constructor
	public PanelInfo(Context context, Dip dip, int originalImageDrawable,
			float sizeProportionFromScreenWidth) {
				super(context, dip, originalImageDrawable, sizeProportionFromScreenWidth);
				
				setVisible(false);
				this.dip = dip;
			}
	

	/**
	 * Mostramos mensaje
	 */
	public void showPlayersTurn (String playerName) {
		// Screens with a stored height of at least 800 get the smaller size, which setText then
		// scales through Dip; the lines sit at reference y 50, 80 and 110.
		int textSize = 22;
		if (dip.isHighResolution())
			textSize = 18;
		
		setVisible(true);
		setDrawableToOriginal ();
		setText (getResources().getString(R.string.theturnisfor), textSize, dip.getDipWidth(15), 50, R.color.cyellow);
		setText (playerName, textSize, dip.getDipWidth(15), 80, R.color.cyellow);
		setText (getResources().getString(R.string.taptocontinue), textSize, dip.getDipWidth(15), 110, R.color.cyellow);
	}
}
