/*
 * Represents the card pile as a sprite that also owns the 40 cards and the dealing order. The
 * constructor builds one Card per entry from one of two image sets, chosen by cardStyle. shuffle
 * fills cardsOrder with a random permutation of 0 to 39 and passes each position's value to the
 * matching card; getCard then deals indices from that order one by one and redraws the remaining
 * count on the pile's own image. shuffle, or setCardsOrder followed by reinit, has to run before
 * getCard, because cardsOrder starts empty. The deal position is static, so every Deck instance
 * shares it.
 */
package es.privotix.david.cardescoba;

import android.content.Context;

import java.util.ArrayList;

public class Deck extends ControlObject {

	// Constantes
	private static final int NUMBER_OF_CARDS = 40;
		
	/**
	 * Card width as a fraction of the 320-unit reference width: (int)(320*0.16)=51 units before
	 * Dip scaling.
	 */
	private static final float CARD_WIDTH_PROPORTIONAL = 0.16f;
	
	// Variables
	private ArrayList<Card> cards = null;			// Carta (clase del juego). Usamos drawable
	/**
	 * Holds indices 0 to 39; position i is the i-th card dealt.
	 */
	private ArrayList<Integer> cardsOrder = null;	// Barajado de cartas
	private boolean finished;						// Devolvemos true cuando se agotan las cartas. Se resetea al barajar
	/**
	 * Only ever set to 0 or NUMBER_OF_CARDS, never per card; the count that getCard draws comes
	 * from cardNumber instead.
	 */
	private int cardsLeft;							// Cartas que quedan
	/**
	 * Static, so the constructor does not reset it and a new Deck carries on from the previous
	 * deal position until shuffle or reinit runs.
	 */
	private static int cardNumber;					// Cartas que llevamos repartidas
	
