/*
 * Drives the card screen from the main screen with a simulated USB reader and card, then checks
 * what the screen shows and what it writes to the NAMESPEICHERN, ADRSPEICHERN and COUNT preference
 * stores. The card contents are built here: for the eGK, GZIP-compressed XML returned as replies
 * to hex commands; for the KVK, a memory image of tag, length and value fields. A test either
 * inserts the card before the screen opens, so the list button starts the read, or inserts it
 * while the screen is open, so the read runs on the next looper idle. Shown lines are compared one
 * by one after each line's bracketed prefix is removed.
 */
package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.acs.smartcard.Reader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class CardActivityTest extends AppTest {

    /**
     * Two status bytes that follow every simulated card reply, including the end of the KVK memory
     * image and the GZIP data.
     */
    static final byte[] OK = {(byte) 0x90, 0x00};

    /**
     * Personal eGK data as XML, which gzip turns into the bytes the card returns. The assertions
     * expect its name, address and birth field back on screen, and its Versicherten_ID shown as
     * Mitgl-Nr.
     */
    static final String PD = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>"
            + "<vsdp:UC_PersoenlicheVersichertendatenXML xmlns:vsdp=\"urn:test:vsdp\"><vsdp:Versicherter>"
            + "<vsdp:Versicherten_ID>A123456789</vsdp:Versicherten_ID><vsdp:Person>"
            + "<vsdp:Geburtsdatum>19900215</vsdp:Geburtsdatum><vsdp:Vorname>Erika</vsdp:Vorname>"
            + "<vsdp:Nachname>Beispiel</vsdp:Nachname><vsdp:StrassenAdresse><vsdp:Postleitzahl>10117</vsdp:Postleitzahl>"
            + "<vsdp:Ort>Berlin</vsdp:Ort><vsdp:Strasse>Musterweg</vsdp:Strasse><vsdp:Hausnummer>7</vsdp:Hausnummer>"
            + "</vsdp:StrassenAdresse></vsdp:Person></vsdp:Versicherter></vsdp:UC_PersoenlicheVersichertendatenXML>";

    /**
     * Insurance eGK data. The screen is expected to show the outer Name as Krankenkasse but the
     * nested billing body's Kostentraegerkennung as Kostenträger. Versichertenart and Rechtskreis
     * are expected as Status1 and Status2. The hint element is repeated 40 times to make the text
     * long.
     */
    static final String VD = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>"
            + "<vsda:UC_AllgemeineVersicherungsdatenXML xmlns:vsda=\"urn:test:vsda\"><vsda:Versicherter>"
            + "<vsda:Versicherungsschutz><vsda:Kostentraeger><vsda:Kostentraegerkennung>109999999</vsda:Kostentraegerkennung>"
            + "<vsda:Name>Testkasse</vsda:Name><vsda:AbrechnenderKostentraeger>"
            + "<vsda:Kostentraegerkennung>108888888</vsda:Kostentraegerkennung><vsda:Name>Abrechnungsstelle</vsda:Name>"
            + "</vsda:AbrechnenderKostentraeger></vsda:Kostentraeger></vsda:Versicherungsschutz>"
            + "<vsda:Zusatzinfos>" + "<vsda:Hinweis>Zuzahlungsbefreiung bis 31.12.2026</vsda:Hinweis>".repeat(40) + "</vsda:Zusatzinfos>"
            + "<vsda:Versichertenart>1</vsda:Versichertenart><vsda:Rechtskreis>4</vsda:Rechtskreis>"
            + "</vsda:Versicherter></vsda:UC_AllgemeineVersicherungsdatenXML>";

    /**
     * Concatenates the arrays in argument order; the tests use it to put the status bytes after
     * each reply body.
     */
    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /**
     * Encodes the text as ISO-8859-1 bytes. Closing the GZIPOutputStream at the end of the try
     * block writes the GZIP trailer, which is why out is read only after the block.
     */
    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out.toByteArray();
    }

    /** A KVK's memory: a header, then tag, length and value of each field. */
    static byte[] kvk(Object... tagsAndValues) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Thirty zero bytes come before the first field.
        out.write(new byte[30], 0, 30);
        // Arguments come in pairs of tag and text, so an odd count fails on i + 1. The tag and the
        // length each go out as a single byte, because ByteArrayOutputStream.write(int) keeps only
        // the low eight bits, so a value over 255 bytes would wrap its length. Example: tag 0x86
        // with a six-letter surname containing ü gives 0x86, then 6, then six bytes, since
        // ISO-8859-1 stores ü as one byte.
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            byte[] value = ((String) tagsAndValues[i + 1]).getBytes(StandardCharsets.ISO_8859_1);
            out.write((Integer) tagsAndValues[i]);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        // The status bytes come once, after the whole memory image, not after each field.
        return join(out.toByteArray(), OK);
    }

    /** The card screen from the main screen, with an ACS reader plugged in and allowed, or none. */
    CardActivity cardScreen(boolean withReader) {
        MainActivity main = startUnlocked();
        // The device is built in both cases because the permission broadcast below always carries
        // it. Only when withReader is true is it added to the UsbManager, with permission already
        // granted.
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x072F, 0x90CC, 0, 0, 0, "ACS",
                "ACR38U-CCID", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        if (withReader) {
            shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        }
        // button8 on the unlocked main screen opens the card screen.
        click(main, R.id.button8);
        CardActivity card = next(main, CardActivity.class);
        // Broadcasts a USB permission result granted for the device. The main looper is then idled
        // so that any receiver for it has run before the screen is returned.
        card.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        return card;
    }

    static String shown(CardActivity card) {
        return ((TextView) card.findViewById(R.id.main_text_view_response)).getText().toString();
    }

    static void assertShown(CardActivity card, String... lines) {
        // A leading bracketed part plus colon and space is removed from every line. Each expected
        // line must then equal one whole shown line. For example, "[x]: Ort:Berlin" matches
        // Ort:Berlin, but a line that only contains that text does not.
        List<String> shownLines = Arrays.asList(shown(card).replaceAll("(?m)^\\[.*?\\]: ", "").split("\n"));
        for (String line : lines) assertTrue(line + " in\n" + shown(card), shownLines.contains(line));
    }

    @Test
    public void withoutAReaderTheScreenSaysSo() {
        CardActivity card = cardScreen(false);
        // Without a device the screen both toasts the message and shows it, next to a count of
        // zero read cards.
        assertEquals("Kein Leser angeschlossen oder USB/OTG nicht aktiviert", ShadowToast.getTextOfLatestToast());
        assertShown(card, "Bisher 0 Karten eingelesen", "Kein Leser angeschlossen oder USB/OTG nicht aktiviert");
    }

    @Test
    public void egkIsReadStoredShownAndCounted() throws IOException {
        // The compressed PD length goes into the two-byte length reply and into the last byte of
        // the read command. The test therefore needs it below 256, and pd.length & 0xFF formats it
        // as two hex digits.
        byte[] pd = gzip(PD);
        Map<String, byte[]> answers = new HashMap<>();
        answers.put("201201000105", OK);
        answers.put("00A4040C06D27600000102", OK);
        answers.put("00B0810002", join(new byte[] {0, (byte) pd.length}, OK));
        answers.put(String.format("00B000020001%02X", pd.length & 0xFF), join(pd, OK));
        answers.put("00B0820008", join(new byte[8], OK));
        answers.put("00B000080001FF", join(gzip(VD), OK));
        Reader.insertCard(new byte[] {0x3B, (byte) 0xD3, (byte) 0x96, (byte) 0xFF, (byte) 0x81, 0x31}, answers);

        CardActivity card = cardScreen(true);
        // The card is already in, so this button starts the read.
        click(card, R.id.main_button_list);
        assertShown(card, "Name:Beispiel,Erika", "Ort:Berlin", "PLZ:10117", "Strasse:Musterweg 7",
                "Geburtsdatum:19900215", "Krankenkasse:Testkasse", "Kostenträger:108888888",
                "Mitgl-Nr:A123456789", "Status1:1", "Status2:4");
        // A read card stores the name key Nachname,Vorname with the value neu, and stores each
        // address field under that key plus a suffix such as ort or kostentraeger.
        assertEquals("neu", store(card, "NAMESPEICHERN").getString("Beispiel,Erika", ""));
        SharedPreferences adr = store(card, "ADRSPEICHERN");
        assertEquals("Berlin", adr.getString("Beispiel,Erikaort", ""));
        assertEquals("108888888", adr.getString("Beispiel,Erikakostentraeger", ""));
        // One successful read counts one card.
        assertEquals(1, store(card, "COUNT").getInt("KartenAnz", 0));

        // A card whose PD is not gzip shows the error, and nothing is stored or counted.
        pd[0] = 0;
        // Only the PD reply changes; every other entry in the reused answer map stays as before.
        answers.put(String.format("00B000020001%02X", pd.length & 0xFF), join(pd, OK));
        // Reinserting the card while the screen is open starts a new read, which idle runs to
        // completion.
        Reader.insertCard(new byte[] {0x3B, (byte) 0xD3, (byte) 0x96, (byte) 0xFF, (byte) 0x81, 0x31}, answers);
        idle();
        // The GZIP failure is shown after Meldung:. The name store still holds one entry and the
        // count stays at one.
        assertShown(card, "Meldung:Not in GZIP format");
        assertEquals(1, store(card, "NAMESPEICHERN").getAll().size());
        assertEquals(1, store(card, "COUNT").getInt("KartenAnz", 0));
    }

    @Test
    public void kvkIsReadByItsAtrWhenItGoesIn() {
        // The screen is open before the card goes in, so the read runs on idle without a button
        // tap.
        CardActivity card = cardScreen(true);
        Map<String, byte[]> answers = new HashMap<>();
        answers.put("FFA400000106", OK);
        // Each pair is a field tag and its text. The expected lines show the surname before the
        // first name, and the birth field given as day, month, year comes back as year, month,
        // day.
        answers.put("FFB00001FF", kvk(0x80, "AOK Test", 0x81, "107777777", 0x8F, "72", 0x82, "B987654321",
                0x83, "1000", 0x90, "1", 0x84, "Max", 0x86, "Müller", 0x87, "15021990", 0x88, "Hauptstraße 7",
                0x8B, "10117", 0x8C, "Berlin", 0x8D, "1230"));
        Reader.insertCard(new byte[] {0x3B, 0x00, (byte) 0xA2, 0x13, 0x10, (byte) 0x91}, answers);
        idle();
        assertShown(card, "Name:Müller,Max", "Ort:Berlin", "PLZ:10117", "Strasse:Hauptstraße 7",
                "Geburtsdatum:19900215", "Krankenkasse:AOK Test", "Kostenträger:107777777",
                "Mitgl-Nr:B987654321", "Status1:1000", "Status2:1");
        assertEquals("neu", store(card, "NAMESPEICHERN").getString("Müller,Max", ""));
        // A KVK read is counted like an eGK read.
        assertEquals(1, store(card, "COUNT").getInt("KartenAnz", 0));
    }

    @Test
    public void readerWithoutACardReadsAndCountsNothing() {
        // Null for both the ATR and the replies gives a reader with no card, which the Keine Karte
        // eingesteckt message confirms.
        Reader.insertCard(null, null);
        CardActivity card = cardScreen(true);
        click(card, R.id.main_button_list);
        assertShown(card, "Meldung:Keine Karte eingesteckt");
        // A failed read stores no name and counts nothing.
        assertTrue(store(card, "NAMESPEICHERN").getAll().isEmpty());
        assertEquals(0, store(card, "COUNT").getInt("KartenAnz", 0));
    }
}
