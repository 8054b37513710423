/*
 * Plain record of a card number with in-use, won and marked-to-remove flags. The first three come
 * from the constructor, while markedToRemove starts false and changes only through its setter.
 */
package es.privotix.david.cardescoba;

public class CardInfo {
	
	private int number;
	private boolean inUse;
	private boolean won;
	private boolean markedToRemove;	// Flag to mark the card to be removed
	
	public CardInfo(int number, boolean inUse, boolean won) {
		this.number = number;
		this.inUse = inUse;
		this.won = won;
		
		markedToRemove = false;
	}

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isInUse() {
		return inUse;
	}
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public boolean isWon() {
		return won;
	}
	public void setWon(boolean won) {
		this.won = won;
	}

	public boolean isMarkedToRemove() {
		return markedToRemove;
	}

	public void setMarkedToRemove(boolean markedToRemove) {
		this.markedToRemove = markedToRemove;
	}
	
	

}
