package es.privotix.david.cardescoba;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class Config extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreoptions); // Set the XML defined layout on the activity screen
		
		displaySettings();
		
		Button btnOK = (Button)findViewById(R.id.btnAccept);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Saving happens before finish() while the radio groups can still be read. Only
				// this button saves, so leaving any other way keeps the old preferences.
				saveSettings();
				finish();
				
			}
		});

		
	}
	
	private void displaySettings() {
		// The "settings" file and its keys must match between displaySettings and saveSettings.
		SharedPreferences moresettings = getSharedPreferences("settings", MODE_PRIVATE);
		
		// Get the card settings and mark the corresponding radio button
		int result = moresettings.getInt("cardDesign", 1);
		RadioGroup rdgTemp = (RadioGroup)findViewById(R.id.rdgCardDesign);
		switch(result) {
		case 1:
			rdgTemp.check(R.id.rbCardDesign1); break;
		case 2:
			rdgTemp.check(R.id.rbCardDesign2); break;
		default:
			rdgTemp.check(R.id.rbCardDesign1); break;
		}
		
		// Get the deck settings and mark the corresponding radio button
		result = moresettings.getInt("deckDesign", 1);
		rdgTemp = (RadioGroup)findViewById(R.id.rdgDeckDesign);
		switch(result) {
		case 1:
			rdgTemp.check(R.id.rbDeckDesign1); break;
		case 2:
			rdgTemp.check(R.id.rbDeckDesign2); break;
		case 3:
			rdgTemp.check(R.id.rbDeckDesign3); break;
		default:
			rdgTemp.check(R.id.rbDeckDesign1); break;
		}
		
		// Get animation speed settings and mark the corresponding radio button
		result = moresettings.getInt("animationSpeed", 1);
		rdgTemp = (RadioGroup)findViewById(R.id.rdgAnimationSpeed);
		switch(result) {
		case 1:
			rdgTemp.check(R.id.rbSpeed1); break;
		case 2:
			rdgTemp.check(R.id.rbSpeed2); break;
		default:
			rdgTemp.check(R.id.rbSpeed1); break;
		}
		
	}
	
	private void saveSettings() {
		// Save preference values
		SharedPreferences moresettings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor morePref = moresettings.edit();
		
		// Save card design
		int valueChecked;
		
		RadioGroup rdgTemp = (RadioGroup)findViewById(R.id.rdgCardDesign);
		// When nothing is checked the id is -1, which falls to the default of 1.
		switch (rdgTemp.getCheckedRadioButtonId()) {
			case R.id.rbCardDesign1: valueChecked = 1; break;
			case R.id.rbCardDesign2: valueChecked = 2; break;
			default: valueChecked = 1;
		}
		morePref.putInt("cardDesign", valueChecked); 
		
		// Save deck design
		rdgTemp = (RadioGroup)findViewById(R.id.rdgDeckDesign);
		switch (rdgTemp.getCheckedRadioButtonId()) {
			case R.id.rbDeckDesign1: valueChecked = 1; break;
			case R.id.rbDeckDesign2: valueChecked = 2; break;
			case R.id.rbDeckDesign3: valueChecked = 3; break;
			default: valueChecked = 1;
		}
		morePref.putInt("deckDesign", valueChecked); 
		
		// Save animation speed
		rdgTemp = (RadioGroup)findViewById(R.id.rdgAnimationSpeed);
		switch (rdgTemp.getCheckedRadioButtonId()) {
			case R.id.rbSpeed1: valueChecked = 1; break;
			case R.id.rbSpeed2: valueChecked = 2; break;
			default: valueChecked = 1;
		}
		morePref.putInt("animationSpeed", valueChecked); 
		
		// commit() writes synchronously, so the values are stored before the activity finishes.
		morePref.commit();
		
	}
}
