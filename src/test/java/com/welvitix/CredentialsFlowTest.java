/*
 * Tests the credential store and master password flow. Dialogs are driven from the test thread
 * while the code under test runs on another thread through SwingDriver.start. newSession clears
 * the static MasterPassword and CredentialsManager state by reflection to simulate a restart, and
 * the user folder is a fresh directory under target. The tests cover first setup and later
 * unlocking, web-service credentials, expiry of a certificate proxy, and reading legacy entries in
 * a child JVM.
 */
package com.welvitix;

import static com.welvitix.SwingDriver.answerOptionPane;
import static com.welvitix.SwingDriver.click;
import static com.welvitix.SwingDriver.find;
import static com.welvitix.SwingDriver.onEdt;
import static com.welvitix.SwingDriver.start;
import static com.welvitix.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitix.dialog.AddServerDialog;
import com.welvitix.dialog.AskMasterPasswordDialog;
import com.welvitix.dialog.SetupMasterPasswordDialog;
import com.welvitix.workspace.WorkspacePrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** L8 credential store and master password, P8. */
public class CredentialsFlowTest {

    private static final String OK = ResourceManager.getResource("BUTTON_OK");
    /**
     * Preference key under which the legacy test stores serialized Credentials; it is removed
     * after each test.
     */
    private static final String LEGACY_KEY = "FastDockConf";

    private final File userDir = new File("target/credentials-test").getAbsoluteFile();
    private String savedUserPath;

    @BeforeEach
    void pointUserPathIntoTarget() throws Exception {
        // Deletes any credentials.enc left by an earlier run, so every test starts as a first use.
        FileUtils.deleteQuietly(userDir);
        userDir.mkdirs();
        savedUserPath = WELVITIXPreferences.getCACheUserPath();
        WELVITIXPreferences.setCACheUserPath(userDir.getPath());
        newSession();
    }

    @AfterEach
    void restore() throws Exception {
        SwingDriver.disposeAll();
        Preferences.userNodeForPackage(WorkspacePrefs.class).remove(LEGACY_KEY);
        WELVITIXPreferences.setCACheUserPath(savedUserPath);
        newSession();
    }

