/*
 * Runs one card game of adding to 15 on a single screen. The activity reads the seats, names and
 * preferences from its intent extras, builds the GameField view that holds the whole game, and
 * shows a Summary screen at the end of each block of deals. GameField.startBlock shuffles, deals
 * and starts the Refresco thread's deal animation. When that ends, startMove lets a human select
 * cards or lets IA choose, and the OK button runs finishMoveStep1 and finishMoveStep2, whose
 * capture or drop animation calls finishMoveStep3 to record the move and pass the turn. nextPlayer
 * deals again when a hand is empty and scores the block once the deck and hands are empty; the
 * Summary result then ends the activity or starts a new block with the next dealer. The UI thread
 * and the refresher thread share the card lists, guarded by the view's lock and by pausing the
 * refresher while saveMove edits them.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Screen that hosts one game. The preference fields below must be set in onCreate before GameField
 * is built: its constructor reads deckDesign and cardDesign, setSleepTime reads speedFast, and
 * later turns read sound and help.
 */
public class Game extends Activity {

    /**
     * Request code for the Summary screen; onActivityResult ignores the request code and acts on
     * the result code alone.
     */
    private static final int SHOW_SUMMARY = 1;
    /**
     * Result codes the Summary screen is expected to return: 2 ends the activity, 1 starts the
     * next block with the next dealer.
     */
    private static final int RESULT_FINISH_GAME = 2;
    private static final int RESULT_CONTINUE_GAME = 1;
    /**
     * Created in onCreate; onActivityResult, showSummary and releaseResources reach straight into
     * its fields.
     */
    protected GameField gameField;
    private Vibrator vibratorService;
    private Display display;
    private boolean vibration;
	/**
	 * Screen-size helper built from the display height and width, handed to GameField for every
	 * size and position.
	 */
	private Dip dip;
	private AdView adView;
	/**
	 * Overwritten in onCreate from the extras, so this initializer never takes effect.
	 */
	private boolean sound = true;
	private boolean help = true;
	private int cardDesign;
	private int deckDesign;
	/**
	 * True for animation speed 1; Refresco.setSleepTime turns it into an 80 ms tick, otherwise 120
	 * ms.
	 */
	private boolean speedFast = true;
  
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Window features must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The intent must carry extras: getExtras returns null when there are none, and every read
        // below would then fail.
        Bundle extras = getIntent().getExtras(); 
       
        vibration=true;
        
        int numberOfPlayers;
        boolean player2Human;
        boolean player3Human;
        boolean player4Human;
        String player1Name;
        String player2Name;
        String player3Name;
        String player4Name;

		// A missing count reads as 0. GameField always creates seat 0 and adds seats 1 to 3 only
		// for counts above 1, 2 and 3, while showSummary reads seats 0 and 1 unconditionally.
		numberOfPlayers=extras.getInt("numberOfPlayers");
		player2Human=extras.getBoolean("player2Human");
		player3Human=extras.getBoolean("player3Human");
		player4Human=extras.getBoolean("player4Human");
		player1Name=extras.getString("player1Name");
		player2Name=extras.getString("player2Name");
		player3Name=extras.getString("player3Name");
		player4Name=extras.getString("player4Name");
		
		//prefs
		sound=extras.getBoolean("sound");
		// Missing booleans read as false, so sound and help are off unless the caller sets them;
		// both designs default to 1, and any animationSpeed other than 1 selects the slow tick.
		help=extras.getBoolean("help");
		cardDesign=extras.getInt("cardDesign",1);
		deckDesign=extras.getInt("deckDesign",1);
		speedFast=extras.getInt("animationSpeed",1)==1;

		//calculate dips in class Dip
		display = getWindowManager().getDefaultDisplay();
    	// Dip takes the height first, then the width.
    	dip=new Dip(display.getHeight(),display.getWidth());
    	    	
    	vibratorService=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	
		LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	    // Inflated without a parent; setContentView installs the whole layout once the game view
	    // is inside it.
	    ViewGroup dlgView = (ViewGroup)inflater.inflate(R.layout.gamefield, null);
	    
		// Building the view also starts the refresher thread and the first block of deals, so
		// every field it reads from this activity must already be set.
		gameField = new GameField ( this, dip, numberOfPlayers,
		 player2Human, player3Human, player4Human, player1Name, player2Name, player3Name, player4Name);
		
		// Index 0 makes the game view the first child, so the layout's own children are drawn
		// after it, on top.
		dlgView.addView(gameField,0);
		
		setContentView(dlgView);
		
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.setGravity(Gravity.TOP);
		
