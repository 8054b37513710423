/*
 * Wires three buttons, each to start its own screen over this menu, and on a fresh creation also
 * starts AutoPubli.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main menu, opened by the splash. Its buttons open a game on this device, a Bluetooth game and
 * the other games. When it first opens it also shows AutoPubli.
 */
public class Welcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		openOnClick(R.id.btnPlay, SelectPlayers.class);
		openOnClick(R.id.btnPlayBT, SelectPlayersBT1.class);
		openOnClick(R.id.btnMoreGames, More.class);

		// A menu rebuilt from saved state (after a rotation, say) does not show it again.
		if (savedInstanceState == null) {
			startActivity(new Intent(this, AutoPubli.class));
		}
	}

	/**
	 * The screen class is captured for the listener; the menu is not finished, so leaving the
	 * opened screen comes back to it.
	 */
	private void openOnClick(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Welcome.this, screen));
			}
		});
	}
}
