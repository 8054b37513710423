/*
 * Shows the moregames layout and gives its two text views LinkMovementMethod, so that taps on
 * links embedded in their text are followed.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class More extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moregames);
		
		TextView txtLinkOcean = (TextView)findViewById(R.id.txtLinkOcean);
		txtLinkOcean.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView txtLinkInvaders = (TextView)findViewById(R.id.txtLinkInvaders);
		txtLinkInvaders.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
}
