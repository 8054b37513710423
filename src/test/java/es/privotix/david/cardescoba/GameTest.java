/*
 * Plays whole games through GameDriver as a person would, tapping cards, the OK button and the
 * turn panel. The first test loops over the human's turns against the computer until the summary
 * activity is requested. It then checks the tally across both seats and feeds back Summary's
 * Continue result to start the next block. The second test compares freshly drawn turn panels with
 * the game's own and checks which hand a tap reveals. The third covers the quit dialog on back and
 * the summary's End game result.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

/**
 * A game on one device, started with the extras SelectPlayers gives and played by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void aHumanAgainstTheComputerPlaysABlockToTheSummaryAndTheNextBlock() throws InterruptedException {
		// The host's part: media info for the game's raw sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		final GameDriver game = GameDriver.startGame(false, true);
		Player human = game.players().get(0);
		Player computer = game.players().get(1);
		// The error messages are tested on the first turn only; fulls counts the human's moves
		// that take the whole table, to compare with p1Fulls at the end.
		boolean messagesChecked = false;
		int fulls = 0;

		while (shadowOf(game.game).peekNextStartedActivityForResult() == null) {
			game.waitFor("a turn or the summary", 30000, () -> humansTurn(game)
					|| shadowOf(game.game).peekNextStartedActivityForResult() != null);
			// The wait also ends when the summary is requested, and then the loop stops.
			if (!humansTurn(game)) {
				break;
			}
			List<Integer> move = game.findMove(human);
			if (game.takesTheWholeTable(move)) {
				fulls++;
			}
			if (!messagesChecked) {
				game.tapOk();
				assertEquals("You have to select one|of your cards to play", game.instructions());
				game.tapCard(move.get(0));
				// Finds a table card whose value with the chosen hand card misses 15, taps it and
				// presses OK to read the sum message, then taps it again to unselect it before the
				// real move.
				for (CardInfo wrong : game.table().getCardInfo()) {
					int sum = game.card(move.get(0)).getValor() + game.card(wrong.getNumber()).getValor();
					if (sum != 15) {
						game.tapCard(wrong.getNumber());
						game.tapOk();
						assertEquals("Your cards sum " + sum + "|You need to sum 15", game.instructions());
						game.tapCard(wrong.getNumber());
						messagesChecked = true;
						break;
					}
				}
			}
			for (int card : move) {
				game.tapCard(card);
			}
			game.tapOk();
			// A valid move starts animating at once, before the next wait begins.
			assertTrue(game.animating());
		}

		Intent summary = shadowOf(game.game).getNextStartedActivityForResult().intent;
		assertEquals(Summary.class.getName(), summary.getComponent().getClassName());
		Bundle tally = summary.getExtras();
		// Once the table has been swept, all 40 cards, the 10 golds, the 4 sevens and the one
		// seven of gold lie in one of the two seats.
		assertEquals(40, tally.getInt("p1Cards") + tally.getInt("p2Cards"));
		assertEquals(10, tally.getInt("p1Golds") + tally.getInt("p2Golds"));
		assertEquals(4, tally.getInt("p1Sevens") + tally.getInt("p2Sevens"));
		assertEquals(1, tally.getInt("p17Gold") + tally.getInt("p27Gold"));
		assertEquals(fulls, tally.getInt("p1Fulls"));
		// In the first block the total starts at 0, so the computer's total equals its block
		// points.
		assertEquals(tally.getInt("p2Points"), tally.getInt("p2Total"));
		assertEquals("Ann", tally.getString("p1Name"));
		assertTrue(game.table().getCardInfo().isEmpty());

		// Summary's Continue: the next block, dealt by the next seat, with the totals kept. The
		// game's thread first ends the move that opened the summary.
		Thread.sleep(500);
		int dealer = game.get("dealer");
		// Result code 1 is Continue; the new dealer and deal can be read right after it returns.
		shadowOf(game.game).receiveResult(summary, 1, null);
		// The deal passes to the other seat: 0 becomes 1 and 1 becomes 0.
		assertEquals(1 - dealer, (int) game.get("dealer"));
		assertEquals(tally.getInt("p1Total"), human.getTotalPoints());
		assertEquals(tally.getInt("p2Total"), computer.getTotalPoints());
		assertEquals(0, computer.getPoints());
		// Three cards to each player and four to the table start the new block; block points are
		// reset while the summary's totals are kept.
		assertEquals(3, computer.getCardInfo().size());
		assertEquals(4, game.table().getCardInfo().size());
		assertEquals("Dealing cards…|", game.instructions());
	}

	/**
	 * Every condition must hold: seat 0 to play, no animation, nothing selected, OK awaiting a
	 * first press, and one of the two turn prompts showing. Otherwise taps could land in the
	 * middle of a move.
	 */
	private static boolean humansTurn(GameDriver game) {
		return game.currentPlayer() == 0 && !game.animating() && !game.anySelected()
				&& game.<Boton>get("buttonOK").getState() == 0
				&& (game.instructions().startsWith("Select one") || game.instructions().startsWith("If you cannot"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withTwoHumansTheTurnPanelNamesThePlayerAndATapShowsOnlyTheirHand() {
		final GameDriver game = GameDriver.startGame(true, false);
		final PanelInfo panel = game.get("panelInfo");
		game.waitFor("the turn panel", 30000, () -> panel.isVisible() && !game.animating());
		Player current = game.players().get(game.currentPlayer());
		Player waiting = game.players().get(1 - game.currentPlayer());

		// A second panel drawn with the same dip, image and scale must match the game's panel
		// pixel for pixel with the current player's name and differ with the other's. Native
		// graphics are what make the name change the bitmap.
		Dip dip = ReflectionHelpers.getField(game.game, "dip");
		PanelInfo named = new PanelInfo(game.game, dip, R.drawable.panelturno, 0.7f);
		named.showPlayersTurn(current.getName());
		assertTrue(named.getBitmap().sameAs(panel.getBitmap()));
		named.showPlayersTurn(waiting.getName());
		assertFalse(named.getBitmap().sameAs(panel.getBitmap()));

		// The tap hides the panel and shows only the current hand; every card of the waiting
		// player stays hidden.
		game.tap(panel);
		assertFalse(panel.isVisible());
		for (CardInfo card : current.getCardInfo()) {
			assertTrue(game.card(card.getNumber()).isVisible());
		}
		for (CardInfo card : waiting.getCardInfo()) {
			assertFalse(game.card(card.getNumber()).isVisible());
		}
		assertEquals(0, current.getPosition());
	}

	@Test
	public void backAsksBeforeQuittingAndTheSummaryEndingTheGameClosesIt() throws InterruptedException {
		// Threads alive before the game are noted so refreshThread can pick out the one the game
		// starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		GameDriver game = GameDriver.startGame(false, false);
		Thread refresher = GameDriver.refreshThread(before);

		game.game.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit the game?", shadowOf(ask).getMessage().toString());
		// The negative answer closes the dialog and keeps the game running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		game.frame();
		assertFalse(game.game.isFinishing());

		game.game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.frame();
		assertTrue(game.game.isFinishing());
		assertTrue((boolean) game.get("gameFinished"));
		// Quitting sets gameFinished, and the refreshing thread must then end within 5 s.
		refresher.join(5000);
		assertFalse(refresher.isAlive());

		// Summary's "End game" (result 2) closes a game too
		Game ended = (Game) GameDriver.startGame(false, false).game;
		// Request code 1 with result 2 is the summary's End game.
		ended.onActivityResult(1, 2, null);
		assertTrue(ended.isFinishing());
	}
}
