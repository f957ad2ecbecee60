/*
 * Stand-in for the USB smart-card reader library of ACS (com.acs.smartcard), which no package
 * registry serves; the reader itself is a device. It has only the members that CardActivity
 * calls. It holds no card of its own: a caller puts one in with insertCard, as the card's ATR and
 * its answer to each command, and the reader hands those back once it is open. While a reader is
 * open, putting a card in or taking it out is reported to its state listener, for slot 0.
 */
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Map;

public class Reader {

    // Card states, in the order of CardActivity's stateStrings
    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int CARD_SPECIFIC = 6;

    // Power action, the index of "Warm Reset" in CardActivity's powerActionStrings
    public static final int CARD_WARM_RESET = 2;

    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;

    /** USB vendor id of ACS, whose readers this library drives. */
    private static final int VENDOR_ACS = 0x072F;

    private static byte[] cardAtr;
    private static Map<String, byte[]> cardAnswers;
    /** The reader opened last; the device has one slot, so one reader holds it at a time. */
    private static Reader openReader;

    private UsbDevice device;
    private OnStateChangeListener listener;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    public Reader(UsbManager manager) {
    }

    /**
     * Puts a card into the reader: its ATR and its answers, keyed by the command in upper-case
     * hex. A null ATR takes the card out. An open reader's listener is told the slot's previous
     * and new state.
     */
    public static void insertCard(byte[] atr, Map<String, byte[]> answers) {
        int prevState = cardAtr == null ? CARD_ABSENT : CARD_PRESENT;
        cardAtr = atr;
        cardAnswers = answers;
        if (openReader != null && openReader.listener != null) {
            openReader.listener.onStateChange(0, prevState, atr == null ? CARD_ABSENT : CARD_PRESENT);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isSupported(UsbDevice device) {
        return device.getVendorId() == VENDOR_ACS;
    }

    public void open(UsbDevice device) {
        this.device = device;
        openReader = this;
    }

    public void close() {
        device = null;
        if (openReader == this) {
            openReader = null;
        }
    }

    public UsbDevice getDevice() {
        return device;
    }

    public String getReaderName() {
        return device.getProductName();
    }

    public int getNumSlots() {
        return 1;
    }

    /** Gives the card's ATR. */
    public byte[] power(int slotNum, int action) {
        checkCard();
        return cardAtr.clone();
    }

    public int setProtocol(int slotNum, int preferredProtocols) {
        checkCard();
        return (preferredProtocols & PROTOCOL_T1) != 0 ? PROTOCOL_T1 : PROTOCOL_T0;
    }

    /** Copies the card's answer to the command into response and gives its length. */
    public int transmit(int slotNum, byte[] command, int commandLength, byte[] response, int responseLength) {
        checkCard();
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < commandLength; i++) {
            hex.append(String.format("%02X", command[i] & 0xFF));
        }
        byte[] answer = cardAnswers.get(hex.toString());
        if (answer == null) {
            throw new IllegalStateException("Keine Antwort der Karte auf " + hex);
        }
        int length = Math.min(answer.length, responseLength);
        System.arraycopy(answer, 0, response, 0, length);
        return length;
    }

    public int control(int slotNum, int controlCode, byte[] command, int commandLength, byte[] response, int responseLength) {
        return transmit(slotNum, command, commandLength, response, responseLength);
    }

    private void checkCard() {
        if (device == null) {
            throw new IllegalStateException("Leser nicht geöffnet");
        }
        if (cardAtr == null) {
            throw new IllegalStateException("Keine Karte im Leser");
        }
    }
}
