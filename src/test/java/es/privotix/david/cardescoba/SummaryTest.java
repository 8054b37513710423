/*
 * Starts Summary in Robolectric with an intent holding fixed per-seat tallies and chosen totals.
 * It then checks the text shown, the result code set by the continue button, and that each total
 * fits in the window. Any seat that reaches pointsToWin 15 is named as a winner and the button
 * ends the game; otherwise it continues.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The score summary: the tallies it is given, the winners and the code it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

	/**
	 * Totals needs four values, one per seat. The other tallies come from the seat number, so seat
	 * 2 gets 12 cards, 2 golds, 1 seven, 1 gold seven, 2 fulls and 7 points.
	 */
	private static Activity summary(int... totals) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Summary.class);
		intent.putExtra("pointsToWin", 15);
		String[] names = {"Ann", "Bob", "Cy", "Dee"};
		for (int seat = 1; seat <= 4; seat++) {
			intent.putExtra("p" + seat + "Name", names[seat - 1]);
			intent.putExtra("p" + seat + "Cards", 10 + seat);
			intent.putExtra("p" + seat + "Golds", seat);
			intent.putExtra("p" + seat + "Sevens", seat - 1);
			intent.putExtra("p" + seat + "7Gold", seat == 2 ? 1 : 0);
			intent.putExtra("p" + seat + "Fulls", 4 - seat);
			intent.putExtra("p" + seat + "Points", 5 + seat);
			intent.putExtra("p" + seat + "Total", totals[seat - 1]);
		}
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views are laid out before the tests read them.
		return Robolectric.buildActivity(Summary.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTalliesAndEveryWinnerTiedOnTheTopTotalThenEndsTheGame() {
		Activity summary = summary(15, 9, 15, 0);

		assertEquals("Bob", text(summary, R.id.txtP2Name));
		assertEquals("12", text(summary, R.id.txtP2Cards));
		assertEquals("2", text(summary, R.id.txtP2Golds));
		assertEquals("1", text(summary, R.id.txtP2Sevens));
		assertEquals("1", text(summary, R.id.txtP27Gold));
		assertEquals("2", text(summary, R.id.txtP2Fulls));
		assertEquals("7", text(summary, R.id.txtP2Points));
		assertEquals("9", text(summary, R.id.txtP2Total));
		// Ann and Cy both reach the target of 15, so both are listed in seat order; Bob's 9 is not
		// enough.
		assertEquals("Winner: Ann Cy", text(summary, R.id.txtWinners));
		assertEquals("End game", text(summary, R.id.btnContinue));

		summary.findViewById(R.id.btnContinue).performClick();
		assertEquals(2, shadowOf(summary).getResultCode());
		assertTrue(summary.isFinishing());
	}

	@Test
	public void belowPointsToWinNamesNoWinnerAndContinues() {
		// The two leading 14s are one short of 15, so nobody has won.
		Activity summary = summary(14, 14, 3, 0);

		assertEquals("", text(summary, R.id.txtWinners));
		assertEquals("Continue", text(summary, R.id.btnContinue));
		summary.findViewById(R.id.btnContinue).performClick();
		assertEquals(1, shadowOf(summary).getResultCode());
	}

	/**
	 * Native graphics mode lays views out with real text measurement. Each total's right edge, its
	 * window x plus its width, is then compared with the decor view's width.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyTotalLiesInsideTheWindowOfANarrowPhone() {
		Activity summary = summary(14, 14, 3, 0);
		int windowWidth = summary.getWindow().getDecorView().getWidth();
		for (int id : new int[] {R.id.txtP1Total, R.id.txtP2Total, R.id.txtP3Total, R.id.txtP4Total}) {
			View total = summary.findViewById(id);
			int[] location = new int[2];
			total.getLocationInWindow(location);
			assertTrue("Total ends at " + (location[0] + total.getWidth()) + " of " + windowWidth,
					location[0] + total.getWidth() <= windowWidth);
		}
	}
}
