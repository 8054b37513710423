/*
 * Shows one of eight promotional panels full screen for a few seconds. onCreate inflates the
 * autopubli layout and slips a ScreenField that draws a close X under it. It then lets
 * selectRandomPubli show one text and set the matching background on layoutPubli. Every text gets
 * link handling, and a Handler closes the activity after milesecsToClose; touching the X closes it
 * sooner through finishPubli.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

public class AutoPubli extends Activity{

	private Display display;
	/**
	 * Built from the display height and width, then passed to ScreenField to size and place the
	 * close X.
	 */
	private Dip dip;
	protected ScreenField screenField;

	/**
	 * These stay null until onCreate looks them up after selectRandomPubli has run.
	 */
	TextView txtPubli1 = null;
	TextView txtPubli2 = null;
	TextView txtPubli3 = null;
	TextView txtPubli4 = null;
	TextView txtPubli5 = null;
	TextView txtPubli6 = null;
	TextView txtPubli7 = null;
	TextView txtPubli8 = null;
	
	FrameLayout layoutPubli = null;
	
	/**
	 * Read only once, when onCreate posts the close runnable, so changing it later does not alter
	 * a countdown already started.
	 */
	int milesecsToClose = 5000; // milisecs to auto-close

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remove de title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Get the device display
		display = getWindowManager().getDefaultDisplay();

		// Cards will be scaled according the screen resolution with a Dip class, just load it now
		dip = new Dip(display.getHeight(), display.getWidth());

		
		
		// Inflate our UI from its XML layout description.
		ViewGroup dlgView = (ViewGroup) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.autopubli, null);
		
		// Set the dialog view over the existing window
		screenField = new ScreenField(this, dip);
		// Index 0 makes the ScreenField the first child, so the inflated layout's own views draw
		// over it.
		dlgView.addView(screenField,  0);
		
		
		// Set this view on the activity
		setContentView(dlgView);
		
		// Select randomly a publi to show
		selectRandomPubli();
		
		
		txtPubli1 = (TextView)findViewById(R.id.txtPubli1);
		txtPubli2 = (TextView)findViewById(R.id.txtPubli2);
		txtPubli3 = (TextView)findViewById(R.id.txtPubli3);
		txtPubli4 = (TextView)findViewById(R.id.txtPubli4);
		txtPubli5 = (TextView)findViewById(R.id.txtPubli5);
		txtPubli6 = (TextView)findViewById(R.id.txtPubli6);
		txtPubli7 = (TextView)findViewById(R.id.txtPubli7);
		txtPubli8 = (TextView)findViewById(R.id.txtPubli8);

		// LinkMovementMethod lets links inside each text react to taps; hidden texts get it too,
		// so whichever one is shown works.
		txtPubli1.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli2.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli3.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli4.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli5.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli6.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli7.setMovementMethod(LinkMovementMethod.getInstance());
		txtPubli8.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Start auto-close countdown
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread that created the Handler in onCreate and closes the
				// activity even if the user never touches the screen.
				finish();
			}
		}, milesecsToClose);
		
		
	} 
	
	private void selectRandomPubli() {
		
		int publiCount = 8;
		layoutPubli = (FrameLayout)findViewById(R.id.layoutPubli);
		
		// Math.random() is in [0,1), so this yields 1..8; e.g. 0.5 gives (int)4.0 + 1 = 5.
		int rndNumber = (int)(Math.random()*publiCount)+1;
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so month <= 6 covers January through July.
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		// && binds tighter than ||, so the eighth panel is forced on every day of the month
		// divisible by three, such as the 9th, or when both month and year are within their
		// limits.
		if (currentMonth <= 6 && currentYear <= 2014 || currentDay%3==0) {
			rndNumber = 8;
		}
		switch (rndNumber) {
			case 1:
				// The field is still null here because onCreate looks the texts up only after this
				// method returns, so each case finds its own view.
				txtPubli1 = (TextView)findViewById(R.id.txtPubli1);
				txtPubli1.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publioceanbattle);
				break;
			case 2:
				txtPubli2 = (TextView)findViewById(R.id.txtPubli2);
				txtPubli2.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publiyourowninvaders);
				break;
			case 3:
				txtPubli3 = (TextView)findViewById(R.id.txtPubli3);
				txtPubli3.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publicardbrisca);
				break;
			case 4:
				txtPubli4 = (TextView)findViewById(R.id.txtPubli4);
				txtPubli4.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publicardtute);
				break;
			case 5:
				txtPubli5 = (TextView)findViewById(R.id.txtPubli5);
				txtPubli5.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publielescondite);
				break;
			case 6:
				txtPubli6 = (TextView)findViewById(R.id.txtPubli6);
				txtPubli6.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publipokerescoba);
				break;
			case 7:
				txtPubli7 = (TextView)findViewById(R.id.txtPubli7);
				txtPubli7.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publiconect4);
				break;
			case 8:
				txtPubli8 = (TextView)findViewById(R.id.txtPubli8);
				txtPubli8.setVisibility(View.VISIBLE);
				layoutPubli.setBackgroundResource(R.drawable.publifallinchiptour);
				break;
			default:
				break;
		}
	}
	
	private class ScreenField extends View {
		
		private ControlObject closeX = null;
		
		public ScreenField(Context context, Dip dip) {
			super(context);
			setFocusable(true);
			
			// -- Set close X button
			
			closeX = new ControlObject(context, dip, R.drawable.aspa, 0.14f);
			// Puts the X in the top-right corner with a margin of dip.getDipWidth(10); e.g. a 480
			// screen width, a 60 control width and a 15 margin give x = 405.
			closeX.setX(dip.getScreenWidth()-closeX.getControlWidth()-dip.getDipWidth(10));
			closeX.setY(dip.getDipHeight(10));
			
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			int eventaction = event.getAction(); 

			float X = event.getX();
			float Y = event.getY();

			// Only ACTION_DOWN is acted on; returning true for every event keeps this view
			// receiving the rest of the gesture.
			switch (eventaction ) { 

				case MotionEvent.ACTION_DOWN:
					if (closeX.isTouched(X, Y)) {
						finishPubli();
					}
					break;
	
				case MotionEvent.ACTION_UP:
					break;
		
				default:
					break;
			}
			return true;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.save();
			canvas.drawBitmap(closeX.getBitmap(), closeX.getX(), closeX.getY(), null);
			canvas.restore();
		}
		
	} // End Internal Class ScreenField
	
	
	private void finishPubli() {
		finish();
	}
	
	
} // End Activity Class AutoPubli
