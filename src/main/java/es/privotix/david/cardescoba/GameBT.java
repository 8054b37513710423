package es.privotix.david.cardescoba;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class GameBT extends Activity {
	// Message types sent from the BluetoothCommService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_PLAYER_NAME = 6;

	// Key names received from the BluetoothCommService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 11;
	public static final int REQUEST_ENABLE_BT = 69;
	/**
	 * Discoverable time in seconds, passed with the discoverable request.
	 */
	public static final int TIME_BLUETOOTH_ENABLED = 300;

	public static final int REQUEST_DISCOVERABILITY = 12;

	// Request and result codes of the summary activity
	private static final int REQUEST_SHOW_SUMMARY = 1;	
	/**
	 * 1 and 2 differ from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	private static final int RESULT_CONTINUE_GAME = 1;
	private static final int RESULT_FINISH_GAME = 2;

	// Types and Orders to send
	public static final int MESSAGE_TYPE_NAME = 10;
	public static final int MESSAGE_TYPE_ORDER = 11;
	public static final int MESSAGE_TYPE_DECK = 12;
	public static final int MESSAGE_TYPE_DEALER = 13;
	public static final int MESSAGE_TYPE_CURRENTPLAYER = 16;
	public static final int MESSAGE_TYPE_MOVE = 17;
	
	public static final String MESSAGE_ORDER_HIDECONTROLS = "hidecontrols";	
	public static final String MESSAGE_ORDER_SHOWSTARTBUTTON = "showstartbutton";
	public static final String MESSAGE_ORDER_START_GAME = "startgame";	
	public static final String MESSAGE_ORDER_START_BLOCK = "startblock";	

	private AdView adView;
	private Display display;
	private Dip dip;
	protected GameField gameField;

	private int cardDesign;
	private boolean serverMode;

	private int deckDesign;
	
	private boolean vibration;
	private Vibrator vibratorService;

	private boolean sound = true;

	private boolean help = true;

	private boolean speedFast = true;	
	private String player1Name = "";
	private String player2Name = "";
	private String address;
	private ArrayList<String> mCommArrayList;

	private StringBuffer mOutStringBuffer;
	private int opponentPlayerId;
	private int yourPlayerId;

	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the comm services
	private BluetoothCommService mCommService = null;
	/**
	 * Bound to the main thread, because the field is set up when the activity is created. Every
	 * reply to the peer therefore also runs and sleeps there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// Both sides send showstartbutton on connect, but only the server shows the start
				// button, so only the server can begin the game.
				case BluetoothCommService.STATE_CONNECTED:
					mCommArrayList.clear();

					sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_ORDER, MESSAGE_ORDER_SHOWSTARTBUTTON);

					break;

				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				// Own messages are logged with "Me: ", and received ones are logged as they are.
				// The log is cleared on each new connection.
				mCommArrayList.add("Me: " + writeMessage);

				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				mCommArrayList.add(readMessage);

				// Held as the refresh thread holds it for each step, so the two never change the
				// game at once
				synchronized (gameField) {
					readMessageBluetooth(readMessage);
				}

				System.out.println("READING MESSAGE: " + readMessage);

				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle parametros = this.getIntent().getExtras();

		vibration = true;
		int numberOfPlayers = parametros.getInt("numberOfPlayers");
		boolean player2Human = true;
		player1Name = parametros.getString("player1Name");
		player2Name = parametros.getString("player2Name");
		sound = parametros.getBoolean("sound");
		help = parametros.getBoolean("help");
		cardDesign = parametros.getInt("cardDesign", 1);
		deckDesign = parametros.getInt("deckDesign", 1);
		speedFast = parametros.getInt("animationSpeed", 1) == 1;
		serverMode = parametros.getBoolean("server");

		// Seat index into players: the client sits at 0 and the server at 1. The same value is
		// sent as the sender id on every message.
		if (!serverMode) {
			yourPlayerId = 0;
			opponentPlayerId = 1;
		} else {
			yourPlayerId = 1;
			opponentPlayerId = 0;
		}

		bluetoothInit();

		display = getWindowManager().getDefaultDisplay();
		dip = new Dip(display.getHeight(), display.getWidth());

		vibratorService = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		LayoutInflater factory = LayoutInflater.from(this);
		ViewGroup dlgView = (ViewGroup) factory.inflate(R.layout.gamefield, null);

		gameField = new GameField(this, dip, numberOfPlayers, player2Human, player1Name, player2Name);

		// Index 0 puts the game view under the layout's buttons and labels, so they stay visible
		// and touchable.
		dlgView.addView(gameField, 0);
		setContentView(dlgView);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.setGravity(Gravity.TOP);

		FrameLayout flayout = (FrameLayout) this.findViewById(R.id.mainLayOut);
		flayout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		Button btnFind = (Button) findViewById(R.id.btnFind);
		if (serverMode) {
			btnFind.setText(getResources().getString(R.string.clickheretoactivatebluetooth));
			hideLabels();
		} else {
			btnFind.setText(getResources().getString(R.string.clickheretofinddevices));

		}
		btnFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnFind_click();
			}
		});

		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				beginGameBluetooth();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		bluetoothEnable();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mCommService != null) {
			if (mCommService.getState() == BluetoothCommService.STATE_NONE) {
				// No connection yet: start the Bluetooth comm services
				mCommService.start();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the server moves the dealer and starts the next block. The client waits for the
		// dealer, deck and start messages. Leaving the summary with RESULT_CANCELED (0) matches
		// neither result, so nothing happens.
		if (requestCode == REQUEST_SHOW_SUMMARY) {
			if (resultCode == RESULT_FINISH_GAME) {
				finishGame();
			} else if (resultCode == RESULT_CONTINUE_GAME) {
				if (serverMode) {
					gameField.nextDealer();
					gameField.startBlock(false);
				}
				adView.loadAd(new AdRequest());

			}
		} else if (requestCode == REQUEST_CONNECT_DEVICE) {
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

				// Get the device name
				data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);

				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

				// Attempt to connect to the device
				mCommService.connect(device);
			}
		} else if (requestCode == REQUEST_ENABLE_BT) {
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session

				bluetoothSetupCommunications();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveEnemyPlayersName(String pName) {
		if (!serverMode) {
			player2Name = pName;
		} else {
			player1Name = pName;
		}

	}

	private void showStartButton() {
		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setVisibility(Button.VISIBLE);

	}

	private void hideFindButton() {
		Button btnFind = (Button) findViewById(R.id.btnFind);
		btnFind.setVisibility(Button.GONE);

	}

	private void hideStartButton() {
		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setVisibility(Button.GONE);

	}

	private void hideLabels() {
		TextView txtLabel1 = (TextView) findViewById(R.id.txtInfoBT);
		TextView txtLabel2 = (TextView) findViewById(R.id.txtInfoBT2);

		txtLabel1.setVisibility(TextView.GONE);
		txtLabel2.setVisibility(TextView.GONE);

	}

	private void bluetoothInit() {

		// Get the local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	private void bluetoothEnable() {
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			// The comm service is created only once; later starts keep the existing one.
			if (mCommService == null) {
				bluetoothSetupCommunications();
			}
		}

	}

	private void beginGameBluetooth() {
		hideStartButton();

		// Hiding lables that inform about the current status of bluetooth
		sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_ORDER, MESSAGE_ORDER_HIDECONTROLS);

		gameField.startGame();
	}
	private void sendMoveByBT(String move){
		sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_MOVE, move);
		
	}

	/**
	 * Example: [3, 0, 12] is sent as "3,0,12,". The receiver's split drops the trailing empty
	 * entry.
	 */
	private void sendDeckByBT(ArrayList<Integer> allCardsOrder) {
		String strCardsOrder = "";
		for (Integer in : allCardsOrder) {
			strCardsOrder += in.toString() + ",";
		}
		sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_DECK, strCardsOrder);
		
	}

	/**
	 * Sends this device's own name: player1Name on the client (seat 0) and player2Name on the
	 * server (seat 1). The receiver stores it under the sender's id.
	 */
	private void sendNameBlueTooth() {
		String playerName;
		if (!serverMode) {
			playerName = player1Name;
		} else {
			playerName = player2Name;
		}
		sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_NAME, playerName);
		
	}

	private void bluetoothSetupCommunications() {
		// Initialize the array to hold and manage incoming and outgoing
		// messages
		mCommArrayList = new ArrayList<String>();

		// Initialize the BluetoothCommService to perform bluetooth connections
		mCommService = new BluetoothCommService(this, mHandler);

		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");

	}

	private void btnFind_click() {
		if (serverMode) {
			ensureDiscoverable();
		} else {
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}
	}

	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, TIME_BLUETOOTH_ENABLED);
			startActivity(discoverableIntent);
		}
	}

	private void sendMessageBluetooth(int idPlayer, int messageTypeConstant, String message) {

		// Check that we're actually connected before trying anything
		if (mCommService.getState() != BluetoothCommService.STATE_CONNECTED) {
			// Nothing is queued while not connected; the message is lost and only a toast is
			// shown. An empty message passes this check but is then silently dropped.
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// MESSANGE IS BULT BY JOINING WITH STRINGS FOR EASY PARSING ON THE
			// OTHER SIDE.
			String mensaje = "" + idPlayer + messageTypeConstant + message;

			// Sender id, two-digit type and content joined with no separator. Example: id 0, type
			// 16, "1" gives "0161".
			byte[] send = mensaje.getBytes();
			mCommService.write(send);

			// Reset out string buffer to zero
			mOutStringBuffer.setLength(0);
			// El siguiente mensaje servirá en caso de que haya muchos mensajes
			// seguidos
			// (jugador 1 lanza una serie de mensajes al jugador 2)

			try {
				// The receiver parses each read as one message. If two writes arrived merged, the
				// second would be taken as content of the first, so the writes are spaced 500 ms
				// apart. The pause runs on the calling thread, so a burst of five sends holds that
				// thread for about 2.5 s.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs on the main thread, because mHandler calls it for every read, and each read is treated
	 * as exactly one message. Example: "1175_12_" is player 1, type 17, content "5_12_". The fixed
	 * cuts at 1 and 3 only hold while player ids stay one digit and type codes two.
	 */
	private void readMessageBluetooth(String messageText) {

		// Message format: player id (1 digit), message type (2 digits), content
		// - 10 NombreJugador
		// - 11 Orden:
		// - 12 Baraja
		// - 13 Dealer
		// - 16 CurrentPlayer
		// - 17 Movimiento

		if (messageText == null || messageText.length() < 3) {
			return;
		}

		int playerId = parseIndex(messageText.substring(0, 1), gameField.players.size());
		int messageType;
		try {
			messageType = Integer.parseInt(messageText.substring(1, 3));
		} catch (NumberFormatException e) {
			return;
		}
		String messageSubstring = messageText.substring(3);

		switch (messageType) {
		case MESSAGE_TYPE_NAME:
			if (playerId >= 0) {
				gameField.players.get(playerId).setName(messageSubstring);
				gameField.setPositionPlayers();
			}
			break;
		case MESSAGE_TYPE_ORDER:
			if (messageSubstring.equalsIgnoreCase(MESSAGE_ORDER_START_GAME)) {
				gameField.startBlock(true);
			} else if (messageSubstring.equalsIgnoreCase(MESSAGE_ORDER_START_BLOCK)) {
				gameField.startBlock(false);
			} else if (messageSubstring.equalsIgnoreCase(MESSAGE_ORDER_SHOWSTARTBUTTON)) {
				if (serverMode) {
					hideFindButton();
					showStartButton();
				}
			} else if (messageSubstring.equalsIgnoreCase(MESSAGE_ORDER_HIDECONTROLS)) {
				hideFindButton();
				hideStartButton();
				hideLabels();
			}
			break;

		case MESSAGE_TYPE_DECK:
			ArrayList<Integer> cardsOrder = new ArrayList<Integer>();
			// A single missing or out-of-range entry drops the whole message and leaves the
			// current deck order unchanged.
			String[] strCardsOrder = messageSubstring.split(",");

			for (int i = 0; i < strCardsOrder.length; i++) {
				int cardNumber = parseIndex(strCardsOrder[i], gameField.cards.size());
				if (cardNumber < 0) {
					return;
				}
				cardsOrder.add(cardNumber);
			}

			gameField.deck.setCardsOrder(cardsOrder);
			gameField.deck.reinit();

			break;
		case MESSAGE_TYPE_DEALER:
			int dealerNumb = parseIndex(messageSubstring, gameField.players.size());
			if (dealerNumb >= 0) {
				gameField.setDealer(dealerNumb);
			}
			break;
		case MESSAGE_TYPE_CURRENTPLAYER:
			int currentPlayerNumb = parseIndex(messageSubstring, gameField.players.size());
			if (currentPlayerNumb >= 0) {
				gameField.setCurrentPlayer(currentPlayerNumb);
			}
			break;	
		case MESSAGE_TYPE_MOVE:
			gameField.opponentMove(messageSubstring);
			break;	
		}

	}

	/**
	 * Returns the number only when it lies in [0, size), otherwise -1. Example: "3" with size 2
	 * gives -1, and "x" gives -1.
	 */
	private int parseIndex(String text, int size) {
		try {
			int value = Integer.parseInt(text);
			return (value >= 0 && value < size) ? value : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getResources().getString(R.string.doyouwanttoquitthegame));

		alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finishGame();
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.no), null);

		alert.show();
	}

	/**
	 * Opens the "Summary activity", which shows the number of
	 * cards "Scoba", etc
	 */
	private void showSummary() {
		int p3Cards = 0; 
		int p4Cards = 0; 
		int p3Golds = 0; 
		int p4Golds = 0; 
		int p3Sevens = 0; 
		int p4Sevens = 0;
		int p37Gold = 0; 
		int p47Gold = 0;
		int p3Fulls = 0;
		int p4Fulls = 0;
		int p3Points = 0; 
		int p4Points = 0; 
		int p3Total = 0; 
		int p4Total = 0;
		
		
		int p1Cards = gameField.players.get(0).getNumberOfCards(); 
	int p2Cards = gameField.players.get(1).getNumberOfCards(); 
	
	// Slots for seats 3 and 4 stay 0 when fewer players are present. Their names are added only
	// when the seat exists.
	if (gameField.players.size()>2){
		p3Cards = gameField.players.get(2).getNumberOfCards(); 
	}
		
	if (gameField.players.size()>3){
		p4Cards = gameField.players.get(3).getNumberOfCards(); 
		
	}
	
	int p1Golds = gameField.players.get(0).getNumberOfGolds(); 
	int p2Golds = gameField.players.get(1).getNumberOfGolds(); 
		
	if (gameField.players.size()>2){
		p3Golds = gameField.players.get(2).getNumberOfGolds(); 
	}
		
	if (gameField.players.size()>3){
		p4Golds = gameField.players.get(3).getNumberOfGolds(); 
	}
	
	int p1Sevens = gameField.players.get(0).getNumberOfSevens(); 
	int p2Sevens = gameField.players.get(1).getNumberOfSevens(); 
		
	if (gameField.players.size()>2){
		p3Sevens = gameField.players.get(2).getNumberOfSevens(); 
	}
		
	if (gameField.players.size()>3){
		p4Sevens = gameField.players.get(3).getNumberOfSevens(); 
	}
	
	int p17Gold = gameField.players.get(0).getNumberOf7Golds(); 
	int p27Gold = gameField.players.get(1).getNumberOf7Golds(); 
		
	if (gameField.players.size()>2){
		p37Gold = gameField.players.get(2).getNumberOf7Golds(); 
	}
		
	if (gameField.players.size()>3){
		p47Gold = gameField.players.get(3).getNumberOf7Golds(); 
	}
	
	int p1Fulls = gameField.players.get(0).getNumberOfFulls(); 
	int p2Fulls = gameField.players.get(1).getNumberOfFulls(); 
		
	if (gameField.players.size()>2){
		p3Fulls = gameField.players.get(2).getNumberOfFulls(); 
	}
		
	if (gameField.players.size()>3){
		p4Fulls = gameField.players.get(3).getNumberOfFulls(); 
	}
	
	int p1Points = gameField.players.get(0).getPoints(); 
	int p2Points = gameField.players.get(1).getPoints(); 
		
	if (gameField.players.size()>2){
		p3Points = gameField.players.get(2).getPoints(); 
	}
		
	if (gameField.players.size()>3){
		p4Points = gameField.players.get(3).getPoints(); 
	}
	
	int p1Total = gameField.players.get(0).getTotalPoints(); 
	int p2Total = gameField.players.get(1).getTotalPoints(); 
		
	if (gameField.players.size()>2){
		p3Total = gameField.players.get(2).getTotalPoints(); 
	}
		
	if (gameField.players.size()>3){
		p4Total = gameField.players.get(3).getTotalPoints(); 
	}
		
		Intent intent = new Intent(this, Summary.class);
		
		intent.putExtra("pointsToWin", GameField.POINTS_TO_WIN);
		
		intent.putExtra("p1Cards", p1Cards);
		intent.putExtra("p2Cards", p2Cards);
		intent.putExtra("p3Cards", p3Cards);
		intent.putExtra("p4Cards", p4Cards);
		
		intent.putExtra("p1Golds", p1Golds);
		intent.putExtra("p2Golds", p2Golds);
		intent.putExtra("p3Golds", p3Golds);
		intent.putExtra("p4Golds", p4Golds);

		intent.putExtra("p1Sevens", p1Sevens);
		intent.putExtra("p2Sevens", p2Sevens);
		intent.putExtra("p3Sevens", p3Sevens);
		intent.putExtra("p4Sevens", p4Sevens);
		
		intent.putExtra("p17Gold", p17Gold);
		intent.putExtra("p27Gold", p27Gold);
		intent.putExtra("p37Gold", p37Gold);
		intent.putExtra("p47Gold", p47Gold);
		
		intent.putExtra("p1Fulls", p1Fulls);
		intent.putExtra("p2Fulls", p2Fulls);
		intent.putExtra("p3Fulls", p3Fulls);
		intent.putExtra("p4Fulls", p4Fulls);
		
		intent.putExtra("p1Points", p1Points);
		intent.putExtra("p2Points", p2Points);
		intent.putExtra("p3Points", p3Points);
		intent.putExtra("p4Points", p4Points);

		intent.putExtra("p1Total", p1Total);
		intent.putExtra("p2Total", p2Total);
		intent.putExtra("p3Total", p3Total);
		intent.putExtra("p4Total", p4Total);
		
		intent.putExtra("p1Name", gameField.players.get(0).getName());
		intent.putExtra("p2Name", gameField.players.get(1).getName());
		
		if (gameField.players.size()>2){
		intent.putExtra("p3Name", gameField.players.get(2).getName());
		}
		
		if (gameField.players.size()>3){
		intent.putExtra("p4Name", gameField.players.get(3).getName());
		}

	
		startActivityForResult(intent, REQUEST_SHOW_SUMMARY);

	}

	/**
	 * Finishing the current activity Releasing any resources (bitmaps)
	 */
	public void finishGame() {
			// Setting gameFinished first stops drawing and touch handling before the activity
			// closes.
			gameField.gameFinished = true;
			finish();
			releaseResources();
		}

	@Override
	protected void onDestroy() {
		// However the screen closes, the refresh thread ends and the link to the other device is
		// closed.
		gameField.gameFinished = true;
		if (mCommService != null) {
			mCommService.stop();
		}
		super.onDestroy();
	}

	protected void releaseResources() {
		try {
		// The refresh loop is paused before bitmaps and players are released so that it stops
		// animating them.
		gameField.refresh.pauseGame();
		gameField.buttonOK.releaseBitmap();
		gameField.controlBoard.releaseBitmap();
		gameField.dealerChip.releaseBitmap();

		gameField.deck.releaseBitmap();
		gameField.table.releaseBitmap();

		for (int i = 0; i < gameField.cards.size(); i++) {
			gameField.cards.get(i).releaseBitmap();
		}

		for (int i = 0; i < gameField.cardsReverse.size(); i++) {
			gameField.cardsReverse.get(i).releaseBitmap();
		}
		for (int i = 0; i < gameField.players.size(); i++) {
			gameField.players.get(i).releaseBitmap();
		}

		if (gameField.mpDealCard != null) {
			if (gameField.mpDealCard.isPlaying()) {
				gameField.mpDealCard.stop();
			}
			gameField.mpDealCard.release();
			gameField.mpDealCard = null;
		}

		if (gameField.mpShuffleCards != null) {
			if (gameField.mpShuffleCards.isPlaying()) {
				gameField.mpShuffleCards.stop();
			}
			gameField.mpShuffleCards.release();
			gameField.mpShuffleCards = null;
		}

		if (gameField.mpTouch != null) {
			if (gameField.mpTouch.isPlaying()) {
				gameField.mpTouch.stop();
			}
			gameField.mpTouch.release();
			gameField.mpTouch = null;
		}
		Runtime.getRuntime().gc();
		finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class GameField extends View {

		private static final int POINTS_TO_WIN = 15;
		private static final float WIDTH_BUTTON_OK = 0.22f;
		private static final float WIDTH_PANEL_INFO = 0.7f;

		private static final float WIDTH_DEALER_CHIP = 0.1f;
		private static final float WIDTH_DECK = 0.1f;

		private int dealer;
		private int currentPlayer;

		private int internalCounter = 0;

		private int numberOfPlayers;

		private static final float WIDTH_PLAYER = 0.4f;
		private static final float WIDTH_CARD = 0.16f;

		private final static int NUMBER_OF_CARDS_TO_TABLE = 4;
		private final static int NUMBER_OF_CARDS_PER_DEAL = 3;
		private final static int CORRECT_VALUE_CARDS = 15;

		private ControlBoard controlBoard = null;
		private Deck deck = null;
		private ArrayList<Player> players = null;
		private int lastPlayerWonCards = 0;
		private final static int MAX_NUMBER_OF_REVERSE_CARDS = 12;
		private ArrayList<Card> cards = null;
		private Player table = null;
		private String instructionsText1 = "";
		private String instructionsText2 = "";
		private boolean cardsTableOnTop = false;
		private boolean firstMove = false;
		private ArrayList<ControlObject> cardsReverse;

		private ControlObject dealerChip = null;
		private Boton buttonOK = null;
		private MediaPlayer mpDealCard = null;
		private MediaPlayer mpShuffleCards = null;
		private MediaPlayer mpTouch = null;
		private Context context;
		private boolean lastMoveDone;

		private int topPositionDisplay;
		private int bottomPositionDisplay;
		private Refresco refresh;
		private volatile boolean gameFinished;

		public GameField(Context context, final Dip dip, int numberOfPlayers, boolean player2Human, String player1Name,
				String player2Name) {
			super(context);
			setFocusable(true);
			this.context = context;
			mpDealCard = MediaPlayer.create(context, R.raw.deal);
			mpShuffleCards = MediaPlayer.create(context, R.raw.suffle);
			mpTouch = MediaPlayer.create(context, R.raw.touch);

			gameFinished = false;

			controlBoard = new ControlBoard(context, dip.getScreenWidth());

			buttonOK = new Boton(context, dip, R.drawable.buttonok_off, WIDTH_BUTTON_OK, "",
					R.color.cwhite, R.drawable.buttonok_on);

			buttonOK.setVisible(false);

			// Asign proper deck image depending the choosen one
			switch (deckDesign) {
			case 1:
				deck = new Deck(context, dip, R.drawable.deck1, WIDTH_DECK, cardDesign);
				break;
			case 2:
				deck = new Deck(context, dip, R.drawable.deck2, WIDTH_DECK, cardDesign);
				break;
			case 3:
				deck = new Deck(context, dip, R.drawable.deck3, WIDTH_DECK, cardDesign);
				break;
			default:
				deck = new Deck(context, dip, R.drawable.deck1, WIDTH_DECK, cardDesign);
				break;

			}

			cards = deck.getAllCards();

			players = new ArrayList<Player>();

			players.add(new Player(context, dip, R.drawable.playerempty, WIDTH_PLAYER, true, 0, numberOfPlayers,
					player1Name));
			players.add(new Player(context, dip, R.drawable.playerempty, WIDTH_PLAYER, player2Human, 1, numberOfPlayers,
					player2Name));

			this.numberOfPlayers = numberOfPlayers;

			dealerChip = new ControlObject(context, dip, R.drawable.dealer, WIDTH_DEALER_CHIP);

			table = new Player(context, dip, R.drawable.player, WIDTH_PLAYER, false, 4, numberOfPlayers, "");

			int drawableReverse;
			switch (deckDesign) {
			case 1:
				drawableReverse = R.drawable.reverse1;
				break;
			case 2:
				drawableReverse = R.drawable.reverse2;
				break;
			case 3:
				drawableReverse = R.drawable.reverse3;
				break;
			default:
				drawableReverse = R.drawable.reverse1;
				break;

			}

			cardsReverse = new ArrayList<ControlObject>();
			// Uses <=, so 13 face-down images are made (indices 0 to 12). onDraw loops over the
			// same range.
			for (int i = 0; i <= MAX_NUMBER_OF_REVERSE_CARDS; i++) {

				cardsReverse.add(new ControlObject(context, dip, drawableReverse, WIDTH_CARD));
				cardsReverse.get(i).setVisible(false);
			}

			topPositionDisplay = dip.getDipHeight(50);

			fitControlBoard();

			// Must follow fitControlBoard, which sets the board's Y used here as the bottom of the
			// play area.
			bottomPositionDisplay = (int) controlBoard.getY();

			buttonOK.setX(controlBoard.getBoardWidth() - buttonOK.getControlWidth() - dip.getDipWidth(20));

			buttonOK.setY(controlBoard.getY() + controlBoard.getBoardHeight() * 0.25f);

			deck.setXY(2, topPositionDisplay);

			// Runnable used to refresh animations
			refresh = new Refresco(this, context);

			// Thread to refresh the animations
			Thread t = new Thread(refresh);
			t.start();
		}

		private void endGame() {
			gameFinished = true;
		}

		/**
		 * The first player is the seat after the dealer, wrapping. Example with 2 players: dealer
		 * 1 gives first player 0. Both are sent so the client uses the same values.
		 */
		private void setRandomDealerAndCurrentPlayer() {
			int dealerNumb = (int) (Math.random() * players.size());
			int currentPlayerNumb;
			if (dealerNumb == players.size() - 1) {
				currentPlayerNumb = 0;
			} else {
				currentPlayerNumb = dealerNumb + 1;
			}

			setDealer(dealerNumb);
			setCurrentPlayer(currentPlayerNumb);
			
			sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_DEALER, String.valueOf(dealerNumb));
			sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_CURRENTPLAYER, String.valueOf(currentPlayerNumb));
		}

		private void setDealer(int dealerNumb) {
			for (int i = 0; i < players.size(); i++) {
				if (i == dealerNumb) {
					players.get(i).setDealer(true);
				} else {
					players.get(i).setDealer(false);
				}
			}
			dealer = dealerNumb;
		}

		private void setCurrentPlayer(int currentPlayerNumb) {
			for (int i = 0; i < players.size(); i++) {
				if (i == currentPlayerNumb) {
					players.get(i).setCurrent(true);
				} else {
					players.get(i).setCurrent(false);
				}
			}
			currentPlayer = currentPlayerNumb;
		}

		private void beginGame() {
			hideStartButton();

			// Hiding lables that inform about the current status of bluetooth
			sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_ORDER, MESSAGE_ORDER_HIDECONTROLS);

			gameField.startGame();
		}

		private void startGame() {
			setRandomDealerAndCurrentPlayer();
			startBlock(true);
		}
		
		/**
		 * Moves the dealer one seat on, with the same wrap for the first player. It is called only
		 * on the server, which then sends both values.
		 */
		private void nextDealer() {			
			final int dealerNumb;
			if (dealer == players.size() - 1) {
				dealerNumb = 0;
			} else {
				dealerNumb = dealer + 1;
			}
			
			int currentPlayerNumb;
			if (dealerNumb == players.size() - 1) {
				currentPlayerNumb = 0;
			} else {
				currentPlayerNumb = dealerNumb + 1;
			}

			setDealer(dealerNumb);
			setCurrentPlayer(currentPlayerNumb);
			
			sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_DEALER, String.valueOf(dealerNumb));
			sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_CURRENTPLAYER, String.valueOf(currentPlayerNumb));
		}

		/**
		 * Both devices must deal in the same order: players first, three cards each, then four to
		 * the table. Only then do their decks hand out the same cards.
		 */
		private void startBlock(boolean isFirst) {
			firstMove = true;
			lastMoveDone = false;
			deleteCardsFromPlayers();
			deleteParcialPointsPlayers();
			setPositionDealerChip();

			// Only the server shuffles. It sends the order before dealing, and the client replaces
			// its deck order with it when the deck message arrives.
			if (serverMode) {
				deck.shuffle();
				sendDeckByBT(deck.getCardsOrder());
			}

			writeInstructions(getResources().getString(R.string.dealingcards), "");

			if (isFirst){
				//OK button
				buttonOK.setVisible(true);
				sendNameBlueTooth();
			}

			// On the client this deals from the order last received, so the deck message must
			// arrive before the start order.
			dealCards();
			dealCardsToTable();

			unselectAllCards();
			
			// The server sends the start order after its own deal. The client then runs startBlock
			// itself, with isFirst true only for the game's first block.
			if (serverMode) {
				if (isFirst){
					//Order to begin the block directly (As this is the first call to startBlock, it will be set dealer
					//and current player randomly, and then deal the cards, that's why this order is sent
					sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_ORDER,	MESSAGE_ORDER_START_GAME);
				}else{
					//Order to only begin the block (Animation of dealing cards to table)
					sendMessageBluetooth(yourPlayerId, MESSAGE_TYPE_ORDER,	MESSAGE_ORDER_START_BLOCK);
				}
				
			}
			
			// true adds the animation of the four table cards after the hand cards.
			refresh.startAnimationDealCards(dealer, NUMBER_OF_CARDS_PER_DEAL, true);

		}

		private void startMove() {
			buttonOK.setVisible(true);
			showPlayerCards();
			
			//Loop through player cards, and if it is selected, it is unselected
			for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					cards.get(cardInfo.getNumber()).setDrawableToOriginal();
					cards.get(cardInfo.getNumber()).setSelected(false);

				}
			}

			if (firstMove) {
				handFull();
			} else {
				if (currentPlayer == opponentPlayerId) {
					writeInstructions(getResources().getString(R.string.itisturnfor), players.get(currentPlayer).getName());
				} else {
					writeInstructions(getResources().getString(R.string.yourturn), "");
				}

			}

		}

		/**
		 * If the cards dealt to the table sum the correct value, the dealer
		 * takes them all; otherwise the move starts as usual
		 */
		private void handFull() {
			int sum = 0;
			for (CardInfo cardInfo : table.getCardInfo()) {
				sum += cards.get(cardInfo.getNumber()).getValor();
			}
			// Only at the first move of a block: a table summing 15 goes to the dealer. Example:
			// 1+4+3+7 = 15. The dealer becomes current so saveMove credits the cards to the
			// dealer.
			if (sum == CORRECT_VALUE_CARDS) {
				// HAND FULL
				currentPlayer = dealer;
				for (CardInfo cardInfo : table.getCardInfo()) {
					cards.get(cardInfo.getNumber()).setSelected(true);
				}
				
				// Both devices deal the same table and make this take themselves, so it is not sent
				finishMoveStep1(false);

				firstMove = false;
			} else {
				// firstMove must be cleared before calling startMove, or startMove would call
				// handFull again without end.
				firstMove = false;
				startMove();
			}
		}

		private void deleteCardsFromPlayers() {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).deleteCardInfo();
			}
			table.deleteCardInfo();
		}

		private void deleteParcialPointsPlayers() {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).resetParcialPoints();
			}
		}

		/**
		 * Count the cards of each player to determine who has more cards, viles,
		 * 7, etc.
		 */
		private void summarizeCardsAllPlayers() {
			for (int i = 0; i < players.size(); i++) {
				summarizeCardsOnePlayer(i);
			}
		}

		private void summarizeCardsOnePlayer(int playerNum) {
			
			for (CardInfo cardInfo : players.get(playerNum).getCardInfo()) {					
				
				// COUNT THE CARD
				players.get(playerNum).incrNumberOfCards();

				if (cards.get(cardInfo.getNumber()).getPalo() == 1) {
					// COUNT THE GOLD CARD
					players.get(playerNum).incrNumberOfGolds();
				}

				if (cards.get(cardInfo.getNumber()).getValor() == 7) {
					// COUNT A CARD 7
					players.get(playerNum).incrNumberOfSevens();

					if (cards.get(cardInfo.getNumber()).getPalo() == 1) {
						// COUNT A CARD 7 GOLD
						players.get(playerNum).incrNumberOf7Golds();
					}

				}

			}

		}

		/**
		 * Counting the points (cards, viles, 7, scobas, ...)
		 */
		private void summarizePointsAllPlayers() {

			// Summarize the cards
			int maxCards = 0;
			// Counts start at 0 and ties are not broken. Every player equal to the maximum scores,
			// so with 5 golds each both players get the point, and if no one has sevens, all get
			// that point too.
			int maxGolds = 0;
			int maxSevens = 0;

			System.out.println("11111111111111111111 start summarize");
			summarizeCardsAllPlayers();

			// Looping through the players to count the cards, the golds, etc. to
			// find
			// the player with the max cards, golds, etc
			for (int i = 0; i < players.size(); i++) {
				if (players.get(i).getNumberOfCards() > maxCards) {
					maxCards = players.get(i).getNumberOfCards();
				}
			}

			for (int i = 0; i < players.size(); i++) {
				if (players.get(i).getNumberOfGolds() > maxGolds) {
					maxGolds = players.get(i).getNumberOfGolds();
				}
			}

			for (int i = 0; i < players.size(); i++) {
				if (players.get(i).getNumberOfSevens() > maxSevens) {
					maxSevens = players.get(i).getNumberOfSevens();
				}
			}

			for (int i = 0; i < players.size(); i++) {
				if (players.get(i).getNumberOfCards() == maxCards) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();

				}

				if (players.get(i).getNumberOfGolds() == maxGolds) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}

				if (players.get(i).getNumberOfSevens() == maxSevens) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}

				// One point for holding the 7 of golds, checked as a count of exactly 1.
				if (players.get(i).getNumberOf7Golds() == 1) {
					players.get(i).incrPoints();
					players.get(i).incrTotalPoints();
				}

				// Each full adds one point to both the block points and the running total.
				players.get(i).setPoints(players.get(i).getPoints() + players.get(i).getNumberOfFulls());

				players.get(i).setTotalPoints(players.get(i).getTotalPoints() + players.get(i).getNumberOfFulls());

				System.out.println("2222222222222222222 end summarize");
			}

		}

		/**
		 * Sum values of the cards selected on table
		 * 
		 * @return Returns the total of the cards selected on table
		 */
		private int getValueCardsSelectedOnTable() {
			int result = 0;
			
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					result = result + cards.get(cardInfo.getNumber()).getValor();
				}
			}
			return result;
		}

		/**
		 * Sum values of all cards on table
		 * 
		 * @return Returns the total of the cards selected of table (selected and
		 *         not selected)
		 */
		private int getValueAllCardsOnTable() {
			int result = 0;
			for (CardInfo cardInfo : table.getCardInfo()) {
				result = result + cards.get(cardInfo.getNumber()).getValor();
			}
			return result;
		}

		/**
		 * Sums the values of the card of the current player, if it is selected
		 */
		private int getValueCardCurrentPlayer() {
			int result = 0;
			
			for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					result = result + cards.get(cardInfo.getNumber()).getValor();
				}
			}
			return result;
		}

		/**
		 * Gets the total value of the cards selected on the table plus the
		 * cards selected of the current player.
		 */
		private int getTotalValueCards() {
			int result = 0;
			result += getValueCardsSelectedOnTable();
			result += getValueCardCurrentPlayer();

			return result;

		}

		/**
		 * Checks if the player entered the correct cards (either if it sums
		 * correct value to play, or if he takes cards that doesn't sum any card)
		 * 
		 * @return boolean Returns true if any combination is correct
		 */
		private boolean checkIfMoveIsCorrect() {
			// A move is valid when one hand card is selected and either it plus the selected table
			// cards sum to 15 (5 + 4 + 6), or no table card is selected, which drops the hand card
			// on the table.
			boolean result = true;
			if (getValueCardCurrentPlayer() > 0) {
				// At least one card has been selected of the player in hand

				if (getTotalValueCards() == CORRECT_VALUE_CARDS || getValueCardsSelectedOnTable() == 0) {
					// correcto

				} else {
					// Not correct move

					String message1 = getResources().getString(R.string.yourcardssum) + " " + getTotalValueCards();
					String message2 = getResources().getString(R.string.youneedtosum) + " " + CORRECT_VALUE_CARDS;
					writeInstructions(message1, message2);
					result = false;
				}
			} else {
				// Selecting no card of your hand cards

				String message1 = getResources().getString(R.string.youhavetoselectone);
				String message2 = getResources().getString(R.string.ofyourcardstoplay);
				writeInstructions(message1, message2);
				result = false;
			}
			return result;
		}

		/**
		 * Selects all table cards and makes the last capturer current, so that after the animation
		 * saveMove credits them to that player.
		 */
		private void finishLastMove() {
			for (CardInfo cardInfo : table.getCardInfo()) {
				cards.get(cardInfo.getNumber()).setSelected(true);
			}
			currentPlayer = lastPlayerWonCards;
			refresh.startAnimationMove1();
		}

		/**
		 * Builds the move string as the selected hand card first, then the selected table cards,
		 * each followed by "_". Example: hand 7 with table 3 and 12 gives "7_3_12_". opponentMove
		 * reads the first number as the hand card, so this order must hold.
		 */
		private void finishMoveStep1(boolean send) {

			// The current player is the one moving the cards to table
			// It is moving the cards to the center of the screen (not
			// selected) or to the table itself (selected)

			String move = "";

			// For a computer player the selected card is placed at its seat so it appears to come
			// from there. Unselected cards are hidden at the seat position.
			for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					//Adding the card to the string that will be sent for bluetooth, if it should be sent
					move = move + cardInfo.getNumber() + "_";
					
					// IT IS SELECTED
					cards.get(cardInfo.getNumber()).setVisible(true);

					if (!players.get(currentPlayer).isHuman()) {
						// If it is the computer player, the cards should be
						// shown rotated to the face down and cards should be in
						// the center of the table too
						float posX;
						float posY;

						if (players.get(currentPlayer).getPosition() == 1) {
							posX = players.get(currentPlayer).getX() - dip.getDipWidth(20);
							posY = players.get(currentPlayer).getY();
						} else {
							posX = players.get(currentPlayer).getX();
							posY = players.get(currentPlayer).getY();
						}

						cards.get(cardInfo.getNumber()).setXY(posX, posY);

					}
				} else {
					// If it is not selected, then the card desapears of the
					// screen
					cards.get(cardInfo.getNumber()).setVisible(false);
					cards.get(cardInfo.getNumber()).setX(players.get(currentPlayer).getX());
					cards.get(cardInfo.getNumber()).setY(players.get(currentPlayer).getY());

				}
			}

			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					//Adding the card to the string that will be sent for bluetooth, if it should be sent
					move = move + cardInfo.getNumber() + "_";
				}
			}
			
			// Only the local player's moves are sent; the dealer's hand-full take, which each
			// device makes itself, and moves replayed from the opponent pass false.
			if (send){
				sendMoveByBT(move);
			}

			finishMoveStep2();

		}

		private void finishMoveStep2() {

			buttonOK.setState(0);

			// A capture animates the table cards to the player and writes a full if one happened.
			// A drop animates the hand card to the centre.
			if (getValueCardsSelectedOnTable() > 0) {
				// The card selected of the pc hand moves to the table
				// (because it selected cards on table)
				refresh.startAnimationMove1();
				writeFull();
				cardsTableOnTop = true;
			} else {
				// The card selected of the pc hand moves away from the table
				refresh.startAnimationMove2();
				cardsTableOnTop = false;
			}

		}

		/**
		 * The end-of-round test runs before saveMove changes the table. On the last move, any
		 * cards still on the table afterwards go to the last player who captured.
		 */
		private void finishMoveStep3() {
			// finished the animation moving the card to the table or away of
			// the table

			if (deck.isFinished() && !isAnyCardInUse() && getValueAllCardsOnTable() > 0) {
				// Last move: the cards left on the table go to the last player who won cards
				saveMove();
				nextPlayer();
				giveCardsToLastPlayerWon();
			} else {
				// It is not the end, so continue usual
				saveMove();
				nextPlayer();
			}

		}

		/**
		 * Write if it is "hand full"
		 */
		private void writeFull() {
			// Check if Hand Full
			int numberOfSelectedCardsTable = 0;
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected())
					numberOfSelectedCardsTable++;
			}

			if (table.getCardInfo().size() > 0 && numberOfSelectedCardsTable == table.getCardInfo().size()) {

				writeInstructions(getResources().getString(R.string.full) + " " + getResources().getString(R.string.forplayer)
						+ " " + players.get(currentPlayer).getName() + "!", getResources().getString(R.string.welldone));

			}

		}

		/**
		 * SAVE the last move, taking the cards to the last player won cards or
		 * to the table (if not could take any card)
		 */
		synchronized private void saveMove() {

			// Pauses the refresh loop while the hand and table lists change, and resumes it at the
			// end.
			refresh.pauseGame();
			// When entering here, players.get(currentPlayer) is the one who has
			// selected some cards in hand

			// Counts the number of cards selected on the table
			int numberOfSelectedCardsTable = 0;
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					numberOfSelectedCardsTable++;
					players.get(currentPlayer).addCard(cardInfo.getNumber(), false, true);
					cardInfo.setMarkedToRemove(true);
				}
			}

			// A full is counted only when every card on a non-empty table was taken while cards are
			// still in play: the last cards, which go to the last player who won cards, are none.
			if (table.getCardInfo().size() > 0 && numberOfSelectedCardsTable == table.getCardInfo().size()
					&& isAnyCardInUse()) {
				players.get(currentPlayer).incrNumberOfFulls();
			}

			// Removing from the table, those who were taken
			for (int i = table.getCardInfo().size() - 1; i >= 0; i--) {
				// Removes from the end so that earlier indices stay valid while items are removed.
				if (table.getCardInfo().get(i).isMarkedToRemove()) {
					table.removeCard(table.getCardInfo().get(i).getNumber());
				}
			}

			// Removing from the hand of the player, those cards used for the
			// move
			if (numberOfSelectedCardsTable > 0) {
				lastPlayerWonCards = currentPlayer;
				
				// Cards used to capture stay in the hand list but are marked not in use and won.
				// isAnyCardInUse and the redeal check depend on this.
				for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						cardInfo.setInUse(false);
						cardInfo.setWon(true);
						cards.get(cardInfo.getNumber()).setVisible(false);
						cards.get(cardInfo.getNumber()).setSelected(false);
					}
				}

			} else {
				// No card taken from table, so card must be put on table, and
				// remove from player hand		

				for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						table.addCard(cardInfo.getNumber(), true, false);
						cardInfo.setMarkedToRemove(true);
					}
				}

				// Removing from the hand of the player, those cards used for
				// the move
				for (int i = players.get(currentPlayer).getCardInfo().size() - 1; i >= 0; i--) {
					// A dropped card moves from the hand to the table and is removed from the
					// hand, again iterating backwards.
					if (players.get(currentPlayer).getCardInfo().get(i).isMarkedToRemove()) {
						players.get(currentPlayer).removeCard(players.get(currentPlayer).getCardInfo().get(i).getNumber());
					}
				}

			}
			refresh.continueGame();
		}

		private boolean isAnyCardInUse() {
			boolean result = false;

			// Looping through the players, to check if there are any cards in
			// use
			// (to start the round again - deal)
			for (int i = 0; i < players.size(); i++) {
				for (CardInfo cardInfo : players.get(i).getCardInfo()) {
					if (cardInfo.isInUse()) {
						result = true;
						break;
					}
				}
				if (result) {
					break;
				}
			}

			return result;
		}

		/**
		 * Unselects all cards of the table, to continue with next move.
		 */
		private void unselectCardsTableAndPlayers() {
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected()) {
					cards.get(cardInfo.getNumber()).setDrawableToOriginal();
					cards.get(cardInfo.getNumber()).setSelected(false);
				}
			}

			for (Player player : players) {
				for (CardInfo cardInfo : player.getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						cards.get(cardInfo.getNumber()).setDrawableToOriginal();
						cards.get(cardInfo.getNumber()).setSelected(false);
					}
				}
			}

		}

		/**
		 * Advances the turn, wrapping to 0 after the last seat.
		 */
		private void nextPlayer() {
			int newCurrentPlayer = currentPlayer + 1;
			if (newCurrentPlayer > players.size() - 1) {
				newCurrentPlayer = 0;
			}

			currentPlayer = newCurrentPlayer;
			unselectCardsTableAndPlayers();
			// The round ends when the deck is empty and no hand card is in use. Leftover table
			// cards are animated to the last capturer first; an empty table goes straight to
			// scoring and the summary.
			if (deck.isFinished() && !isAnyCardInUse()) {
				// Mos vamos al recuento:

				if (getValueAllCardsOnTable() > 0) {
					finishLastMove();
				} else {
					summarizePointsAllPlayers();				
					showSummary();
				}
			} else {
				// A redeal happens when the new current player holds no card in use. dealCards
				// then gives every player three cards, and the animation skips the face-down table
				// cards.
				boolean dealAgain = true;
				for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
					if (cardInfo.isInUse()) {
						dealAgain = false;
						break;
					}
				}

				if (dealAgain) {
					dealCards();
					writeInstructions(getResources().getString(R.string.dealingcards), "");
					refresh.startAnimationDealCards(dealer, NUMBER_OF_CARDS_PER_DEAL, false);
				} else {
					if (players.get(currentPlayer).isHuman()) {
						showsPlayerTurn();
					} else {
						startMove();
					}
				}
			}
		}

		/**
		 * Give the cards to the last player who carried away some cards (if
		 * there were no cards left)
		 */
		synchronized private void giveCardsToLastPlayerWon() {
			for (CardInfo cardInfo : table.getCardInfo()) {
				players.get(lastPlayerWonCards).addCard(cardInfo.getNumber(), false, true);
				cards.get(cardInfo.getNumber()).setVisible(false);
				cardInfo.setMarkedToRemove(true);
			}

			// Removing from the table, those who were taken
			for (int i = table.getCardInfo().size() - 1; i >= 0; i--) {
				if (table.getCardInfo().get(i).isMarkedToRemove()) {
					table.removeCard(table.getCardInfo().get(i).getNumber());
				}
			}

		}

		/**
		 * Each device puts its own seat at position 0 and the opponent's at 1, so both players see
		 * themselves in the same place.
		 */
		private void setPositionPlayers() {	
			
			players.get(yourPlayerId).setPosition(0);

			players.get(opponentPlayerId).setPosition(1);

			for (Player player : players) {
				player.setImageRotation(); 
				// Define cuál es el centro del jugador para ubicar las cartas y
				// demás
				player.setPositionForPlayer((int)controlBoard.getBoardHeight());
			}
		}

		/**
		 * We set the position of the chip for the dealer
		 */
		private void setPositionDealerChip() {
			
			Point point = players.get(dealer).getPositionDealerChip((int)controlBoard.getBoardHeight());
			dealerChip.setXY(point.x, point.y);
			
		}

		/**
		 * Information about how many players are human
		 * 
		 * @return number indicating how many players are human
		 */
		private int getNumberOfHumanPlayers() {
			int result = 0;
			for (Player player : players) {
				if (player.isHuman()) {
					result++;
				}
			}
			return result;
		}

		private void setCardsOnTableVisible() {
			
			for (CardInfo cardInfo : table.getCardInfo()) {
				cards.get(cardInfo.getNumber()).setVisible(true);
				
			}

			setPositionCardsOnTable();
		}

		/**
		 * Sets the position of the cards on table (Position 0, 1, 2, 3, 4, ...)
		 */
		private void setPositionCardsOnTable() {
			
			int idOnTable = 0;

			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isVisible()) {
					cards.get(cardInfo.getNumber()).setPosition(idOnTable);
					idOnTable++;
				}
			}

		}

		/**
		 * Draw the cards on the screen
		 * 
		 * @param canvas
		 */
		private void paintCards(Canvas canvas) {

			// While a capture animates, table cards are drawn over the hand card; otherwise under
			// it. finishMoveStep2 sets the flag.
			if (!cardsTableOnTop) {
				// cards of the table
				paintCardsTable(canvas);
				// Draw player's cards (within animation of moving to move)
				try {
					paintCardsPlayer(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Draw player's cards (within animation of moving to move)
				try {
					paintCardsPlayer(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// cards of the table
				paintCardsTable(canvas);
			}

		}

		synchronized private void paintCardsTable(Canvas canvas) {
			
			// Table slots are renumbered from the visible cards only, and left unchanged while
			// cards are moving so that moving cards keep their paths.
			int i = 0;
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isVisible()) {
					if (!refresh.movingCards) {
						cards.get(cardInfo.getNumber()).setPosition(i);
					}
					i++;
				}
			}

			// Do not draw the selected cards first
			for (CardInfo cardInfo : table.getCardInfo()) {
				// Unselected cards are drawn first so that selected ones appear on top.
				if (cards.get(cardInfo.getNumber()).isVisible() && !cards.get(cardInfo.getNumber()).isSelected()) {
					canvas.drawBitmap(cards.get(cardInfo.getNumber()).getBitmap(), cards.get(cardInfo.getNumber()).getX(),
					cards.get(cardInfo.getNumber()).getY(), null);
				}
			}
			// Draw the selected cards last
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isVisible() && cards.get(cardInfo.getNumber()).isSelected()) {
					canvas.drawBitmap(cards.get(cardInfo.getNumber()).getBitmap(), cards.get(cardInfo.getNumber()).getX(),
					cards.get(cardInfo.getNumber()).getY(), null);
				}
			}

		}

		synchronized private void paintCardsPlayer(Canvas canvas) {
			
			for (Player player : players) {
				for (CardInfo cardInfo : player.getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isVisible() && cardInfo.getNumber() != -1) {
						canvas.drawBitmap(cards.get(cardInfo.getNumber()).getBitmap(), cards.get(cardInfo.getNumber()).getX(),
						cards.get(cardInfo.getNumber()).getY(), null);
					}
				}
			}

		}

		/**
		 * Shows the cards of the current player (to allow him choose)
		 */
		private void showPlayerCards() {

			// Hides every human player's cards, then lays out only this device's in-use cards left
			// to right, starting at a quarter of the board width.
			for (Player player : players) {
				if (player.isHuman()) {
					for (CardInfo cardInfo : player.getCardInfo()) {
						cards.get(cardInfo.getNumber()).setVisible(false);
					}
				}
			}
			
			float posX = controlBoard.getBoardWidth() * 0.25f;
			float posY = bottomPositionDisplay + controlBoard.getBoardHeight() * 0.25f;

			for (CardInfo cardInfo : players.get(yourPlayerId).getCardInfo()) {
				if (cardInfo.isInUse()) {
					cards.get(cardInfo.getNumber()).setVisible(true);
					cards.get(cardInfo.getNumber()).setXY(posX, posY);
					posX += cards.get(cardInfo.getNumber()).getControlWidth();
				} else {
					cards.get(cardInfo.getNumber()).setVisible(false);
				}
			}
		}

		/**
		 * Deals in seat order, not in the animation order, so every device takes the same cards
		 * from the deck.
		 */
		private void dealCards() {
			for (Player player : players) {
				for (int i=1; i<=NUMBER_OF_CARDS_PER_DEAL; i++){
					player.addCard(deck.getCard(), true, false);
				}
			}

		}

		private void dealCardsToTable() {
			for (int i=1; i<=NUMBER_OF_CARDS_TO_TABLE; i++){
				table.addCard(deck.getCard(), true, false);
			}

			unselectTheseCards(table.getCardInfo());
		}

		private void showsPlayerTurn() {
			startMove();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (!gameFinished && !refresh.paused) {
				internalCounter++;

				canvas.save();	

				// CONTROL BAR
				canvas.drawBitmap(controlBoard.getBitmap(), controlBoard.getX(), controlBoard.getY(), null);

				// PLAYERS (if are visible)
				for (Player player : players) {
					if (player.isVisible()) {
						canvas.drawBitmap(player.getBitmap(), player.getX(), player.getY(), null);
					}
				}

				// DEALER CHIP
				canvas.drawBitmap(dealerChip.getBitmap(), dealerChip.getX(), dealerChip.getY(), null);

				// DECK
				if (deck.isVisible() && !deck.isFinished()) {
					if (!refresh.movingCardsDeal) {
						canvas.drawBitmap(deck.getBitmap(), deck.getX(), deck.getY(), null);
					}
				}

				// CARDS
				paintCards(canvas);

				// INSTRUCTIONS STATUS
				refreshDisplay(canvas);

				// BUTTONS and/or OPTIONS (e.g. OK button)
				if (buttonOK.isVisible()) {
					canvas.drawBitmap(buttonOK.getBitmap(), buttonOK.getX(), buttonOK.getY(), null);
					buttonOK.setTouched(false);
				}

				for (int i = 0; i <= MAX_NUMBER_OF_REVERSE_CARDS; i++) {
					if (cardsReverse.get(i).isVisible()) {
						canvas.drawBitmap(cardsReverse.get(i).getBitmap(), cardsReverse.get(i).getX(),
								cardsReverse.get(i).getY(), null);
					}
				}

				// Return the canvas to previous status
				canvas.restore();

				if (internalCounter > 1000) {
					internalCounter = 0;
				}
			}

		}

		private void refreshDisplay(Canvas canvas) {
			int textSize;
			// High-resolution screens use 17 dip text, others 21 dip. The two lines are drawn 9
			// and 31 dip below a point 10 dip inside the board.
			if (dip.isHighResolution()) {
				textSize = 17;
			} else {
				textSize = 21;
			}

			int posX = (int) controlBoard.getX() + dip.getDipWidth(10);
			int posY = (int) controlBoard.getY() + dip.getDipHeight(10);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1.0f);

			paint.setColor(Color.YELLOW);
			paint.setTextSize(dip.getDipWidth(textSize));

			canvas.drawText(instructionsText1, posX, posY + dip.getDipHeight(9), paint);
			canvas.drawText(instructionsText2, posX, posY + dip.getDipHeight(9) + dip.getDipHeight(22), paint);

		}

		private void writeInstructions(String textLine1, String textLine2) {

			instructionsText1 = textLine1;
			instructionsText2 = textLine2;

		}

		@Override
		synchronized public boolean onTouchEvent(MotionEvent event) {
			int eventaction = event.getAction();

			float X = event.getX();
			float Y = event.getY();

			if (!gameFinished) {
				// Only ACTION_DOWN acts. The event is always consumed, even after the game has
				// ended.
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: {
					cardsControlTouch(X, Y);
					buttonOKTouch(X, Y, false);
					break;
				}
				}
			}
			return true;
		}

		private void buttonOKTouch(float X, float Y, boolean forceTouched) {
			if (!refresh.movingCards && !refresh.movingCardsDeal) {
				if (buttonOK.isTouched(X, Y) || forceTouched) {
					if (sound) {
						mpTouch.start();
					}

					// State 0 validates and sends the move. State 1 only restarts the animation
					// step without sending again.
					if (buttonOK.getState() == 0) {
						if (checkIfMoveIsCorrect()) {
							buttonOK.setState(1);
							finishMoveStep1(true);
						} else {
							buttonOK.setState(0);
						}
					} else if (buttonOK.getState() == 1) {
						finishMoveStep2();
					}
				}
			}
		}

		/**
		 * Touches are ignored during any animation and once the OK button has left state 0. Hand
		 * selection is exclusive, while table cards toggle.
		 */
		private void cardsControlTouch(float X, float Y) {
			if (!refresh.movingCards && !refresh.movingCardsDeal) {
				if (buttonOK.getState() == 0) {
					for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
						if (cardInfo.isInUse()) {
							if (cards.get(cardInfo.getNumber()).isTouched(X, Y)) {

								if (sound) {
									mpTouch.start();
								}

								// Clears every hand selection first so at most one hand card is
								// selected.
								unselectTheseCards(players.get(currentPlayer).getCardInfo());

								cards.get(cardInfo.getNumber()).setSelected(false);
								cards.get(cardInfo.getNumber()).setDrawableToOriginal();

								if (!cards.get(cardInfo.getNumber()).isSelected()) {
									cards.get(cardInfo.getNumber()).paintBitmap(0, 0, R.drawable.cardselected, WIDTH_CARD);
									cards.get(cardInfo.getNumber()).setSelected(true);
								}
							}
						}
					}
					for (CardInfo cardInfo : table.getCardInfo()) {
						if (cardInfo.isInUse()) {
							if (cards.get(cardInfo.getNumber()).isTouched(X, Y)) {

								if (sound) {
									mpTouch.start();
								}

								if (!cards.get(cardInfo.getNumber()).isSelected()) {
									cards.get(cardInfo.getNumber()).paintBitmap(0, 0, R.drawable.cardselected, WIDTH_CARD);
									cards.get(cardInfo.getNumber()).setSelected(true);

								} else {
									cards.get(cardInfo.getNumber()).setSelected(false);
									cards.get(cardInfo.getNumber()).setDrawableToOriginal();

								}
							}
						}
					}
				}
			}

		}

		private void unselectTheseCards(ArrayList<CardInfo> arrayCardInfo) {
			for (CardInfo cardInfo : arrayCardInfo) {
				cards.get(cardInfo.getNumber()).setSelected(false);
				cards.get(cardInfo.getNumber()).setDrawableToOriginal();

			}
		}

		private void unselectAllCards() {
			for (Card card : cards) {
				card.setSelected(false);
				card.setDrawableToOriginal();
			}

		}

		private void fitControlBoard() {
			controlBoard.setY(dip.getScreenHeight() - controlBoard.getBoardHeight() - dip.getDipHeight(10));
			controlBoard.setX(0);
		}

		/**
		 * Plays the move received from the opponent's device
		 * 
		 * @param move
		 *            card numbers separated by "_": first the card of the
		 *            opponent's hand, then the cards selected on the table
		 */
		private void opponentMove(String move) {

			// A move that arrives while this device's cards still move is kept, and the refresh
			// thread hands it back once they have stopped
			if (refresh.movingCards || refresh.movingCardsDeal) {
				refresh.pendingMove = move;
				return;
			}

			String[] strMove = move.split("_");

			// Getting information
			int cardPlayerNumber = parseIndex(strMove[0], cards.size());
			int[] cardsSelectedTable = new int[10];
			// Rejects a bad hand card and more table cards than the 10 slots before any state is
			// touched. A trailing "_" from the sender yields no extra element, because split drops
			// trailing empty strings.
			if (cardPlayerNumber < 0 || strMove.length - 1 > cardsSelectedTable.length) {
				return;
			}
			// max stays -1 when the move carries no table cards (a card dropped on the table), so
			// the selection loop below does nothing.
			int max = -1;
			for (int i = 1; i < strMove.length; i++) {
				int cardNumber = parseIndex(strMove[i], cards.size());
				if (cardNumber < 0) {
					return;
				}
				cardsSelectedTable[i - 1] = cardNumber;
				max = i - 1;
			}

			// The redraw is posted before the one-second pause, which blocks the main thread, so
			// the move appears with a short delay after it arrives.
			postInvalidate();
			// Waiting to know which cards the enemy player selected of his
			// hand and table

			refresh.esperar(1000);

			unselectCardsTableAndPlayers();
			// The enemy player selected some cards
			// Painting the selected cards (dark) and the card he will move from
			// his hand with more clarity than the others

			for (int i = 0; i <= max; i++) {
				// The selected cards on table are put on selected mode (when he
				// will make the move)
				cards.get(cardsSelectedTable[i]).setSelected(true);
			}

			// The card that the enemy player selected
			cards.get(cardPlayerNumber).setSelected(true);
			// Starts the opponent's card at their seat so it animates from there.
			cards.get(cardPlayerNumber).setX(players.get(opponentPlayerId).getX());
			cards.get(cardPlayerNumber).setY(players.get(opponentPlayerId).getY());

			
			// false keeps a received move from being sent back to the opponent.
			finishMoveStep1(false);
		}

		/**
		 * ************************************ CLASE DE REFRESCOS
		 */
		private class Refresco implements Runnable {
			private GameField gameField;
			private boolean paused;
			private boolean movingCards;
			private boolean movingCardsDeal;
			private String pendingMove;
			private Context context;
			private int sleepTime = 80;

			private int currentStep;
			private int totalSteps;
			private float stepX;
			private float stepY;
			private Point endPoint;
			private Point startPoint;

			// Animation deal
			private int numSteps1;
			private int numSteps2;
			private int numSteps3;
			private int numSteps4;
			private int currentAnimation;
			private int currentCard;
			private int currentCardInMovement;
			private int totalCardsToDeal;

			private Point pointIni;
			private Point pointEnd1;
			private Point pointEnd2;
			private Point pointEnd3;
			private Point pointEnd4;

			private boolean continueWithAnimationCardsToTable;

			private int idCardReverse;

			private ArrayList<CardInfo> cardsToMove = null;

			public Refresco(GameField gameField, Context context) {
				this.gameField = gameField;
				this.context = context;

				setSleepTime();
			}

			@Override
			public void run() {
				// Ends once the game is finished or the screen destroyed. While paused, the loop body
				// is skipped without sleeping.
				while (!gameField.gameFinished) {

					// The frame time is reset each pass and then cut to 60 ms during deals, so
					// deals run at the same pace whatever the speed setting.
					setSleepTime();
					if (!paused) {

						// Each step, and the turn that it may hand on to, holds the view's lock, as
						// touches and received messages do, so the card lists change on one thread
						// at a time.
						synchronized (gameField) {
						if (movingCardsDeal) {
							moveCardsDeal();
							sleepTime = 60;
						}

						if (movingCards) {
							moveCards();
						}

						if (pendingMove != null && !movingCards && !movingCardsDeal) {
							final String move = pendingMove;
							pendingMove = null;
							mHandler.post(new Runnable() {
								public void run() {
									synchronized (gameField) {
										gameField.opponentMove(move);
									}
								}
							});
						}
						}

						gameField.postInvalidate();

						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/*
			 * ************************************* *********** MÉTODOS LLAMADOS
			 * DESDE EL THREAD PRINCIPAL
			 */

			public void esperar(int milisecs) {
				try {

					Thread.sleep(milisecs);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			public void pauseGame() {
				gameField.postInvalidate();
				paused = true;
			}

			public void continueGame() {
				paused = false;
			}

			/**
			 * Animates up to four recipients in turn: the current player first, the dealer last.
			 * With 2 players, slot 1 is the current player, slot 2 the dealer, and slots 3 and 4
			 * stay unused. numSteps of -1 marks an unused slot.
			 */
			private void startAnimationDealCards(int dealer, int totalCardsToDeal, boolean continueWithAnimationCardsToTable) {
				pointIni = players.get(dealer).getPositionDealCards((int)gameField.controlBoard.getBoardHeight());

				int nextPlayer3 = -1;

				numSteps1 = -1;
				numSteps2 = -1;
				numSteps3 = -1;
				numSteps4 = -1;

				int nextPlayer4 = dealer;
				int nextPlayer1 = currentPlayer;
				int nextPlayer2 = nextPlayer1 + 1;

				if (nextPlayer2 == players.size()) {
					nextPlayer2 = 0;
				}

				// When the seat after the current player is the dealer, the dealer takes slot 2
				// and slot 4 is cleared, so no one is dealt twice.
				if (nextPlayer2 != dealer) {
					nextPlayer3 = nextPlayer2 + 1;
					if (nextPlayer3 == players.size()) {
						nextPlayer3 = 0;
					}
					if (nextPlayer3 == dealer) {
						nextPlayer3 = -1;
					}
				} else {
					nextPlayer2 = dealer;
					nextPlayer4 = -1;
				}

				// Destination of the cards for each player receiving cards
				if (nextPlayer1 != -1) {
					pointEnd1 = players.get(nextPlayer1).getPositionReceiveCards((int)gameField.controlBoard.getBoardHeight());
					numSteps1 = calcNumSteps(pointIni.x, pointIni.y, pointEnd1.x, pointEnd1.y);

				} else {
					pointEnd1 = new Point(-1, -1);
				}

				if (nextPlayer2 != -1) {
					pointEnd2 = players.get(nextPlayer2).getPositionReceiveCards((int)gameField.controlBoard.getBoardHeight());
					numSteps2 = calcNumSteps(pointIni.x, pointIni.y, pointEnd2.x, pointEnd2.y);
				} else {
					pointEnd2 = new Point(-1, -1);
				}

				if (nextPlayer3 != -1) {
					pointEnd3 = players.get(nextPlayer3).getPositionReceiveCards((int)gameField.controlBoard.getBoardHeight());
					numSteps3 = calcNumSteps(pointIni.x, pointIni.y, pointEnd3.x, pointEnd3.y);
				} else {
					pointEnd3 = new Point(-1, -1);
				}

				if (nextPlayer4 != -1) {
					pointEnd4 = players.get(nextPlayer4).getPositionReceiveCards((int)gameField.controlBoard.getBoardHeight());
					numSteps4 = calcNumSteps(pointIni.x, pointIni.y, pointEnd4.x, pointEnd4.y);
				} else {
					pointEnd4 = new Point(-1, -1);
				}

				currentStep = 1;
				totalSteps = numSteps1;
				// Raised to 1 so the division below never divides by zero for a very short path.
				if (totalSteps < 1) {
					totalSteps = 1;
				}

				float diffX = pointEnd1.x - pointIni.x;
				float diffY = pointEnd1.y - pointIni.y;

				stepX = diffX / totalSteps;
				stepY = diffY / totalSteps;

				currentAnimation = 1;
				currentCard = 1;
				this.totalCardsToDeal = totalCardsToDeal;

				// Each dealt card uses the next face-down image. 3 cards × 4 recipients needs 12,
				// and the 13 images created in the constructor cover it.
				idCardReverse = 0;
				cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
				cardsReverse.get(idCardReverse).setVisible(true);

				movingCardsDeal = true;

				this.continueWithAnimationCardsToTable = continueWithAnimationCardsToTable;
			}

			private void startAnimationCardsToTable(int dealer) {
				pointIni = players.get(dealer).getPositionDealCards((int)gameField.controlBoard.getBoardHeight());

				numSteps1 = -1;
				numSteps2 = -1;
				numSteps3 = -1;
				numSteps4 = -1;

				// Table cards land at 80, 120, 160 and 200 dip across, halfway down the area above
				// the control board.
				int posY = (int) ((dip.getScreenHeight() - controlBoard.getBoardHeight()) / 2);
				pointEnd1 = new Point(dip.getDipWidth(80), posY);
				numSteps1 = calcNumSteps(pointIni.x, pointIni.y, pointEnd1.x, pointEnd1.y);

				pointEnd2 = new Point(dip.getDipWidth(120), posY);
				numSteps2 = calcNumSteps(pointIni.x, pointIni.y, pointEnd2.x, pointEnd2.y);

				pointEnd3 = new Point(dip.getDipWidth(160), posY);
				numSteps3 = calcNumSteps(pointIni.x, pointIni.y, pointEnd3.x, pointEnd3.y);

				pointEnd4 = new Point(dip.getDipWidth(200), posY);
				numSteps4 = calcNumSteps(pointIni.x, pointIni.y, pointEnd4.x, pointEnd4.y);

				currentStep = 0;
				totalSteps = numSteps1;
				if (totalSteps < 1) {
					totalSteps = 1;
				}

				float diffX = pointEnd1.x - pointIni.x;
				float diffY = pointEnd1.y - pointIni.y;

				stepX = diffX / totalSteps;
				stepY = diffY / totalSteps;

				currentAnimation = 1;
				currentCard = 1;
				totalCardsToDeal = 1;

				idCardReverse = 0;
				cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
				cardsReverse.get(idCardReverse).setVisible(true);

				movingCardsDeal = true;
				continueWithAnimationCardsToTable = false;

			}

			/**
			 * Table cards being taken travel to the selected hand card (the last one found), or to
			 * the player's seat if none is selected.
			 */
			private void startAnimationMove1() {
				cardsToMove = new ArrayList<CardInfo>();
				cardsToMove.clear();
				for (CardInfo cardInfo : table.getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						cardsToMove.add(cardInfo);
					}
				}

				if (cardsToMove.size() > 0) {
					currentCardInMovement = 0;
					int iniX = (int) cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX();
					int iniY = (int) cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY();
					pointIni = new Point(iniX, iniY);

					pointEnd1 = new Point((int) players.get(currentPlayer).getX(), (int) players.get(currentPlayer)
							.getY());

					for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
						if (cards.get(cardInfo.getNumber()).isSelected()) {
							int endX = (int) cards.get(cardInfo.getNumber()).getX();
							int endY = (int) cards.get(cardInfo.getNumber()).getY();
							pointEnd1.set(endX, endY);
						}
					}

					if ((pointEnd1.x != -1) && pointEnd1.y != -1) {
						currentStep = 0;
						totalSteps = calcNumSteps(pointIni.x, pointIni.y, pointEnd1.x, pointEnd1.y);
						float diffX = pointEnd1.x - pointIni.x;
						float diffY = pointEnd1.y - pointIni.y;

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

						movingCards = true;
					}

				}
			}

			/**
			 * 80 ms per frame in fast mode, 120 ms otherwise.
			 */
			private void setSleepTime() {
				if (speedFast) {
					sleepTime = 80;
				} else {
					sleepTime = 120;
				}

			}

			private void startAnimationMove2() {
				cardsToMove = new ArrayList<CardInfo>();
				cardsToMove.clear();

				for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						cardsToMove.add(cardInfo);
					}
				}

				if (cardsToMove.size() > 0) {
					currentCardInMovement = 0;
					int iniX = (int) cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX();
					int iniY = (int) cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY();
					pointIni = new Point(iniX, iniY);


					pointEnd1 = new Point(-1, -1);					
					// A dropped hand card travels to the centre of the play area, 40 dip above the
					// vertical middle.
					int endX = dip.getScreenWidth() / 2;						
					int endY = (int) ((dip.getScreenHeight() - controlBoard.getBoardHeight()) / 2) - dip.getDipHeight(40);



					pointEnd1.set(endX, endY);

					if ((pointEnd1.x != -1) && pointEnd1.y != -1) {
						currentStep = 0;
						totalSteps = calcNumSteps(pointIni.x, pointIni.y, pointEnd1.x, pointEnd1.y);
						float diffX = pointEnd1.x - pointIni.x;
						float diffY = pointEnd1.y - pointIni.y;

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

						movingCards = true;
					}

				
				}
			}

			/**
			 * Moves each selected card in turn to pointEnd1. Each new card starts from its current
			 * position. After the last card it hands control to finishMoveStep3 on this thread.
			 */
			private void moveCards() {

				if (currentStep <= totalSteps) {

					float nextPosX = cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX()
							+ stepX;
					float nextPosY = cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY()
							+ stepY;

					cards.get(cardsToMove.get(currentCardInMovement).getNumber()).setXY(nextPosX, nextPosY);
				} else {
					currentCardInMovement++;
					if (currentCardInMovement < cardsToMove.size()) {
						// set the initial position of the movement in the
						// current card later

						int iniX = (int) cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getX();
						int iniY = (int) cards.get(cardsToMove.get(currentCardInMovement).getNumber()).getY();
						pointIni = new Point(iniX, iniY);

						// Calculate the number of steps in which the card will make the way
						currentStep = 0;
						totalSteps = calcNumSteps(pointIni.x, pointIni.y, pointEnd1.x, pointEnd1.y);

						// Calculate the size of the steps (float) S: The card will move to
						// the "endPoint", we update the value on each step more than the
						// pixel difference between the X point and the Y, the totalSteps
						// value

						float diffX = pointEnd1.x - pointIni.x;
						float diffY = pointEnd1.y - pointIni.y;

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

						movingCards = true;
					} else {
						// It finished with the current movement
						movingCards = false;

						// After the current move of the cards has been
						// finished, we continue with the logic to determine
						// what will happen next
						// (e.g. "give cards to another player if there are no more cards
						// on the table")
						gameField.finishMoveStep3();
					}
				}
				currentStep++;
			}

			/**
			 * Runs on the refresh thread. A card moves one step per frame until it passes
			 * totalSteps. The next card then goes to the same recipient until totalCardsToDeal is
			 * reached, after which the next slot begins.
			 */
			private void moveCardsDeal() {
				if (currentStep <= totalSteps) {
					cardsReverse.get(idCardReverse).setX(cardsReverse.get(idCardReverse).getX() + stepX);
					cardsReverse.get(idCardReverse).setY(cardsReverse.get(idCardReverse).getY() + stepY);
				} else {

					// Reproducir sonido de dar carta
					if (sound) {
						mpDealCard.start();
					}

					if (currentCard < totalCardsToDeal) {
						// we continue in the same animation, Moving a new card
						currentCard++;
					} else {
						// end the current animation
						currentAnimation++;
						currentCard = 1;
					}

					if (numSteps1 != -1 && currentAnimation == 1) {
						// Continue the same motion, changing the position
						// of the current card: Assign the coordinates to the card
						idCardReverse++;
						cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
						cardsReverse.get(idCardReverse).setVisible(true);

						// Calculate the number of steps in which the card will make the way
						currentStep = 0;
						totalSteps = numSteps1;
						if (totalSteps < 1) {
							totalSteps = 1;
						}
						// Calculate the size of the steps (float) S: The card will move to
						// the "endPoint", we update the value on each step more than the
						// pixel difference between the X point and the Y, the totalSteps
						// value

						float diffX = pointEnd1.x - pointIni.x;
						float diffY = pointEnd1.y - pointIni.y;

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;
					} else if (numSteps2 != -1 && currentAnimation == 2) {
						// Continue the same motion, changing the position
						// of the current card: Assign the into the card coordinates
						idCardReverse++;
						cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
						cardsReverse.get(idCardReverse).setVisible(true);

						// Calculate the number of steps in which the card will make the way
						currentStep = 0;
						totalSteps = numSteps2;
						if (totalSteps < 1) {
							totalSteps = 1;
						}
						// Calculate the size of the steps (float) S: The card will move to
						// the "endPoint", we update the value on each step more than the
						// pixel difference between the X point and the Y, the totalSteps
						// value

						float diffX = pointEnd2.x - pointIni.x;
						float diffY = pointEnd2.y - pointIni.y;

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;
					} else if (numSteps3 != -1 && currentAnimation == 3) {
						// Continue the same motion, changing the position
						// of the current card: Allocate the coordinates of the card
						idCardReverse++;
						cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
						cardsReverse.get(idCardReverse).setVisible(true);

						// Calculate the number of steps in which the card will make the way
						currentStep = 0;
						totalSteps = numSteps3;
						if (totalSteps < 1) {
							totalSteps = 1;
						}
						// Calculate the size of the steps (float) S: The card will move to
						// the "endPoint", we update the value on each step more than the
						// pixel difference between the X point and the Y, the totalSteps value

						float diffX = pointEnd3.x - pointIni.x;
						float diffY = pointEnd3.y - pointIni.y;

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;
					} else {
						// An unused third slot jumps directly to the dealer's slot 4. When slot 4
						// is also unused, currentAnimation passes 4 and the deal ends.
						if (currentAnimation == 3) {
							currentAnimation = 4;
						}
						if (numSteps4 != -1 && currentAnimation == 4) {
							// Continue the same motion, changing the position
							// of the current card: Allocate the coordinates of the card
							idCardReverse++;
							cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
							cardsReverse.get(idCardReverse).setVisible(true);

							// Calculate the number of steps in which the card will make the way
							currentStep = 0;
							totalSteps = numSteps4;
							if (totalSteps < 1) {
								totalSteps = 1;
							}
							// Calculate the size of the steps (float) S: The card will move to
							// the "endPoint", we update the value on each step more than the
							// pixel difference between the X point and the Y, the totalSteps value

							float diffX = pointEnd4.x - pointIni.x;
							float diffY = pointEnd4.y - pointIni.y;

							stepX = diffX / totalSteps;
							stepY = diffY / totalSteps;
						} else {
							// Finished with the current motion
							movingCardsDeal = false;

							for (ControlObject cardReverse : cardsReverse) {
								cardReverse.setVisible(false);
							}

							// After the hand deal of a block's first deal, the four table cards
							// are animated. After that, or after a redeal, the table cards are
							// revealed and the turn starts.
							if (continueWithAnimationCardsToTable) {
								startAnimationCardsToTable(dealer);
							} else {
								// Show the cards on the table and start the turn
								// of the current player
								setCardsOnTableVisible();
								showsPlayerTurn();
							}

						}
					}
				}
				currentStep++;
			}

			/**
			 * Returns one step per 20 dip of distance. A straight horizontal or vertical move uses
			 * that axis, anything else the straight-line length. Example: if 20 dip is 30 px, a
			 * 300 px move takes 10 steps. Under 20 dip it returns 0.
			 */
			private int calcNumSteps(float iniX, float iniY, float endX, float endY) {
				float distance = 0f;
				if (iniY == endY) {
					distance = Math.abs(endX - iniX);
				}
				if (iniX == endX) {
					distance = Math.abs(endY - iniY);
				}
				int numSteps;
				if (distance != 0) {
					numSteps = (int) distance / dip.getDipHeight(20);
				} else {
					float catetoX = Math.abs(endX - iniX);
					float catetoY = Math.abs(endY - iniY);

					numSteps = (int) (float) Math.sqrt(catetoX * catetoX + catetoY * catetoY) / dip.getDipHeight(20);
				}

				return numSteps;
			}

		}

	}
}
