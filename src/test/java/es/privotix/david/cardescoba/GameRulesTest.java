/*
 * Checks the game's rules by playing two-human games through GameDriver: captures and drops,
 * fulls, the end of a block, the deck's count, the computer's choice of capture and the scoring.
 * Most tests first call startTwoHumans, which sets driver, mover and other, so waitForPanel and
 * play only work after it. A test then lays out cards with driver.give, taps through a move, and
 * waits for the turn panel again before reading the holders. The deck test builds a Deck on its
 * own. The computer and scoring tests call the game's methods by name instead of playing turns.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static es.privotix.david.cardescoba.GameDriver.numbers;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules a game on one device rests on, played through Game's own view and classes. Each test
 * starts a game of two humans, waits for the deal to end at the turn panel, then lays out the
 * cards it needs. Card numbers follow the deck: oros 0-9, espadas 10-19, copas 20-29, bastos 30-39.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * Each constant is one below its suit's first number, so SUIT + n names the n-th card of that
	 * suit: OROS + 5 is 4 and ESPADAS + 7 is 16. The card values then read off directly, so
	 * ESPADAS + 7 with OROS + 5 sums 12.
	 */
	private static final int OROS = -1, ESPADAS = 9, COPAS = 19, BASTOS = 29;

	/**
	 * The running game, set by startTwoHumans and read by every helper.
	 */
	private GameDriver driver;
	/**
	 * The seat to play when the turn panel first showed after the deal.
	 */
	private Player mover;
	/**
	 * The other seat, found as 1 - currentPlayer, which holds only because there are two seats (0
	 * and 1).
	 */
	private Player other;

	/**
	 * mover and other are read only after the deal has ended at the panel, once the current seat
	 * is settled.
	 */
	private void startTwoHumans() {
		driver = GameDriver.startGame(true, false);
		waitForPanel();
		mover = driver.players().get(driver.currentPlayer());
		other = driver.players().get(1 - driver.currentPlayer());
	}

	/**
	 * Polls for up to 30 s until the panel shows and no animation runs, so later taps and reads
	 * meet a settled table.
	 */
	private void waitForPanel() {
		final PanelInfo panel = driver.get("panelInfo");
		driver.waitFor("the turn panel", 30000, () -> panel.isVisible() && !driver.animating());
	}

	/** Taps the turn panel, then plays the hand card with the table cards through both OK presses. */
	private void play(int handCard, int... tableCards) {
		// Tapping the panel hides it and reveals the current hand; frame lets the view catch up
		// before any card is tapped.
		driver.tap(driver.<PanelInfo>get("panelInfo"));
		driver.frame();
		driver.tapCard(handCard);
		for (int card : tableCards) {
			driver.tapCard(card);
		}
		// The first OK checks that the choice makes 15 or is a drop and asks to show the move; the
		// second OK ends the turn, as the first test traces step by step.
		driver.tapOk();
		driver.tapOk();
	}

	@Test
	public void okTakesOneHandCardWithTableCardsMakingFifteenOrADrop() {
		startTwoHumans();
		// The table gets 5, 3 and 4 and the hand gets 7 and 1. The test presses OK with nothing
		// chosen, then tries 7 + 5 = 12, and only then 7 + 5 + 3 = 15.
		driver.give(driver.table(), OROS + 5, COPAS + 3, BASTOS + 4);
		driver.give(mover, ESPADAS + 7, COPAS + 1);
		driver.tap(driver.<PanelInfo>get("panelInfo"));
		driver.frame();

		driver.tapOk();
		assertEquals("You have to select one|of your cards to play", driver.instructions());

		driver.tapCard(ESPADAS + 7);
		driver.tapCard(OROS + 5);
		driver.tapOk();
		assertEquals("Your cards sum 12|You need to sum 15", driver.instructions());
		// State 0 keeps the turn open after a wrong sum; state 1 after a sum of 15 means the
		// second OK is awaited.
		assertEquals(0, driver.<Boton>get("buttonOK").getState());

		driver.tapCard(COPAS + 3);
		driver.tapOk();
		assertEquals(1, driver.<Boton>get("buttonOK").getState());
		assertEquals("Show your move to your opponents|and then press the OK button", driver.instructions());
		driver.tapOk();
		waitForPanel();
		// Only the 4 stays on the table. The mover's list keeps its given cards in order and
		// appends the taken cards in the order they were tapped.
		assertEquals(List.of(BASTOS + 4), numbers(driver.table()));
		assertEquals(List.of(ESPADAS + 7, COPAS + 1, OROS + 5, COPAS + 3), numbers(mover));

		// The next player drops a card: with no table card chosen, any hand card is played
		driver.give(other, ESPADAS + 2);
		play(ESPADAS + 2);
		waitForPanel();
		assertEquals(List.of(BASTOS + 4, ESPADAS + 2), numbers(driver.table()));
		assertTrue(other.getCardInfo().isEmpty());
	}

	@Test
	public void takingTheWholeTableCountsAFullAndTakingPartOfItDoesNot() {
		startTwoHumans();
		driver.give(driver.table(), OROS + 3, COPAS + 5, BASTOS + 10);
		driver.give(mover, ESPADAS + 7, COPAS + 2);
		// 7 + 3 + 5 = 15 leaves BASTOS + 10 behind, so no full is counted.
		play(ESPADAS + 7, OROS + 3, COPAS + 5);
		waitForPanel();
		assertEquals(0, mover.getNumberOfFulls());

		driver.give(other, COPAS + 5, BASTOS + 1);
		// 5 + 10 = 15 takes the last card and empties the table, which counts one full.
		play(COPAS + 5, BASTOS + 10);
		waitForPanel();
		assertEquals(1, other.getNumberOfFulls());
		assertTrue(driver.table().getCardInfo().isEmpty());
	}

	@Test
	public void theCardsLeftOnTheTableGoToTheLastPlayerWhoCaptured() {
		startTwoHumans();
		// With the deck emptied, the block ends after these two plays instead of a new deal.
		ReflectionHelpers.callInstanceMethod(driver.get("deck"), "empty");
		driver.give(driver.table(), OROS + 3, COPAS + 5, BASTOS + 10);
		driver.give(mover, ESPADAS + 7);
		driver.give(other, COPAS + 1);
		play(ESPADAS + 7, OROS + 3, COPAS + 5);
		waitForPanel();

		// other's drop is the last play. The table's BASTOS + 10 and COPAS + 1 then go to mover,
		// the last seat to capture, before the summary opens.
		play(COPAS + 1);
		driver.waitFor("the summary", 30000, () -> shadowOf(driver.game).peekNextStartedActivityForResult() != null);
		Bundle summary = shadowOf(driver.game).getNextStartedActivityForResult().intent.getExtras();
		assertEquals(List.of(ESPADAS + 7, OROS + 3, COPAS + 5, BASTOS + 10, COPAS + 1), numbers(mover));
		assertTrue(other.getCardInfo().isEmpty());
		assertTrue(driver.table().getCardInfo().isEmpty());
		// Summary extras are keyed p1 or p2 from the seat index plus one. 5 counts the hand card
		// and two cards from the capture, plus the two cards left on the table.
		String seat = "p" + (driver.players().indexOf(mover) + 1);
		assertEquals(5, summary.getInt(seat + "Cards"));
	}

	@Test
	public void theDeckIsFinishedOnlyOnceItsFortiethCardIsDealt() {
		Deck deck = new Deck(RuntimeEnvironment.getApplication(), new Dip(480, 320), R.drawable.deck1, 0.1f, 1);
		deck.shuffle();
		// After 39 draws one card remains: finished must turn true only after the 40th, which
		// still returns a valid number.
		for (int dealt = 0; dealt < 39; dealt++) {
			deck.getCard();
		}
		assertFalse(deck.isFinished());
		assertTrue(deck.getCard() >= 0);
		assertTrue(deck.isFinished());
	}

	@Test
	public void theComputerTakesSevensOfGoldThenSevensThenGoldsThenMoreCards() {
		startTwoHumans();
		// Hand, table, then the capture expected: its hand card first
		int[][][] cases = {
			// A seven of gold beats a capture with as many sevens and more cards
			{{COPAS + 7, OROS + 8}, {ESPADAS + 8, OROS + 3, OROS + 5, OROS + 7}, {OROS + 8, OROS + 7}},
			// A seven beats two golds
			{{OROS + 5, COPAS + 7}, {ESPADAS + 8, OROS + 10}, {COPAS + 7, ESPADAS + 8}},
			// A gold beats more cards
			{{COPAS + 5}, {OROS + 10, COPAS + 2, COPAS + 3, ESPADAS + 5}, {COPAS + 5, OROS + 10}},
			// More cards win when the rest is equal
			{{COPAS + 5}, {ESPADAS + 10, COPAS + 2, COPAS + 3, BASTOS + 5}, {COPAS + 5, COPAS + 2, COPAS + 3, BASTOS + 5}},
			// Once a seven is stored, a later capture with that seven and more golds still wins,
			// whatever an earlier capture without sevens held
			{{OROS + 1, COPAS + 7}, {ESPADAS + 8, OROS + 4, OROS + 10, BASTOS + 4}, {COPAS + 7, OROS + 4, BASTOS + 4}},
		};
		// findCards fills cardPlayerToPlay and cardsSelectedToPlay, which are read back hand card
		// first to match each case's third row.
		Object ia = driver.get("ia");
		// In the last case, OROS + 1 with OROS + 4 and OROS + 10 makes 15 with three golds but no
		// seven. COPAS + 7 with OROS + 4 and BASTOS + 4 makes 7 + 4 + 4 = 15 with a seven, so that
		// capture must be chosen.
		for (int[][] c : cases) {
			driver.give(mover, c[0]);
			driver.give(driver.table(), c[1]);
			ReflectionHelpers.callInstanceMethod(ia, "findCards");
			List<Integer> chosen = new ArrayList<>();
			chosen.add(ReflectionHelpers.<CardInfo>getField(ia, "cardPlayerToPlay").getNumber());
			chosen.addAll(numbers(ReflectionHelpers.<List<CardInfo>>getField(ia, "cardsSelectedToPlay")));
			List<Integer> expected = new ArrayList<>();
			for (int n : c[2]) {
				expected.add(n);
			}
			assertEquals(expected, chosen);
		}
	}

	@Test
	public void eachPointGoesToEverySeatTiedOnTheMost() {
		startTwoHumans();
		Player first = driver.players().get(0);
		Player second = driver.players().get(1);
		// Equal cards and golds, more sevens to the first, the seven of gold and two fulls to the second
		won(first, OROS + 1, OROS + 2, COPAS + 7, ESPADAS + 7);
		won(second, OROS + 7, OROS + 3, COPAS + 4, ESPADAS + 5);
		second.setNumberOfFulls(2);
		first.setTotalPoints(10);
		// Both seats have four cards and two golds, so both score those points. first has two
		// sevens to one, so it takes sevens. Only second holds OROS + 7, and it also scores one
		// point per full.
		driver.call("summarizePointsAllPlayers");

		assertEquals(3, first.getPoints());   // cards, golds, sevens
		// Block points add to the 10 already in the total: 10 + 3 = 13.
		assertEquals(13, first.getTotalPoints());
		assertEquals(5, second.getPoints());  // cards, golds, seven of gold, two fulls
		assertEquals(5, second.getTotalPoints());
		assertEquals(2, first.getNumberOfSevens());
		assertEquals(1, second.getNumberOf7Golds());
	}

	/**
	 * Clears the player's cards and block points, then adds the numbers as won cards, so
	 * summarizePointsAllPlayers counts only these.
	 */
	private static void won(Player player, int... numbers) {
		player.deleteCardInfo();
		player.resetParcialPoints();
		for (int number : numbers) {
			player.addCard(number, false, true);
		}
	}
}
