/*
 * Drives the read filters and CACheFileChooser dialogs as a user would. show starts each dialog
 * call on the event thread and waits for its window; the test thread then finds components inside,
 * changes the selection through run, presses buttons by label and polls for the return value with
 * awaitResult. The open-from folder, last file type read and projects path are saved before each
 * test and written back after every open window is disposed, since the dialogs read and store
 * them.
 */
package com.welvitix.dialog;

import static com.welvitix.SwingDriver.find;
import static com.welvitix.SwingDriver.onEdt;
import static com.welvitix.SwingDriver.press;
import static com.welvitix.SwingDriver.run;
import static com.welvitix.SwingDriver.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitix.CACheFileType;
import com.welvitix.SwingDriver;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToIntFunction;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L9: read filters and the file chooser's dialogs, driven as a user would under xvfb-run.
 */
public class CACheFileChooserTest {

    /**
     * JUnit temporary folder, used as the folder to open from and as the projects path.
     */
    @TempDir
    Path dir;

    /**
     * Values from before each test, written back in restorePreferences because the dialogs change
     * them.
     */
    private String openFrom, lastType, projects;

    @BeforeEach
    public void savePreferences() {
        openFrom = WELVITIXPreferences.getCACheOpenFromPath();
        lastType = WELVITIXPreferences.getLastFileTypeRead();
        projects = WELVITIXPreferences.getDefaultProjectsPath();
    }

    @AfterEach
    public void restorePreferences() throws Exception {
        // Disposing first ends any modal call still waiting before the preferences are reset.
        SwingDriver.disposeAll();
        WELVITIXPreferences.setCACheOpenFromPath(openFrom);
        WELVITIXPreferences.setLastFileTypeRead(lastType);
        WELVITIXPreferences.setDefaultProjectsPath(projects);
    }

    @Test
    public void l9ReadFiltersAcceptAndRefuseFiles() throws Exception {
        File folder = dir.toFile();
        // The MDL filter matches its extension regardless of case ("ligand.SDF") and accepts
        // folders so the user can still navigate.
        CACheFileFilter mdl = ReadFileFilters.MDL.getFilter();
        assertTrue(mdl.accept(new File("ligand.SDF")));
        assertTrue(mdl.accept(folder));
        assertFalse(mdl.accept(new File("ligand.pdb")));
        assertTrue(ReadFileFilters.CIF.getFilter().accept(new File("cell.cif")));
        // The extension has to end the name: "cell.cif.bak" is refused.
        assertFalse(ReadFileFilters.CIF.getFilter().accept(new File("cell.cif.bak")));

        // A filter is found again from its toString, the text stored as the last file type read.
        assertEquals(mdl, ReadFileFilters.getReadFilter(mdl.toString()));
        // canBeImportedToCSF takes either a filter or a file type.
        assertTrue(ReadFileFilters.canBeImportedToCSF(new CACheFileFilter(CACheFileType.TRIPOS)));
        assertTrue(ReadFileFilters.canBeImportedToCSF(CACheFileType.MDL_SD));
        assertFalse(ReadFileFilters.canBeImportedToCSF(CACheFileType.CSV_SMILES));
    }

    /** Opens the dialog on the event thread and returns the chooser shown in it. */
    private JDialog show(CACheFileChooser chooser, ToIntFunction<CACheFileChooser> dialog, AtomicInteger result) throws Exception {
        // -99 marks "not returned yet", a value none of the dialog results checked here take, so
        // awaitResult can poll on it.
        result.set(-99);
        // invokeLater rather than invokeAndWait, because the modal call blocks until the dialog
        // closes.
        SwingUtilities.invokeLater(() -> result.set(dialog.applyAsInt(chooser)));
        return waitForDialog(JFileChooser.class);
    }

