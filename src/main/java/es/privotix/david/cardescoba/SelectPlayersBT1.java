/*
 * First Bluetooth setup screen: the user picks whether this device acts as server or client.
 * Continue closes it and opens SelectPlayersBT2 with that choice in the "server" extra. The radio
 * listener keeps serverMode in step with the group and reveals the Continue button once a mode is
 * chosen.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class SelectPlayersBT1 extends Activity {
	
    private BluetoothAdapter mBluetoothAdapter = null;

    public static final int REQUEST_ENABLE_BT = 69;
    public static final int REQUEST_CONNECT_DEVICE = 11;
    public static final int REQUEST_DISCOVERABILITY = 12;

    Button btnContinue;
	/**
	 * Carried to the next screen; it only changes when the radio selection does.
	 */
	boolean serverMode;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectplayersbt1);

	        btnContinue = (Button) findViewById(R.id.btnContinue);
	        btnContinue.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	                continueGameOptions();
	            }
	        });
	        
	        RadioGroup rdgPlayers = (RadioGroup) findViewById(R.id.rdgServer);
	        rdgPlayers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	             public void onCheckedChanged(RadioGroup group, int checkedId) {
	                checkedChangedUser();
	            }
	        });
    	
    }
    
    private void continueGameOptions() {

        Intent i = new Intent(this, SelectPlayersBT2.class);
        i.putExtra("server", serverMode);
    	finish();
    	startActivity(i);
    }
    
    /**
     * Reads the group's current checked id rather than the listener's argument. The -1 returned
     * after a clear falls to default, which sets server mode but leaves Continue as it was.
     */
    private void checkedChangedUser() {
    	RadioGroup serverGroup = (RadioGroup) findViewById(R.id.rdgServer);
    	int selectedNum;
    	switch(serverGroup.getCheckedRadioButtonId()) {
    		case R.id.rbServer:
    			serverMode = true;
    			selectedNum = 1;
    			break;
    		case R.id.rbClient:
    			serverMode = false;
    			selectedNum = 2;
    			break;
    		default:
    			serverMode = true;
    			selectedNum = 0;
    	}
    	
    	// Continue is only shown once a mode has been picked
    	if (selectedNum > 0) {
    		Button btnContinue = (Button) findViewById(R.id.btnContinue);
    		btnContinue.setVisibility(View.VISIBLE);
    	}
    }

}
