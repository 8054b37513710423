/*
 * Represents one card-game seat as an on-screen control: it keeps the seat's identity, whether it
 * is human, dealer or current, and its per-hand and running scores. It also holds a list of
 * CardInfo records for cards the seat has seen or taken. Every screen-placement method branches on
 * position and numberOfPlayers in the same order, so a seat's label, rotation, deal point, receive
 * point and dealer chip all follow one layout. Positions 0, 2 and 3 map to fixed sides, and any
 * other position goes to the right side when more than two players sit, or to the top otherwise.
 */
package es.privotix.david.cardescoba;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;

public class Player extends ControlObject {

	private boolean	dealer, human, current;
	private int		position, number, numberOfPlayers;
	/**
	 * Per-hand tallies, cleared by resetParcialPoints; the incr methods bump them one at a time
	 * while a hand is scored.
	 */
	private int		numberOfCards, numberOfGolds, numberOfSevens,
			numberOf7Golds, numberOfFulls;
	/**
	 * points is the current hand's score and is zeroed with the tallies, while totalPoints runs
	 * across hands and is cleared only by resetTotalPoints.
	 */
	private int		points, totalPoints;
	private String	name;
	private Dip		dip;
	/**
	 * Card records added and removed by card number; getCardInfo hands out this same list, so
	 * callers' changes affect it directly.
	 */
	private ArrayList<CardInfo>	cardInformation	= new ArrayList<CardInfo>();

	public Player(Context context, Dip dip, int sprite, float controlSize,
			boolean human, int number, int numberOfPlayers, String name) {

		super(context, dip, sprite, controlSize);
		this.human = human;
		this.number = number;
		this.dip = dip;

		setVisible(true);
		this.numberOfPlayers = numberOfPlayers;
		position = number;

		// A zero-length name falls back to a default built from number + 1, so seat 0 becomes
		// "CPU1" or the localized human label plus 1; name must be non-null, since name.length()
		// is called on it.
		if (name == "" || name.length() <= 0) {
			if (human){
				this.name = getResources().getString(R.string.human)+ (number + 1);
			}else { 
				this.name = "CPU"+(number + 1);
			}
		} else
			this.name = name;
		// Starts every counter and both scores at zero through the same path used between games.
		resetTotalPoints();
	}

	public void resetParcialPoints() {
		numberOfCards = 0;
		numberOfGolds = 0;
		numberOfSevens = 0;
		numberOf7Golds = 0;
		numberOfFulls = 0;
		points = 0;
	}

	public void resetTotalPoints() {
		// Clearing the hand tallies first means a total reset also leaves no stale per-hand
		// counts.
		resetParcialPoints();
		totalPoints = 0;
	}

	public void writeName() {
		
		int textsize = 18;
		// Low-resolution screens get the larger 22 size rather than 18.
		if (!dip.isHighResolution()){
			textsize = 22;			
		}
		
		setText(name, textsize, dip.getDipWidth(5), textsize, R.color.cwhite);
	}

	public void setImageRotation() {
		// Resetting the drawable first keeps rotations from stacking across repeated calls before
		// the name is redrawn.
		setDrawableToOriginal();
		writeName();

		// Position 0 keeps the unrotated image; the other branches match the sides used by
		// setPositionForPlayer, with a two-player opponent at the top turned 180.
		if (position != 0) {

			if (position == 2)
				setRotation(180);
			else if (position == 3)
				setRotation(90);
			else if (numberOfPlayers > 2)
				setRotation(270);
			else
				setRotation(180);
		}
	}

	public void addCard(int number, boolean onBoard, boolean won) {
		cardInformation.add(new CardInfo(number, onBoard, won));
	}

	public void removeCard(int number) {
		for (int i = 0; i < cardInformation.size(); i++) {
			if (cardInformation.get(i).getNumber() == number)
				cardInformation.remove(i);
		}
	}

	public void deleteCardInfo() {
		cardInformation.clear();
	}

