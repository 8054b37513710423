/*
 * Runs SelectPlayers and Config against the app's "settings" preferences. Each test seeds or
 * leaves the preferences, builds the screen and checks that its fields and radio groups show the
 * saved values. It then changes some, presses a button and checks both the started intent's extras
 * and what was saved back. The helpers text, check and assertChecked look views up by id in the
 * given activity.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Game setup and options: the "settings" preferences shown, changed and handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * Opened in mode 0 (private), so a test can seed the file before building a screen and read it
	 * afterwards.
	 */
	private final SharedPreferences settings =
			RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

	@Test
	public void selectPlayersShowsTheSavedChoicesAndStartsGameWithTheNewOnes() {
		// Three players are saved and player3Human is left unset; the form shows seat three as CPU
		// and seat four, beyond the count, as none.
		settings.edit().putInt("numberOfPlayers", 3).putString("player1Name", "Ann").putString("player2Name", "Bob")
				.putString("player3Name", "Cy").putBoolean("player2Human", true).putBoolean("sound", false)
				.putBoolean("help", false).putInt("cardDesign", 2).putInt("deckDesign", 3).putInt("animationSpeed", 2)
				.commit();
		Activity form = Robolectric.buildActivity(SelectPlayers.class).setup().get();

		assertEquals("Ann", text(form, R.id.editP1));
		assertEquals("Cy", text(form, R.id.editP3));
		assertChecked(form, R.id.rdgPlayer2, R.id.rbP2Human);
		assertChecked(form, R.id.rdgPlayer3, R.id.rbP3CPU);
		assertChecked(form, R.id.rdgPlayer4, R.id.rbP4none);
		assertChecked(form, R.id.rdgSound, R.id.rbSoundOff);
		assertChecked(form, R.id.rdgHelp, R.id.rbHelpNo);

		form.findViewById(R.id.btnMoreOptions).performClick();
		assertEquals(Config.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		((EditText) form.findViewById(R.id.editP1)).setText("Dee");
		((EditText) form.findViewById(R.id.editP3)).setText("Eve");
		check(form, R.id.rdgPlayer2, R.id.rbP2CPU);
		check(form, R.id.rdgPlayer3, R.id.rbP3Human);
		check(form, R.id.rdgSound, R.id.rbSoundOn);
		check(form, R.id.rdgHelp, R.id.rbHelpYes);
		form.findViewById(R.id.btnContinue).performClick();

		Intent started = shadowOf(form).getNextStartedActivity();
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
		Bundle extras = started.getExtras();
		assertEquals(3, extras.getInt("numberOfPlayers"));
		assertEquals("Dee", extras.getString("player1Name"));
		// Bob was not edited, so the saved name is passed on. The designs and speed come from the
		// saved settings, not from this form.
		assertEquals("Bob", extras.getString("player2Name"));
		assertEquals("Eve", extras.getString("player3Name"));
		assertFalse(extras.getBoolean("player2Human"));
		assertTrue(extras.getBoolean("player3Human"));
		assertFalse(extras.getBoolean("player4Human"));
		assertTrue(extras.getBoolean("sound"));
		assertTrue(extras.getBoolean("help"));
		assertEquals(2, extras.getInt("cardDesign"));
		assertEquals(3, extras.getInt("deckDesign"));
		assertEquals(2, extras.getInt("animationSpeed"));
		assertTrue(form.isFinishing());

		// Continue also saves the new choices, read back here.
		assertEquals(3, settings.getInt("numberOfPlayers", 0));
		assertEquals("Eve", settings.getString("player3Name", ""));
		assertTrue(settings.getBoolean("player3Human", false));
		assertTrue(settings.getBoolean("sound", false));
	}

	@Test
	public void seatFourAloneIsPlayedAndSavedAsTheThirdPlayer() {
		// Only seat four is filled, so the players are packed: Flo goes on as the third player,
		// and a rebuilt form shows her in seat three.
		Activity form = Robolectric.buildActivity(SelectPlayers.class).setup().get();
		((EditText) form.findViewById(R.id.editP4)).setText("Flo");
		check(form, R.id.rdgPlayer4, R.id.rbP4Human);
		form.findViewById(R.id.btnContinue).performClick();

		Bundle extras = shadowOf(form).getNextStartedActivity().getExtras();
		assertEquals(3, extras.getInt("numberOfPlayers"));
		assertEquals("Flo", extras.getString("player3Name"));
		assertTrue(extras.getBoolean("player3Human"));

		form = Robolectric.buildActivity(SelectPlayers.class).setup().get();
		assertEquals("Flo", text(form, R.id.editP3));
		assertChecked(form, R.id.rdgPlayer3, R.id.rbP3Human);
	}

	@Test
	public void configShowsTheSavedDesignsAndSpeedAndSavesOnlyOnAccept() {
		settings.edit().putInt("cardDesign", 2).putInt("deckDesign", 3).putInt("animationSpeed", 2).commit();
		ActivityController<Config> left = Robolectric.buildActivity(Config.class).setup();
		Activity config = left.get();
		assertChecked(config, R.id.rdgCardDesign, R.id.rbCardDesign2);
		assertChecked(config, R.id.rdgDeckDesign, R.id.rbDeckDesign3);
		assertChecked(config, R.id.rdgAnimationSpeed, R.id.rbSpeed2);

		// Leaving without Accept keeps the old settings
		check(config, R.id.rdgCardDesign, R.id.rbCardDesign1);
		// Ending the activity without Accept must not write the changed design.
		left.pause().stop().destroy();
		assertEquals(2, settings.getInt("cardDesign", 0));

		config = Robolectric.buildActivity(Config.class).setup().get();
		check(config, R.id.rdgCardDesign, R.id.rbCardDesign1);
		check(config, R.id.rdgDeckDesign, R.id.rbDeckDesign2);
		check(config, R.id.rdgAnimationSpeed, R.id.rbSpeed1);
		// Accept saves all three choices and closes Config.
		config.findViewById(R.id.btnAccept).performClick();
		assertEquals(1, settings.getInt("cardDesign", 0));
		assertEquals(2, settings.getInt("deckDesign", 0));
		assertEquals(1, settings.getInt("animationSpeed", 0));
		assertTrue(config.isFinishing());
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void check(Activity activity, int group, int button) {
		((RadioGroup) activity.findViewById(group)).check(button);
	}

	private static void assertChecked(Activity activity, int group, int button) {
		assertEquals(button, ((RadioGroup) activity.findViewById(group)).getCheckedRadioButtonId());
	}
}
