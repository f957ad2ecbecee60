/*
 * Tests the export to the PC against a real Samba server. Before each test the server is started
 * in a temporary directory and the test waits until its port answers. After each test the server
 * is stopped and the directory removed. The tests drive the app through its screens to record a
 * visit, optionally log kilometres, set the server and tap export. They then check the files in
 * the share and the preference stores the export fills or clears. One test calls the export
 * classes directly, without the screens.
 */
package com.obrovel.hers_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The export to the PC against a real Samba server, which each test starts on a loopback port
 * with a share named hersapp that lets guests and the user root (password "geheim") write.
 */
public class SmbExportTest extends AppTest {

    /**
     * This is the file the PC leaves in the share. Its one entry supplies the name, number, place,
     * street and phone number that the export reads back into the app's stores.
     */
    static final String HERSPC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><herspc><rgnrname><Name>Beispiel,Berta</Name>"
            + "<rgnr>4711</rgnr><ort>Potsdam</ort><plz>14467</plz><strasse>Hauptstr. 1</strasse><telnr>0331123</telnr>"
            + "</rgnrname></herspc>";

    /**
     * The temporary root directory, which holds the config, Samba's working directories and the
     * logs.
     */
    File dir;
    File share;
    /**
     * The smbd process; it must be stopped in stopSamba, otherwise it outlives the test.
     */
    Process smbd;
    int port;