	public ArrayList<CardInfo> getCardInfo() {
		return cardInformation;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public boolean isDealer() {
		return dealer;
	}

	public void setDealer(boolean dealer) {
		this.dealer = dealer;
	}

	public boolean isHuman() {
		return human;
	}

	public void setHuman(boolean human) {
		this.human = human;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumberOfPlayers() {
		return numberOfPlayers;
	}

	public void setNumberOfPlayers(int numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
	}

	public int getNumberOfCards() {
		return numberOfCards;
	}

	public void setNumberOfCards(int numberOfCards) {
		this.numberOfCards = numberOfCards;
	}

	public void incrNumberOfCards() {
		numberOfCards++;
	}

	public int getNumberOfGolds() {
		return numberOfGolds;
	}

	public void setNumberOfGolds(int numberOfGolds) {
		this.numberOfGolds = numberOfGolds;
	}

	public void incrNumberOfGolds() {
		numberOfGolds++;
	}

	public int getNumberOfSevens() {
		return numberOfSevens;
	}

	public void setNumberOfSevens(int numberOfSevens) {
		this.numberOfSevens = numberOfSevens;
	}

	public void incrNumberOfSevens() {
		numberOfSevens++;
	}

	public int getNumberOf7Golds() {
		return numberOf7Golds;
	}

	public void setNumberOf7Golds(int numberOf7Golds) {
		this.numberOf7Golds = numberOf7Golds;
	}

	public void incrNumberOf7Golds() {
		numberOf7Golds++;
	}

	public int getNumberOfFulls() {
		return numberOfFulls;
	}

	public void setNumberOfFulls(int numberOfFulls) {
		this.numberOfFulls = numberOfFulls;
	}

	public void incrNumberOfFulls() {
		numberOfFulls++;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void incrPoints() {
		points++;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public void incrTotalPoints() {
		totalPoints++;
	}

	/**
	 * Returns the point on this seat's edge where dealt cards head, using the same side rules as
	 * setPositionForPlayer; for example, with screen height 800 and bottomHeight 200, a left seat
	 * (position 3) gets x 0 and y topHeight + 300.
	 */
	public Point getPositionDealCards(int bottomHeight) {

		int dealerX=0,dealerY=0;
		final int topHeight = dip.getDipHeight(43);
		
		if (position == 0) {
			
			dealerX = dip.getScreenWidth() / 2 ;
			dealerY = dip.getScreenHeight() - bottomHeight;
			
		} else if (position == 2) {
			dealerX = dip.getScreenWidth() / 2;
			dealerY = topHeight ;
		} else if (position == 3) {
			dealerX = 0; 
			dealerY = topHeight + ((dip.getScreenHeight() - bottomHeight)/2);
		} else if (numberOfPlayers > 2) {
			dealerX = dip.getScreenWidth();
			dealerY = topHeight + ((dip.getScreenHeight() - bottomHeight)/2);
		} else {
			dealerX = dip.getScreenWidth() / 2;
			dealerY = topHeight;
		}

		return new Point(dealerX, dealerY);
	}
	
	/**
	 * Same anchors as getPositionDealCards, shifted inward from the seat's edge: 40 dip for the
	 * top, bottom and left sides, and 80 dip leftward for the right side.
	 */
	public Point getPositionReceiveCards(int bottomHeight) {

		int receiveX=0,receiveY=0;
		final int topHeight = dip.getDipHeight(43);
		
		if (position == 0) {
			receiveX = dip.getScreenWidth() / 2 ;
			receiveY = dip.getScreenHeight() - bottomHeight;
			
			receiveY -= dip.getDipHeight(40);
			
		} else if (position == 2) {
			receiveX = dip.getScreenWidth() / 2;
			receiveY = topHeight ;
			
			receiveY += dip.getDipHeight(40);
			
		} else if (position == 3) {
			receiveX = 0; 
			receiveY = topHeight + ((dip.getScreenHeight() - bottomHeight)/2);
			
			receiveX += dip.getDipWidth(40);
			
		} else if (numberOfPlayers > 2) {
			receiveX = dip.getScreenWidth();
			receiveY = topHeight + ((dip.getScreenHeight() - bottomHeight)/2);
			
			receiveX -= dip.getDipWidth(80);

		} else {
			receiveX = dip.getScreenWidth() / 2;
			receiveY = topHeight;
			
			receiveY += dip.getDipHeight(40);
			
		}

		return new Point(receiveX, receiveY);
	}
	
	/**
	 * Reads the control's own X, Y and Y limit for some sides, so the result depends on where
	 * setPositionForPlayer last placed this control.
	 */
	public Point getPositionDealerChip(int bottomHeight) {

		int dealerX=0,dealerY=0;
		final int topHeight = dip.getDipHeight(43);
		
		if (position == 0) {
			
			dealerX = dip.getDipWidth(25) ;
			dealerY = (int) getYLimit() - dip.getDipHeight(15);
			
		} else if (position == 2) {
			dealerX = (int) getX() ;
			dealerY = topHeight + dip.getDipHeight(10);
		} else if (position == 3) {
			dealerX = dip.getDipWidth(10);
			dealerY = (int) getYLimit() - dip.getDipHeight(35);
		} else if (numberOfPlayers > 2) {
			dealerX = (int) getX();
			dealerY = (int) getY();
		} else {
			dealerX = (int) getX();
			dealerY = topHeight + dip.getDipHeight(10);
		}

		return new Point(dealerX, dealerY);
	}

	public void setPositionForPlayer(int bottomHeight) {

		final float topHeight = dip.getDipHeight(43);
		
		if (position == 0) {
			setX(dip.getDipWidth(5));
			// The bottom seat overlaps three quarters of bottomHeight; with height 800 and
			// bottomHeight 200 it sits at y 650, and the int cast truncates fractional values.
			setY(dip.getScreenHeight() - (int) (bottomHeight * 0.75));
			setVisible(true);

		} else if (position == 2) {
			// Centres the control horizontally by subtracting half its width from the screen
			// midpoint.
			setX(dip.getScreenWidth() / 2 - this.getControlWidth() / 2.0F);
			setY(topHeight);
			setVisible(true);

		} else if (position == 3) {

			setX(0);
			// Vertically centres the control on the middle of the area between topHeight and the
			// bottom band.
			setY(topHeight + (dip.getScreenHeight() - bottomHeight) / 2
					- (this.getControlHeight() / 2.0F));
			setVisible(true);

		} else if (numberOfPlayers > 2) {

			// Right-aligns the control with a 15 dip margin from the screen edge.
			setX((dip.getScreenWidth() - this.getControlWidth()) - dip.getDipWidth(15));
			setY(topHeight + (dip.getScreenHeight() - bottomHeight) / 2
					- this.getControlHeight() / 2.0F);

			setVisible(true);

		} else {
			setX(dip.getScreenWidth() / 2 - this.getControlWidth() / 2.0F);
			setY(topHeight);
			setVisible(true);
		}
	}
}