    private static void awaitResult(AtomicInteger result) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about ten seconds, then returns quietly; a timeout
        // shows up in the caller's assert as -99.
        for (int i = 0; i < 200 && result.get() == -99; i++) Thread.sleep(50);
    }

    @Test
    public void l9OpenDialogApprovesTheSelectionAndStoresTheFolder() throws Exception {
        File cif = Files.writeString(dir.resolve("cell.cif"), "data_x").toFile();
        File inp = Files.writeString(dir.resolve("water.inp"), "x").toFile();
        // Storing the PDB filter's text as the last type read makes the chooser preselect that
        // filter, checked just below.
        WELVITIXPreferences.setLastFileTypeRead(ReadFileFilters.PDB.getFilter().toString());
        CACheFileChooser chooser = new CACheFileChooser(null, false, true);
        AtomicInteger result = new AtomicInteger();
        JDialog dialog = show(chooser, c -> c.showOpenDialog(), result);
        JFileChooser fc = find(dialog, JFileChooser.class, c -> true);
        assertEquals(ReadFileFilters.PDB.getFilter(), onEdt(fc::getFileFilter));

        // run performs each change on the event thread, as Swing components require.
        run(() -> fc.setCurrentDirectory(dir.toFile()));
        // With "All files" both types can be selected, so the chooser has to classify each file by
        // its extension.
        run(() -> fc.setFileFilter(fc.getAcceptAllFileFilter()));
        run(() -> fc.setSelectedFiles(new File[] {cif, inp}));
        // Under "All files", .cif and .inp must reach CIF and MATEXP_INP, which the read
        // filters list, so the spreadsheet options are offered.
        JRadioButton spreadsheet = find(dialog, JRadioButton.class, b -> b.getText().equals("Create Spreadsheet"));
        assertTrue(onEdt(spreadsheet::isEnabled));
        // A file that cannot be imported joining the selection turns the options off
        File txt = Files.writeString(dir.resolve("notes.txt"), "x").toFile();
        run(() -> fc.setSelectedFiles(new File[] {cif, inp, txt}));
        assertFalse(onEdt(spreadsheet::isEnabled));
        // Restoring the importable pair turns the options back on before the radio button is
        // clicked.
        run(() -> fc.setSelectedFiles(new File[] {cif, inp}));
        // Open sets the same files again from the name field and keeps the choice
        run(spreadsheet::doClick);

        // press finds the button by its label; the approve text depends on the dialog, so it is
        // read from the chooser.
        press(dialog, fc.getApproveButtonText());
        awaitResult(result);
        assertEquals(JFileChooser.APPROVE_OPTION, result.get());
        assertArrayEquals(new File[] {cif, inp}, chooser.getSelectedFiles());
        assertEquals(CACheFileChooser.SpecialRequest.CREATE_SPREADSHEET, chooser.getSpecialRequest());
        // Approving stores the folder of the selection as the open-from path.
        assertEquals(dir.toFile().getPath(), WELVITIXPreferences.getCACheOpenFromPath());
    }

    /** Item 6: both project dialogs start in the projects path from the preferences. */
    @Test
    public void l9ProjectDialogsStartInTheProjectsPath() throws Exception {
        // An existing folder gives the open-project dialog something to approve.
        File project = Files.createDirectory(dir.resolve("Project A")).toFile();
        WELVITIXPreferences.setDefaultProjectsPath(dir.toString());
        CACheFileChooser chooser = new CACheFileChooser(null);
        AtomicInteger result = new AtomicInteger();
        JDialog dialog = show(chooser, c -> c.showOpenProjectDialog(true, true), result);
        JFileChooser fc = find(dialog, JFileChooser.class, c -> true);
        // The open-project dialog must start in the configured projects path.
        assertEquals(dir.toFile(), onEdt(fc::getCurrentDirectory));
        run(() -> fc.setSelectedFile(project));
        press(dialog, fc.getApproveButtonText());
        awaitResult(result);
        assertEquals(JFileChooser.APPROVE_OPTION, result.get());
        // The chosen project folder itself comes back, not a file inside it.
        assertEquals(project, chooser.getSelectedFile());

        // A fresh chooser so nothing carries over from the first dialog; show resets the shared
        // result to -99.
        chooser = new CACheFileChooser(null);
        JDialog newDialog = show(chooser, c -> c.showNewProjectDialog(), result);
        JFileChooser newFc = find(newDialog, JFileChooser.class, c -> true);
        assertEquals(dir.toFile(), onEdt(newFc::getCurrentDirectory));
        // The first text field is the name field; the typed name is resolved against the current
        // folder, giving dir/Project B.
        run(() -> find(newDialog, JTextField.class, t -> true).setText("Project B"));
        // The new-project dialog's approve button reads "Create".
        press(newDialog, "Create");
        awaitResult(result);
        assertEquals(JFileChooser.APPROVE_OPTION, result.get());
        assertEquals(new File(dir.toFile(), "Project B"), chooser.getSelectedFile());
    }
}