    @Before
    public void startSamba() throws Exception {
        dir = Files.createTempDirectory("samba").toFile();
        share = new File(dir, "share");
        // Samba needs each of these directories to exist before it starts, and the config points
        // at all of them.
        for (String sub : new String[] {"share", "private", "lock", "state", "cache", "ncalrpc"}) {
            new File(dir, sub).mkdirs();
        }
        // Binding port 0 lets the system pick a free port, which is released again so smbd can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String d = dir.getPath();
        // smbd listens only on loopback at the chosen port, without NetBIOS. Unknown users become
        // guests. Every write in the share is made as root, so files are writable whichever login
        // the app uses.
        String conf = String.join("\n", "[global]", "smb ports = " + port, "interfaces = 127.0.0.1",
                "bind interfaces only = yes", "disable netbios = yes", "server role = standalone server",
                "map to guest = Bad User", "load printers = no", "private dir = " + d + "/private",
                "lock directory = " + d + "/lock", "state directory = " + d + "/state",
                "cache directory = " + d + "/cache", "pid directory = " + d, "ncalrpc dir = " + d + "/ncalrpc",
                "log file = " + d + "/log", "[hersapp]", "path = " + share, "guest ok = yes", "read only = no",
                "force user = root", "");
        File confFile = new File(dir, "smb.conf");
        Files.write(confFile.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // Adds root to Samba's password database. The password is read from standard input, typed
        // twice for the confirmation.
        Process user = new ProcessBuilder("pdbedit", "-s", confFile.getPath(), "-a", "-t", "-u", "root")
                .redirectErrorStream(true).redirectOutput(new File(dir, "pdbedit.out")).start();
        user.getOutputStream().write("geheim\ngeheim\n".getBytes(StandardCharsets.UTF_8));
        user.getOutputStream().close();
        // A nonzero exit means the user was not created, and the logged-in test would fail with a
        // less clear error.
        assertEquals("pdbedit", 0, user.waitFor());
        smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", confFile.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        // Waits until the port accepts a connection. That is at most 101 tries, 100 ms apart,
        // about ten seconds. If smbd dies first, the wait stops at once.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                if (i == 100 || !smbd.isAlive()) throw new IllegalStateException("smbd did not start", notYet);
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopSamba() throws Exception {
        // smbd forks children; they are stopped first so none keeps the port or files open.
        smbd.descendants().forEach(ProcessHandle::destroy);
        smbd.destroy();
        smbd.waitFor();
        // Reverse order deletes each file before the directory that contains it.
        Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }

    /** The first street in an exported file, read by an XML parser as the PC reads it. */
    static String street(File file) throws Exception {
        // An XML parser returns "&" only if the writer escaped it, so this checks the escaping.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("str").item(0).getTextContent();
    }

    String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Server settings through the menu "Server"; the main screen then starts again. */
    static MainActivity setServer(MainActivity main, String ip, String user, String password) {
        menu(main, R.id.server);
        ServerActivity server = next(main, ServerActivity.class);
        ((EditText) server.findViewById(R.id.editText1)).setText(ip);
        ((EditText) server.findViewById(R.id.editText2)).setText(user);
        ((EditText) server.findViewById(R.id.editText3)).setText(password);
        click(server, R.id.button1);
        return next(server, MainActivity.class);
    }

    /** A woman with a visit on 05.03.2026, recorded through the app, and the main screen again. */
    static MainActivity recordVisit(MainActivity main, String kilometres) {
        menu(main, R.id.namenListe);
        ListeHBActivity visits = next(main, ListeHBActivity.class);
        // The street contains "&" so the export's XML escaping is exercised.
        addWoman(visits, "Muster", "Anna", "10117", "Berlin", "Musterweg 1 & 3");
        assignFirst(visits, "05.03.2026 10:30");
        back(visits);
        FahrtenbuchActivity fahrtenbuch = next(visits, FahrtenbuchActivity.class);
        // A null value records the visit without any kilometres for its day.
        if (kilometres != null) {
            click(fahrtenbuch, R.id.button1);
            ListeKMActivity km = next(fahrtenbuch, ListeKMActivity.class);
            click(km, R.id.addBtn);
            dialogText(R.id.editTextDialogName, "05.03.2026");
            dialogText(R.id.editTextDialogVorname, kilometres);
            click(AlertDialog.BUTTON_POSITIVE);
            back(km);
            fahrtenbuch = next(km, FahrtenbuchActivity.class);
        }
        back(fahrtenbuch);
        return next(fahrtenbuch, MainActivity.class);
    }

    static String meldung(Activity activity) {
        // The export keeps its last result message under MELDUNG in the HERS-APP store.
        return store(activity, "HERS-APP").getString("MELDUNG", "");
    }

    /** The next tap shows the pending message once; its back button leads to the main screen. */
    static MainActivity dismissMessage(MainActivity main) {
        // Assumes a message is pending. After its back button the MELDUNG assertions start from a
        // fresh result.
        click(main, R.id.button3);
        MessageActivity shown = next(main, MessageActivity.class);
        click(shown, R.id.button2);
        return next(shown, MainActivity.class);
    }

    @Test
    public void exportWritesToTheShareClearsTheRecordsAndReadsHerspcBack() throws Exception {
        // herspc.xml must be in the share before the export, which reads it back after writing.
        Files.write(new File(share, "herspc.xml").toPath(), HERSPC.getBytes(StandardCharsets.UTF_8));
        MainActivity main = startUnlocked();
        // A woman taken over by an earlier export, whose card was read before.
        new SpeicherHaendling(store(main, "NAMESPEICHERN")).schreibeName("Alt,Frau", "alt");
        SpeicherHaendling adr = new SpeicherHaendling(store(main, "ADRSPEICHERN"));
        adr.schreibeOrt("Alt,Frau", "Halle");
        adr.schreibeKString1("Alt,Frau", "<vsdp:Vorname>Frau</vsdp:Vorname>");
        adr.schreibeKString2("Alt,Frau", "<vsda:Name>Testkasse</vsda:Name>");
        main = recordVisit(main, "12");
        // Empty user and password log in as guest.
        main = setServer(main, "127.0.0.1:" + port, "", "");
        assertEquals("127.0.0.1:" + port, store(main, "HERS-APP").getString("IP", ""));

        click(main, R.id.button2);
        assertEquals("Schreiben erfolgreich", meldung(main));
        String xml = read(new File(share, "hersapp.xml"));
        assertTrue(xml, xml.contains("<version>1.0</version>"));
        assertTrue(xml, xml.contains("<tagkilometer><Tag>05.03.2026</Tag><Kilometer>12</Kilometer></tagkilometer>"));
        assertTrue(xml, xml.contains("<rgnrname><Name>Muster,Anna</Name><rgnr>neu</rgnr><telnr></telnr><ort>Berlin</ort>"));
        assertEquals("Musterweg 1 & 3", street(new File(share, "hersapp.xml")));
        assertTrue(xml, xml.contains("<Hausbesuch>Muster,Anna;05.03.2026 10:30;WB;Anf;Wegegeld</Hausbesuch>"));
        // A successful export leaves this lock file in the share.
        assertEquals("gesperrt", read(new File(share, "sperre.txt")));

        // The kilometre and visit records are emptied once they are written.
        assertTrue(store(main, "KMSPEICHERN").getAll().isEmpty());
        assertTrue(store(main, "HAUSBESUCH").getAll().isEmpty());
        // The woman just exported changes from "neu" to "alt".
        assertEquals("alt", store(main, "NAMESPEICHERN").getString("Muster,Anna", ""));
        assertEquals("4711", store(main, "NAMESPEICHERN").getString("Beispiel,Berta", ""));
        // Address entries are keyed by the name plus a suffix: "ort" for the place, "str" for the
        // street.
        assertEquals("Potsdam", store(main, "ADRSPEICHERN").getString("Beispiel,Bertaort", ""));
        assertEquals("Hauptstr. 1", store(main, "ADRSPEICHERN").getString("Beispiel,Bertastr", ""));
        // No address entry of the earlier "alt" woman survives.
        for (String key : store(main, "ADRSPEICHERN").getAll().keySet()) assertFalse(key, key.startsWith("Alt,Frau"));
        // The phone store maps "Tel" plus the number back to the name.
        assertEquals("Beispiel,Berta", store(main, "TELNAMESPEICHERN").getString("Tel0331123", ""));

        click(main, R.id.button3);
        MessageActivity message = next(main, MessageActivity.class);
        assertEquals("Schreiben erfolgreich", ((TextView) message.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void exportStopsWhileTheLockIsThereOrKilometresAreMissing() throws Exception {
        MainActivity main = setServer(recordVisit(startUnlocked(), null), "127.0.0.1:" + port, "root", "geheim");
        assertEquals("root", store(main, "HERS-APP").getString("User", ""));
        assertEquals("geheim", store(main, "HERS-APP").getString("Passwort", ""));
        click(main, R.id.button2);
        // Missing kilometres stop the export before anything is written. The message is both
        // stored and toasted.
        assertTrue(meldung(main), meldung(main).startsWith("SMB-Übertragung an PC: Für 05.03.2026 keine Kilometer erfasst"));
        assertEquals(meldung(main), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(share, "sperre.txt").exists());
        // The visit stays recorded, so it can be exported later.
        assertEquals(1, store(main, "HAUSBESUCH").getAll().size());

        main = dismissMessage(main);
        menu(main, R.id.kilometer);
        click(main, R.id.button2);
        // After the menu item kilometer the same export succeeds.
        assertEquals("Schreiben erfolgreich", meldung(main));
        String written = read(new File(share, "hersapp.xml"));
        assertTrue(written, written.contains("<Hausbesuch>Muster,Anna;05.03.2026 10:30;WB;Anf;Wegegeld</Hausbesuch>"));

        main = dismissMessage(main);
        click(main, R.id.button2);
        // The lock file from the previous export now refuses a second export.
        assertTrue(meldung(main), meldung(main).startsWith("SMB-Übertragung an PC: Bitte Daten zuerst mit HERS auf den PC übernehmen"));
        // The refused export leaves the written file unchanged.
        assertEquals(written, read(new File(share, "hersapp.xml")));
    }

    @Test
    public void withoutAServerTheExportOpensTheServerScreen() {
        MainActivity main = startUnlocked();
        click(main, R.id.button2);
        // With no server address, the export shows this toast and opens the server screen.
        assertEquals("Erst Server/IP vergeben, dann wiederholen", ShadowToast.getTextOfLatestToast());
        next(main, ServerActivity.class);
    }

    @Test
    public void publicCallsThatNothingStartsWork() throws Exception {
        MainActivity main = startUnlocked();
        // The export task takes the stores in this fixed order, so each index must match its name.
        SpeicherHaendling[] stores = new SpeicherHaendling[7];
        String[] names = {"HERS-APP", "KMSPEICHERN", "NAMESPEICHERN", "HAUSBESUCH", "TELEFON", "ADRSPEICHERN", "TELNAMESPEICHERN"};
        for (int i = 0; i < names.length; i++) stores[i] = new SpeicherHaendling(store(main, names[i]));
        stores[1].schreibeTag("05.03.2026", "12");
        stores[3].schreibeHausbesuch("Muster,Anna;05.03.2026 10:30;WB;Anf;Wegegeld", "05.03.2026 10:31");
        stores[2].schreibeName("Muster,Anna", "neu");
        stores[5].schreibeStr("Muster,Anna", "Musterweg 1 & 3");
        // No server address is stored here. The export reads herspc.xml from, and writes
        // hersapp.xml to, the hers folder on external storage, which this call creates.
        stores[0].createOrdner();
        File hers = new File(Environment.getExternalStorageDirectory(), "hers");
        Files.write(new File(hers, "herspc.xml").toPath(), HERSPC.getBytes(StandardCharsets.UTF_8));
        new PCActivity(main).execute((Object[]) stores);
        // Runs the export task that execute started, so its results can be checked.
        idle();
        assertEquals("Schreiben erfolgreich", meldung(main));
        assertTrue(read(new File(hers, "hersapp.xml")).contains("<Hausbesuch>Muster,Anna;05.03.2026 10:30;WB;Anf;Wegegeld</Hausbesuch>"));
        assertEquals("Musterweg 1 & 3", street(new File(hers, "hersapp.xml")));
        assertEquals("Potsdam", store(main, "ADRSPEICHERN").getString("Beispiel,Bertaort", ""));

        Files.write(new File(share, "test.txt").toPath(), "probe".getBytes(StandardCharsets.UTF_8));
        new SmbLogon().smbSchreiben("127.0.0.1:" + port);
        // smbSchreiben writes smbfile.txt to the share; this is its expected content when test.txt
        // holds "probe".
        assertEquals("\n append-probe6", read(new File(share, "smbfile.txt")));

        // The message file's folder is created first, since writing it needs the folder to exist.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        DateiHaendling datei = new DateiHaendling();
        datei.schreibeMeldung("Bitte Server prüfen");
        // trim drops whitespace that the read adds around the stored text.
        assertEquals("Bitte Server prüfen", datei.leseMeldung().trim());
        datei.deleteMeldung();
        // After the delete, reading gives an empty string.
        assertEquals("", datei.leseMeldung());
    }
}
