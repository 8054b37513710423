/*
 * Second Bluetooth setup screen: takes the server flag from SelectPlayersBT1, fills the name field
 * from the saved "playerName" preference, and on Start saves the typed name and opens GameBT. The
 * extras for GameBT combine the name, placed by mode, with sound, vibration, design and speed
 * values read from the shared "settings" preferences. The game is always set to two players.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class SelectPlayersBT2 extends Activity {
	
	BluetoothAdapter btAdapter;
	int numberOfPlayers = 2;
	String playerName = "";
	int numberOfCards = 6;
	int pointsToWin = 4;
	boolean player2Human = true;
	
    ArrayAdapter mArrayAdapterBT;
	boolean serverMode = true;
	public static final int REQUEST_ENABLE_BT = 69;
    
    ListView lstDevices;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectplayersbt2);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras(); 
        // getBoolean yields false when the key is absent, which would make this device a client;
        // serverMode decides which seat the typed name fills in startGame.
        serverMode = extras.getBoolean("server");
        
        displayPreferences();
        
        Button btnStartGame = (Button) findViewById(R.id.btnStartGame);
        btnStartGame.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                startGame();
            }
        });
    	
    }
	

    private void startGame() {
    	
    	EditText playerNameField = (EditText)findViewById(R.id.editPName);	
    	playerName = playerNameField.getText().toString();
    	String player1Name;
    	String player2Name;
    	// A client puts the typed name in seat 1 and a server in seat 2; the other seat is sent as
    	// an empty string.
    	if (!serverMode) {
    		player1Name = playerName;
    		player2Name = "";
    	}
    	else {
    		player2Name = playerName;
    		player1Name = "";
    	}
    	
    	// Bluetooth games are fixed at two seats whatever the field held.
    	numberOfPlayers = 2;
    	
    	savePreferences();

        // sound is the key SelectPlayers saves; the design, speed and vibration keys are not
        // written here and fall back to the defaults shown.
        SharedPreferences configPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        int cardDesign = configPreferences.getInt("cardDesign", 1);
        int deckDesign = configPreferences.getInt("deckDesign", 1);
        int animationSpeed = configPreferences.getInt("animationSpeed", 1);
        boolean sound = configPreferences.getBoolean("sound", true);
        boolean vibration = configPreferences.getBoolean("vibration", true);
        
        Intent i = new Intent(this, GameBT.class);
        
        i.putExtra("player1Name", player1Name);
        i.putExtra("player2Name", player2Name);

        i.putExtra("sound", sound);
        i.putExtra("vibration", vibration);

        i.putExtra("numberOfPlayers", numberOfPlayers);
        i.putExtra("cardDesign", cardDesign);
        i.putExtra("deckDesign", deckDesign);
        i.putExtra("animationSpeed", animationSpeed);
        
        i.putExtra("server", serverMode);

        
    	finish();
    	startActivity(i);
    }
    
	/**
	 * Stores only the typed name, under a key separate from the per-seat names of local games;
	 * commit writes it before the activity finishes.
	 */
	private void savePreferences() {
    	SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        
        editor.putString("playerName", playerName);

        editor.commit();
    }
	
    private void displayPreferences() {
    	
    	SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        playerName = preferences.getString("playerName", "");
		
    	EditText playerNameField = (EditText)findViewById(R.id.editPName);	
    	playerNameField.setText(playerName);

    }

}
