/*
 * Shows the end-of-round score table for up to four seats and reports back whether the game is
 * over. onCreate copies the per-seat counts, totals and names from the intent extras into fields
 * and writes each into its TextView. findWinner then compares the totals with pointsToWin to set
 * weHaveWinner and the winner text. That flag picks the button label and, in hideSummarize, the
 * result code handed back before the screen closes.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Summary extends Activity {

    /**
     * Result codes passed to setResult; the caller tells continuing from finishing by these
     * values.
     */
    private static final int RESULT_CONTINUE_GAME = 1;
    private static final int RESULT_FINISH_GAME = 2;

	TextView txtWinners = null;
	Button btnContinue = null;
	
	String p1Name;
	String p2Name;
	String p3Name;
	String p4Name;
	
	/**
	 * Threshold a total must reach for the game to end; if absent from the extras it reads as 0.
	 */
	int pointsToWin;
	
	int p1Cards;
	int p2Cards;
	int p3Cards;
	int p4Cards;
	
	int p1Golds;
	int p2Golds;
	int p3Golds;
	int p4Golds;

	int p1Sevens;
	int p2Sevens;
	int p3Sevens;
	int p4Sevens;

	int p17Gold;
	int p27Gold;
	int p37Gold;
	int p47Gold;
	
	int p1Fulls;
	int p2Fulls;
	int p3Fulls;
	int p4Fulls;

	int p1Points;
	int p2Points;
	int p3Points;
	int p4Points;

	int p1Total;
	int p2Total;
	int p3Total;
	int p4Total;
	
	/**
	 * Set only by findWinner and read both for the button label and the result code, so findWinner
	 * must run before either.
	 */
	boolean weHaveWinner;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras(); 
        
        // Bundle.getInt yields 0 for any missing key and getString yields null, so seats the
        // caller does not send show zero counts.
        pointsToWin = extras.getInt("pointsToWin");
        p1Name = extras.getString("p1Name");
        p2Name = extras.getString("p2Name");
        p3Name = extras.getString("p3Name");
        p4Name = extras.getString("p4Name");
        p1Cards = extras.getInt("p1Cards");
        p2Cards = extras.getInt("p2Cards");
        p3Cards = extras.getInt("p3Cards");
        p4Cards = extras.getInt("p4Cards");
        p1Golds = extras.getInt("p1Golds");
        p2Golds = extras.getInt("p2Golds");
        p3Golds = extras.getInt("p3Golds");
        p4Golds = extras.getInt("p4Golds");
        p1Sevens = extras.getInt("p1Sevens");
        p2Sevens = extras.getInt("p2Sevens");
        p3Sevens = extras.getInt("p3Sevens");
        p4Sevens = extras.getInt("p4Sevens");
        p17Gold = extras.getInt("p17Gold");
        p27Gold = extras.getInt("p27Gold");
        p37Gold = extras.getInt("p37Gold");
        p47Gold = extras.getInt("p47Gold");
        p1Fulls = extras.getInt("p1Fulls");
        p2Fulls = extras.getInt("p2Fulls");
        p3Fulls = extras.getInt("p3Fulls");
        p4Fulls = extras.getInt("p4Fulls");
        p1Points = extras.getInt("p1Points");
        p2Points = extras.getInt("p2Points");
        p3Points = extras.getInt("p3Points");
        p4Points = extras.getInt("p4Points");
        p1Total = extras.getInt("p1Total");
        p2Total = extras.getInt("p2Total");
        p3Total = extras.getInt("p3Total");
        p4Total = extras.getInt("p4Total");
        
        TextView p1CardsView = (TextView) findViewById(R.id.txtP1Cards);
        // Concatenating with "" turns the count into text; passing the int itself to setText would
        // be taken as a string resource id.
        p1CardsView.setText("" + p1Cards);
        TextView p2CardsView = (TextView) findViewById(R.id.txtP2Cards);
        p2CardsView.setText("" + p2Cards);
        TextView p3CardsView = (TextView) findViewById(R.id.txtP3Cards);
        p3CardsView.setText("" + p3Cards);
        TextView p4CardsView = (TextView) findViewById(R.id.txtP4Cards);
        p4CardsView.setText("" + p4Cards);
        
        TextView p1GoldsView = (TextView) findViewById(R.id.txtP1Golds);
        p1GoldsView.setText("" + p1Golds);
        TextView p2GoldsView = (TextView) findViewById(R.id.txtP2Golds);
        p2GoldsView.setText("" + p2Golds);
        TextView p3GoldsView = (TextView) findViewById(R.id.txtP3Golds);
        p3GoldsView.setText("" + p3Golds);
        TextView p4GoldsView = (TextView) findViewById(R.id.txtP4Golds);
        p4GoldsView.setText("" + p4Golds);
        
        TextView p1SevensView = (TextView) findViewById(R.id.txtP1Sevens);
        p1SevensView.setText("" + p1Sevens);
        TextView p2SevensView = (TextView) findViewById(R.id.txtP2Sevens);
        p2SevensView.setText("" + p2Sevens);
        TextView p3SevensView = (TextView) findViewById(R.id.txtP3Sevens);
        p3SevensView.setText("" + p3Sevens);
        TextView p4SevensView = (TextView) findViewById(R.id.txtP4Sevens);
        p4SevensView.setText("" + p4Sevens);
        
        TextView p17GoldView = (TextView) findViewById(R.id.txtP17Gold);
        p17GoldView.setText("" + p17Gold);
        TextView p27GoldView = (TextView) findViewById(R.id.txtP27Gold);
        p27GoldView.setText("" + p27Gold);
        TextView p37GoldView = (TextView) findViewById(R.id.txtP37Gold);
        p37GoldView.setText("" + p37Gold);
        TextView p47GoldView = (TextView) findViewById(R.id.txtP47Gold);
        p47GoldView.setText("" + p47Gold);
        
        TextView p1FullsView = (TextView) findViewById(R.id.txtP1Fulls);
        p1FullsView.setText("" + p1Fulls);
        TextView p2FullsView = (TextView) findViewById(R.id.txtP2Fulls);
        p2FullsView.setText("" + p2Fulls);
        TextView p3FullsView = (TextView) findViewById(R.id.txtP3Fulls);
        p3FullsView.setText("" + p3Fulls);
        TextView p4FullsView = (TextView) findViewById(R.id.txtP4Fulls);
        p4FullsView.setText("" + p4Fulls);
        
        TextView p1PointsView = (TextView) findViewById(R.id.txtP1Points);
        p1PointsView.setText("" + p1Points);
        TextView p2PointsView = (TextView) findViewById(R.id.txtP2Points);
        p2PointsView.setText("" + p2Points);
        TextView p3PointsView = (TextView) findViewById(R.id.txtP3Points);
        p3PointsView.setText("" + p3Points);
        TextView p4PointsView = (TextView) findViewById(R.id.txtP4Points);
        p4PointsView.setText("" + p4Points);
        
        TextView p1TotalView = (TextView) findViewById(R.id.txtP1Total);
        p1TotalView.setText("" + p1Total);
        TextView p2TotalView = (TextView) findViewById(R.id.txtP2Total);
        p2TotalView.setText("" + p2Total);
        TextView p3TotalView = (TextView) findViewById(R.id.txtP3Total);
        p3TotalView.setText("" + p3Total);
        TextView p4TotalView = (TextView) findViewById(R.id.txtP4Total);
        p4TotalView.setText("" + p4Total);       
        
    
        TextView p1NameView = (TextView) findViewById(R.id.txtP1Name);
        p1NameView.setText(p1Name);
        TextView p2NameView = (TextView) findViewById(R.id.txtP2Name);
        p2NameView.setText(p2Name);
        TextView p3NameView = (TextView) findViewById(R.id.txtP3Name);
        p3NameView.setText(p3Name);
        TextView p4NameView = (TextView) findViewById(R.id.txtP4Name);
        p4NameView.setText(p4Name);
        
        // Must be looked up before findWinner, which writes into it.
        txtWinners = (TextView) findViewById(R.id.txtWinners);
        
        findWinner();
        
        btnContinue = (Button) findViewById(R.id.btnContinue);
        // The label tells the player whether pressing ends the game or plays on; both lead to
        // hideSummarize.
        if (weHaveWinner) {
            btnContinue.setText(getResources().getString(R.string.endgame));
        }
        else {
            btnContinue.setText(getResources().getString(R.string.continuegame));
        }
        btnContinue.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                hideSummarize();
            }
        });
        
        
	}

	/**
	 * Takes the highest of the four totals and, if it reaches pointsToWin, lists every seat
	 * sharing it, so ties give several winners. For example, totals 5, 3, 5, 0 with pointsToWin 4
	 * give max 5 and list the first and third names. With a positive threshold an unscored seat at
	 * 0 never joins the list. Below the threshold the text view is left untouched.
	 */
	private void findWinner() {
		weHaveWinner = false;
		
		int max = p1Total;
	    if (p2Total > max) max = p2Total;
	    if (p3Total > max) max = p3Total;
	    if (p4Total > max) max = p4Total;
	    
	    if (max >= pointsToWin) {
	    	weHaveWinner = true;
	    	
	    	// Each name is prefixed with a space, so the list starts with one right after the
	    	// winner label.
	    	String winners = "";
	    	if (p1Total == max) winners = winners + " " + p1Name;
	    	if (p2Total == max) winners = winners + " " + p2Name;
	    	if (p3Total == max) winners = winners + " " + p3Name;
	    	if (p4Total == max) winners = winners + " " + p4Name;
	    	
	    	txtWinners.setText(getResources().getString(R.string.winner) + winners);
	    }
	}

	/**
	 * Picks the result from weHaveWinner and finishes, which delivers it if this screen was
	 * started for a result.
	 */
	private void hideSummarize() {
		if (weHaveWinner) setResult(RESULT_FINISH_GAME);
		else setResult(RESULT_CONTINUE_GAME);
		finish();
	
	}
	
}