	// Constructor
	public Deck(Context context, Dip dip, int originalImageDrawable,
			float sizeProportionFromScreen, int cardStyle) {
				// Uses the aspect-ratio constructor, so the pile starts at (0,0) with its image
				// proportions kept.
				super(context, dip, originalImageDrawable, sizeProportionFromScreen);
				cards = new ArrayList<Card>();
						
				// Any cardStyle other than 1 selects the second image set. Both branches add 40
				// entries in the same order: four groups of ten, with the last two arguments
				// running 1 to 4 and 1 to 10, so list index = (group-1)*10 + (value-1).
				if (cardStyle == 1) {
			        cards.add(new Card (context, dip, R.drawable.oros1, CARD_WIDTH_PROPORTIONAL, 1, 1));
			        cards.add(new Card (context, dip, R.drawable.oros2, CARD_WIDTH_PROPORTIONAL, 1, 2));
			        cards.add(new Card (context, dip, R.drawable.oros3, CARD_WIDTH_PROPORTIONAL, 1, 3));
			        cards.add(new Card (context, dip, R.drawable.oros4, CARD_WIDTH_PROPORTIONAL, 1, 4));
			        cards.add(new Card (context, dip, R.drawable.oros5, CARD_WIDTH_PROPORTIONAL, 1, 5));
			        cards.add(new Card (context, dip, R.drawable.oros6, CARD_WIDTH_PROPORTIONAL, 1, 6));
			        cards.add(new Card (context, dip, R.drawable.oros7, CARD_WIDTH_PROPORTIONAL, 1, 7));
			        cards.add(new Card (context, dip, R.drawable.oros8, CARD_WIDTH_PROPORTIONAL, 1, 8));
			        cards.add(new Card (context, dip, R.drawable.oros9, CARD_WIDTH_PROPORTIONAL, 1, 9));
			        cards.add(new Card (context, dip, R.drawable.oros10, CARD_WIDTH_PROPORTIONAL, 1, 10));
			        cards.add(new Card (context, dip, R.drawable.espadas1, CARD_WIDTH_PROPORTIONAL, 2, 1));
			        cards.add(new Card (context, dip, R.drawable.espadas2, CARD_WIDTH_PROPORTIONAL, 2, 2));
			        cards.add(new Card (context, dip, R.drawable.espadas3, CARD_WIDTH_PROPORTIONAL, 2, 3));
			        cards.add(new Card (context, dip, R.drawable.espadas4, CARD_WIDTH_PROPORTIONAL, 2, 4));
			        cards.add(new Card (context, dip, R.drawable.espadas5, CARD_WIDTH_PROPORTIONAL, 2, 5));
			        cards.add(new Card (context, dip, R.drawable.espadas6, CARD_WIDTH_PROPORTIONAL, 2, 6));
			        cards.add(new Card (context, dip, R.drawable.espadas7, CARD_WIDTH_PROPORTIONAL, 2, 7));
			        cards.add(new Card (context, dip, R.drawable.espadas8, CARD_WIDTH_PROPORTIONAL, 2, 8));
			        cards.add(new Card (context, dip, R.drawable.espadas9, CARD_WIDTH_PROPORTIONAL, 2, 9));
			        cards.add(new Card (context, dip, R.drawable.espadas10, CARD_WIDTH_PROPORTIONAL, 2, 10));
			        cards.add(new Card (context, dip, R.drawable.copas1, CARD_WIDTH_PROPORTIONAL, 3, 1));
			        cards.add(new Card (context, dip, R.drawable.copas2, CARD_WIDTH_PROPORTIONAL, 3, 2));
			        cards.add(new Card (context, dip, R.drawable.copas3, CARD_WIDTH_PROPORTIONAL, 3, 3));
			        cards.add(new Card (context, dip, R.drawable.copas4, CARD_WIDTH_PROPORTIONAL, 3, 4));
			        cards.add(new Card (context, dip, R.drawable.copas5, CARD_WIDTH_PROPORTIONAL, 3, 5));
			        cards.add(new Card (context, dip, R.drawable.copas6, CARD_WIDTH_PROPORTIONAL, 3, 6));
			        cards.add(new Card (context, dip, R.drawable.copas7, CARD_WIDTH_PROPORTIONAL, 3, 7));
			        cards.add(new Card (context, dip, R.drawable.copas8, CARD_WIDTH_PROPORTIONAL, 3, 8));
			        cards.add(new Card (context, dip, R.drawable.copas9, CARD_WIDTH_PROPORTIONAL, 3, 9));
			        cards.add(new Card (context, dip, R.drawable.copas10, CARD_WIDTH_PROPORTIONAL, 3, 10));
			        cards.add(new Card (context, dip, R.drawable.bastos1, CARD_WIDTH_PROPORTIONAL, 4, 1));
			        cards.add(new Card (context, dip, R.drawable.bastos2, CARD_WIDTH_PROPORTIONAL, 4, 2));
			        cards.add(new Card (context, dip, R.drawable.bastos3, CARD_WIDTH_PROPORTIONAL, 4, 3));
			        cards.add(new Card (context, dip, R.drawable.bastos4, CARD_WIDTH_PROPORTIONAL, 4, 4));
			        cards.add(new Card (context, dip, R.drawable.bastos5, CARD_WIDTH_PROPORTIONAL, 4, 5));
			        cards.add(new Card (context, dip, R.drawable.bastos6, CARD_WIDTH_PROPORTIONAL, 4, 6));
			        cards.add(new Card (context, dip, R.drawable.bastos7, CARD_WIDTH_PROPORTIONAL, 4, 7));
			        cards.add(new Card (context, dip, R.drawable.bastos8, CARD_WIDTH_PROPORTIONAL, 4, 8));
			        cards.add(new Card (context, dip, R.drawable.bastos9, CARD_WIDTH_PROPORTIONAL, 4, 9));
			        cards.add(new Card (context, dip, R.drawable.bastos10, CARD_WIDTH_PROPORTIONAL, 4, 10));
				}
				else {
					cards.add(new Card (context, dip, R.drawable.orosn1, CARD_WIDTH_PROPORTIONAL, 1, 1));
			        cards.add(new Card (context, dip, R.drawable.orosn2, CARD_WIDTH_PROPORTIONAL, 1, 2));
			        cards.add(new Card (context, dip, R.drawable.orosn3, CARD_WIDTH_PROPORTIONAL, 1, 3));
			        cards.add(new Card (context, dip, R.drawable.orosn4, CARD_WIDTH_PROPORTIONAL, 1, 4));
			        cards.add(new Card (context, dip, R.drawable.orosn5, CARD_WIDTH_PROPORTIONAL, 1, 5));
			        cards.add(new Card (context, dip, R.drawable.orosn6, CARD_WIDTH_PROPORTIONAL, 1, 6));
			        cards.add(new Card (context, dip, R.drawable.orosn7, CARD_WIDTH_PROPORTIONAL, 1, 7));
			        cards.add(new Card (context, dip, R.drawable.orosn8, CARD_WIDTH_PROPORTIONAL, 1, 8));
			        cards.add(new Card (context, dip, R.drawable.orosn9, CARD_WIDTH_PROPORTIONAL, 1, 9));
			        cards.add(new Card (context, dip, R.drawable.orosn10, CARD_WIDTH_PROPORTIONAL, 1, 10));
			        cards.add(new Card (context, dip, R.drawable.espadasn1, CARD_WIDTH_PROPORTIONAL, 2, 1));
			        cards.add(new Card (context, dip, R.drawable.espadasn2, CARD_WIDTH_PROPORTIONAL, 2, 2));
			        cards.add(new Card (context, dip, R.drawable.espadasn3, CARD_WIDTH_PROPORTIONAL, 2, 3));
			        cards.add(new Card (context, dip, R.drawable.espadasn4, CARD_WIDTH_PROPORTIONAL, 2, 4));
			        cards.add(new Card (context, dip, R.drawable.espadasn5, CARD_WIDTH_PROPORTIONAL, 2, 5));
			        cards.add(new Card (context, dip, R.drawable.espadasn6, CARD_WIDTH_PROPORTIONAL, 2, 6));
			        cards.add(new Card (context, dip, R.drawable.espadasn7, CARD_WIDTH_PROPORTIONAL, 2, 7));
			        cards.add(new Card (context, dip, R.drawable.espadasn8, CARD_WIDTH_PROPORTIONAL, 2, 8));
			        cards.add(new Card (context, dip, R.drawable.espadasn9, CARD_WIDTH_PROPORTIONAL, 2, 9));
			        cards.add(new Card (context, dip, R.drawable.espadasn10, CARD_WIDTH_PROPORTIONAL, 2, 10));
			        cards.add(new Card (context, dip, R.drawable.copasn1, CARD_WIDTH_PROPORTIONAL, 3, 1));
			        cards.add(new Card (context, dip, R.drawable.copasn2, CARD_WIDTH_PROPORTIONAL, 3, 2));
			        cards.add(new Card (context, dip, R.drawable.copasn3, CARD_WIDTH_PROPORTIONAL, 3, 3));
			        cards.add(new Card (context, dip, R.drawable.copasn4, CARD_WIDTH_PROPORTIONAL, 3, 4));
			        cards.add(new Card (context, dip, R.drawable.copasn5, CARD_WIDTH_PROPORTIONAL, 3, 5));
			        cards.add(new Card (context, dip, R.drawable.copasn6, CARD_WIDTH_PROPORTIONAL, 3, 6));
			        cards.add(new Card (context, dip, R.drawable.copasn7, CARD_WIDTH_PROPORTIONAL, 3, 7));
			        cards.add(new Card (context, dip, R.drawable.copasn8, CARD_WIDTH_PROPORTIONAL, 3, 8));
			        cards.add(new Card (context, dip, R.drawable.copasn9, CARD_WIDTH_PROPORTIONAL, 3, 9));
			        cards.add(new Card (context, dip, R.drawable.copasn10, CARD_WIDTH_PROPORTIONAL, 3, 10));
			        cards.add(new Card (context, dip, R.drawable.bastosn1, CARD_WIDTH_PROPORTIONAL, 4, 1));
			        cards.add(new Card (context, dip, R.drawable.bastosn2, CARD_WIDTH_PROPORTIONAL, 4, 2));
			        cards.add(new Card (context, dip, R.drawable.bastosn3, CARD_WIDTH_PROPORTIONAL, 4, 3));
			        cards.add(new Card (context, dip, R.drawable.bastosn4, CARD_WIDTH_PROPORTIONAL, 4, 4));
			        cards.add(new Card (context, dip, R.drawable.bastosn5, CARD_WIDTH_PROPORTIONAL, 4, 5));
			        cards.add(new Card (context, dip, R.drawable.bastosn6, CARD_WIDTH_PROPORTIONAL, 4, 6));
			        cards.add(new Card (context, dip, R.drawable.bastosn7, CARD_WIDTH_PROPORTIONAL, 4, 7));
			        cards.add(new Card (context, dip, R.drawable.bastosn8, CARD_WIDTH_PROPORTIONAL, 4, 8));
			        cards.add(new Card (context, dip, R.drawable.bastosn9, CARD_WIDTH_PROPORTIONAL, 4, 9));
			        cards.add(new Card (context, dip, R.drawable.bastosn10, CARD_WIDTH_PROPORTIONAL, 4, 10));
				}
					
		        // Stays empty until shuffle or setCardsOrder fills it.
		        cardsOrder = new ArrayList<Integer>();
		        
		        finished = false;
			}

	
	
