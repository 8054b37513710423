/*
 * Stands in for the host and the player around a running Game or GameBT. frame idles the main
 * looper and draws gameField onto an offscreen bitmap, and tap sends an ACTION_DOWN at a control's
 * centre. get and call reach gameField's private fields and methods by reflection. waitFor joins
 * these, checking its condition under the view's lock between frames. The move helpers read the
 * hands and the table through the same fields to choose moves that make 15.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Does the host's and the player's part for a running Game or GameBT: runs the main thread, draws
 * the game view as the screen would, taps it, and reads the game's own state.
 */
final class GameDriver {

	final Activity game;
	final View field;
	private final Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

	/** A game on one device as SelectPlayers starts it: Ann, and Bob human or CPU. */
	static GameDriver startGame(boolean player2Human, boolean sound) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class);
		intent.putExtra("numberOfPlayers", 2);
		intent.putExtra("player1Name", "Ann");
		intent.putExtra("player2Name", "Bob");
		intent.putExtra("player2Human", player2Human);
		intent.putExtra("sound", sound);
		intent.putExtra("help", true);
		intent.putExtra("cardDesign", 2);
		intent.putExtra("deckDesign", 3);
		return new GameDriver(Robolectric.buildActivity(Game.class, intent).setup().get());
	}

	GameDriver(Activity game) {
		this.game = game;
		this.field = ReflectionHelpers.getField(game, "gameField");
	}

	/** The refresh thread of a game view started after the threads given. */
	static Thread refreshThread(Set<Thread> before) {
		// Looks for a thread missing from the snapshot that has a frame of a class whose name ends
		// in $Refresco. The caller takes the snapshot before the game opens; a refresh thread not
		// yet running gives an AssertionError.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (!before.contains(thread.getKey()) && frame.getClassName().endsWith("$Refresco")) {
					return thread.getKey();
				}
			}
		}
		throw new AssertionError("no refresh thread");
	}

	<T> T get(String name) {
		// The result is cast to whatever the caller expects, so a wrong type fails there with
		// ClassCastException.
		return ReflectionHelpers.getField(field, name);
	}

	<T> T call(String method) {
		return ReflectionHelpers.callInstanceMethod(field, method);
	}

	List<Player> players() {
		return get("players");
	}

	Player table() {
		return get("table");
	}

	Card card(int number) {
		// Indexes the cards list by card number, so the list holds one Card per number, in order.
		return this.<List<Card>>get("cards").get(number);
	}

	int currentPlayer() {
		return get("currentPlayer");
	}

	String instructions() {
		return get("instructionsText1") + "|" + get("instructionsText2");
	}

	boolean animating() {
		Object refresh = get("refresh");
		return ReflectionHelpers.<Boolean>getField(refresh, "movingCards")
				|| ReflectionHelpers.<Boolean>getField(refresh, "movingCardsDeal");
	}

	/**
	 * True while the cards of a move are still chosen: from the touches until the game passes the
	 * turn on, when it unselects them all.
	 */
	boolean anySelected() {
		List<Player> holders = new ArrayList<>(players());
		holders.add(table());
		for (Player holder : holders) {
			for (CardInfo info : holder.getCardInfo()) {
				if (card(info.getNumber()).isSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	/** One frame: the main thread's pending work, then a draw of the game view. */
	void frame() {
		// Idling comes first, so work posted by other threads lands before the draw.
		shadowOf(Looper.getMainLooper()).idle();
		field.draw(screen);
	}

	/**
	 * Reads the condition under the view's lock, as touches do, so that it never sees the game
	 * halfway through one of its refresh steps.
	 */
	void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms with a frame between checks; one more frame runs after the condition
		// holds.
		while (!holds(condition)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frame();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		frame();
	}

	private boolean holds(BooleanSupplier condition) {
		synchronized (field) {
			return condition.getAsBoolean();
		}
	}

	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with no up.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void tap(ControlObject control) {
		tap(control.getCenterX(), control.getCenterY());
	}

	void tapCard(int number) {
		tap(card(number));
	}

	void tapOk() {
		tap(this.<ControlObject>get("buttonOK"));
	}

	/** A hand card with table cards making 15 if there are any, else the first hand card alone. */
	List<Integer> findMove(Player player) {
		List<CardInfo> onTable = table().getCardInfo();
		List<Integer> drop = null;
		for (CardInfo hand : player.getCardInfo()) {
			if (!hand.isInUse()) {
				continue;
			}
			// Tries every nonempty subset of the table as a bitmask, with bit i taking table card
			// i. With four table cards the subset runs from 1 to 15, and 5 (binary 0101) takes
			// table cards 0 and 2.
			for (int subset = 1; subset < 1 << onTable.size(); subset++) {
				List<Integer> move = new ArrayList<>(List.of(hand.getNumber()));
				// Sums by getValor, not by card number.
				int sum = card(hand.getNumber()).getValor();
				for (int i = 0; i < onTable.size(); i++) {
					if ((subset & 1 << i) != 0) {
						move.add(onTable.get(i).getNumber());
						sum += card(onTable.get(i).getNumber()).getValor();
					}
				}
				if (sum == 15) {
					return move;
				}
			}
			// The first in-use hand card is kept as the fallback; if no card is in use, the result
			// is null.
			if (drop == null) {
				drop = List.of(hand.getNumber());
			}
		}
		return drop;
	}

	/** True when the move (hand card first) takes every card on the table: a full. */
	boolean takesTheWholeTable(List<Integer> move) {
		// Must be called before the move is played, as it compares with the current table. With
		// three table cards, a move of four is a full; a hand card alone never counts, even on an
		// empty table.
		return move.size() > 1 && move.size() == table().getCardInfo().size() + 1;
	}

	static List<Integer> numbers(Player player) {
		return numbers(player.getCardInfo());
	}

	static List<Integer> numbers(List<CardInfo> cards) {
		List<Integer> result = new ArrayList<>();
		for (CardInfo card : cards) {
			result.add(card.getNumber());
		}
		return result;
	}

	/** Replaces a hand (or the table) with the given cards, in use, as a deal leaves them. */
	void give(Player player, int... numbers) {
		// The holder's old cards are dropped first, and then only table cards are made visible.
		player.deleteCardInfo();
		for (int number : numbers) {
			player.addCard(number, true, false);
			card(number).setVisible(player == table());
		}
	}
}
