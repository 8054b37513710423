/*
 * Holds one card's palo, valor, number and selected flag, and places its drawing on the table by
 * slot. A new card starts hidden. setPosition turns a slot id into coordinates as fractions of the
 * Dip screen size and hands them to setXY.
 */
package es.privotix.david.cardescoba;

import android.content.Context;

public class Card extends ControlObject {
	
	private int palo;
	private int valor;
	/**
	 * The constructor does not set this, so it stays 0 until setNumber is called.
	 */
	private int number;
	private Dip dip;
	private boolean selected;	// To know if the user has selected the card

	public Card(Context context, Dip dip, int drawable, float sizeProportionWidth, int palo, int valor) {
		super(context, dip, drawable, sizeProportionWidth);
		
		this.palo = palo;
		this.valor = valor;
		
		this.dip = dip;
		
		setVisible(false);
		
	}

	public int getPalo() {
		return palo;
	}
	public void setPalo(int palo) {
		this.palo = palo;
	}
	
	public int getValor() {
		return valor;
	}
	public void setValor(int valor) {
		this.valor = valor;
	}

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * This method returns true or false whether the user has marked or not this card
	 * @return true if the card is selected
	 */
	public boolean isSelected() {
		return selected;
	}

/**
 * This function is called to mark if the user has selected the card
 * @param selected
 */	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	/**
	 * Slots 0-11 form three rows, at 0.17, 0.34 and 0.51 of the height, and four columns, at 0.16
	 * to 0.64 of the width. Slots 12-15 sit at far left (0.01) and far right (0.8) on the top and
	 * bottom rows. Any other id leaves both values 0, the top-left corner.
	 */
	public void setPosition(int idOnTable) {
		float posX = 0f;
		float posY = 0f;
		
		switch(idOnTable) {
		case 0:
			posX = 0.32f * dip.getScreenWidth();
			posY = 0.34f * dip.getScreenHeight();
			break;
		case 1:
			posX = 0.48f * dip.getScreenWidth();
			posY = 0.34f * dip.getScreenHeight();
			break;
		case 2:
			posX = 0.16f * dip.getScreenWidth();
			posY = 0.34f * dip.getScreenHeight();
			break;
		case 3:
			posX = 0.64f * dip.getScreenWidth();
			posY = 0.34f * dip.getScreenHeight();
			break;
		case 4:
			posX = 0.32f * dip.getScreenWidth();
			posY = 0.51f * dip.getScreenHeight();
			break;
		case 5:
			posX = 0.48f * dip.getScreenWidth();
			posY = 0.51f * dip.getScreenHeight();
			break;
		case 6:
			posX = 0.64f * dip.getScreenWidth();
			posY = 0.51f * dip.getScreenHeight();
			break;
		case 7:
			posX = 0.16f * dip.getScreenWidth();
			posY = 0.51f * dip.getScreenHeight();
			break;
		case 8:
			posX = 0.32f * dip.getScreenWidth();
			posY = 0.17f * dip.getScreenHeight();
			break;
		case 9:
			posX = 0.48f * dip.getScreenWidth();
			posY = 0.17f * dip.getScreenHeight();
			break;
		case 10:
			posX = 0.16f * dip.getScreenWidth();
			posY = 0.17f * dip.getScreenHeight();
			break;
		case 11:
			posX = 0.64f * dip.getScreenWidth();
			posY = 0.17f * dip.getScreenHeight();
			break;
		case 12:
			posX = 0.01f * dip.getScreenWidth();
			posY = 0.51f * dip.getScreenHeight();
			break;
		case 13:
			posX = 0.8f * dip.getScreenWidth();
			posY = 0.51f * dip.getScreenHeight();
			break;
		case 14:
			posX = 0.01f * dip.getScreenWidth();
			posY = 0.17f * dip.getScreenHeight();
			break;
		case 15:
			posX = 0.8f * dip.getScreenWidth();
			posY = 0.17f * dip.getScreenHeight();
			break;
		}
		// E.g. slot 5 on an 800 by 480 screen gives x = 0.48*800 = 384 and y = 0.51*480 = 244.8.
		setXY(posX, posY);
	}

}
