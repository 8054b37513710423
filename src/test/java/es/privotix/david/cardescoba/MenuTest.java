/*
 * Checks the screens before a game, driving Robolectric's main looper by virtual time so each
 * timed step is bracketed: 100 ms before it nothing happens, and at it the next screen opens or
 * the screen closes. Welcome's buttons and the promotion are judged by the intents they start.
 * Touches are built as MotionEvents aimed at computed points. tapText reads the text layout to hit
 * a link's letters, which needs native graphics to measure text.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The splash, the menu, the other games' screen and the promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void splashOpensWelcomeAfterTwoSecondsAndCloses() {
		Activity splash = Robolectric.buildActivity(PortadaLogo.class).setup().get();

		// 1900 ms is just short of the 2 s delay; another 100 ms reaches it.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(Welcome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void welcomeShowsThePromotionOnceAndItsButtonsOpenTheirScreens() {
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// A first start opens the promotion unasked. Reading it here takes it off the list of
		// started intents, so each assertOpens sees only the intent its own button started.
		assertEquals(AutoPubli.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		assertOpens(welcome, R.id.btnPlay, SelectPlayers.class);
		assertOpens(welcome, R.id.btnPlayBT, SelectPlayersBT1.class);
		assertOpens(welcome, R.id.btnMoreGames, More.class);
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// Rebuilt from saved state, the menu does not show the promotion again
		Activity recreated = Robolectric.buildActivity(Welcome.class).setup(new android.os.Bundle()).get();
		assertNull(shadowOf(recreated).getNextStartedActivity());
	}

	// Native graphics measure the text, so a tap lands on the link's letters
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreGamesLinksOpenTheirPageWhenTapped() {
		Activity more = Robolectric.buildActivity(More.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		for (int id : new int[] {R.id.txtLinkOcean, R.id.txtLinkInvaders}) {
			TextView text = (TextView) more.findViewById(id);
			URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
			// Offset start + 1 lies inside the link's text, so the tap cannot fall on the
			// character before it.
			tapText(text, ((Spanned) text.getText()).getSpanStart(link) + 1);

			Intent opened = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(link.getURL(), opened.getDataString());
		}
	}

	@Test
	public void promotionShowsOneOfEightAndItsCloseMarkClosesIt() {
		AutoPubli publi = Robolectric.buildActivity(AutoPubli.class).setup().get();
		ViewGroup layout = (ViewGroup) publi.findViewById(R.id.layoutPubli);

		int shown = 0;
		// Child 0 is the field that takes touches, so only children from index 1 are counted as
		// promotions.
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown++;
			}
		}
		assertEquals(1, shown);
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 3 == 0) {
			assertEquals(View.VISIBLE, publi.findViewById(R.id.txtPubli8).getVisibility());
		}

		// The close mark sits at the top right: a touch elsewhere leaves the promotion open
		View field = layout.getChildAt(0);
		touch(field, 100, 200);
		assertFalse(publi.isFinishing());
		// 25 px in from the right and top edges hits the close mark, while (100, 200) does not.
		touch(field, field.getWidth() - 25, 25);
		assertTrue(publi.isFinishing());
	}

	@Test
	public void promotionClosesItselfAfterFiveSeconds() {
		AutoPubli publi = Robolectric.buildActivity(AutoPubli.class).setup().get();

		// 4900 ms is just short of the five seconds.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertFalse(publi.isFinishing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(publi.isFinishing());
	}

	private static void assertOpens(Activity from, int buttonId, Class<? extends Activity> screen) {
		from.findViewById(buttonId).performClick();
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Turns a character offset into view coordinates: x is the left padding plus the glyph's
	 * horizontal position, and y is the middle of its line. A down and an up 10 ms apart make a
	 * tap.
	 */
	private static void tapText(TextView text, int offset) {
		Layout layout = text.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
		float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Only ACTION_DOWN is sent, so the close mark must act on the down event alone.
	 */
	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
