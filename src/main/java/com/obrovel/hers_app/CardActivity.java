/*
 * Reads a smart card through a USB reader driven by com.acs.smartcard.Reader and shows the
 * extracted person and insurance fields in a scrolling, time-stamped text view. allesAuslesen is
 * the common entry point, called from onCreate, the list button and the reader's card-present
 * state change. It requests USB permission, and only after mReceiver has opened the reader through
 * OpenTask (setting leserOpen) does a later call power the card, set the protocol and run
 * makeTransmit. The warm-reset ATR passes through logBuffer, which may set alteKarte and so
 * chooses which APDU sequence makeTransmit sends. Each transmit leaves its hex text in
 * responseString and its decoded text in kartenText, which the next command or the
 * KartenDatenVerarbeitung call reads, so the steps run in this order on one thread.
 */
package com.obrovel.hers_app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.acs.smartcard.Reader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CardActivity extends Activity {

    /**
     * Set by logBuffer when a buffer's final line holds the byte pattern it checks, and cleared at
     * the start of each allesAuslesen; the ATR logged by makePower therefore decides both the
     * branch in makeTransmit and the response decoding in TransmitTask.
     */
    private boolean alteKarte;

	// Actions for pending intent
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	// Maximum lines supported for response text view
	private static final int MAX_LINES = 25;

	// Power action strings
	private static final String[] powerActionStrings = {
		"Power Down",
		"Cold Reset",
		"Warm Reset"
	};

	// Reader object
    private Reader mReader;

	// Response text view
	private TextView mResponseTextView;

	// UsbManager instance
	private UsbManager mManager;

	// PendingIntent instance
	private PendingIntent mPermissionIntent;

	// Card state strings
	private static final String[] stateStrings = {
		"Unknown",
		"Absent",
		"Present",
		"Swallowed",
		"Powered",
		"Negotiable",
		"Specific"
	};

	// Close button
	private Button mCloseButton;

    //KartenDaten
	private KartenDatenVerarbeitung kartenDatenVerarbeitung;
    /**
     * Becomes true only in OpenTask after mReader.open returns without an exception, and false
     * when the open device is detached; allesAuslesen talks to the card only while it is true. It
     * is written on OpenTask's background thread and read on the UI thread.
     */
    public  boolean leserOpen=false;
    /**
     * Four stores backed by SharedPreferences are created in onCreate. The message, name and
     * address stores go to KartenDatenVerarbeitung, the address store is also read in
     * makeTransmit, and the counter store only keeps the number of cards read.
     */
    private SpeicherHaendling speicherHaendlingMsg;
	private SpeicherHaendling speicherHaendling;
    private SpeicherHaendling speicherHaendlingAdr;
    private SpeicherHaendling speicherHaendlingZaehler;


	// List button
	private Button mListButton;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.nurende, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Finishes the activity but returns false, so the item is reported as not consumed.
		case R.id.beenden:
			this.finish();
			return false;
		case R.id.hauptmenue:
			// Starts MainActivity and finishes this activity so it does not stay on the back
			// stack.
			Intent intend=new Intent(this,MainActivity.class);
			startActivity(intend);
			finish();
			return true;
		case R.id.hersHilfe:
			// Opens the help page in whatever app handles ACTION_VIEW for that URI.
			Uri uri = Uri.parse("http://www.software-hilfe.example/hersapphilfe.html");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back starts MainActivity and finishes this activity instead of the default back
		// handling; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intend=new Intent(this,MainActivity.class);
			startActivity(intend);
			this.finish();
			return true;
		} else

			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hex text of the last response line, written by TransmitTask and read by makeTransmit to
	 * build the next command.
	 */
	private String responseString=null;
    /**
     * Decoded card text, set only by the decoding steps in TransmitTask; it is not reset per read,
     * so between reads it still holds the previous card's text.
     */
    private String kartenText="nicht";


	// This method is called the first time created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		// Set response text view
		mResponseTextView = (TextView) findViewById(R.id.main_text_view_response);
		// Scrolling plus a fixed line limit lets logResponse scroll the view to the newest lines.
		mResponseTextView.setMovementMethod(new ScrollingMovementMethod());
		mResponseTextView.setMaxLines(MAX_LINES);
		mResponseTextView.setText("");

		// Publishes this activity through the static StandartVar.merkAktivity so other classes can
		// reach it.
		StandartVar.merkAktivity=this;

        speicherHaendlingMsg=new SpeicherHaendling(getSharedPreferences("HERS-APP", 0));
        speicherHaendlingZaehler=new SpeicherHaendling(getSharedPreferences("COUNT", 0));
		//Set shared preferences to kartendatenverarbeitung
		speicherHaendling = new SpeicherHaendling(getSharedPreferences(
				"NAMESPEICHERN", 0));
		speicherHaendlingAdr = new SpeicherHaendling(getSharedPreferences(
				"ADRSPEICHERN", 0));
		// KartenDatenVerarbeitung gets this activity plus the name, address and message stores;
		// the counter store stays here.
		kartenDatenVerarbeitung = new KartenDatenVerarbeitung(this,speicherHaendling,speicherHaendlingAdr,speicherHaendlingMsg);

		// Get UsbManager from Android.
		mManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		// Initialize reader
		mReader = new Reader(mManager);
		// The listener may run off the UI thread, so it posts its work with runOnUiThread. Every
		// change to CARD_PRESENT starts a full read, which is how inserting a card triggers
		// reading.
		mReader.setOnStateChangeListener(new Reader.OnStateChangeListener() {

        @Override
			public void onStateChange(int slotNum, int prevState, int currState) {

				// Create output string
				if (prevState < Reader.CARD_UNKNOWN
						|| prevState > Reader.CARD_SPECIFIC) {
					// Out-of-range states fall back to CARD_UNKNOWN so the stateStrings lookup
					// cannot go out of bounds.
					prevState = Reader.CARD_UNKNOWN;
				}
               if (currState < Reader.CARD_UNKNOWN
                        || currState > Reader.CARD_SPECIFIC) {
                    currState = Reader.CARD_UNKNOWN;
                }

				final String outputString = "Slot " + slotNum + ": " +stateStrings[prevState] + " -> " + stateStrings[currState];
               // A final copy is needed because the Runnable may only capture effectively final
               // locals, and currState was reassigned above.
               final int finalCurrState = currState;
               // Show output
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						logMsg(outputString);

                        if (finalCurrState == Reader.CARD_PRESENT){

                           allesAuslesen();

                        }
					}
				});
			}
		});

		// Register receiver for USB permission
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION), 0);

		// Permission answers and detach events both arrive at mReceiver, which is unregistered
		// again in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(mReceiver, filter);

		// Set List button
		mListButton = (Button) findViewById(R.id.main_button_list);
		mListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                allesAuslesen();
			}
		});
		// Keeps the soft keyboard hidden on this screen.
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // leserOpen is still false at this point, so this call only logs the counter and requests
        // permission; the card is read on a later call.
        allesAuslesen();
	}

    /**
     * Logs the card counter, then for each attached device the Reader supports requests USB
     * permission and, if a reader is already open, runs the power, protocol and transmit steps for
     * slot 0. Exceptions from these steps, including the one makeTransmit throws when its first
     * command fails, are caught and logged here, so a failed read leaves the counter unchanged.
     */
    protected void allesAuslesen() {

        // Show output
        logResponse("Bisher "+speicherHaendlingZaehler.leseKartenAnz()+" Karten eingelesen");
        logResponse("");


        try {

            // Reset before each read so the card-type flag and the last response come only from
            // this read.
            alteKarte=false;
            responseString="";
            if (mManager.getDeviceList().values().isEmpty()) {
                Toast.makeText(this, "Kein Leser angeschlossen oder USB/OTG nicht aktiviert", Toast.LENGTH_SHORT)
                        .show();

                logResponse("Kein Leser angeschlossen oder USB/OTG nicht aktiviert");
            } else {
                // Request permission for supported readers and read the card
                boolean readerGefunden=false;
                for (UsbDevice device : mManager.getDeviceList().values()) {
                    if (mReader.isSupported(device)) {
                        logResponse("Start Verarbeitung");
                        // Permission is requested on every call, even when the reader is already
                        // open; the answer arrives later through mReceiver, not before the next
                        // lines run.
                        mManager.requestPermission(device, mPermissionIntent);

                        if (leserOpen) {
                            makePower();
                            setProtokoll();
                            makeTransmit();
                        }
                        readerGefunden=true;

                    }
                }
                // Reached when devices are attached but none is supported by the Reader.
                if (!readerGefunden) {

                    Toast.makeText(this, "Kein Leser angeschlossen", Toast.LENGTH_SHORT)
                            .show();

                    logResponse("Kein Leser angeschlossen");

                }
            }
        }
        catch (Exception e) {
            // Exceptions without a message are logged with their string form and the full stack
            // trace, one line per frame.
            if (e.getMessage()!=null){
                logResponse("Meldung:"+e.getMessage());
            }
            else {
                logResponse("E1:"+e.toString());
                for(StackTraceElement tmp:e.getStackTrace()){
                   logResponse(tmp.toString());
                }
            }
        }
    }

    /**
     * Closes the reader and unregisters the receiver registered in onCreate.
     */
    @Override
	protected void onDestroy() {

		// Close reader
		mReader.close();

		// Unregister receiver
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	// Debug output, currently disabled
	private void logMsg(final String msg) {
	}

    // Appends a time-stamped line to the response text view
    private void logResponse(final String msg) {
        // The newline is prepended to each message, so the view's text starts with an empty line
        // and each entry follows the date and time prefix.
        final String NEWLINE = "\n";
        final SimpleDateFormat sdf = new SimpleDateFormat("[dd-MM-yyyy HH:mm:ss]: ");
        Date date=new Date();

                String oldMsg=mResponseTextView.getText().toString();
                mResponseTextView.setText(oldMsg + NEWLINE + sdf.format(date)+msg);

                // More than max lines lines?
                if (mResponseTextView.getLineCount() > MAX_LINES) {

                    // Scroll to the last line
                    int scrollAmount =  (mResponseTextView.getLineCount() - MAX_LINES)
                            * mResponseTextView.getLineHeight();

                    // Example: with 30 lines the view scrolls by 5 line heights, keeping the
                    // newest 25 lines visible.
                    mResponseTextView.scrollTo(0, scrollAmount);
                }

    }

	// Helper routine to convert a byte array to a hexadecimal string;
	// returns the last line of up to 16 bytes
	private String logBuffer(final byte[] buffer, final int bufferLength, boolean log) {
		// Each byte becomes two upper-case hex digits and a space, so a line of n bytes is 3n
		// characters; strReturn always holds the most recently finished line.
		String strReturn="";
		String bufferString = "";
		for (int i = 0; i < bufferLength; i++) {

			String hexChar = Integer.toHexString(buffer[i] & 0xFF);
			if (hexChar.length() == 1) {
				hexChar = "0" + hexChar;
			}

			// A line is finished every 16 bytes. With 20 bytes, the first 16 form one line and the
			// returned value is the last 4 bytes, like "XX XX XX XX ".
			if (i % 16 == 0) {
				if (bufferString != "") {
				    strReturn=bufferString;
					if (log) {
						logMsg(bufferString);
					}
					bufferString = "";
				}
			}

			bufferString += hexChar.toUpperCase() + " ";
		}

		if (bufferString != "") {
			strReturn=bufferString;
			if (log) {
				logMsg(bufferString);
			}
        // Bytes three to six of the final line sit at characters 6 to 16. When they match,
        // alteKarte is set whatever log says, so calls on command and response buffers can set it
        // as well.
        if (bufferString.length()>=17){
            if (bufferString.substring(6,17).equals("A2 13 10 91")){
                logMsg("KVK Karte");
                alteKarte=true;
            }
        }

        return strReturn;
		}
        // Only a zero-length buffer reaches this point, and the caller gets this text instead of
        // hex.
        return "keine Antwort";
	}

	// Helper method to convert a hex string to a byte string
	private byte[] toByteArray(String hexString) {

		// The first pass counts only hex digits; spaces and other characters are skipped in both
		// passes.
		int hexStringLength = hexString.length();
		byte[] byteArray = null;
		int count = 0;
		char c;
		int i;

		// Count number of hex characters
		for (i = 0; i < hexStringLength; i++) {

			c = hexString.charAt(i);
			if (c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
					&& c <= 'f') {
				count++;
			}
		}

		// Two digits make one byte, rounded up. With an odd count the last byte keeps only its
		// high nibble: "0A B" counts 3 digits and gives bytes 0x0A and 0xB0.
		byteArray = new byte[(count + 1) / 2];
		boolean first = true;
		int len = 0;
		int value;
		for (i = 0; i < hexStringLength; i++) {

			c = hexString.charAt(i);
			if (c >= '0' && c <= '9') {
				value = c - '0';
			} else if (c >= 'A' && c <= 'F') {
				value = c - 'A' + 10;
			} else if (c >= 'a' && c <= 'f') {
				value = c - 'a' + 10;
			} else {
				value = -1;
			}

			if (value >= 0) {

				// first alternates per digit: the high nibble is stored, then the low nibble is
				// OR-ed in and len moves on.
				if (first) {

					byteArray[len] = (byte) (value << 4);

				} else {

					byteArray[len] |= value;
					len++;
				}

				first = !first;
			}
		}

		return byteArray;
	}

	// BroadcastReceiver to handle USB permission and disconnect events.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When permission is granted for a device, the reader is opened on a background thread
			// through OpenTask; a denial only goes to logMsg.
			if (ACTION_USB_PERMISSION.equals(action)) {

				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {

							// Open reader
							logMsg("Opening reader: " + device.getDeviceName()
									+ "...");
							new OpenTask().execute(device);
						}
					} else {

						logMsg("Permission denied for device "
								+ device.getDeviceName());
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Only the device the reader currently holds is closed. Clearing leserOpen
					// stops allesAuslesen from using the closed reader.
					if (device != null && device.equals(mReader.getDevice())) {
						// Close reader
						logMsg("Closing reader...");
						mReader.close();
                        leserOpen = false;

					}
				}
			}
		}
	};

	// AsyncTask for opening the device
	private class OpenTask
			extends
			AsyncTask<UsbDevice, Void, Exception> {

		/**
		 * Opens the reader off the UI thread and returns any exception instead of throwing it, so
		 * onPostExecute can report it; leserOpen becomes true only if open returns normally.
		 */
		@Override
		protected Exception doInBackground(UsbDevice... params) {

			Exception result = null;

			try {

				mReader.open(params[0]);
                leserOpen=true;

			} catch (Exception e) {

				result = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Exception result) {

			if (result != null) {

				logMsg(result.toString());

			} else {

				logMsg("Reader name: " + mReader.getReaderName());

				int numSlots = mReader.getNumSlots();
				logMsg("Number of slots: " + numSlots);

			}
		}
	}

	// Task for setting the protocol
	private class SetProtocolTask {

		/**
		 * run executes synchronously on the calling thread. Exceptions are stored in the result
		 * rather than thrown, so a protocol failure does not stop the read.
		 */
		protected SetProtocolResult run(SetProtocolParams... params) {
			return doItNow(params);
		}

		protected SetProtocolResult doItNow(SetProtocolParams... params) {

			// Set protocol
			SetProtocolResult result = new SetProtocolResult();

			try {

				result.activeProtocol = mReader.setProtocol(params[0].slotNum,
						params[0].preferredProtocols);

			} catch (Exception e) {

				result.e = e;
			}

			return result;
		}
	}

	// Task for powering the card
	private class PowerTask {

		/**
		 * Runs synchronously on the caller's thread: power and ATR logging happen before run
		 * returns, and a reader exception is kept in the result instead of being thrown.
		 */
		protected void run(PowerParams... params) {
			onPostExecute(doItNow(params));
		}

		protected PowerResult doItNow(PowerParams... params) {

			// Power
			PowerResult result = new PowerResult();

			try {

				result.atr = mReader.power(params[0].slotNum, params[0].action);

			} catch (Exception e) {

				result.e = e;
			}

			return result;
		}

		protected void onPostExecute(PowerResult result) {

			// Show ATR
			if (result.e != null) {

				logMsg(result.e.toString());

			} else if (result.atr != null) {

				logMsg("ATR:");
				// Passing the ATR through logBuffer is what can set alteKarte before makeTransmit
				// runs.
				logBuffer(result.atr, result.atr.length, true);

			} else {

				logMsg("ATR: None");
			}
		}
	}

	// Task for transmitting a command to the card
	private class TransmitTask {

		/**
		 * Runs synchronously. Unlike the other tasks, a reader exception is handed to
		 * onProgressUpdate and rethrown, so it aborts makeTransmit.
		 */
		protected Void run(TransmitParams... params) throws Exception {
			return doItNow(params);
		}

		protected Void doItNow(TransmitParams... params) throws Exception {

			// Transmit
			byte[] command = toByteArray(params[0].commandString);
			// responseLength returned by the reader tells how much of this 3000-byte buffer is
			// valid.
			byte[] response = new byte[3000];

			TransmitProgress progress = new TransmitProgress();
            progress.entzippen=params[0].entzippen;
            if (progress.entzippen){
                logMsg("Entzippen");
                logMsg(params[0].commandString);
            }
            progress.stringAusgabe=params[0].stringAusgabe;
			try {

				int responseLength;

				// A negative controlCode sends an APDU; any other value sends a reader control
				// command with that code.
				if (params[0].controlCode < 0) {

					// Transmit APDU
					responseLength = mReader.transmit(params[0].slotNum,
							command, command.length, response, response.length);

				} else {

					// Transmit control command
					responseLength = mReader.control(params[0].slotNum,
							params[0].controlCode, command, command.length,
							response, response.length);
				}

				progress.command = command;
				progress.commandLength = command.length;
				progress.response = response;
				progress.responseLength = responseLength;
				progress.e = null;

			} catch (Exception e) {
                progress.command = null;
                progress.commandLength = 0;
                progress.response = null;
                progress.responseLength = 0;
                progress.e = e;
			}

			onProgressUpdate(progress);

			return null;
		}

		protected void onProgressUpdate(TransmitProgress... progress) throws Exception {

			// Show response
			try {
				if (progress[0].e != null) {
                    logMsg("Exception1:"+progress[0].e.toString());
                    throw progress[0].e;
				} else {

                    logMsg("Command:");
                    logBuffer(progress[0].command, progress[0].commandLength, true);

                    logMsg("Response:");
                    // With stringAusgabe or entzippen the response line is not passed to logMsg,
                    // but responseString is still set to its last hex line.
                    if (progress[0].stringAusgabe || progress[0].entzippen) {
                        responseString = logBuffer(progress[0].response, progress[0].responseLength,false);
                    }else {
                        responseString= logBuffer(progress[0].response, progress[0].responseLength,true);
                    }
                    // For the card type flagged by alteKarte the response without its two status
                    // bytes is decoded as text; otherwise a flagged response is decompressed first.
                    if (alteKarte){
                        if (progress[0].stringAusgabe){
                            try {
                                // Needs a responseLength of at least 2; the last two bytes are
                                // left out of the decoded text.
                                kartenText=new String(progress[0].response, 0, progress[0].responseLength - 2, "ISO-8859-15");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            logMsg(kartenText);
                        }
                    }
                    else{
                        if (progress[0].entzippen) {
                            // Copy the response without its last three bytes before decompressing
                            byte[] daten=new byte[progress[0].responseLength];
                            // The copy keeps the full responseLength as its array size, so its
                            // last three entries stay zero.
                            for(int i=0;i<progress[0].responseLength-3;i++
                                  ){
                                daten[i]=progress[0].response[i];
                            }
                        GZipClass gZipClass = new GZipClass();
                            // The decompressed bytes replace daten, their length is logged, and
                            // they are decoded as ISO-8859-15 into kartenText.
                            daten = gZipClass.decompressByteArray(daten);
                            logMsg("decom:" + daten.length);
                            logBuffer(daten, daten.length, true);
                            try {
                                kartenText=new String(daten, "ISO-8859-15");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            logMsg("Daten:" + kartenText);
                        }

                    }

				}

			} catch (Exception e) {

                logMsg("Exception2:"+e.getMessage());
                throw e;

			}
		}
	}

	// Card power action parameters
	private class PowerParams {

		/**
		 * Passed unchanged to mReader.power.
		 */
		public int slotNum;
		public int action;
	}

	// Card power action result
	private class PowerResult {

		public byte[] atr;
		public Exception e;
	}

	// Transmit parameters
	private class TransmitParams {

		/**
		 * A controlCode below zero means an APDU; entzippen and stringAusgabe choose how
		 * onProgressUpdate decodes the response.
		 */
		public int slotNum;
		public int controlCode;
		public String commandString;
        public boolean entzippen;
        public boolean stringAusgabe;
	}

	// Transmit progress
	private class TransmitProgress {

		/**
		 * Holds the outcome of one transmit: on failure the buffers are null, the lengths are 0
		 * and e is set.
		 */
		public byte[] command;
		public int commandLength;
		public byte[] response;
		public int responseLength;
		public Exception e;
        public boolean entzippen;
        public boolean stringAusgabe;

    }

	// Set protocol parameters
	private class SetProtocolParams {

		public int slotNum;
		public int preferredProtocols;
	}

	// Set protocol result
	private class SetProtocolResult {

		public int activeProtocol;
		public Exception e;
	}

    /**
     * Warm-resets the card in slot 0; the label is looked up by using Reader.CARD_WARM_RESET as
     * the index into powerActionStrings.
     */
    public void makePower() {
        PowerParams params = new PowerParams();
        params.slotNum = 0;
        params.action = Reader.CARD_WARM_RESET;

        // Show action
        logMsg("Slot " + 0 + ": "
                + powerActionStrings[Reader.CARD_WARM_RESET] + "...");

        new PowerTask().run(params);

    }
    public void setProtokoll(){

        SetProtocolParams params = new SetProtocolParams();
        params.slotNum = 0;
        // Offering both T=0 and T=1 lets the reader pick either. Any failure stays in the result
        // object, so makeTransmit still runs afterwards.
        params.preferredProtocols = Reader.PROTOCOL_T0 | Reader.PROTOCOL_T1;

        logMsg("Slot " + 0 + ": Setting protocol to ");
        new SetProtocolTask().run(params);

    }

    /**
     * Sends one of two fixed APDU sequences to slot 0, chosen by alteKarte, then logs the stored
     * fields for the returned name and adds one to the card counter. A single params object is
     * reused, so entzippen and stringAusgabe carry over from the previous command unless they are
     * set again.
     */
    public void makeTransmit() throws Exception {

        // Get parameters
        TransmitParams params = new TransmitParams();
        String name;
    if (!alteKarte) {
        params.slotNum = 0;

        params.controlCode =-1;
        params.commandString ="201201000105";
       try {
            logMsg("Slot " + 0 + ": Transmitting APDU...");
            logMsg("Params "+params.commandString);
            TransmitTask transmitTask = new TransmitTask();
            transmitTask.run(params);
        }
        catch (Exception e) {
            // Only the first command's failure is rewrapped with this message; later failures
            // reach allesAuslesen unchanged.
            throw new Exception("Keine Karte eingesteckt");
        }

        params.slotNum = 0;

        params.controlCode =-1;
        params.commandString ="00A4040C06D27600000102";
        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Selektiere DF.HCA");
        TransmitTask transmitTask = new TransmitTask();
        transmitTask.run(params);


        params.slotNum = 0;

        params.controlCode = -1;
        params.commandString = "00B0810002";
        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Lese L\u00e4nge PD aus EF.PD");
        transmitTask = new TransmitTask();
        transmitTask.run(params);

        params.slotNum = 0;

        params.controlCode = -1;
        logMsg("L\u00e4nge:"+responseString);
        // The second byte of the previous response line becomes the last byte of this command: for
        // "01 2A 90 00 ", substring(3, 5) gives "2A". A response line shorter than 5 characters
        // makes substring throw.
        params.commandString = "00B000020001" + responseString.substring(3, 5);
        params.entzippen = true;
        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Lese PD ");
        transmitTask = new TransmitTask();
        transmitTask.run(params);
        // Copied now because a later decompressing transmit overwrites kartenText.
        String pd=kartenText;

        params.slotNum = 0;

        params.controlCode = -1;
        params.commandString = "00B0820008";
        // Cleared here; otherwise this plain read would also be decompressed.
        params.entzippen = false;

        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Lese Zeiger aus EF.VD");
        transmitTask = new TransmitTask();
        transmitTask.run(params);

        params.slotNum = 0;

        params.controlCode = -1;
        logMsg("L\u00e4nge:"+responseString);
        params.commandString = "00B000080001FF";
        params.entzippen = true;
        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Lese VD3");
        transmitTask = new TransmitTask();
        transmitTask.run(params);

        String vd=kartenText;
        logMsg("Karte verarbeiten");
        // The returned name is the key for the address lookups below.
        name=kartenDatenVerarbeitung.verarb_egk(pd, vd);
    }
        else
    {

        params.slotNum = 0;

        params.controlCode = -1;
        params.commandString = "FFA400000106";

        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Setzen KVK-Karte");

        TransmitTask transmitTask1 = new TransmitTask();
        transmitTask1.run(params);

        params.slotNum = 0;

        params.controlCode = -1;
        params.commandString = "FFB00001FF";
        // Stays set, and together with alteKarte it makes TransmitTask decode this response as
        // text into kartenText.
        params.stringAusgabe = true;

        logMsg("Slot " + 0 + ": Transmitting APDU...");
        logMsg("Params "+params.commandString);
        logMsg("Lese KVK");
        transmitTask1 = new TransmitTask();
        transmitTask1.run(params);

        name=kartenDatenVerarbeitung.kvkKarte(kartenText);




    }

        logResponse("----------------------------------------------");

        logResponse("Name:" + name);
        // Each field is read from the address store with the name as key.
        logResponse("Ort:" + speicherHaendlingAdr.leseOrt(name));
        logResponse("PLZ:" + speicherHaendlingAdr.lesePlz(name));
        logResponse("Strasse:" + speicherHaendlingAdr.leseStr(name));
        logResponse("Geburtsdatum:" + speicherHaendlingAdr.leseGebdat(name));
        logResponse("Krankenkasse:" + speicherHaendlingAdr.leseKname(name));
        logResponse("Kostentr\u00e4ger:" + speicherHaendlingAdr.leseKostentraeger(name));
        logResponse("Mitgl-Nr:" + speicherHaendlingAdr.leseMitglnr(name));
        logResponse("Status1:" + speicherHaendlingAdr.leseStatus1(name));
        logResponse("Status2:" + speicherHaendlingAdr.leseStatus2(name));
        logResponse("----------------------------------------------");
        logResponse("");
        // Reached only when every command in the sequence succeeded, so failed reads are not
        // counted.
        speicherHaendlingZaehler.schreibeKartenAnz(speicherHaendlingZaehler.leseKartenAnz()+1);
    }

}