		// Add the adView to it
		FrameLayout flayout = (FrameLayout)findViewById(R.id.mainLayOut);
		// Added last to the FrameLayout found by id, so the banner is drawn after that layout's
		// earlier children.
		flayout.addView(adView);
		
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		
		// Must run after setContentView, since the views it hides are found by id in the installed
		// layout.
		hideControlsBT();
	}
	
	/**
	 * Hides two buttons and two text views of the gamefield layout with GONE, which also frees
	 * their space. Each id must exist in that layout, or findViewById returns null and the call
	 * fails.
	 */
	private void hideControlsBT(){
		Button btnToHide=(Button)findViewById(R.id.btnFind);
		btnToHide.setVisibility(View.GONE);
		btnToHide=(Button)findViewById(R.id.btnStart);
		btnToHide.setVisibility(View.GONE);	
		TextView txtToHide=(TextView)findViewById(R.id.txtInfoBT);
		txtToHide.setVisibility(View.GONE);
		txtToHide=(TextView)findViewById(R.id.txtInfoBT2);
		txtToHide.setVisibility(View.GONE);
	}
	
	 /**
	  * Called when the Summary screen closes. Any result code other than the two handled leaves
	  * the game view as it is, with no new block started.
	  */
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            
            if (resultCode == RESULT_FINISH_GAME ) {
            	finishGame();
            } else if (resultCode == RESULT_CONTINUE_GAME) {
            	// The dealer must move first: startBlock reads dealer and currentPlayer to place
            	// the seats, the dealer chip and the deal animation's start point.
            	gameField.nextDealer();
            	gameField.startBlock();
				// A fresh ad request for the new block.
				adView.loadAd(new AdRequest());
            }
            
            super.onActivityResult(requestCode, resultCode, data);
    }
	 
	 
	/**
	 * Back does not close the screen by itself: super is not called, and only the dialog's Yes
	 * button ends the game.
	 */
	@Override
    public void onBackPressed() {
		
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.doyouwanttoquitthegame));
		alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishGame();
			}
		});
		// A null listener just dismisses the dialog, and the game carries on.
		alert.setNegativeButton(getResources().getString(R.string.no), null);
		alert.show();

		return;		
	} 
	 
	/**
	 * Collects each seat's block statistics and scores into extras for the Summary screen, which
	 * is started for a result so its answer comes back through onActivityResult. Seats that do not
	 * exist are sent as 0, and their name extras are left out. Called from nextPlayer once the
	 * deck and all hands are empty and the table's total is 0, after summarizePointsAllPlayers has
	 * added the block's points.
	 */
	private void showSummary() {

		Intent i = new Intent(this, Summary.class);

		// Every counter starts at 0, so seats 3 and 4 keep 0 when fewer players are seated.
		int p1Cards=0,p2Cards=0,p3Cards=0,p4Cards=0;
		int p1Golds=0,p2Golds=0,p3Golds=0,p4Golds=0;
		int p1Sevens=0,p2Sevens=0,p3Sevens=0,p4Sevens=0;
		int p17Gold=0,p27Gold=0,p37Gold=0,p47Gold=0;
		int p1Fulls=0,p2Fulls=0,p3Fulls=0,p4Fulls=0;

		int p1Points=0,p2Points=0,p3Points=0,p4Points=0;
		int p1Total=0,p2Total=0,p3Total=0,p4Total=0;
		
		// Seats 0 and 1 are read without a size check, so at least two players must be seated.
		p1Cards = gameField.players.get(0).getNumberOfCards();
		p2Cards = gameField.players.get(1).getNumberOfCards();
		if (gameField.players.size()>2) p3Cards = gameField.players.get(2).getNumberOfCards();
		if (gameField.players.size()>3) p4Cards = gameField.players.get(3).getNumberOfCards();
		
		p1Golds = gameField.players.get(0).getNumberOfGolds();
		p2Golds = gameField.players.get(1).getNumberOfGolds();
		if (gameField.players.size()>2) p3Golds = gameField.players.get(2).getNumberOfGolds();
		if (gameField.players.size()>3) p4Golds = gameField.players.get(3).getNumberOfGolds();
		
		p1Sevens = gameField.players.get(0).getNumberOfSevens();
		p2Sevens = gameField.players.get(1).getNumberOfSevens();
		if (gameField.players.size()>2) p3Sevens = gameField.players.get(2).getNumberOfSevens();
		if (gameField.players.size()>3) p4Sevens = gameField.players.get(3).getNumberOfSevens();
		
		p17Gold = gameField.players.get(0).getNumberOf7Golds();
		p27Gold = gameField.players.get(1).getNumberOf7Golds();
		if (gameField.players.size()>2) p37Gold = gameField.players.get(2).getNumberOf7Golds();
		if (gameField.players.size()>3) p47Gold = gameField.players.get(3).getNumberOf7Golds();
		
		p1Fulls = gameField.players.get(0).getNumberOfFulls();
		p2Fulls = gameField.players.get(1).getNumberOfFulls();
		if (gameField.players.size()>2) p3Fulls = gameField.players.get(2).getNumberOfFulls();
		if (gameField.players.size()>3) p4Fulls = gameField.players.get(3).getNumberOfFulls();
		
		
		p1Points = gameField.players.get(0).getPoints();
		p2Points = gameField.players.get(1).getPoints();
		if (gameField.players.size()>2) p3Points = gameField.players.get(2).getPoints();
		if (gameField.players.size()>3) p4Points = gameField.players.get(3).getPoints();
		
		p1Total = gameField.players.get(0).getTotalPoints();
		p2Total = gameField.players.get(1).getTotalPoints();
		if (gameField.players.size()>2) p3Total = gameField.players.get(2).getTotalPoints();
		if (gameField.players.size()>3) p4Total = gameField.players.get(3).getTotalPoints();
			
		       
		// The target score travels with the scores; this screen does not compare the totals
		// against it.
		i.putExtra("pointsToWin", GameField.POINTS_TO_WIN);
		
		i.putExtra("p1Cards", p1Cards);
		i.putExtra("p2Cards", p2Cards);
		i.putExtra("p3Cards", p3Cards);
		i.putExtra("p4Cards", p4Cards);
		
		i.putExtra("p1Golds", p1Golds);
		i.putExtra("p2Golds", p2Golds);
		i.putExtra("p3Golds", p3Golds);
		i.putExtra("p4Golds", p4Golds);
		
		i.putExtra("p1Sevens", p1Sevens);
		i.putExtra("p2Sevens", p2Sevens);
		i.putExtra("p3Sevens", p3Sevens);
		i.putExtra("p4Sevens", p4Sevens);
		
		i.putExtra("p17Gold", p17Gold);
		i.putExtra("p27Gold", p27Gold);
		i.putExtra("p37Gold", p37Gold);
		i.putExtra("p47Gold", p47Gold);
		
		i.putExtra("p1Fulls", p1Fulls);
		i.putExtra("p2Fulls", p2Fulls);
		i.putExtra("p3Fulls", p3Fulls);
		i.putExtra("p4Fulls", p4Fulls);
		

		i.putExtra("p1Points", p1Points);
		i.putExtra("p2Points", p2Points);
		i.putExtra("p3Points", p3Points);
		i.putExtra("p4Points", p4Points);
		
		i.putExtra("p1Total", p1Total);
		i.putExtra("p2Total", p2Total);
		i.putExtra("p3Total", p3Total);
		i.putExtra("p4Total", p4Total);
		
		i.putExtra("p1Name", gameField.players.get(0).getName());
		i.putExtra("p2Name", gameField.players.get(1).getName());
		if (gameField.players.size()>2) i.putExtra("p3Name", gameField.players.get(2).getName());
		if (gameField.players.size()>3) i.putExtra("p4Name", gameField.players.get(3).getName());
		
		startActivityForResult(i,SHOW_SUMMARY);
	}

	/**
	 * Setting gameFinished first ends the refresher loop and makes onDraw and onTouchEvent do
	 * nothing, before the activity finishes and the view's bitmaps and sounds are released.
	 */
	public void finishGame() {
		
		gameField.gameFinished=true;
		finish();
		releaseResources();
	}
	
	@Override
	protected void onDestroy() {
		// However the screen closes, this ends the refresher thread.
		gameField.gameFinished=true;
		super.onDestroy();
	}
	
	  /**
	   * Pauses the refresher, frees every bitmap the view draws, and stops and releases the three
	   * sound players. Each sound field is set to null after release, so a second call skips it.
	   * Any exception is printed, and the release steps after it are skipped.
	   */
	  protected void releaseResources() 
	    {
	        try
	        {
	            //pause the refresher thread
	        	gameField.refresh.pauseGame();
	 
	        	//release the bitmaps of the controls
	        	gameField.buttonOK.releaseBitmap();
	        	gameField.controlBoard.releaseBitmap();
	        	gameField.dealerChip.releaseBitmap();
	        	gameField.deck.releaseBitmap();
	        	gameField.panelInfo.releaseBitmap();
	        	gameField.table.releaseBitmap();
	        	// Covers every card object from the deck, then the card backs used in animations,
	        	// then each seat.
	        	for (int i=0;i<gameField.cards.size();i++) {
	        		gameField.cards.get(i).releaseBitmap();
	        	}
	        	
	        	for (int i=0;i<gameField.cardsReverse.size();i++) {
	        		gameField.cardsReverse.get(i).releaseBitmap();
	        	}
	        	
	        	for (int i=0;i<gameField.players.size();i++) {
	        		gameField.players.get(i).releaseBitmap();
	        	}
	        	
	        	// MediaPlayer.create returns null when a sound cannot be created, hence the
	        	// checks; stop is called only on a player that is still playing, before release.
	        	if (gameField.mpDealCard!=null) {
	        		if (gameField.mpDealCard.isPlaying()) {
	        			gameField.mpDealCard.stop();
	        		}
	        		gameField.mpDealCard.release();
	        		gameField.mpDealCard=null;
	        	}
	        	
	        	if (gameField.mpShuffleCards!=null) {
	        		if (gameField.mpShuffleCards.isPlaying()) {
	        			gameField.mpShuffleCards.stop();
	        		}
	        		gameField.mpShuffleCards.release();
	        		gameField.mpShuffleCards=null;
	        	}
	        	
                if(gameField.mpTouch!=null){
                    if(gameField.mpTouch.isPlaying())
                    {
                        gameField.mpTouch.stop();
                    }
                    gameField.mpTouch.release();
                    gameField.mpTouch=null;
                }
	 
	            //clean up now to help the GC
	            Runtime.getRuntime().gc();
	            finish();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
	
	
    /**
     * Holds the whole game state and draws it. It is changed both by touch handlers on the UI
     * thread and by the refresher thread. Touch handling, each refresher step, saveMove,
     * giveCardsToLastPlayerWon and the two card-painting methods are synchronized on this view.
     */
    private class GameField extends View{
    	/**
    	 * Bottom board; its Y and height anchor the instruction text, the OK button, the hand row
    	 * and the seat positions.
    	 */
    	private ControlBoard controlBoard;
		private Deck deck;
		/**
		 * Seats in index order; currentPlayer, dealer and lastPlayerWonCards are indexes into this
		 * list.
		 */
		private ArrayList <Player> players;
		/**
		 * Every card object of the deck. A CardInfo's number indexes this list, and position,
		 * visibility and selection live on these objects.
		 */
		private ArrayList <Card> cards;
		private int currentPlayer;
		private int dealer;
		/**
		 * Table pile, created like a seat but not human and with 4 where the seats pass 0 to 3;
		 * its card list is what lies on the table.
		 */
		private Player table;

		/**
		 * The two lines drawn by refreshDisplay, set through writeInstructions.
		 */
		private String instructionsText1;
		private String instructionsText2;
		private IA ia;
		/**
		 * Chooses the draw order in paintCards: true draws table cards over hand cards, and
		 * finishMoveStep2 sets it for captures.
		 */
		private boolean cardsTableOnTop;

		/**
		 * True from startBlock until the block's first startMove, which sends that turn through
		 * handFull.
		 */
		private boolean firstMove;
		private Context context;
		private ControlObject dealerChip;
		/**
		 * Two-state button: state 0 waits for a valid selection, state 1 waits for the confirm
		 * press that starts the animation.
		 */
		private Boton buttonOK;

		private MediaPlayer mpDealCard;
		private MediaPlayer mpShuffleCards;
		private MediaPlayer mpTouch;
		private boolean lastMoveDone;
		/**
		 * Card-back sprites flown from the dealer during deal animations,
		 * MAX_NUMBER_OF_REVERSE_CARDS + 1 of them, hidden when no deal runs.
		 */
		private ArrayList <ControlObject> cardsReverse;
		/**
		 * Y of the deck, 50 dip from the top; bottomPositionDisplay takes the board's Y, and the
		 * hand row is laid out from it.
		 */
		private int topPositionDisplay;
		private int bottomPositionDisplay;
		/**
		 * Volatile because the refresher thread polls it to end its loop while the UI thread sets
		 * it.
		 */
		private volatile boolean gameFinished;
		private int numberOfPlayers;
		/**
		 * Seat of the most recent capture; cards left on the table at the end of a block go to it.
		 */
		private int lastPlayerWonCards;
		/**
		 * Counts onDraw calls, wrapping to 0 once past 1000.
		 */
		private int internalCounter;
		/**
		 * Turn panel that covers play between human turns until it is tapped.
		 */
		private PanelInfo panelInfo;
		private Refresco refresh;
		
		
//constants
        private static final int MAX_NUMBER_OF_REVERSE_CARDS = 12;
        private static final int NUMBER_OF_CARDS_TO_TABLE = 4;
        /**
         * Target sum for every capture, and the total a full must reach.
         */
        private static final int CORRECT_VALUE_CARDS =15;
        private static final int NUMBER_OF_CARDS_PER_DEAL = 3;
        /**
         * Sent to the Summary screen with the scores.
         */
        private static final int POINTS_TO_WIN = 15;

        /**
         * Size factors handed with dip to the sprite constructors.
         */
        private static final float WIDTH_CARD = 0.16f;
        private static final float WIDTH_PLAYER = 0.4f;
		private static final float WIDTH_DEALER_CHIP = 0.1f;
		private static final float WIDTH_PANEL_INFO = 0.7f;
        private static final float WIDTH_DECK = 0.1f;
		private static final float WIDTH_BUTTON_OK = 0.22f;        
        
    	
        /**
         * Computer player and hint engine. findCards searches the current player's hand against
         * the table for captures summing to 15 and keeps the best one in cardsSelectedToPlay and
         * cardPlayerToPlay; move turns that result into card selections. It uses the outer view's
         * cards, table, players and currentPlayer.
         */
        public class IA {
        	
        	/**
        	 * Table cards of the best capture found, held as copies.
        	 */
        	private ArrayList<CardInfo> cardsSelectedToPlay;
        	
        	/**
        	 * Counts of the stored best capture, hand card included; a new candidate must beat
        	 * them in the order set by addToBestMoveOrNot.
        	 */
        	private int bestNumberOfCards;
        	private int bestNumberOfGolds;
        	private int bestNumberOf7s;
        	private int bestNumberOf7Gold;
        	
        	/**
        	 * Hand card of the best capture, or of the card to drop chosen by move; null right
        	 * after resetBestMove.
        	 */
        	private CardInfo cardPlayerToPlay;
        	
        	public IA() {
        		cardsSelectedToPlay = new ArrayList<CardInfo>();
        		// Starts with number -1; resetBestMove sets it to null at the start of every
        		// search.
        		cardPlayerToPlay = new CardInfo(-1,false,false);
        	}
        	
        	/**
        	 * Clears the stored best move before each search. With all counts at 0, the first
        	 * candidate found always wins, since its card count is at least 1.
        	 */
        	private void resetBestMove() {
        		bestNumberOfCards=0;
        		bestNumberOfGolds = 0;
        		bestNumberOf7s = 0;
        		bestNumberOf7Gold = 0;
        		
        		cardsSelectedToPlay.clear();
            	cardPlayerToPlay=null;        		
        	}
        	
        	/**
        	 * Counts the candidate's cards, golds (palo 1), sevens, and sevens of palo 1, hand
        	 * card included, and stores the candidate if it ranks higher. Example: hand 7 with
        	 * table {8} gives 2 cards and one seven; hand 7 with table {3, 5} gives 3 cards and
        	 * one seven, so with equal golds the second wins on card count.
        	 */
        	private void addToBestMoveOrNot(ArrayList<CardInfo> selectedCards, CardInfo cardPlayer) {
        		
        		int nCards = 0;
        		int nGolds = 0;
        		int n7s = 0;
        		int n7Gold = 0;

        		for (CardInfo cardTable: selectedCards) {
        			nCards++;
        			if (cards.get(cardTable.getNumber()).getPalo()==1) {
        				nGolds++;
        				if (cards.get(cardTable.getNumber()).getValor()==7) {
        					n7Gold++;
        				}
        			}
        			if (cards.get(cardTable.getNumber()).getValor()==7) {
        				n7s++;
        			}
        		}
        		// The hand card counts toward every total.
        		nCards++;
    			if (cards.get(cardPlayer.getNumber()).getPalo()==1){
    				nGolds++;
    				if (cards.get(cardPlayer.getNumber()).getValor()==7) {
    					n7Gold++;
    				}
    			}
    			if (cards.get(cardPlayer.getNumber()).getValor()==7) {
    				n7s++;
    			}
  			
    			
        		
        		// Ranking: sevens of gold, then sevens, then golds, then card count. A candidate
        		// is stored only when it is strictly ahead of the stored one at the first of these
        		// that differs, so among equal candidates the first one found is kept.
        		if (n7Gold>bestNumberOf7Gold) {
        			addToBestMove(selectedCards,cardPlayer,n7Gold,n7s,nGolds,nCards);
        		} else if (n7Gold==bestNumberOf7Gold) {
        			if (n7s>bestNumberOf7s) {
        				addToBestMove(selectedCards,cardPlayer,n7Gold,n7s,nGolds,nCards);
        			} else if (n7s==bestNumberOf7s) {
        				if (nGolds>bestNumberOfGolds) {
        					addToBestMove(selectedCards,cardPlayer,n7Gold,n7s,nGolds,nCards);
        				} else if (nGolds==bestNumberOfGolds) {
        					if (nCards>bestNumberOfCards) {
        						addToBestMove(selectedCards,cardPlayer,n7Gold,n7s,nGolds,nCards);
        					}
        				}
        			}
        		}
        	}
        	
        	/**
        	 * Stores the candidate, and its counts become the ones to beat.
        	 */
        	private void addToBestMove(ArrayList<CardInfo> selectedCards, CardInfo cardPlayer,
        			int n7Gold, int n7s, int nGolds, int nCards) {
        		bestNumberOf7Gold=n7Gold;
        		bestNumberOf7s=n7s;
        		bestNumberOfGolds=nGolds;
        		bestNumberOfCards=nCards;
        		// Copies each entry because the search keeps adding to and removing from
        		// selectedCards after this call; the hand card is kept by reference.
        		cardsSelectedToPlay.clear();
          		for (CardInfo cardTable: selectedCards) {
          			cardsSelectedToPlay.add(new CardInfo(cardTable.getNumber(),cardTable.isInUse(),cardTable.isWon()));
          		}
          		cardPlayerToPlay=cardPlayer;
        	}
        	
            /**
             * Plays the computer's turn by marking cards as selected. The one-second wait blocks
             * whichever thread called this, after a redraw has been requested. If no capture is
             * found, a hand card is chosen to drop instead. The current player must hold at least
             * one in-use card, or cardPlayerToPlay stays null after resetBestMove and the last
             * line fails.
             */
            private void move() {

        		GameField.this.postInvalidate();
        		refresh.esperar(1000);

        		// Clears selections left on any seat or the table, so only the cards chosen here
        		// end up selected for buttonOKTouch and saveMove.
        		unselectCardsTableAndPlayers();
        		
            	findCards();		            	
        		
            	// No capture found: drop a hand card chosen by the heuristic, or else the first
            	// in-use one.
            	if (cardsSelectedToPlay.size()==0) {
            		boolean bestCardFound = selectCardPlayerToMove();
            		if (!bestCardFound) {
            			selectFirstCardToMoveToTable(); 
            		}
            	} else {
            		// Capture: mark its table cards; the hand card is marked below in both cases.
            		for (CardInfo cardTable: cardsSelectedToPlay) {
            			cards.get(cardTable.getNumber()).setSelected(true);
            		}
            	}
            	cards.get(cardPlayerToPlay.getNumber()).setSelected(true);
            }
           
            /**
             * Picks the first in-use card in hand order, and leaves cardPlayerToPlay unchanged
             * when none is in use.
             */
            private void selectFirstCardToMoveToTable() {
				for (CardInfo cardInfo: players.get(currentPlayer).getCardInfo()){
					if (cardInfo.isInUse()) {
						cardPlayerToPlay = cardInfo;
						break;
					}
				}
            }
			
            /**
             * Picks a hand card to drop when no capture exists, and returns false when none fits.
             * With s the table total, s below 4 asks for a card under 5 - s, so the table stays
             * under 5; s from 4 to 13 asks for a card over 14 - s, so the table reaches at least
             * 15. Example: s = 10 asks for a value above 4. Each loop keeps the last match in hand
             * order. Failing that, it prefers a card that is neither a 7 nor palo 1, then any card
             * but a 7, then any card not of palo 1.
             */
            private boolean selectCardPlayerToMove() {

            	int findSmallerThan = -1;
            	int findBiggerThan = -1;
            	boolean cardFound = false;

            	int sumCardsTable = getValueAllCardsOnTable(); 
            	if (sumCardsTable<4) {
                	findSmallerThan = 5-sumCardsTable;
            	} else if (sumCardsTable<14) {
                	findBiggerThan = 14-sumCardsTable; 		
            	}

        		if (findSmallerThan !=-1) {
                	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
                		if (cardPlayer.isInUse() && cards.get(cardPlayer.getNumber()).getValor()<findSmallerThan) {
                			cardPlayerToPlay = cardPlayer;
                			cardFound=true;
                		}
                	}
        		} else if (findBiggerThan !=-1) {
                	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
                		if (cardPlayer.isInUse() && cards.get(cardPlayer.getNumber()).getValor()>findBiggerThan) {
                			cardPlayerToPlay = cardPlayer;
                			cardFound=true;
                		}
                	}
        		}
        		if (!cardFound) {
                	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
                		if (cardPlayer.isInUse() && 
                				cards.get(cardPlayer.getNumber()).getValor()!=7
                				&& cards.get(cardPlayer.getNumber()).getPalo()!=1) {
                			cardPlayerToPlay = cardPlayer;
                			cardFound=true;
                		}
                	}
        			// Reached only when no in-use card avoids both a 7 and palo 1.
        			if (!cardFound) {
                    	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
                    		if (cardPlayer.isInUse() && cards.get(cardPlayer.getNumber()).getValor()!=7) {
                    			cardPlayerToPlay = cardPlayer;
                    			cardFound=true;
                    		}
                    	}
        			
        			// Reached only when every in-use card is a 7.
        			if (!cardFound) {
                    	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
                    		if (cardPlayer.isInUse() && cards.get(cardPlayer.getNumber()).getPalo()!=1) {
                    			cardPlayerToPlay = cardPlayer;
                    			cardFound=true;
                    		}
                    	}
        			}
        			}
        		
        		}
        		
        		return cardFound;
            }
            
            /**
             * True when some in-use hand card plus every card on the table adds up to exactly 15.
             * Table cards are added in order and the loop stops once the sum passes 15, so an
             * equal total can only come from the whole table. Example: hand 5 with table 2, 3, 5
             * makes 15; with table 2, 3, 6 it stops at 16.
             */
            private boolean checkForFull() {
            	
            	boolean result = false;
            	int totalSum;
            	
 	       		int valueCardPlayer;
      		   	int valueCardTable1;
			   
			   	ArrayList<CardInfo> selectedCards;
			   	
            	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
	
            		if (cardPlayer.isInUse()) {

            	       	selectedCards = new ArrayList<CardInfo>();
        	       		valueCardPlayer = cards.get(cardPlayer.getNumber()).getValor();
        	       		totalSum = valueCardPlayer;
        	       		for (CardInfo cardTable: table.getCardInfo()){
        	       			valueCardTable1 = cards.get(cardTable.getNumber()).getValor();
        	       			totalSum += valueCardTable1;
        	       			selectedCards.add(cardTable);
        	       			if (totalSum > CORRECT_VALUE_CARDS) { 
        	       				break;
        	       			}
        	       		}
			   	
        	       		// A match records the candidate; clearing the list afterwards is possible
        	       		// because addToBestMove copies the entries.
        	       		if (totalSum == CORRECT_VALUE_CARDS) {
                   			result = true;
                   			addToBestMoveOrNot(selectedCards,cardPlayer);
                   			selectedCards.clear();
        	       		}
            		}
            	} //for player
				
				return result;
          	
            }
            
            /**
             * Fills cardsSelectedToPlay and cardPlayerToPlay with the best capture for the current
             * player, or leaves them empty and null when none exists. If some hand card sweeps the
             * whole table, only those sweeps are considered; otherwise each in-use hand card is
             * tried against ordered picks of distinct table cards. Called by move for computer
             * turns and by startHumanMove for hints.
             */
            private void findCards() {	 
    			   	
        		resetBestMove();
            	
            	boolean isFullAvailable = checkForFull();
            	
            	if (!isFullAvailable) {
                	int finalSum;
                	ArrayList <CardInfo> selectedCards = new ArrayList<CardInfo>();
                	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()){
				   	   
                		if (cardPlayer.isInUse()){
				   	   	
                			int valueCardPlayer = cards.get(cardPlayer.getNumber()).getValor();
                			int valueCardTable1,valueCardTable2,valueCardTable3;
                			int valueCardTable4,valueCardTable5,valueCardTable6,valueCardTable7,valueCardTable8;
                			int sum;
				   		
                			sum = valueCardPlayer;
                			// try every combination of up to eight different table cards adding up to 15 with the player card
                			for (CardInfo cardTable1: table.getCardInfo()){
                				valueCardTable1 = cards.get(cardTable1.getNumber()).getValor();
					   		
                				// An exact 15 records the pick and goes on to the next card at
                				// this depth; a total under 15 adds this card and searches one
                				// level deeper; a total over 15 ends this branch.
                				if (sum + valueCardTable1 ==CORRECT_VALUE_CARDS) {
                					selectedCards.add(cardTable1);
                					addToBestMoveOrNot(selectedCards,cardPlayer);
                					sum = valueCardPlayer;
                					selectedCards.remove(cardTable1);
                				} else if ( (sum + valueCardTable1 ) < CORRECT_VALUE_CARDS) {
                					// Example: hand 4 with table 5, 6, 9. 4 + 5 is under 15, so 5
                					// is added, and the next level records 4 + 5 + 6 = 15 and
                					// drops 4 + 5 + 9 = 18.
                					selectedCards.add(cardTable1);
                					for (CardInfo cardTable2: table.getCardInfo()){
                						// Cards are compared by number, so no table card is used
                						// twice in one pick. The same set is reached in every
                						// order, but addToBestMoveOrNot keeps the first, since an
                						// equal ranking never replaces it.
                						if (cardTable2.getNumber() != cardTable1.getNumber()) {
                							valueCardTable2 = cards.get(cardTable2.getNumber()).getValor();
									   		
                							if (sum + valueCardTable1 + valueCardTable2 ==CORRECT_VALUE_CARDS) {
                								selectedCards.add(cardTable2);
                								addToBestMoveOrNot(selectedCards,cardPlayer);
                								sum = valueCardPlayer;
                								selectedCards.remove(cardTable2);
                							} else if ((sum + valueCardTable1 + valueCardTable2 ) < CORRECT_VALUE_CARDS) {
                								selectedCards.add(cardTable2);
                								for (CardInfo cardTable3: table.getCardInfo()){
                									if (cardTable3.getNumber() != cardTable2.getNumber() &&
                										cardTable3.getNumber() != cardTable1.getNumber()) {
                										valueCardTable3 = cards.get(cardTable3.getNumber()).getValor();
											   		
                										if (sum + valueCardTable1 + valueCardTable2 + valueCardTable3==CORRECT_VALUE_CARDS) {
                											selectedCards.add(cardTable3);
                											addToBestMoveOrNot(selectedCards,cardPlayer);
                											sum = valueCardPlayer;
                											selectedCards.remove(cardTable3);
                										} else if ((sum + valueCardTable1 + valueCardTable2 + valueCardTable3 ) < CORRECT_VALUE_CARDS) {
                											selectedCards.add(cardTable3);
                											for (CardInfo cardTable4: table.getCardInfo()){
                												if (cardTable4.getNumber() != cardTable3.getNumber() &&	
                													cardTable4.getNumber() != cardTable2.getNumber() &&		
                													cardTable4.getNumber() != cardTable1.getNumber()) {
                													valueCardTable4 = cards.get(cardTable4.getNumber()).getValor();
												   		
                													if (sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4==CORRECT_VALUE_CARDS) {
                														selectedCards.add(cardTable4);
                														addToBestMoveOrNot(selectedCards,cardPlayer);
                														sum = valueCardPlayer;
                														selectedCards.remove(cardTable4);
                													} else if ((sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 ) < CORRECT_VALUE_CARDS) {
                														selectedCards.add(cardTable4);
                														for (CardInfo cardTable5: table.getCardInfo()){
                															if (cardTable5.getNumber() != cardTable4.getNumber() &&	
                																cardTable5.getNumber() != cardTable3.getNumber() &&	
                																cardTable5.getNumber() != cardTable2.getNumber() &&		
                																cardTable5.getNumber() != cardTable1.getNumber()) {
                																valueCardTable5 = cards.get(cardTable5.getNumber()).getValor();
												   		
                																if (sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5==CORRECT_VALUE_CARDS) {
                																	selectedCards.add(cardTable5);
                																	addToBestMoveOrNot(selectedCards,cardPlayer);
                																	sum = valueCardPlayer;
                																	selectedCards.remove(cardTable5);
                																} else if ((sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5 ) < CORRECT_VALUE_CARDS) {
                																	selectedCards.add(cardTable5);
                																	for (CardInfo cardTable6: table.getCardInfo()){
                																		if (cardTable6.getNumber() != cardTable5.getNumber() &&	
                																			cardTable6.getNumber() != cardTable4.getNumber() &&	
                																			cardTable6.getNumber() != cardTable3.getNumber() &&	
                																			cardTable6.getNumber() != cardTable2.getNumber() &&		
                																			cardTable6.getNumber() != cardTable1.getNumber()) {
                																			valueCardTable6 = cards.get(cardTable6.getNumber()).getValor();
												   		
                																			if (sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5 + valueCardTable6 ==CORRECT_VALUE_CARDS) {
                																				selectedCards.add(cardTable6);
                																				addToBestMoveOrNot(selectedCards,cardPlayer);
                																				sum = valueCardPlayer;
                																				selectedCards.remove(cardTable6);
                																			} else if ((sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5 + valueCardTable6) < CORRECT_VALUE_CARDS) {
                																				selectedCards.add(cardTable6);
                																				for (CardInfo cardTable7: table.getCardInfo()){
                																					if (cardTable7.getNumber() != cardTable6.getNumber() &&	
                																						cardTable7.getNumber() != cardTable5.getNumber() &&	
                																						cardTable7.getNumber() != cardTable4.getNumber() &&	
                																						cardTable7.getNumber() != cardTable3.getNumber() &&	
                																						cardTable7.getNumber() != cardTable2.getNumber() &&		
                																						cardTable7.getNumber() != cardTable1.getNumber()) {
                																						valueCardTable7 = cards.get(cardTable7.getNumber()).getValor();
                																						if (sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5 + valueCardTable6 + valueCardTable7 ==CORRECT_VALUE_CARDS) {
                																							selectedCards.add(cardTable7);
                																							addToBestMoveOrNot(selectedCards,cardPlayer);
                																							sum = valueCardPlayer;
                																							selectedCards.remove(cardTable7);
                																						} else if ((sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5 + valueCardTable6 + valueCardTable7) < CORRECT_VALUE_CARDS) {
                																							selectedCards.add(cardTable7);
                																							// Eighth level is the deepest, so a pick that needs
                																							// more table cards is not found.
                																							for (CardInfo cardTable8: table.getCardInfo()){
                																								if (cardTable8.getNumber() != cardTable7.getNumber() &&	
                																									cardTable8.getNumber() != cardTable6.getNumber() &&	
                																									cardTable8.getNumber() != cardTable5.getNumber() &&	
                																									cardTable8.getNumber() != cardTable4.getNumber() &&	
                																									cardTable8.getNumber() != cardTable3.getNumber() &&	
                																									cardTable8.getNumber() != cardTable2.getNumber() &&		
                																									cardTable8.getNumber() != cardTable1.getNumber()) {
                																									valueCardTable8 = cards.get(cardTable8.getNumber()).getValor();
												   		
                																									if (sum + valueCardTable1 + valueCardTable2 + valueCardTable3 + valueCardTable4 + valueCardTable5 + valueCardTable6 + valueCardTable7 + valueCardTable8 ==CORRECT_VALUE_CARDS) {
                																										selectedCards.add(cardTable8);
                																										addToBestMoveOrNot(selectedCards,cardPlayer);
                																										sum = valueCardPlayer;
                																										selectedCards.remove(cardTable8);
                																									}
                																								}
                																							} //for cardtable8
                																							selectedCards.remove(cardTable7);
                																						}
                																					}
                																				} //for cardtable7
                																				selectedCards.remove(cardTable6);
                																			}
                																		}
                																	} //for cardtable6
                																	selectedCards.remove(cardTable5);
                																}
                															}
                														} //for cardtable5
                														selectedCards.remove(cardTable4);
                													}
                												}
                											} //for cardtable4
                											selectedCards.remove(cardTable3);
                										}
                									}
                								} //for cardtable3
                								selectedCards.remove(cardTable2);
                							}
                						}
                					} //for cardtable2
                					// Every add is paired with a remove, so the list is back to
                					// its earlier state before the loop takes the next first card.
                					selectedCards.remove(cardTable1);
                				}
                			} //for cardtable1
                		}
                	} //for player
					   	
                	finalSum = 0;
                	for (CardInfo cardTable: selectedCards){
                		finalSum += cards.get(cardTable.getNumber()).getValor();
                	}
                	if (finalSum != CORRECT_VALUE_CARDS) {
                		selectedCards.clear();
                	}
            	}
            }
        } //class IA
        

        /**
         * Runnable, run on its own thread, that ticks the animations. Each tick advances the deal
         * animation of card backs or the capture and drop animation of face cards, then requests a
         * redraw and sleeps. The start methods set up routes from pointIni to pointEnd1..4 in
         * steps of about 20 dip. When a route ends, moveCardsDeal or moveCards starts the next
         * route or hands control back to the view.
         */
        private class Refresco implements Runnable {
                /**
                 * Set by pauseGame. While it is true the loop takes no animation steps, and onDraw
                 * draws nothing.
                 */
                private boolean paused;
                /**
                 * Tick length in ms, reset on each loop by setSleepTime and lowered to 60 after a
                 * deal step.
                 */
                private int sleepTime=80;
                private GameField gameField;
                private Context context;
                /**
                 * True while a face-card route runs; touches and the OK button are ignored
                 * meanwhile, and table card slots are not reassigned.
                 */
                private boolean movingCards;
                /**
                 * True while the card-back deal runs; touches are ignored, and the deck is not
                 * drawn.
                 */
                private boolean movingCardsDeal;
                /**
                 * Movement per tick of the card in flight: the total offset divided by totalSteps.
                 */
                private float stepX;
                private float stepY;
                private ArrayList <CardInfo> cardsToMove=null;
                private int currentStep;
                private int totalSteps;
                /**
                 * Deal target being served: 1 to 4 map to pointEnd1 to pointEnd4, and a value past
                 * the last target ends the deal.
                 */
                private int currentAnimation;
                /**
                 * Count, from 1, of the cards sent to the current target; after totalCardsToDeal
                 * cards the deal moves to the next target.
                 */
                private int currentCard;
                private int totalCardsToDeal;
                private Point pointEnd1;
                private Point pointEnd2;
                private Point pointEnd3;
                private Point pointEnd4;
                private Point endPoint;
                /**
                 * Steps for each target route; -1 marks a target slot with no seat.
                 */
                private int numSteps1;
                private int numSteps2;
                private int numSteps3;
                private int numSteps4;
                private Point pointIni;
                /**
                 * Index into cardsReverse of the card back in flight; each new card takes the next
                 * index.
                 */
                private int idCardReverse;
                private Point startPoint;
                /**
                 * When true, the end of the seat deal starts the four-card table animation instead
                 * of showing the table and the turn.
                 */
                private boolean continueWithAnimationCardsToTable;
                /**
                 * Index in cardsToMove of the face card now moving; the cards move one after
                 * another to the same end point.
                 */
                private int currentCardInMovement;
                
                public Refresco(GameField gameField,Context context) {
                        super();
                        this.gameField=gameField;
                        this.context=context;
        				// Sets the tick from speedFast before the thread starts.
        				setSleepTime();
                }
                
				@Override
                public void run() {
                	// The thread ends once the game is finished or the screen destroyed.
                	while (!gameField.gameFinished) {
        				// Reset every loop, so the 60 ms deal tick lasts only while a deal runs.
        				setSleepTime();
                	if (!paused) {
                		// Each step, and the turn that it may hand on to, holds the view's lock, as
                		// touches do, so that the two threads never change the card lists at once.
                		synchronized (gameField) {
                		if (movingCardsDeal) {
                			moveCardsDeal();
                			sleepTime = 60;
                		}
                		if (movingCards) {
                			moveCards();                		
                		}
                		}
                	    // postInvalidate requests the redraw from this thread, since invalidate
                	    // must be called on the UI thread.
                	    gameField.postInvalidate();
            			try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
                    }
                	}
                }
                
                /**
                 * Lets go of the view's lock while it waits, so that the view is drawn meanwhile.
                 */
                public void esperar(int breve) {
        			try {
						synchronized (gameField) {
							// wait needs the monitor held, hence the synchronized block; it
							// returns after breve ms unless the view is notified first.
							gameField.wait(breve);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
                
                /**
                 * Stops animation steps and drawing until continueGame; saveMove brackets its list
                 * edits with this pair.
                 */
                public void pauseGame() {
                        gameField.postInvalidate();
                        paused=true;
                }
                
                public void continueGame() {
                        paused=false;
                }
                
                /**
                 * Sets up the card-back deal from the dealer's deal point: totalCardsToDeal cards
                 * to each seat, starting with the current player, then each following seat, the
                 * dealer last. With 2 players the targets are the current player and the dealer.
                 * With 3 players slot 3 is empty, and the deal jumps from target 2 to the dealer
                 * in slot 4. The first card back is placed at the start and shown at once.
                 */
                private void startAnimationDealCards(int dealer, int totalCardsToDeal,boolean continueWithAnimationCardsToTable) {
                                pointIni = players.get(dealer).getPositionDealCards((int) controlBoard.getBoardHeight());
                                numSteps1 = -1;
                                numSteps2 = -1;
                                numSteps3 = -1;
                                numSteps4 = -1;
                                // deal order: current player, the following ones and the dealer last
                                int player1 = gameField.currentPlayer;
                                int player2 = player1 + 1;
                                int player3 = -1;
                                int player4 = dealer;
                                if (player2==players.size()) player2=0;
                                // The seat after the current player is the dealer only with 2
                                // players; that seat then becomes target 2, and slot 4 is left
                                // empty. Example: 2 players, dealer 0, current 1: player2 wraps to
                                // 0, the dealer.
                                if ( player2 != dealer) {
                                        player3 = player2 + 1;
                                        if (player3==players.size()) player3=0;
                                        // With 3 players the seat after player2 is the dealer, so
                                        // slot 3 stays empty and the dealer is served from slot 4.
                                        if (player3==dealer) player3 = -1;
                                } else {
                                        player2 = dealer;
                                        player4 = -1;
                                }
                                
                                if ( player1 != -1 ) {
                                        pointEnd1 = players.get(player1).getPositionReceiveCards((int) controlBoard.getBoardHeight());
                                        numSteps1 = calcNumSteps(pointIni.x,pointIni.y,pointEnd1.x,pointEnd1.y);
                                } else {
                                        pointEnd1 = new Point(-1,-1);
                                }
                                
                                if ( player2 != -1 ) {
                                        pointEnd2 = players.get(player2).getPositionReceiveCards((int) controlBoard.getBoardHeight());
                                        numSteps2 = calcNumSteps(pointIni.x,pointIni.y,pointEnd2.x,pointEnd2.y);
                                } else {
                                        pointEnd2 = new Point(-1,-1);
                                }
                                
                                if ( player3 != -1 ) {
                                        pointEnd3 = players.get(player3).getPositionReceiveCards((int) controlBoard.getBoardHeight());
                                        numSteps3 = calcNumSteps(pointIni.x,pointIni.y,pointEnd3.x,pointEnd3.y);
                                } else {
                                        pointEnd3 = new Point(-1,-1);
                                }
                                
                                if ( player4 != -1 ) {
                                        pointEnd4 = players.get(player4).getPositionReceiveCards((int) controlBoard.getBoardHeight());
                                        numSteps4 = calcNumSteps(pointIni.x,pointIni.y,pointEnd4.x,pointEnd4.y);
                                } else {
                                        pointEnd4 = new Point(-1,-1);
                                }
                              
                                currentStep = 1;
                                totalSteps = numSteps1;
                                // At least one step, so a zero-length route still gives a finite
                                // step.
                                if (totalSteps<1) totalSteps=1;
                                float incX;
                                float incY;
                                
                                incX = pointEnd1.x - pointIni.x;
                                incY = pointEnd1.y - pointIni.y;
                              
                                stepX = incX / totalSteps;
                                stepY = incY / totalSteps;
                                
                                currentAnimation=1;
                                currentCard=1;
                                this.totalCardsToDeal = totalCardsToDeal;
                                
                                idCardReverse=0;
                                cardsReverse.get(idCardReverse).setXY(pointIni.x,pointIni.y);
                        		cardsReverse.get(idCardReverse).setVisible(true);
                                
                                // Set last: the refresher takes deal steps only once it sees this
                                // flag, so the route fields above must be ready first.
                                movingCardsDeal=true;
                                
                                this.continueWithAnimationCardsToTable = continueWithAnimationCardsToTable;
                }

                /**
                 * Sets up the table deal: one card back to each of four spots at 80, 120, 160 and
                 * 200 dip across, at the vertical middle of the space above the board. It ends the
                 * chain, so when it finishes the table cards are shown and the turn begins.
                 */
                private void startAnimationCardsToTable(int dealer) {
                                
                        pointIni = players.get(dealer).getPositionDealCards((int) controlBoard.getBoardHeight());
                      
                        numSteps1 = -1;
                        numSteps2 = -1;
                        numSteps3 = -1;
                        numSteps4 = -1;
                        
                        
            			// Example: screen height 800 and board height 160 give posY 320.
            			int posY=(int) ((dip.getScreenHeight() - controlBoard.getBoardHeight()) / 2);
            			pointEnd1 = new Point(dip.getDipWidth(80),posY);
            			numSteps1 = calcNumSteps(pointIni.x,pointIni.y,pointEnd1.x,pointEnd1.y);
                        pointEnd2 = new Point(dip.getDipWidth(120),posY);
                        numSteps2 = calcNumSteps(pointIni.x,pointIni.y,pointEnd2.x,pointEnd2.y);
                        pointEnd3 = new Point(dip.getDipWidth(160),posY);
                        numSteps3 = calcNumSteps(pointIni.x,pointIni.y,pointEnd3.x,pointEnd3.y);
                        pointEnd4 = new Point(dip.getDipWidth(200),posY);
                        numSteps4 = calcNumSteps(pointIni.x,pointIni.y,pointEnd4.x,pointEnd4.y);
                            
                        currentStep = 0;
                        totalSteps = numSteps1;
                        if (totalSteps<1) totalSteps=1;
                        float incX;
                        float incY;
                  
                        incX = pointEnd1.x - pointIni.x;
                        incY = pointEnd1.y - pointIni.y;
                      
                        stepX = incX / totalSteps;
                        stepY = incY / totalSteps;
                        
                        currentAnimation=1;
                        currentCard=1;
                        // One card per spot, so each spot is its own target.
                        totalCardsToDeal = 1;
                        
                        idCardReverse=0;
                        cardsReverse.get(idCardReverse).setXY(pointIni.x,pointIni.y);
                		cardsReverse.get(idCardReverse).setVisible(true);
                        movingCardsDeal=true;
                        continueWithAnimationCardsToTable = false;
                }


                /**
                 * Capture route: collects the selected table cards and sends them one by one to
                 * the current player's selected hand card, or to the seat itself when no hand card
                 * is selected. Nothing starts when no table card is selected.
                 */
                private void startAnimationMove1() {
                	
                	cardsToMove = new ArrayList<CardInfo>();
        			cardsToMove.clear();
        			
        			for (CardInfo cardTable: table.getCardInfo()) {
        				if (cards.get(cardTable.getNumber()).isSelected()) {
        					cardsToMove.add(cardTable);
        				}
        			}

        			if (cardsToMove.size()>0) {

        				currentCardInMovement = 0;
        				int iniX = (int)cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX();
        				int iniY = (int)cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY();
        				pointIni = new Point(iniX, iniY);
    					// The seat is the default end point; any selected hand card overrides it,
    					// the last one in hand order winning.
    					pointEnd1 = new Point((int)players.get(currentPlayer).getX(), (int)players.get(currentPlayer).getY());
        				for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
        					if (cards.get(cardPlayer.getNumber()).isSelected()) {
        						int endX = (int)cards.get(cardPlayer.getNumber()).getX();
                				int endY = (int)cards.get(cardPlayer.getNumber()).getY();
            					pointEnd1.set(endX, endY);
        					}
        				}
        				if (pointEnd1.x!=-1 && pointEnd1.y!=-1) {
        					currentStep = 0;
        					totalSteps = calcNumSteps(pointIni.x,pointIni.y,pointEnd1.x,pointEnd1.y);

        					float incX;
        					float incY;

                  
        					incX = pointEnd1.x - pointIni.x;
        					incY = pointEnd1.y - pointIni.y;

        					stepX = incX / totalSteps;
        					stepY = incY / totalSteps;

        					movingCards=true;
        				}
        			}
        		}
                

                
				/**
				 * 80 ms per tick when fast, 120 ms otherwise.
				 */
				private void setSleepTime() {
					if (speedFast) {
						sleepTime=80;
					} else {
						sleepTime=120;
					}
				}
				
				/**
				 * Drop route: sends the selected hand card to the horizontal centre, 40 dip above
				 * the vertical middle of the space above the board. Example: width 480, screen
				 * height 800, board 160 and 40 dip = 60 give the end point (240, 260).
				 */
				private void startAnimationMove2() {
            	
                	cardsToMove = new ArrayList<CardInfo>();
        			cardsToMove.clear();
        			
    				for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
    					if (cards.get(cardPlayer.getNumber()).isSelected()) {
    						cardsToMove.add(cardPlayer);
    					}
    				}

        			if (cardsToMove.size()>0) {

        				currentCardInMovement = 0;
        				int iniX = (int)cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX();
        				int iniY = (int)cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY();
        				pointIni = new Point(iniX, iniY);
    					pointEnd1 = new Point(-1,-1);
    					
            			int endX=dip.getScreenWidth() / 2;
            			int endY=(int) ((dip.getScreenHeight() - controlBoard.getBoardHeight()) / 2) - dip.getDipHeight(40);
    					pointEnd1.set(endX, endY);
    					
        				if (pointEnd1.x!=-1 && pointEnd1.y!=-1) {
        					currentStep = 0;
        					totalSteps = calcNumSteps(pointIni.x,pointIni.y,pointEnd1.x,pointEnd1.y);

        					float incX;
        					float incY;

                  
        					incX = pointEnd1.x - pointIni.x;
        					incY = pointEnd1.y - pointIni.y;

        					stepX = incX / totalSteps;
        					stepY = incY / totalSteps;

        					movingCards=true;
        				}
        			}
        		}

                /**
                 * One tick of a face-card route: moves the current card by one step while
                 * currentStep is at most totalSteps. After that it routes the next card in
                 * cardsToMove from its own position to the same end point; when none is left it
                 * clears movingCards and calls finishMoveStep3, which then runs on this thread
                 * under the view's lock.
                 */
                private void moveCards() {
                	
                	if (currentStep <= totalSteps) {
            				
            			float nextPosX = cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX() + stepX;
        				float nextPosY = cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY() + stepY;
        				cards.get(cardsToMove.get(currentCardInMovement).getNumber()).setXY(nextPosX, nextPosY);
        				
        			} else {
        				currentCardInMovement++;
        				if (currentCardInMovement<cardsToMove.size()) {
            				int iniX = (int)cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX();
            				int iniY = (int)cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY();
            				pointIni = new Point(iniX, iniY);
            				
        					currentStep = 0;
        					totalSteps = calcNumSteps(pointIni.x,pointIni.y,pointEnd1.x,pointEnd1.y);

        					float incX;
        					float incY;

                  
        					incX = pointEnd1.x - pointIni.x;
        					incY = pointEnd1.y - pointIni.y;

        					stepX = incX / totalSteps;
        					stepY = incY / totalSteps;

        					movingCards=true;
                    		
        				} else {        				
        					movingCards=false;	
        					gameField.finishMoveStep3();
        				}
        			}
                    currentStep++;
                }
                
                /**
                 * One tick of the deal: moves the card back in flight. When its route ends, it
                 * plays the deal sound if sound is on and counts the card. It then either launches
                 * the next card back to the same or the next target, skips empty slot 3 to reach
                 * slot 4, or, with no target left, hides all card backs and starts the table deal
                 * or shows the table and the turn.
                 */
                private void moveCardsDeal() {
                	
                	if (currentStep <= totalSteps) {
            				
                		cardsReverse.get(idCardReverse).setX(cardsReverse.get(idCardReverse).getX() + stepX);
                		cardsReverse.get(idCardReverse).setY(cardsReverse.get(idCardReverse).getY() + stepY);
        			} else {
        				
                        if (sound) {
                        	mpDealCard.start();
                        }

        				// Example with 3 cards per seat: currentCard runs 1, 2, 3 for one target,
        				// then currentAnimation goes up and currentCard returns to 1.
        				if (currentCard < totalCardsToDeal) {
        					currentCard++;
        				} else {
        					currentAnimation++;
        					currentCard=1;
        				}
        				
        				if (numSteps1!=-1 && currentAnimation==1) {
    						idCardReverse++;
    						cardsReverse.get(idCardReverse).setXY(pointIni.x,pointIni.y);
                			cardsReverse.get(idCardReverse).setVisible(true);
        					currentStep = 0;
        					totalSteps = numSteps1;
        					if (totalSteps<1) totalSteps=1;
        					float incX;
        					float incY;
                      
        					incX = pointEnd1.x - pointIni.x;
        					incY = pointEnd1.y - pointIni.y;
          
        					stepX = incX / totalSteps;
        					stepY = incY / totalSteps;
        				} else if (numSteps2!=-1 && currentAnimation==2) {
    						idCardReverse++;
    						cardsReverse.get(idCardReverse).setXY(pointIni.x,pointIni.y);
                			cardsReverse.get(idCardReverse).setVisible(true);
        					currentStep = 0;
        					totalSteps = numSteps2;
        					if (totalSteps<1) totalSteps=1;
        					float incX;
        					float incY;
                      
        					incX = pointEnd2.x - pointIni.x;
        					incY = pointEnd2.y - pointIni.y;
          
        					stepX = incX / totalSteps;
        					stepY = incY / totalSteps;
        				} else if (numSteps3!=-1 && currentAnimation==3) {
    						idCardReverse++;
    						cardsReverse.get(idCardReverse).setXY(pointIni.x,pointIni.y);
                			cardsReverse.get(idCardReverse).setVisible(true);
        					currentStep = 0;
        					totalSteps = numSteps3;
        					if (totalSteps<1) totalSteps=1;
        					float incX;
        					float incY;
                      
        					incX = pointEnd3.x - pointIni.x;
        					incY = pointEnd3.y - pointIni.y;
          
        					stepX = incX / totalSteps;
        					stepY = incY / totalSteps;
        				} else {
        					// Slot 3 is empty here with 2 or 3 players, so the deal jumps to slot
        					// 4; with 2 players slot 4 is empty too, and the deal ends.
        					if (currentAnimation==3) {
        						currentAnimation=4;
        					}
        					if (numSteps4!=-1 && currentAnimation==4) {
        						idCardReverse++;
        						cardsReverse.get(idCardReverse).setXY(pointIni.x,pointIni.y);
                    			cardsReverse.get(idCardReverse).setVisible(true);
        						currentStep = 0;
        						totalSteps = numSteps4;
        						if (totalSteps<1) totalSteps=1;
        						float incX;
        						float incY;
                      
        						incX = pointEnd4.x - pointIni.x;
        						incY = pointEnd4.y - pointIni.y;

        						stepX = incX / totalSteps;
        						stepY = incY / totalSteps;
        					} else {

        						movingCardsDeal=false;
                    			for (ControlObject auxCards:cardsReverse) {
                    				auxCards.setVisible(false);
                    			}
        				
        						if (continueWithAnimationCardsToTable) {
        							// Starts from the dealer's deal point, read from the view's
        							// dealer field.
        							startAnimationCardsToTable(dealer);
        						} else {
	        						// Table cards become visible only now, and showsPlayerTurn
	        						// starts the turn.
	        						setCardsOnTableVisible();
            						showsPlayerTurn();
        						}
        					}
        				}
                    }
                    currentStep++;	
                	
                }

                /**
                 * Number of 20-dip steps for a route, cut to an int. Straight horizontal or
                 * vertical routes use the difference along that axis, others the straight-line
                 * length. Example: 300 px with 20 dip = 30 px gives 10 steps; a route shorter than
                 * one step gives 0, which the deal routes raise to 1.
                 */
                private int calcNumSteps(float iniX,float iniY,float endX,float endY) {
                			
                        float distance=0;
                        if (iniY == endY) {
                                distance = Math.abs(endX - iniX);
                        }
                    
                        if (iniX == endX) {
                                distance = Math.abs(endY - iniY);
                        }
                    	
                    	int numSteps=0;
                        
                    	if (distance!=0) {
                    		numSteps = (int)distance / dip.getDipHeight(20);
                    	} else {
                            float catetoX = Math.abs(endX - iniX);
                            float catetoY = Math.abs(endY - iniY);

                            distance = (float)Math.sqrt(catetoX*catetoX + catetoY*catetoY);
                        	
                    		numSteps = (int)distance / dip.getDipHeight(20);
                		}
                        return numSteps;
                }

                
        }

        /**
         * Builds all sprites, seats and sounds, positions the board, panel, OK button and deck,
         * then starts the refresher thread and the first block. deckDesign and cardDesign come
         * from the activity's fields.
         */
        public GameField(Context context,Dip dip, int numberOfPlayers,
            	boolean player2Human,boolean player3Human,boolean player4Human,
            	String player1Name,String player2Name,String player3Name,String player4Name ) {

        	super(context);

        	setFocusable(true);

			internalCounter=0;
        	controlBoard = null;
    		deck = null;
    		players = null;
    		lastPlayerWonCards=0;
    		cards = null;
    		table = null;
    		instructionsText1 = "";
    		instructionsText2 = "";
    		ia = null;
            cardsTableOnTop = false;
            firstMove = false;
    		dealerChip = null;
    		buttonOK = null;
    		mpDealCard = null;
    		mpShuffleCards = null;
    		mpTouch = null;
            
            this.context = context;
            
            // Each of these is null if the sound cannot be created; releaseResources checks for
            // that.
            mpDealCard = MediaPlayer.create(context, R.raw.deal);
            mpShuffleCards = MediaPlayer.create(context, R.raw.suffle);
            mpTouch = MediaPlayer.create(context, R.raw.touch);

            gameFinished = false;

        	controlBoard = new ControlBoard(context,dip.getScreenWidth());
    		
        	panelInfo = new PanelInfo(context,dip, R.drawable.panelturno, WIDTH_PANEL_INFO);
    		
        	buttonOK = new Boton(context, dip, R.drawable.buttonok_off, WIDTH_BUTTON_OK, "", R.color.cwhite,R.drawable.buttonok_on);

        	// Unknown design numbers fall back to design 1, as for the card backs below.
        	switch (deckDesign) {	
        		case 1:
                	this.deck = new Deck(context, dip, R.drawable.deck1, WIDTH_DECK, cardDesign );
        			break;
        		case 2:
                	this.deck = new Deck(context, dip, R.drawable.deck2, WIDTH_DECK, cardDesign );
        			break;
        		case 3:
                	this.deck = new Deck(context, dip, R.drawable.deck3, WIDTH_DECK, cardDesign );
                	break;
        		default:
                	this.deck = new Deck(context, dip, R.drawable.deck1, WIDTH_DECK, cardDesign );
        	}
        		
        	cards = this.deck.getAllCards();

        	ia = new IA(); 

        	players = new ArrayList<Player>();

        	// Seat 0 is always human; seats 1 to 3 are created only for player counts above 1, 2
        	// and 3.
        	players.add(new Player(context, dip, R.drawable.playerempty, WIDTH_PLAYER,true,0, numberOfPlayers, player1Name));
               
        	if (numberOfPlayers>1) players.add(new Player(context, dip, R.drawable.playerempty, WIDTH_PLAYER,player2Human, 1, numberOfPlayers, player2Name));
        	if (numberOfPlayers>2) players.add(new Player(context, dip, R.drawable.playerempty, WIDTH_PLAYER,player3Human, 2, numberOfPlayers, player3Name));
        	if (numberOfPlayers>3) players.add(new Player(context, dip, R.drawable.playerempty, WIDTH_PLAYER, player4Human, 3, numberOfPlayers, player4Name));

        	this.numberOfPlayers=numberOfPlayers;

        	dealerChip = new ControlObject(context,dip,R.drawable.dealer,WIDTH_DEALER_CHIP);

        	table = new Player(context, dip, R.drawable.player, WIDTH_PLAYER,false,4, numberOfPlayers, "");
        	
    		int drawableReverse=0;
        	switch (deckDesign) {	
        		case 1:
                	drawableReverse = R.drawable.reverse1;
        			break;
        		case 2:
                	drawableReverse = R.drawable.reverse2;
        			break;
        		case 3:
                	drawableReverse = R.drawable.reverse3;
                	break;
        		default:
                	drawableReverse = R.drawable.reverse1;
        	}
        	
        	
        	cardsReverse = new ArrayList <ControlObject> ();
        	// Inclusive bound, giving indexes 0 to MAX_NUMBER_OF_REVERSE_CARDS, all hidden until a
        	// deal shows them.
        	for (int i=0; i<=MAX_NUMBER_OF_REVERSE_CARDS; i++) {
                cardsReverse.add(new ControlObject(context,dip,drawableReverse,WIDTH_CARD));
                cardsReverse.get(i).setVisible(false);
        	}
        	


        	topPositionDisplay=dip.getDipHeight(50);

        	// The board must be placed before its Y is read for bottomPositionDisplay and the OK
        	// button.
        	fitControlBoard();

        	bottomPositionDisplay=(int) controlBoard.getY();

    		panelInfo.centerInScreen(topPositionDisplay,dip.getScreenHeight());
        	
            // OK button at the board's right side, 20 dip in from its edge, a quarter of the way
            // down the board.
            buttonOK.setX((controlBoard.getBoardWidth() - buttonOK.getControlWidth()  - dip.getDipWidth(20)));
            buttonOK.setY((controlBoard.getY() + (controlBoard.getBoardHeight() * 0.25f)));

			deck.setXY(2,topPositionDisplay);
			
        	// The refresher must exist before startGame, which starts the deal animation through
        	// it.
        	refresh = new Refresco(this,context);
    		
    		Thread t = new Thread(refresh);
    		   t.start();

        	startGame();
        	
        }
        
        private void endGame() {
        	gameFinished = true;
        }

        /**
         * Picks a dealer uniformly among the seats; the first player is the next seat, wrapping to
         * 0. Example: 3 seats and dealer 2 give current player 0.
         */
        private void setRandomDealerAndCurrentPlayer() {
        	int dealer = (int)(Math.random() * players.size());
        	int currentPlayer;
        	
        	if (dealer==players.size()-1) {
        		currentPlayer=0;
        	} else {
        		currentPlayer=dealer+1;
        	}

        	setDealerAndCurrentPlayer(dealer,currentPlayer);
        }
        
        /**
         * Sets the flags on every seat and then the fields, so one seat is marked current and one
         * dealer.
         */
        private void setDealerAndCurrentPlayer(int _dealer,int _currentPlayer) {
        	for (int i=0; i<players.size(); i++) {
        		if (i==_currentPlayer) {
            		players.get(i).setCurrent(true);
        		} else {
            		players.get(i).setCurrent(false);
        		}
        		
        		if (i==_dealer) {
            		players.get(i).setDealer(true);
        		} else {
            		players.get(i).setDealer(false);
        		}
        	}
        	
        	dealer=_dealer;
        	currentPlayer=_currentPlayer;
        }
		
        /**
         * Called once, from the constructor; later blocks come from onActivityResult through
         * nextDealer and startBlock.
         */
        private void startGame() {
        	setRandomDealerAndCurrentPlayer();
        	startBlock();
        }

        /**
         * Moves the dealer one seat on and makes the seat after it current. Example: 4 seats and
         * dealer 3 give dealer 0 and current player 1.
         */
        private void nextDealer() {
        	int newDealer;
        	int newCurrentPlayer;
        	
        	if (dealer==players.size()-1) {
        		newDealer=0;
        	} else {
        		newDealer=dealer+1;
        	}
        	
        	if (newDealer==players.size()-1) {
        		newCurrentPlayer=0;
        	} else {
        		newCurrentPlayer=newDealer+1;
        	}
        	
        	setDealerAndCurrentPlayer(newDealer,newCurrentPlayer);
        }

        /**
         * Starts a block: clears every hand and the table, resets the block counters, places the
         * seats, shuffles, and deals 3 cards to each seat and 4 to the table. It then starts the
         * deal animation chained to the table animation. The card lists are filled before the
         * animation runs; setCardsOnTableVisible shows the table cards only when it ends.
         */
        private void startBlock() {

        	firstMove=true;
        	lastMoveDone=false;
        	deleteCardsFromPlayers();
        	
        	deleteParcialPointsPlayers();
        	
        	setPositionPlayers();
        	
        	deck.shuffle();
        	writeInstructions(getResources().getString(R.string.dealingcards),"");
        	dealCards();
        	dealCardsToTable();
        	unselectAllCards();
        	
        	refresh.startAnimationDealCards(dealer,NUMBER_OF_CARDS_PER_DEAL,true);
        }

        /**
         * Begins a turn: shows the OK button and the hand that may be seen, and clears the current
         * seat's hand selection. Then it either runs the block's first-move check, plays the
         * computer's move with a simulated OK press, or prompts the human.
         */
        private void startMove() {

        	buttonOK.setVisible(true);
        	showPlayerCards();

        	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
        		if (cards.get(cardPlayer.getNumber()).isSelected()) {
            		cards.get(cardPlayer.getNumber()).setDrawableToOriginal();
            		cards.get(cardPlayer.getNumber()).setSelected(false);
        		}
        	}
        		
        	if (firstMove) {

        		handFull();
        		
        	} else {
        		if (!players.get(currentPlayer).isHuman()) {
        					ia.move();
        					// pressed=true skips the touch test, and for a computer seat showMove
        					// goes straight to finishMoveStep2, so this one call runs both OK
        					// steps.
        					buttonOKTouch(0,0,true);
        		} else {
        			startHumanMove();
        		}
        	}
        }

		/**
		 * Runs once per block, before the first turn. When the four table cards add up to 15, the
		 * dealer takes them all through the normal move steps, and since nextPlayer then advances
		 * from the dealer, the turn passes to the seat after the dealer. Otherwise the first turn
		 * starts normally. Example: table 1, 3, 5, 6 sums to 15 and goes to the dealer.
		 */
		private void handFull() {
			int sumCards=0;
			for (CardInfo cardTable: table.getCardInfo()) {
				sumCards += cards.get(cardTable.getNumber()).getValor();
			}
			if (sumCards == CORRECT_VALUE_CARDS) {
				currentPlayer=dealer;
				for (CardInfo cardTable: table.getCardInfo()) {
					cards.get(cardTable.getNumber()).setSelected(true);
				}
				finishMoveStep1();
				firstMove=false;
				return;
			}
			
			// Cleared before the recursive startMove, so that call takes the normal branch.
			firstMove=false;
			startMove();
		}
		
		/**
		 * Runs the search only to pick the hint text. With help on, the message tells the player
		 * whether a 15 can be made; with help off, it only announces the turn.
		 */
		private void startHumanMove() {
			ia.findCards();
			
			if (help) {
     			if (ia.cardsSelectedToPlay.size()==0) {
         			String message2 = getResources().getString(R.string.ifyoucannotsum15);
                    String message1 = getResources().getString(R.string.justselectacardtoplay);
        			writeInstructions(message2,message1);
     			} else {
         			String message2 = getResources().getString(R.string.selectoneofyourcards);
                    String message1 = getResources().getString(R.string.andanyofthetable);
        			writeInstructions(message2,message1);
     			}
        	} else {
     			String message2 = getResources().getString(R.string.yourturn);
                String message1 = "";
     			writeInstructions(message2,message1);
        	}
		}

        private void deleteCardsFromPlayers() {
			for (int i=0; i<players.size(); i++) {
				players.get(i).deleteCardInfo();
			}
			table.deleteCardInfo();
        }
        
        private void deleteParcialPointsPlayers() {
			for (int i=0; i<players.size(); i++) {
				players.get(i).resetParcialPoints();
			}
        }

        private void summarizeCardsAllPlayers() {
			for (int i=0; i<players.size(); i++) {
				summarizeCardsOnePlayer(i);
			}
        }
        
        /**
         * Adds to the seat's counts for each card in its list: one card, one gold for palo 1, one
         * seven for value 7, and one seven of palo 1 when both hold.
         */
        private void summarizeCardsOnePlayer(int player) {
        	
        	for (CardInfo cardPlayer:players.get(player).getCardInfo()) {
        		players.get(player).incrNumberOfCards();
        		if (cards.get(cardPlayer.getNumber()).getPalo()==1) {
        			players.get(player).incrNumberOfGolds();
        		}
        		if (cards.get(cardPlayer.getNumber()).getValor()==7) {
        			players.get(player).incrNumberOfSevens();
            		if (cards.get(cardPlayer.getNumber()).getPalo()==1) {
            			players.get(player).incrNumberOf7Golds();
            		}
        		}
        	}

        }
        
        /**
         * Scores the block. Each seat holding the most cards gets a point, and likewise for most
         * golds and most sevens, with every tied seat getting it. The seat with the seven of palo
         * 1 gets one more, then each full adds a point, to both block points and running total.
         * Example: cards 22 and 18, golds 6 and 4, sevens 2 and 2, the second seat holding the
         * seven of palo 1 and one full: each seat gets 3.
         */
        private void summarizePointsAllPlayers() {
        	
        	int maxCards;
        	int maxGolds;
        	int maxSevens;
        	
       		maxCards=0;
        	summarizeCardsAllPlayers();
			for (int i=0; i<players.size(); i++) {
				if (players.get(i).getNumberOfCards()>maxCards) {
					maxCards=players.get(i).getNumberOfCards();
				}
			}

       		maxGolds=0;
			for (int i=0; i<players.size(); i++) {
				if (players.get(i).getNumberOfGolds()>maxGolds) {
					maxGolds=players.get(i).getNumberOfGolds();
				}
			}

       		maxSevens=0;
			for (int i=0; i<players.size(); i++) {
				if (players.get(i).getNumberOfSevens()>maxSevens) {
					maxSevens=players.get(i).getNumberOfSevens();
				}
			}
			
			for (int i=0; i<players.size(); i++) {
				if (players.get(i).getNumberOfCards()==maxCards) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}
				if (players.get(i).getNumberOfGolds()==maxGolds) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}
				if (players.get(i).getNumberOfSevens()==maxSevens) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}
				// Counted only when the count is exactly 1.
				if (players.get(i).getNumberOf7Golds()==1) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}
				players.get(i).setPoints(players.get(i).getPoints()+players.get(i).getNumberOfFulls());
				players.get(i).setTotalPoints(players.get(i).getTotalPoints()+players.get(i).getNumberOfFulls());

				System.out.println("2222222222222222222 end summarize");
			}
			
        		
        }
        
        
        private int getValueCardsSelectedOnTable() {
        	int result=0;
    		for (CardInfo cardTable: table.getCardInfo()) {
    			if (cards.get(cardTable.getNumber()).isSelected()) {
    				result += cards.get(cardTable.getNumber()).getValor();
    			}
    		}
    		return result;
        }
        
        private int getValueAllCardsOnTable() {
        	int result=0;
    		for (CardInfo cardTable: table.getCardInfo()) {
    				result += cards.get(cardTable.getNumber()).getValor();
    		}
    		return result;
        }
        
        /**
         * Sums the selected hand cards; callers treat a result above 0 as a hand card being
         * selected.
         */
        private int getValueCardCurrentPlayer() {
        	int result=0;
           	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
           		if (cards.get(cardPlayer.getNumber()).isSelected()) {
           			result += cards.get(cardPlayer.getNumber()).getValor();
           		}
           	}
           	return result;
        }
        
        private int getTotalValueCards() {
        	int result=0;
        	result += getValueCardsSelectedOnTable();
        	result += getValueCardCurrentPlayer();
        	return result;
        }
        
        /**
         * Accepts a move when a hand card is selected and either no table card is selected (a
         * drop) or the selected cards total 15 (a capture); otherwise it writes the reason and
         * returns false. Example: hand 7 with table 3 and 5 passes; hand 7 with table 3 alone
         * reports a sum of 10.
         */
        private boolean checkIfMoveIsCorrect() {
        	
        	boolean result = true;
        	
			if (getValueCardCurrentPlayer()>0) {

				if (getTotalValueCards()!=CORRECT_VALUE_CARDS && getValueCardsSelectedOnTable()!=0) {
                    String message1 = getResources().getString(R.string.yourcardssum) + " " + getTotalValueCards();
                    String message2 = getResources().getString(R.string.youneedtosum) + " " + CORRECT_VALUE_CARDS;
                    writeInstructions(message1,message2);
					result=false;
				}

			} else {
                String message1 = getResources().getString(R.string.youhavetoselectone);
                String message2 = getResources().getString(R.string.ofyourcardstoplay);
                writeInstructions(message1,message2);
				result=false;
			}
			return result;
        }

        /**
         * End of block with cards left on the table: selects them all and sends them to the seat
         * that captured last.
         */
        private void finishLastMove() {
			for (CardInfo cardTable: table.getCardInfo()) {
				cards.get(cardTable.getNumber()).setSelected(true);
			}
			
			currentPlayer = lastPlayerWonCards;
        	refresh.startAnimationMove1();				

		}

        private void finishMoveStep1() {
        	showMove();
        }

        /**
         * Second OK step: resets the button, then either starts the capture route and counts a
         * full while the selection is still in place, or starts the drop route. The end of the
         * route calls finishMoveStep3.
         */
        private void finishMoveStep2() {
        	
        	buttonOK.setState(0);

        	if (getValueCardsSelectedOnTable()>0) {
            	refresh.startAnimationMove1();
            	checkFull();
            	cardsTableOnTop=true;
        	} else {
            	refresh.startAnimationMove2();
            	cardsTableOnTop=false;
        	}
        }

        /**
         * Runs when a face-card route ends: records the move and passes the turn. When the deck
         * and all hands are empty and the table held cards before the move,
         * giveCardsToLastPlayerWon runs after nextPlayer and moves what is left on the table into
         * the list of the seat that captured last.
         */
        private void finishMoveStep3() {
			
        	if (deck.isFinished() && !isAnyCardInUse() && getValueAllCardsOnTable()>0) {
            	saveMove();
            	nextPlayer();
            	giveCardsToLastPlayerWon();
        	} else {
            	saveMove();
            	nextPlayer();
        	}
        }

        private void checkFull() {
        	
        	if (isFull()) {
        		players.get(currentPlayer).incrNumberOfFulls();
                String message1 = getResources().getString(R.string.full) +
                    " " + getResources().getString(R.string.forplayer) +
                    " " + players.get(currentPlayer).getName() + "!";
                String message2 = getResources().getString(R.string.welldone);
                writeInstructions(message1,message2);
        	}
        }

        /**
         * A full needs a selected hand card, every table card selected, and a total of exactly 15;
         * an empty table never gives one. Example: table 2 and 6 with hand 7, all selected, is a
         * full; selecting only a 6 with a 9 in hand is not.
         */
        private boolean isFull() {

        	int numberOfSelectedCardsTable=0;
        	int numberOfPoints=0;
        	boolean result=false;
        	
    		for (CardInfo cardTable: table.getCardInfo()) {
    			if (cards.get(cardTable.getNumber()).isSelected()) {
    				numberOfSelectedCardsTable += 1;
    				numberOfPoints += cards.get(cardTable.getNumber()).getValor();
    			}
    		}
    		
    		if (getValueCardCurrentPlayer()>0) {
    			numberOfPoints += getValueCardCurrentPlayer();
    			if (table.getCardInfo().size()>0) {
	    			if (numberOfSelectedCardsTable == table.getCardInfo().size() && numberOfPoints==CORRECT_VALUE_CARDS) {
	    				result=true;
	    			}
    			}
    		}	
			
        	return result;
        }
        
        

        /**
         * Records the move in the card lists while the refresher is paused. A capture appends the
         * selected table cards to the current seat's list, marks its selected hand card as won and
         * hides it, and records the seat in lastPlayerWonCards; a drop moves the selected hand
         * card onto the table. Cards are marked first, then removed by number from the end back,
         * so removals do not disturb the scan.
         */
        private synchronized void saveMove() {
        	
        	refresh.pauseGame();
        	
        	int i;
        	int numberOfSelectedCardsTable=0;
        	
        	for (CardInfo cardTable:table.getCardInfo()) {
        		if (cards.get(cardTable.getNumber()).isSelected()) {
        			numberOfSelectedCardsTable++;
        			players.get(currentPlayer).addCard(cardTable.getNumber(), false, true);	
                    cardTable.setMarkedToRemove(true);
        		}
        	}
        	            
            for (i=table.getCardInfo().size()-1;i>=0;i--) {
                    if (table.getCardInfo().get(i).isMarkedToRemove()) {
                    	table.removeCard(table.getCardInfo().get(i).getNumber());
                    }
            }
        	
        	if (numberOfSelectedCardsTable>0) {
    			lastPlayerWonCards=currentPlayer;
            	for (CardInfo cardPlayer:players.get(currentPlayer).getCardInfo()) {
            		if (cards.get(cardPlayer.getNumber()).isSelected()) {
            			cardPlayer.setInUse(false);
            			cardPlayer.setWon(true);
            			cards.get(cardPlayer.getNumber()).setVisible(false);
            			cards.get(cardPlayer.getNumber()).setSelected(false);
            		}
            	}
        	} else {
            	for (CardInfo cardPlayer:players.get(currentPlayer).getCardInfo()) {
            		if (cards.get(cardPlayer.getNumber()).isSelected()) {
            			table.addCard(cardPlayer.getNumber(),true,false);
            			cardPlayer.setMarkedToRemove(true);
            		}
            	}

            	for (i=players.get(currentPlayer).getCardInfo().size()-1;i>=0;i--) {
                        if (players.get(currentPlayer).getCardInfo().get(i).isMarkedToRemove()) {
                        	players.get(currentPlayer).removeCard(players.get(currentPlayer).getCardInfo().get(i).getNumber());
                        }
                }
        	}
        	
        	refresh.continueGame();
        }
        
        /**
         * True while any seat holds an in-use card; the table is not checked.
         */
        private boolean isAnyCardInUse() {
        	
        	boolean result=false;
        	
			for (int i=0; i<players.size(); i++) {
        		for (CardInfo cardPlayer:players.get(i).getCardInfo()) {
        			if (cardPlayer.isInUse()) {
        				result = true;
        				break;
        			}
        		}
        		if (result) break;
        	}
        	
        	return result;
        }

        private void unselectCardsTableAndPlayers() {
    		for (CardInfo cardTable: table.getCardInfo()) {
    			if (cards.get(cardTable.getNumber()).isSelected()) {
    				cards.get(cardTable.getNumber()).setDrawableToOriginal();
    				cards.get(cardTable.getNumber()).setSelected(false);
    			}
    		}

    		for (Player player: players) {
    			for (CardInfo cardPlayer: player.getCardInfo()) {
    				if (cards.get(cardPlayer.getNumber()).isSelected()) {
    					cards.get(cardPlayer.getNumber()).setDrawableToOriginal();
    					cards.get(cardPlayer.getNumber()).setSelected(false);
    				}
    			}
    		}
        }

        /**
         * Passes the turn to the next seat, wrapping to 0, and turns the seats so a human current
         * player sits at position 0 when more than one human plays. With the deck and all hands
         * empty, it sends leftover table cards to the last capturer or scores the block and opens
         * the summary. If the new seat's hand is empty, it deals 3 cards to each seat without
         * refilling the table. Otherwise it starts the turn, humans through showsPlayerTurn.
         */
        private void nextPlayer() {
        	
        	int newCurrentPlayer = currentPlayer + 1;
			if (newCurrentPlayer>players.size()-1) {
				newCurrentPlayer=0;
			}
			currentPlayer=newCurrentPlayer;
			
			if (getNumberOfHumanPlayers()>1 && players.get(currentPlayer).isHuman()) {
				setPositionPlayers();
			}

			unselectCardsTableAndPlayers();

            String message1 = getResources().getString(R.string.itisturnfor);
            String message2 = players.get(currentPlayer).getName();
			writeInstructions(message1,message2);

			boolean dealAgain = false;
			if (deck.isFinished() && !isAnyCardInUse()) {
				if (getValueAllCardsOnTable()>0) {
					finishLastMove();
    			} else {
    				summarizePointsAllPlayers();
    				showSummary();
    			}
			} else {
				dealAgain = true;
				for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
					if (cardPlayer.isInUse()) {
						dealAgain = false;
						break;
					}
				}
				if (dealAgain) {
					dealCards();
					writeInstructions(getResources().getString(R.string.dealingcards),"");	
					refresh.startAnimationDealCards(dealer,NUMBER_OF_CARDS_PER_DEAL,false);
				} else {
    				if (players.get(currentPlayer).isHuman()) {
    					showsPlayerTurn();
    				} else {
    					startMove();
    				}
				}
			}
        }
        
        /**
         * Moves every card left on the table into the last capturer's list and hides it, marking
         * first and removing from the end back as saveMove does.
         */
        private synchronized void giveCardsToLastPlayerWon() {
        	
        	for (CardInfo cardTable:table.getCardInfo()) {
    			players.get(lastPlayerWonCards).addCard(cardTable.getNumber(), false, true);
    			cards.get(cardTable.getNumber()).setVisible(false);	
                cardTable.setMarkedToRemove(true);
        	}
        	            
            for (int i=table.getCardInfo().size()-1;i>=0;i--) {
                if (table.getCardInfo().get(i).isMarkedToRemove()) {
                	table.removeCard(table.getCardInfo().get(i).getNumber());
                }
            }
        }
        
        /**
         * First OK step: hides the current seat's unselected hand cards and moves them to its
         * seat, and shows the selected one. For a computer seat it places that card at the seat,
         * 20 dip to the left at position 1. A human among several humans must show the move and
         * press OK again; otherwise the second step runs at once.
         */
        private void showMove() {

        	float auxposX;
        	float auxposY;
        	
        	for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
        		if (!cards.get(cardPlayer.getNumber()).isSelected()) {
        			cards.get(cardPlayer.getNumber()).setVisible(false);
        			cards.get(cardPlayer.getNumber()).setX(players.get(currentPlayer).getX());
        			cards.get(cardPlayer.getNumber()).setY(players.get(currentPlayer).getY());
        		} else {
        			cards.get(cardPlayer.getNumber()).setVisible(true);
        			if (!players.get(currentPlayer).isHuman()) {
        				if (players.get(currentPlayer).getPosition() == 1) {
        					auxposX = players.get(currentPlayer).getX()-dip.getDipWidth(20);
        					auxposY = players.get(currentPlayer).getY();
                			cards.get(cardPlayer.getNumber()).setXY(auxposX,auxposY);
        				} else {
        					auxposX = players.get(currentPlayer).getX();
        					auxposY = players.get(currentPlayer).getY();
                			cards.get(cardPlayer.getNumber()).setXY(auxposX,auxposY);
        				}
        			}
        		}
        	}
        	
			if (players.get(currentPlayer).isHuman() && getNumberOfHumanPlayers()>1) {
                String message1 = getResources().getString(R.string.showyourmovetoopponents);
                String message2 = getResources().getString(R.string.andthenpressokbutton);
				writeInstructions(message1,message2);
			} else {
				finishMoveStep2();
			}
        	
        }

        /**
         * Turns the seats when the current player is human, then recomputes each seat's image and
         * place from the board height and moves the dealer chip to the dealer's spot.
         */
        private void setPositionPlayers() {

        	if (players.get(currentPlayer).isHuman()) setPositionCurrentPlayerTo0();
        	
			for (Player player: players) {
				player.setImageRotation();
				player.setPositionForPlayer((int)controlBoard.getBoardHeight());
			}

			Point auxPoint;
			auxPoint = players.get(dealer).getPositionDealerChip((int)controlBoard.getBoardHeight());
			dealerChip.setXY(auxPoint.x,auxPoint.y);

        }

        private int getNumberOfHumanPlayers() {
        	int result=0;
        	
        	for (Player player: players) {
        		if (player.isHuman()) result++;
        	}
        	return result;
        }
        
        private void rotatePositionPlayers() {
			for (Player player: players) {
				if (player.getPosition()==numberOfPlayers-1) {
					player.setPosition(0);
				} else {
					player.setPosition(player.getPosition()+1);
				}
			}
        }
        
        /**
         * Acts only when more than one human plays: rotates until the current seat is at position
         * 0. Each rotation adds 1 to every position, wrapping at numberOfPlayers; with 3 players,
         * position 2 reaches 0 after one rotation.
         */
        private void setPositionCurrentPlayerTo0() {
        	
        	if (getNumberOfHumanPlayers()<=1) return;
        	if (players.get(currentPlayer).getPosition() == 0) return;

        	while (players.get(currentPlayer).getPosition()!=0) {
        		rotatePositionPlayers();
        	}
        }
        
        private void setCardsOnTableVisible() {
        	for (CardInfo cardTable: table.getCardInfo()) {
        		cards.get(cardTable.getNumber()).setVisible(true);
        	}
        	
        	setPositionCardsOnTable();
        }
        
        /**
         * Gives each visible table card its slot index in list order.
         */
        private void setPositionCardsOnTable() {
        	int idOnTable=0;
        	for (CardInfo cardTable: table.getCardInfo()) {
        		if (cards.get(cardTable.getNumber()).isVisible()) {
        			cards.get(cardTable.getNumber()).setPosition(idOnTable);
            		idOnTable++;
        		}
        	}
        }

        /**
         * Draws hand cards and table cards in the order cardsTableOnTop sets, so captured table
         * cards are drawn over hands while they fly. An exception while drawing hand cards is
         * printed, and the rest of the frame still draws.
         */
        private void paintCards(Canvas canvas) {
        	
        	if (!cardsTableOnTop) {
        		paintCardsTable(canvas);
            	try {
           			paintCardsPlayer(canvas);
            	} catch (Exception e) {
					e.printStackTrace();
				}
        	} else {
            	try {
           			paintCardsPlayer(canvas);
            	} catch (Exception e) {
					e.printStackTrace();
				}
        		paintCardsTable(canvas);
        	}
        }

        /**
         * Slots are not reassigned while a face-card route runs, so moving cards are not pulled
         * back to their slots; selected table cards are drawn after the rest, on top.
         */
        private synchronized void paintCardsTable(Canvas canvas) {

        	int idOnTable=0;
			for (CardInfo cardTable: table.getCardInfo()) {
				if (cards.get(cardTable.getNumber()).isVisible()) {
					if (!refresh.movingCards) {
						cards.get(cardTable.getNumber()).setPosition(idOnTable);
					}
        			idOnTable++;
        		}
        	}

			for (CardInfo cardTable: table.getCardInfo()) {
        		if (cards.get(cardTable.getNumber()).isVisible() && !cards.get(cardTable.getNumber()).isSelected()) {
        			canvas.drawBitmap(cards.get(cardTable.getNumber()).getBitmap(), cards.get(cardTable.getNumber()).getX(),
        					cards.get(cardTable.getNumber()).getY(), null);
        		}
        	}

			for (CardInfo cardTable: table.getCardInfo()) {
        		if (cards.get(cardTable.getNumber()).isVisible() && cards.get(cardTable.getNumber()).isSelected()) {
        			canvas.drawBitmap(cards.get(cardTable.getNumber()).getBitmap(), cards.get(cardTable.getNumber()).getX(), cards.get(cardTable.getNumber()).getY(), null);
        		}
        	}

        }
        
        /**
         * Draws every visible card in every seat's list, whichever seat holds it.
         */
        private synchronized void paintCardsPlayer(Canvas canvas) {

			for (Player player: players) {
				for (CardInfo cardPlayer: player.getCardInfo()) {
					if (cards.get(cardPlayer.getNumber()).isVisible() && cardPlayer.getNumber()!=-1) {
						canvas.drawBitmap(cards.get(cardPlayer.getNumber()).getBitmap(), cards.get(cardPlayer.getNumber()).getX(),cards.get(cardPlayer.getNumber()).getY(), null);
					}
				}
			}
        }
        
        /**
         * Lays out the hand that may be seen: with one human it is always seat 0; with several,
         * only the current seat when it is human, and none on a computer's turn. Every human's
         * cards are hidden first; in-use cards are then placed left to right from a quarter of the
         * board width, one card width apart. Example: a board 480 wide and cards 60 wide give x =
         * 120, 180, 240.
         */
        private void showPlayerCards() {

        	int playerToShow = -1;
        	if (getNumberOfHumanPlayers()>1) {
        		if (players.get(currentPlayer).isHuman()) {
        				playerToShow = currentPlayer;
        		}
        	} else {
        		playerToShow=0;
        	}

			for (Player player: players) {
				if (player.isHuman()) {
					for (CardInfo cardPlayer: player.getCardInfo()) {
						cards.get(cardPlayer.getNumber()).setVisible(false);
					}
				}
			}
			
			float posX=controlBoard.getBoardWidth() * 0.25f;
			float posY= bottomPositionDisplay + (controlBoard.getBoardHeight() * 0.25f);
			
			if (playerToShow!=-1) {
				for (CardInfo cardPlayer:players.get(playerToShow).getCardInfo()) {
					if (cardPlayer.isInUse()) {
						cards.get(cardPlayer.getNumber()).setVisible(true);
						cards.get(cardPlayer.getNumber()).setXY(posX,posY);
						posX += cards.get(cardPlayer.getNumber()).getControlWidth();
					} else {
						cards.get(cardPlayer.getNumber()).setVisible(false);
					}
				}
			}
        }

        /**
         * Three cards to each seat in list order; the animation shows them in another order,
         * starting with the current player.
         */
        private void dealCards() {

			for (Player player: players) {
				for (int i = 1; i<=NUMBER_OF_CARDS_PER_DEAL; i++) {
					player.addCard(deck.getCard(),true,false);
				}
			}
        	
        }
        
        /**
         * Four cards to the table, all left unselected.
         */
        private void dealCardsToTable() {

			for (int i = 1; i<=NUMBER_OF_CARDS_TO_TABLE; i++) {
				table.addCard(deck.getCard(),true,false);
			}
        	unselectTheseCards(table.getCardInfo());
        }

        /**
         * With several humans, shows the turn panel with the player's name and waits for a tap on
         * it; with one human, starts the turn at once.
         */
        private void showsPlayerTurn() {
        	
        	if (getNumberOfHumanPlayers()>1) {
        		String playerName = players.get(currentPlayer).getName();
        		panelInfo.showPlayersTurn(playerName);
        	} else {
        		startMove();
        	}
        }
        
        /**
         * Skipped entirely after the game ends or while the refresher is paused. Draw order:
         * board, seats, dealer chip, deck (not during a deal), cards, turn panel, text, OK button,
         * then the card backs on top.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            if (gameFinished) return; 
            if (refresh.paused) return;
            
            internalCounter++;
			
			canvas.save();
			
			canvas.drawBitmap(controlBoard.getBitmap(), controlBoard.getX(),controlBoard.getY(), null);

			for (Player player: players) {
				if (player.isVisible()) {
					canvas.drawBitmap(player.getBitmap(), player.getX(),player.getY(), null);
				}
			}
			canvas.drawBitmap(dealerChip.getBitmap(), dealerChip.getX(), dealerChip.getY(), null);


			if (deck.isVisible() && !refresh.movingCardsDeal) {
				canvas.drawBitmap(deck.getBitmap(), deck.getX(), deck.getY(), null);
			}

			paintCards(canvas);
			
			if (panelInfo.isVisible()) {
				canvas.drawBitmap(panelInfo.getBitmap(), panelInfo.getX(), panelInfo.getY(), null);
			}
			
			refreshDisplay(canvas);

			if (buttonOK.getVisibility()==View.VISIBLE) {
				canvas.drawBitmap(buttonOK.getBitmap(), buttonOK.getX(), buttonOK.getY(), null);
				buttonOK.setTouched(false);
			}
			
        	for (int i=0; i<=MAX_NUMBER_OF_REVERSE_CARDS; i++) {
        		if (cardsReverse.get(i).isVisible()) {
        			canvas.drawBitmap(cardsReverse.get(i).getBitmap(), cardsReverse.get(i).getX(),cardsReverse.get(i).getY(), null);
        		}
        	}
        	
			canvas.restore();
			
			if (internalCounter>1000) {
				internalCounter = 0;
			}
			
        }
        
        private void refreshDisplay(Canvas canvas) {

    		int textSize;

    		if (dip.isHighResolution()) {
    			textSize=17;
    		} else {
    			textSize=21;
    		}

        	int posX =(int)controlBoard.getX() + dip.getDipWidth(10);
        	int posY =(int)controlBoard.getY() + dip.getDipHeight(10);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.YELLOW);
        	paint.setTextSize(dip.getDipWidth(textSize));
        	canvas.drawText(instructionsText1, posX, posY+dip.getDipHeight(9), paint);
        	canvas.drawText(instructionsText2, posX, posY+dip.getDipHeight(9)+dip.getDipHeight(22), paint);

        }

        private void writeInstructions(String textLine1,String textLine2) {

			instructionsText1 = textLine1;
        	instructionsText2 = textLine2;
        }

        /**
         * Synchronized with the refresher's steps. Only ACTION_DOWN acts: while the turn panel
         * shows, only a tap on it hides it and starts the turn; otherwise the tap is checked
         * against the cards and then the OK button.
         */
        @Override          

        public synchronized boolean onTouchEvent(MotionEvent event) {
                
                int eventaction = event.getAction(); 
               
                float X = event.getX(); 
                float Y = event.getY(); 
              
                if (gameFinished) return true;
                
                switch (eventaction ) {
                	case MotionEvent.ACTION_UP:
                		break;
                	case MotionEvent.ACTION_DOWN:
                		if (panelInfo.isVisible()) {
                			if (panelInfo.isTouched(X, Y)) {
                				panelInfo.setVisible(false);
                				startMove();
                			}
                		} else {
                			cardsControlTouch(X, Y);
                			buttonOKTouch(X, Y,false);
                		}
                		break;
                	case MotionEvent.ACTION_MOVE:
                		break;
                }
              
                return true;
        }

        /**
         * Ignored while any animation runs. State 0 validates the selection, then moves to state 1
         * and runs the first step; state 1 runs the second step. With pressed true the touch test
         * is skipped, as on computer turns.
         */
        private void buttonOKTouch(float X, float Y,boolean pressed) {
        	
        	if (refresh.movingCards) return;
        	if (refresh.movingCardsDeal) return;
        		
    		if (buttonOK.isTouched(X, Y) || pressed) {
    			if (sound) {
    				mpTouch.start();
    			}
    			if (buttonOK.getState()==0) {
    				if (checkIfMoveIsCorrect()) {
            			buttonOK.setState(1);
    					finishMoveStep1();
    				} else {
            			buttonOK.setState(0);
    				}
    			} else if (buttonOK.getState()==1) {
    				finishMoveStep2();
    			}
    		}
        }
        
        /**
         * Ignored during animations and once the first OK step has run. Touching an in-use hand
         * card makes it the only selected hand card; touching an in-use table card toggles it.
         * Selection is shown by repainting the card with the selected image and undone with
         * setDrawableToOriginal.
         */
        private void cardsControlTouch(float X, float Y) {
        	
        	if (refresh.movingCards) return;
        	if (refresh.movingCardsDeal) return;
        	
        	if (buttonOK.getState()!=0) return;
        	
       		for (CardInfo cardPlayer: players.get(currentPlayer).getCardInfo()) {
       			if (cardPlayer.isInUse()) {
       				if (cards.get(cardPlayer.getNumber()).isTouched(X, Y)) {
       	                if (sound) {
       	                	mpTouch.start();
       	                }
       					unselectTheseCards(players.get(currentPlayer).getCardInfo());
	               		cards.get(cardPlayer.getNumber()).setSelected(false);
	               		cards.get(cardPlayer.getNumber()).setDrawableToOriginal();
						if (!cards.get(cardPlayer.getNumber()).isSelected()) {
		               		cards.get(cardPlayer.getNumber()).paintBitmap(0, 0, R.drawable.cardselected, WIDTH_CARD);
		               		cards.get(cardPlayer.getNumber()).setSelected(true);
						}
      				}
       			}
       		}
				
       		for (CardInfo cardTable: table.getCardInfo()) {
       			if (cardTable.isInUse()) {
       				if (cards.get(cardTable.getNumber()).isTouched(X, Y)) {
       	                if (sound) {
       	                	mpTouch.start();
       	                }
						if (!cards.get(cardTable.getNumber()).isSelected()) {
		               		cards.get(cardTable.getNumber()).paintBitmap(0, 0, R.drawable.cardselected, WIDTH_CARD);
		               		cards.get(cardTable.getNumber()).setSelected(true);
						} else {
		               		cards.get(cardTable.getNumber()).setSelected(false);
		               		cards.get(cardTable.getNumber()).setDrawableToOriginal();
						}
       				}
       			}
       		}

        }
        
        /**
         * Selection lives in both the flag and the card's drawable, so both are reset together.
         */
        private void unselectTheseCards(ArrayList<CardInfo> arrayCardInfo) {
       		for (CardInfo card: arrayCardInfo) {
       			cards.get(card.getNumber()).setSelected(false);
       			cards.get(card.getNumber()).setDrawableToOriginal();
       		}
        }
        
        private void unselectAllCards() {
       		for (Card card: cards) {
       			card.setSelected(false);
       			card.setDrawableToOriginal();
       		}
        }
        
        /**
         * Puts the board at the bottom, 10 dip above the screen edge. Example: screen 800, board
         * 150 and 10 dip = 15 give Y 635.
         */
        private void fitControlBoard() {
        	
        	controlBoard.setY(dip.getScreenHeight() - controlBoard.getBoardHeight() - dip.getDipHeight(10));
        	controlBoard.setX(0);
  		}
    }

}
