/*
 * Lets the user set up a local game of two to four seats and then starts it. onCreate fills the
 * form from the "settings" preferences through displayPreferences. The Continue button runs
 * startGame, which reads the form into the fields, works out the seat count, writes the choices
 * back to the same preferences and passes them as extras to Game, along with design and speed
 * values from that file. The fields are shared by these steps, so whichever of displayPreferences
 * or startGame ran last decides their values. More options opens Config without finishing this
 * screen.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public class SelectPlayers extends Activity {

	/**
	 * startGame only ever writes 2, 3 or 4 here; displayPreferences compares it against those
	 * thresholds to decide which seats to restore.
	 */
	int numberOfPlayers = 2;
	String player1Name = "";
	String player2Name = "";
	String player3Name = "";
	String player4Name = "";
	boolean player2Human;
	boolean player3Human;
	boolean player4Human;
	/**
	 * Whether seat 3 takes part at all, apart from whether it is human; set from its radio group
	 * in startGame.
	 */
	boolean player3;
	boolean player4;
	
	boolean sound;
	boolean speedSlow;
	boolean help;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectplayers);

        // Must follow setContentView, since it looks up and fills the form's views.
        displayPreferences();
        
        Button btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startGame();
            }
        });
        
        Button btnMoreOptions = (Button) findViewById(R.id.btnMoreOptions);
        btnMoreOptions.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 moreOptions();
            }
        });
    	
    }
    
    private void moreOptions() {
    	Intent i = new Intent(this, Config.class);
    	startActivity(i);
    }
    

    /**
     * Reads every seat and option from the form, so values loaded earlier are overwritten by what
     * is on screen.
     */
    private void startGame() {
    	
    	EditText player1NameField = (EditText)findViewById(R.id.editP1);	
    	player1Name = player1NameField.getText().toString();
    	
    	EditText player2NameField = (EditText)findViewById(R.id.editP2);	
    	player2Name = player2NameField.getText().toString();
    	RadioGroup player2Group = (RadioGroup) findViewById(R.id.rdgPlayer2);
    	// Seat 2 always plays, so it has no none case; with no button checked it falls back to
    	// CPU.
    	switch(player2Group.getCheckedRadioButtonId()) {
    		case R.id.rbP2Human:
    			player2Human = true;
    			break;
    		case R.id.rbP2CPU:
    			player2Human = false;
    			break;
    		default:
    			player2Human = false;
    	}
    	
    	EditText player3NameField = (EditText)findViewById(R.id.editP3);	
    	player3Name = player3NameField.getText().toString();
    	RadioGroup player3Group = (RadioGroup) findViewById(R.id.rdgPlayer3);
    	switch(player3Group.getCheckedRadioButtonId()) {
			case R.id.rbP3Human:
				player3Human = true;
				player3 = true;
    	    	break;
    		case R.id.rbP3CPU:
    			player3Human = false;
    			player3 = true;
    			break;
    		// Nothing checked in this group means seat 3 is empty.
    		default:
    			player3Human = false;
    			player3 = false;
    	}
    	
    	EditText player4NameField = (EditText)findViewById(R.id.editP4);	
    	player4Name = player4NameField.getText().toString();
    	RadioGroup player4Group = (RadioGroup) findViewById(R.id.rdgPlayer4);
    	switch(player4Group.getCheckedRadioButtonId()) {
    		case R.id.rbP4Human:
    			player4Human = true;
    			player4 = true;
    			break;
    		case R.id.rbP4CPU:
    			player4Human = false;
    			player4 = true;
    			break;
    		default:
    			player4Human = false;
    			player4 = false;
    	}
    	
    	// Seat 4 alone moves into seat 3, so that the game and the saved form, which both go by the
    	// count, get its choices.
    	if (player4 && !player3) {
    		player3 = true;
    		player3Human = player4Human;
    		player3Name = player4Name;
    		player4 = false;
    	}
    	
    	// Because of the move above, a count of 3 always means seats 1 to 3. For example, seat 3
    	// none and seat 4 CPU becomes seat 3 CPU with seat 4 off, giving a count of 3.
    	if (player3 && player4) numberOfPlayers = 4;
    	else if (player3 || player4) numberOfPlayers = 3;
    	else numberOfPlayers = 2;
    	
    	RadioGroup soundGroup = (RadioGroup) findViewById(R.id.rdgSound);
    	switch(soundGroup.getCheckedRadioButtonId()) {
    		case R.id.rbSoundOn:
    			sound = true;
    			break;
    		case R.id.rbSoundOff:
    			sound = false;
    			break;
    		// An unchecked sound group means sound on; the help group below defaults to on the
    		// same way.
    		default:
    			sound = true;
    	}
    	
    	RadioGroup helpGroup = (RadioGroup) findViewById(R.id.rdgHelp);
    	switch(helpGroup.getCheckedRadioButtonId()) {
    		case R.id.rbHelpYes:
    			help = true;
    			break;
    		case R.id.rbHelpNo:
    			help = false;
    			break;
    		default:
    			help = true;
    	}
    	
    	// Runs before the game starts so the next visit to this screen shows these choices.
    	savePreferences();

        // Same preferences file as savePreferences; these three keys are not written here and
        // default to 1 when absent.
        SharedPreferences configPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        int cardDesign = configPreferences.getInt("cardDesign", 1);
        int deckDesign = configPreferences.getInt("deckDesign", 1);
        int animationSpeed = configPreferences.getInt("animationSpeed", 1);
        
        Intent i = new Intent(this, Game.class);
        
        i.putExtra("player1Name", player1Name);
        i.putExtra("player2Name", player2Name);
        i.putExtra("player3Name", player3Name);
        i.putExtra("player4Name", player4Name);
        i.putExtra("numberOfPlayers", numberOfPlayers);
        i.putExtra("player2Human", player2Human);
        i.putExtra("player3Human", player3Human);
        i.putExtra("player4Human", player4Human);
        i.putExtra("sound", sound);
        i.putExtra("help", help);
        i.putExtra("cardDesign", cardDesign);
        i.putExtra("deckDesign", deckDesign);
        i.putExtra("animationSpeed", animationSpeed);
        
    	// Finishing first drops this screen from the back stack, so leaving Game does not return
    	// here.
    	finish();
    	startActivity(i);
    }
    
	/**
	 * commit writes synchronously before startGame reads the file again. player4Name is saved even
	 * when seat 4 is off or its name was copied into seat 3.
	 */
	private void savePreferences() {
    	SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("numberOfPlayers", numberOfPlayers);
        editor.putString("player1Name", player1Name);
        editor.putString("player2Name", player2Name);
        editor.putString("player3Name", player3Name);
        editor.putString("player4Name", player4Name);
        editor.putBoolean("player2Human", player2Human);
        editor.putBoolean("player3Human", player3Human);
        editor.putBoolean("player4Human", player4Human);
        editor.putBoolean("sound", sound);
        editor.putBoolean("help", help);
        
        editor.commit();
    }
	
    /**
     * Loads saved values into the fields and mirrors them on the form. A key never saved takes the
     * default given here, so a first run shows two seats with seat 2 as CPU and sound and help on.
     */
    private void displayPreferences() {
    	
    	SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        numberOfPlayers = preferences.getInt("numberOfPlayers", 2);
        player1Name = preferences.getString("player1Name", "");
        player2Name = preferences.getString("player2Name", "");
        player3Name = preferences.getString("player3Name", "");
        player4Name = preferences.getString("player4Name", "");
        player2Human = preferences.getBoolean("player2Human", false);
        player3Human = preferences.getBoolean("player3Human", false);
        player4Human = preferences.getBoolean("player4Human", false);
        sound = preferences.getBoolean("sound", true);
        speedSlow = preferences.getBoolean("speedSlow", true);
        help = preferences.getBoolean("help", true);

		((RadioGroup) findViewById(R.id.rdgPlayer3)).check(R.id.rbP3None);
		((RadioGroup) findViewById(R.id.rdgPlayer4)).check(R.id.rbP4none);
        
    	// Seats 3 and 4 were just reset to none, so only the blocks below whose count threshold is
    	// reached check them again, and only those fill in that seat's name.
    	EditText player1NameField = (EditText)findViewById(R.id.editP1);	
    	player1NameField.setText(player1Name);
    	
    	EditText player2NameField = (EditText)findViewById(R.id.editP2);	
    	player2NameField.setText(player2Name);
    	RadioGroup player2Group;
		// Holds for every count startGame saves, so seat 2 is always restored.
		if (numberOfPlayers >=2) {
			player2Group = (RadioGroup) findViewById(R.id.rdgPlayer2);
	    	if (player2Human) player2Group.check(R.id.rbP2Human);
	    	else player2Group.check(R.id.rbP2CPU);
		}
    	
		// For a saved count of 3 this block restores seat 3 while the next one is skipped, leaving
		// seat 4 at none.
		if (numberOfPlayers >=3) {
			EditText player3NameField = (EditText)findViewById(R.id.editP3);	
			player3NameField.setText(player3Name);
			RadioGroup player3Group = (RadioGroup) findViewById(R.id.rdgPlayer3);
			if (player3Human) player3Group.check(R.id.rbP3Human);
			else player3Group.check(R.id.rbP3CPU);
		}
    	
		if (numberOfPlayers >=4) {
			EditText player4NameField = (EditText)findViewById(R.id.editP4);	
			player4NameField.setText(player4Name);
			RadioGroup player4Group = (RadioGroup) findViewById(R.id.rdgPlayer4);
			if (player4Human) player4Group.check(R.id.rbP4Human);
			else player4Group.check(R.id.rbP4CPU);
		}
		
		RadioGroup soundGroup = (RadioGroup) findViewById(R.id.rdgSound);
		if (sound) soundGroup.check(R.id.rbSoundOn);
		else soundGroup.check(R.id.rbSoundOff);
		
		RadioGroup helpGroup = (RadioGroup) findViewById(R.id.rdgHelp);
		if (help) helpGroup.check(R.id.rbHelpYes);
		else helpGroup.check(R.id.rbHelpNo);

    }

}