    /** A new start of the application: no master password held, no credentials loaded. */
    private static void newSession() throws Exception {
        // Setting the static fields mpd and instance to null drops the held password and the
        // loaded store.
        for (Field field : new Field[] {MasterPassword.class.getDeclaredField("mpd"),
                CredentialsManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Fills the dialog's password fields in order on the event thread; extra fields are left as
     * they are.
     */
    private static void type(java.awt.Container dialog, String... texts) throws Exception {
        List<JPasswordField> fields = find(dialog, JPasswordField.class);
        onEdt(() -> {
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            return null;
        });
    }

    private static AskMasterPasswordDialog ask(String messageKey) throws Exception {
        // The too-short message carries MIN_LENGTH, so the expected text is built the same way.
        String expected = messageKey.equals("MASTER_PASS_ASK_TOO_SHORT")
                ? ResourceManager.getMessage(messageKey, String.valueOf(MasterPassword.MIN_LENGTH))
                : ResourceManager.getResource(messageKey);
        // Waits for the dialog whose label shows the expected message, which also checks which use
        // case was chosen.
        return waitFor(AskMasterPasswordDialog.class,
                d -> find(d, JLabel.class).stream().anyMatch(l -> expected.equals(l.getText())));
    }

    @Test
    void l8FirstUseThenNextStart() throws Exception {
        // First use: no credentials.enc, so a new master password is set up; it must follow the rules.
        CompletableFuture<Boolean> collected = start(() -> MasterPassword.collectMasterPassword(null, AskMasterPasswordDialog.UseCase.INITIAL));
        SetupMasterPasswordDialog setup = waitFor(SetupMasterPasswordDialog.class);
        // The first pair breaks the requirements, the second pair does not match, and only the
        // third is accepted.
        type(setup, "abcdefg1", "abcdefg1");
        click(setup, OK);
        assertEquals(ResourceManager.getResource("MASTER_PASS_REQUIREMENTS"), answerOptionPane(JOptionPane.OK_OPTION));
        type(setup, "Abcdefg1", "Abcdefg2");
        click(setup, OK);
        assertEquals(ResourceManager.getResource("MASTER_PASS_MATCH"), answerOptionPane(JOptionPane.OK_OPTION));
        type(setup, "Abcdefg1", "Abcdefg1");
        click(setup, OK);
        assertFalse(collected.get(10, TimeUnit.SECONDS));
        assertEquals("Abcdefg1", MasterPassword.getPassword());

        // The first server asked for is entered in AddServerDialog, prefilled from the service URL.
        CompletableFuture<Credentials> added = start(() -> CredentialsManager.getInstance().getCredentials(null, "ssh://bob@host"));
        AddServerDialog addServer = waitFor(AddServerDialog.class);
        List<JTextField> texts = find(addServer, JTextField.class);
        assertEquals(Protocol.SSH, find(addServer, JComboBox.class).get(0).getSelectedItem());
        assertEquals("bob", texts.get(0).getText());
        assertEquals("host", texts.get(1).getText());
        // Fills only the first password field; key and passphrase stay blank.
        type(addServer, "secret");
        click(addServer, OK);
        assertEquals("secret", added.get(10, TimeUnit.SECONDS).getPassword());
        // Adding a server writes the encrypted store to the user folder.
        assertTrue(new File(userDir, "credentials.enc").isFile());

        // Next start: the file exists, so the master password is asked for until it is right.
        newSession();
        collected = start(() -> MasterPassword.collectMasterPassword(null, AskMasterPasswordDialog.UseCase.INITIAL));
        AskMasterPasswordDialog ask = ask("MASTER_PASS_ASK");
        // A wrong password brings up the INVALID message, and the four-character "Abc1" then
        // brings up TOO_SHORT.
        type(ask, "Wrongpass1");
        click(ask, OK);
        ask = ask("MASTER_PASS_ASK_INVALID");
        type(ask, "Abc1");
        click(ask, OK);
        ask = ask("MASTER_PASS_ASK_TOO_SHORT");
        type(ask, "Abcdefg1");
        click(ask, OK);
        assertFalse(collected.get(10, TimeUnit.SECONDS));
        assertEquals("Abcdefg1", MasterPassword.getPassword());
        // After unlocking, the stored password is read back from the file.
        assertEquals("secret", CredentialsManager.getInstance().getCredentials(null, "ssh://bob@host").getPassword());

        // Cancel ends the loop with no password held.
        newSession();
        collected = start(() -> MasterPassword.collectMasterPassword(null, AskMasterPasswordDialog.UseCase.INITIAL));
        click(ask("MASTER_PASS_ASK"), ResourceManager.getResource("BUTTON_CANCEL"));
        assertFalse(collected.get(10, TimeUnit.SECONDS));
        assertNull(MasterPassword.getPassword());
    }

    @Test
    void webServiceCredentialsFromDialogGiveTheirUri() throws Exception {
        // getURI() returned null for a web-service host name.
        String url = "http://127.0.0.1:8080/service";
        CompletableFuture<Credentials> entered = start(() -> CredentialsManager.getInstance().getCredentials(url));
        // Waits for any dialog that has a password field.
        javax.swing.JDialog dialog = waitFor(javax.swing.JDialog.class, d -> !find(d, JPasswordField.class).isEmpty());
        onEdt(() -> {
            find(dialog, JTextField.class).get(0).setText("alice");
            find(dialog, JPasswordField.class).get(0).setText("pw");
            return null;
        });
        answerOptionPane(JOptionPane.OK_OPTION);
        Credentials credentials = entered.get(10, TimeUnit.SECONDS);
        assertEquals(Credentials.Type.WEBSERVICE, credentials.getType());
        assertEquals(url, credentials.toString());
        assertEquals(new URI(url), credentials.getURI());
    }

    @Test
    void expiredCertificateIsToBeRetrievedAgain() throws Exception {
        // the cached CERTIFICATE_RETRIEVED type outlived the certificate.
        Credentials credentials = new Credentials(Protocol.PLGRID, "host", "bob", null, null, null, null, true);
        // The proxy is valid for one second.
        long validUntil = System.currentTimeMillis() + 1000;
        credentials.setCertificateProxy("proxy", new java.util.Date(validUntil));
        assertEquals(Credentials.Type.CERTIFICATE_RETRIEVED, credentials.getType());
        // Sleeps until 50 ms past expiry, so the type is read after the proxy has run out.
        Thread.sleep(Math.max(0, validUntil - System.currentTimeMillis() + 50));
        assertEquals(Credentials.Type.CERTIFICATE_TO_BE_RETRIEVED, credentials.getType());
        assertTrue(credentials.isPasswordCollectionNeeded());
    }

    @Test
    void p8RoundTripsTheLegacyEntries() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializes one SSH and one HTTP entry into the legacy preference.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Credentials(Protocol.SSH, "host", "bob", "secret", null, null, null, true));
            out.writeObject(new Credentials(Protocol.HTTP, "http://127.0.0.1/ws", "alice", "pw", null, null, null, true));
        }
        Preferences workspace = Preferences.userNodeForPackage(WorkspacePrefs.class);
        workspace.putByteArray(LEGACY_KEY, bytes.toByteArray());
        // Runs CredentialsManager's main in a child JVM against the legacy entries.
        ProgramRunner run = ProgramRunner.run(null, null, "com.welvitix.CredentialsManager");
        assertEquals(0, run.exitCode, run.err);
        // The child prints the count of entries it read, 2 here, and writes result.dat to the user
        // folder.
        assertEquals("2", run.out.trim());
        assertTrue(new File(userDir, "result.dat").isFile());
    }
}
