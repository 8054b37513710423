/*
 * Robolectric tests that run one GameBT activity over shadowed Bluetooth while the test plays the
 * other device. open builds the activity and wraps it in a GameDriver. connectClient, or the
 * server socket's deviceConnected call, sets up the shared link. waitSent advances frames and
 * drains what GameBT wrote. send feeds one message in and waits until GameBT has logged it. The
 * peer, driver and link fields are rebuilt per test, so open has to come first, and link has to be
 * set before sent or send is used.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static es.privotix.david.cardescoba.GameDriver.numbers;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Bluetooth game. One GameBT runs on Robolectric's Bluetooth shadows; the test is the
 * other device, reading what GameBT writes to the link and answering with the bytes the other
 * GameBT would write: sender seat, two-digit type, content.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBTTest {

	/**
	 * The only bonded device, which connectClient picks as the first item of the device list.
	 */
	private BluetoothDevice peer;
	/**
	 * Wraps the activity from the latest open; the helpers reach the game through it.
	 */
	private GameDriver driver;
	/**
	 * The test's end of the socket; sent and send both read it.
	 */
	private BluetoothSocket link;

	/**
	 * Runs before each test, so the adapter always has exactly this one bonded device.
	 */
	@Before
	public void pairedPeer() {
		peer = BluetoothTest.device("00:11:22:33:44:55", "Bob's phone");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(peer));
	}

	/**
	 * The adapter's enabled state is set before building, so the activity sees it during setup().
	 * The local name goes to seat 0 on a client and to seat 1 on a server, and the other name
	 * stays empty.
	 */
	private ActivityController<GameBT> open(boolean server, boolean bluetoothOn) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBT.class);
		intent.putExtra("player1Name", server ? "" : "Ann");
		intent.putExtra("player2Name", server ? "Ann" : "");
		intent.putExtra("numberOfPlayers", 2);
		intent.putExtra("server", server);
		ActivityController<GameBT> controller = Robolectric.buildActivity(GameBT.class, intent).setup();
		driver = new GameDriver(controller.get());
		return controller;
	}

	/**
	 * Read by reflection; the tests expect state 1 before a connection and 3 after one.
	 */
	private BluetoothCommService service() {
		return ReflectionHelpers.getField(driver.game, "mCommService");
	}

	/** Bytes GameBT has written to the link since the last call. */
	private String sent() throws IOException {
		// The array is sized to the bytes available, so one read drains all pending output and the
		// next call starts after it.
		InputStream sink = shadowOf(link).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	/**
	 * Each pass advances a frame so GameBT can write, and the pass fails after 10 seconds. The
	 * whole text collected is returned, so callers using assertEquals also prove that nothing came
	 * before the expected message.
	 */
	private String waitSent(String start) throws IOException {
		StringBuilder all = new StringBuilder();
		long end = System.currentTimeMillis() + 10000;
		while (all.indexOf(start) < 0) {
			assertTrue("GameBT sent no " + start + " but " + all, System.currentTimeMillis() < end);
			driver.frame();
			all.append(sent());
		}
		return all.toString();
	}

	/** One message from the other device, read by GameBT on its own before the next. */
	private void send(final String message) throws IOException {
		// The log size is taken first, so only entries added after this write count and an earlier
		// copy of the same message cannot end the wait.
		final List<String> log = ReflectionHelpers.getField(driver.game, "mCommArrayList");
		final int before = log.size();
		shadowOf(link).getInputStreamFeeder().write(message.getBytes());
		shadowOf(link).getInputStreamFeeder().flush();
		driver.waitFor("GameBT to read " + message, 10000, () -> log.subList(before, log.size()).contains(message));
	}

	/**
	 * All 40 card numbers 0 to 39, shuffled with a seeded Random so a seed always gives the same
	 * order.
	 */
	private static List<Integer> deck(long seed) {
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			order.add(i);
		}
		Collections.shuffle(order, new Random(seed));
		return order;
	}

	/**
	 * Seat 1 and type 12, then every card followed by a comma, trailing comma included; for
	 * example [5, 0] gives "1125,0,".
	 */
	private static String deckMessage(List<Integer> order) {
		StringBuilder message = new StringBuilder("112");
		for (int card : order) {
			message.append(card).append(',');
		}
		return message.toString();
	}

	/**
	 * Clicking find opens the device list for a result. The list's first item is clicked and its
	 * result is handed back to the game. After that the test waits for the client's first message,
	 * sent as seat 0.
	 */
	private void connectClient() throws IOException {
		driver.game.findViewById(R.id.btnFind).performClick();
		Intent pick = shadowOf(driver.game).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		((ListView) list.findViewById(R.id.lstDevices)).performItemClick(null, 0, 0);
		shadowOf(driver.game).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		link = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		assertEquals("011showstartbutton", waitSent("011showstartbutton"));
		assertEquals(3, service().getState());
	}

	/** A client whose game starts with the dealer's seat given and the other seat to play. */
	private void startWithATableOfFifteen(int dealer) throws IOException {
		open(false, true);
		connectClient();
		// Oros 1, 4, 3 and 7 are dealt to the table: they make 15
		List<Integer> order = deck(3);
		// Removing the four cards and inserting them at index 6 puts them at positions 6 to 9,
		// which the deal gives to the table.
		order.removeAll(List.of(0, 3, 2, 6));
		order.addAll(6, List.of(0, 3, 2, 6));
		// The seat after the dealer plays first; for example dealer 1 sends "1131" and then
		// "1160".
		send("113" + dealer);
		send("116" + (1 - dealer));
		send(deckMessage(order));
		send("111startgame");
	}

	@Test
	public void withBluetoothOffItAsksToEnableItAndLeavesWhenRefused() {
		ActivityController<GameBT> refused = open(false, false);
		Intent ask = shadowOf(refused.get()).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(refused.get()).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth was not enabled. Leaving the game.", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.get().isFinishing());

		// Bluetooth is turned on while this second activity is paused, so after RESULT_OK and
		// resume its service is in the same state 1 as a normal start.
		ActivityController<GameBT> enabled = open(false, false);
		ask = shadowOf(enabled.get()).getNextStartedActivityForResult().intent;
		enabled.pause();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(enabled.get()).receiveResult(ask, Activity.RESULT_OK, null);
		enabled.resume();
		assertEquals(1, service().getState());
	}

	@Test
	public void theServerIsFoundByThePeerAndItsStartSendsTheDeal() throws IOException {
		open(true, true);
		assertEquals(1, service().getState());
		assertEquals(View.GONE, driver.game.findViewById(R.id.txtInfoBT).getVisibility());

		// Not yet connected: nothing can be sent
		driver.game.findViewById(R.id.btnStart).performClick();
		assertEquals("You are not connected to a device", ShadowToast.getTextOfLatestToast());

		// On the server, find asks to be discoverable for 300 seconds instead of opening a device
		// list.
		driver.game.findViewById(R.id.btnFind).performClick();
		Intent visible = shadowOf(driver.game).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.getAction());
		assertEquals(300, visible.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

		// The private listening socket is fetched so that deviceConnected can stand for the peer's
		// connection; the socket it returns is the test's end.
		BluetoothServerSocket listening = ReflectionHelpers.getField(ReflectionHelpers.getField(service(), "listenThread"), "serverSocket");
		link = shadowOf(listening).deviceConnected(peer);
		assertEquals("111showstartbutton", waitSent("111showstartbutton"));
		// The client's reply as seat 0 hides find and shows start on the server.
		send("011showstartbutton");
		assertEquals(View.GONE, driver.game.findViewById(R.id.btnFind).getVisibility());
		assertEquals(View.VISIBLE, driver.game.findViewById(R.id.btnStart).getVisibility());

		driver.game.findViewById(R.id.btnStart).performClick();
		// matches() needs the whole output in this order: hide controls, dealer, first seat, 40
		// cards, the name, then startgame.
		Matcher start = Pattern.compile("111hidecontrols113(\\d)116(\\d)112((?:\\d+,){40})110Ann111startgame").matcher(waitSent("111startgame"));
		assertTrue(start.matches());
		int dealer = Integer.parseInt(start.group(1));
		assertEquals(dealer, (int) driver.get("dealer"));
		assertEquals(1 - dealer, Integer.parseInt(start.group(2)));
		assertEquals(deckMessage(ReflectionHelpers.<Deck>getField(driver.field, "deck").getCardsOrder()), "112" + start.group(3));
		assertEquals(View.GONE, driver.game.findViewById(R.id.btnStart).getVisibility());
	}

	@Test
	public void theClientPlaysTheServersDealAndEveryMoveIsReplayedThroughABlockToTheNextOne() throws Exception {
		open(false, true);
		connectClient();
		// On a client, the server's showstartbutton leaves start hidden.
		send("111showstartbutton");
		assertEquals(View.GONE, driver.game.findViewById(R.id.btnStart).getVisibility());
		send("111hidecontrols");
		assertEquals(View.GONE, driver.game.findViewById(R.id.btnFind).getVisibility());
		assertEquals(View.GONE, driver.game.findViewById(R.id.txtInfoBT).getVisibility());

		List<Integer> order = deck(1);
		send("1131");
		send("1160");
		send(deckMessage(order));
		send("110Bob");
		send("111startgame");
		// After startgame the client answers with its own name as seat 0.
		assertEquals("010Ann", waitSent("010Ann"));
		Player ann = driver.players().get(0);
		Player bob = driver.players().get(1);
		assertEquals("Bob", bob.getName());
		// The deal gives three cards to seat 0, the next three to seat 1 and the next four to the
		// table.
		assertEquals(order.subList(0, 3), numbers(ann));
		assertEquals(order.subList(3, 6), numbers(bob));
		assertEquals(order.subList(6, 10), numbers(driver.table()));

		// Ann plays by touch and her moves go out; Bob's moves come in and are replayed. A move
		// that takes the whole table is a full.
		int[] fulls = new int[2];
		boolean firstMoveChecked = false;
		// The loop ends once the summary activity has been started for a result.
		while (shadowOf(driver.game).peekNextStartedActivityForResult() == null) {
			driver.waitFor("a turn or the summary", 30000, () -> turnReady()
					|| shadowOf(driver.game).peekNextStartedActivityForResult() != null);
			if (!turnReady()) {
				break;
			}
			int seat = driver.currentPlayer();
			// The first card is the hand card and the rest are table cards; for example [5, 3] is
			// sent as "5_3_".
			List<Integer> move = driver.findMove(driver.players().get(seat));
			if (driver.takesTheWholeTable(move)) {
				fulls[seat]++;
			}
			StringBuilder bytes = new StringBuilder();
			for (int card : move) {
				bytes.append(card).append('_');
			}
			if (seat == 0) {
				for (int card : move) {
					driver.tapCard(card);
				}
				driver.tapOk();
				String out = waitSent("017");
				// Only the first move is checked to be the whole output since the last read.
				if (!firstMoveChecked) {
					assertEquals("017" + bytes, out);
					firstMoveChecked = true;
				}
			} else {
				// Looked up before sending, so the wait can see the card leave Bob's hand or stop
				// being in use.
				final CardInfo played = findInfo(bob, move.get(0));
				send("117" + bytes);
				driver.waitFor("Bob's move", 30000, () -> !played.isInUse() || !bob.getCardInfo().contains(played));
			}
		}

		Bundle tally = shadowOf(driver.game).getNextStartedActivityForResult().intent.getExtras();
		// Between them the two seats took every card and all four sevens.
		assertEquals(40, tally.getInt("p1Cards") + tally.getInt("p2Cards"));
		assertEquals(4, tally.getInt("p1Sevens") + tally.getInt("p2Sevens"));
		assertEquals(fulls[0], tally.getInt("p1Fulls"));
		assertEquals(fulls[1], tally.getInt("p2Fulls"));
		assertTrue(driver.table().getCardInfo().isEmpty());

		// The server starts the next block: Bob's seat 0 deals now and seat 1 plays first
		Thread.sleep(500);
		// The second block swaps roles: dealer 0, with seat 1 playing first.
		List<Integer> next = deck(2);
		send("1130");
		send("1161");
		send(deckMessage(next));
		send("111startblock");
		assertEquals(0, (int) driver.get("dealer"));
		assertEquals(1, driver.currentPlayer());
		assertEquals(next.subList(0, 3), numbers(ann));
		assertEquals(next.subList(6, 10), numbers(driver.table()));
		assertEquals(tally.getInt("p2Total"), bob.getTotalPoints());
	}

	@Test
	public void aTableOfFifteenAtTheDealGoesToTheDealerOnEachDeviceWithNothingSent() throws IOException {
		// Bob, seat 1, deals and takes the table of fifteen, so his four taken cards follow his
		// three hand cards.
		startWithATableOfFifteen(1);
		waitSent("010Ann");
		Player bob = driver.players().get(1);
		driver.waitFor("Ann's turn", 30000, () -> turnReady());

		assertEquals(0, driver.currentPlayer());
		assertTrue(driver.table().getCardInfo().isEmpty());
		assertEquals(List.of(0, 3, 2, 6), numbers(bob).subList(3, 7));
		assertEquals(1, bob.getNumberOfFulls());
		// The earlier waitSent drained Ann's name, so an empty result means the dealer's take put
		// nothing on the link.
		assertEquals("", sent());
	}

	@Test
	public void aMoveReceivedWhileTheDealersTakeStillMovesIsPlayedOnceItStops() throws IOException {
		// Ann deals here. The move is sent while her take is still moving, and it must only be
		// played once that stops.
		startWithATableOfFifteen(0);
		Player ann = driver.players().get(0);
		Player bob = driver.players().get(1);
		Object refresh = driver.get("refresh");
		driver.waitFor("Ann's take", 30000, () -> ReflectionHelpers.<Boolean>getField(refresh, "movingCards")
				&& driver.currentPlayer() == 0);

		// Bob's first hand card played with no table cards, so it should end up alone on the
		// table.
		int played = numbers(bob).get(0);
		send("117" + played + "_");
		driver.waitFor("Ann's turn", 30000, () -> turnReady() && driver.currentPlayer() == 0);

		assertEquals(List.of(played), numbers(driver.table()));
		assertEquals(List.of(0, 3, 2, 6), numbers(ann).subList(3, 7));
		assertEquals(1, ann.getNumberOfFulls());
	}

	@Test
	public void malformedMessagesAreIgnoredAndTheNextOneIsRead() throws IOException {
		open(false, true);
		connectClient();
		Deck deck = driver.get("deck");
		List<Integer> order = deck(4);
		List<Integer> outOfRange = new ArrayList<>(order);
		// 40 is one past the highest card number, 39.
		outOfRange.set(20, 40);

		send("11");                        // too short
		send("910Eve");                    // no such seat
		send("1139");                      // no such dealer
		send(deckMessage(outOfRange));     // a card past the deck
		send("117x_3_");                   // a hand card that is no number
		send("1175_3_99_");                // a table card past the deck
		// None of the six messages changed the names, the dealer, the deck, the selection or the
		// animation.
		assertEquals("Ann", driver.players().get(0).getName());
		assertEquals("Human2", driver.players().get(1).getName());
		assertEquals(0, (int) driver.get("dealer"));
		assertTrue(deck.getCardsOrder().isEmpty());
		assertTrue(!driver.card(5).isSelected() && !driver.card(3).isSelected() && !driver.animating());

		// A valid message after the bad ones is still read.
		send(deckMessage(order));
		assertEquals(order, deck.getCardsOrder());
	}

	@Test
	public void closingTheScreenEndsItsRefreshThreadAndClosesTheLink() throws Exception {
		// Threads are taken before open, so refreshThread can find the one the activity starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<GameBT> screen = open(false, true);
		Thread refresher = GameDriver.refreshThread(before);
		connectClient();
		assertTrue(link.isConnected());

		// Full teardown, then up to 5 seconds for the refresh thread to end.
		screen.pause().stop().destroy();
		refresher.join(5000);
		assertFalse(refresher.isAlive());
		assertFalse(link.isConnected());
	}

	/**
	 * Ready means no animation, no selection, the OK button in state 0, and instructions that
	 * match the seat to play: "Your turn|" for seat 0, and "It is the turn for" for seat 1.
	 */
	private boolean turnReady() {
		return !driver.animating() && !driver.anySelected() && driver.<Boton>get("buttonOK").getState() == 0
				&& (driver.instructions().equals("Your turn|") && driver.currentPlayer() == 0
				|| driver.instructions().startsWith("It is the turn for") && driver.currentPlayer() == 1);
	}

	/**
	 * Returns the first card with that number, and fails the test if the player has none.
	 */
	private static CardInfo findInfo(Player player, int number) {
		for (CardInfo card : player.getCardInfo()) {
			if (card.getNumber() == number) {
				return card;
			}
		}
		throw new AssertionError("no card " + number);
	}
}