	// Getters/Setters
	public ArrayList<Card> getAllCards() {
		// Returns the live list, not a copy, so changes made by callers affect the deck.
		return cards;
	}

	public ArrayList<Integer> getCardsOrder() {
		return cardsOrder;
	}

	public void setCardsOrder(ArrayList<Integer> cardsOrder) {
		// Stores the reference as given; a later shuffle clears and refills that same list in
		// place, and getCard indexes it up to position 39.
		this.cardsOrder = cardsOrder;
	}

	/**
	 * Barajamos mazo
	 */
	public void shuffle() {
		int numb;
		cardsOrder.clear();
		
		int counter = 0;
		// Draws random indices and keeps only unseen ones until all 40 are present, which yields a
		// permutation. Math.random() is below 1, so the cast gives 0 to 39. Late draws are mostly
		// rejected, so the loop averages about 171 draws.
		while (counter < NUMBER_OF_CARDS) {
			numb = (int) (Math.random() * NUMBER_OF_CARDS);
			if (!cardsOrder.contains(numb)) {
				cardsOrder.add(numb);
				counter++;
			}
		}
		
		for (int j = 0; j < NUMBER_OF_CARDS; j++) {
			// Card j, at its fixed constructor position, receives the index stored at position j
			// of the shuffled order.
			cards.get(j).setNumber(cardsOrder.get(j));
		}
		
		// Restarts dealing for every Deck, because cardNumber is static.
		cardNumber = 0;
		finished = false;
	}
	
	/**
	 * Devolvemos la siguiente carta barajada. Cambiamos la numeración de carta
	 * Devolvemos -1 si ya no quedan cartas
	 * 
	 * @return
	 */
	public int getCard() {		
		int result;
		// cardNumber has reached 40: nothing is left, so the method returns -1 and marks the pile
		// finished.
		if (cardNumber > NUMBER_OF_CARDS - 1) {
			result = -1;
			finished = true;
			cardsLeft = 0;
		}
		else {
			result = cardsOrder.get(cardNumber);
			cardNumber++;
			// Dealing the 40th card already marks the deck finished, so isFinished turns true
			// together with the last valid card, and the next call returns -1.
			if (cardNumber >= NUMBER_OF_CARDS) {
				finished = true;
				cardsLeft = 0;
			}
		}
		
		// Restores the plain pile image first, because setText draws onto the current bitmap and
		// the previous count would otherwise show through.
		setDrawableToOriginal ();
		// The remaining count comes from the deal position: it shows 39 after the first card, and
		// the text is empty once the deck is finished.
		String cartasRestantes = String.valueOf(NUMBER_OF_CARDS - cardNumber);
		if (finished)
			cartasRestantes = "";
		// Size 20 at reference point (2,30); setText converts both through Dip.
		setText(cartasRestantes, 20, 2, 30, R.color.cblack);
		
		return result;
	}
	
	public boolean isFinished () {
		return finished;
	}
	
	public void reinit () {
		// Rewinds without reshuffling, so the same order is dealt again; the reset affects every
		// instance.
		cardNumber = 0;
		finished = false;
		cardsLeft = NUMBER_OF_CARDS;
	}
	
	public void empty () {
		// Marks the deck finished without moving cardNumber. getCard never clears finished, so it
		// still returns cards below 40 but shows no count.
		finished = true;
		cardsLeft = 0;
	}
	
}
