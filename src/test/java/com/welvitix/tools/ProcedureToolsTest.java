/*
 * Runs IDXParser and ProcedureGenerator as separate programs whose working directory is a
 * temporary folder, lays out their input under data/ProcedureData, and reads their XML output back
 * with dom4j and XPath. IDXParser turns each .idx index into a .xml beside it. ProcedureGenerator
 * needs all sixteen .script files, expands them into procedure descriptors and settings folders
 * under data/ProcedureLibrary/Procedures, and adds each procedure's licensedProducts to the index
 * XML, so it must run after IDXParser.
 */
package com.welvitix.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitix.ProgramRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * P2 (IDXParser) and P3 (ProcedureGenerator), run through their mains in a temporary working folder.
 */
public class ProcedureToolsTest {

    /**
     * The script names ProcedureGenerator reads; generate creates every one, since without
     * WorkSystem.script the generator exits with status 1.
     */
    private static final String[] SCRIPTS = {"WorkSystem", "WorkSystemProjectLeader", "CONFLEX",
        "CONFLEXProjectLeader", "FastDock", "FastDockProjectLeader", "Gaussian", "GaussianProjectLeader",
        "LocalSCF", "LocalSCF_PL", "MO-S", "MO-S_PL", "ADF", "ADF_PL", "CONFLEX6", "CONFLEX6_CS"};

    @TempDir
    Path work;

    /**
     * Paths are relative to the working folder; parent folders are created, and the text is
     * written as UTF-8, replacing any earlier content.
     */
    private void write(String path, String text) throws Exception {
        Path file = work.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs com.welvitix.tools.<program> in the working folder and fails with its stderr unless the
     * exit code is 0.
     */
    private ProgramRunner run(String program) throws Exception {
        ProgramRunner run = ProgramRunner.run(work.toFile(), null, "com.welvitix.tools." + program);
        assertEquals(0, run.exitCode, run.err);
        return run;
    }

    private Document read(String path) throws Exception {
        return new SAXReader().read(work.resolve(path).toFile());
    }

    /** Writes the 16 scripts (those not given are empty) and the index, then runs P2 and P3. */
    private void generate(String index, String... scriptsAndFiles) throws Exception {
        // The empty scripts are written first so that the given ones, written afterwards, replace
        // them.
        for (String script : SCRIPTS) {
            write("data/ProcedureData/" + script + ".script", "");
        }
        // scriptsAndFiles alternates a path under data/ProcedureData with its content, so it needs
        // an even length.
        for (int i = 0; i < scriptsAndFiles.length; i += 2) {
            write("data/ProcedureData/" + scriptsAndFiles[i], scriptsAndFiles[i + 1]);
        }
        write("data/ProcedureData/Indices/sample.idx", index);
        run("IDXParser");
        run("ProcedureGenerator");
    }

    @Test
    public void p2IndexBecomesXmlBesideIt() throws Exception {
        // As this text uses the format: Category, Property and Procedure lines open entries, the
        // next Name line names them, Units becomes an attribute, and a Description's own words are
        // dropped when more lines follow (Short, dropped) but kept when none do (Only this); //
        // lines are ignored.
        write("data/ProcedureData/Indices/sample.idx", "// comment\n"
                + "Category Energy\nName Energy terms\n"
                + "Property HF\nName Heat of formation\nUnits kcal/mol\nDescription Short\nThe enthalpy\nof formation.\n"
                + "Procedure MO/PM3\nName PM3 geometry\nDescription dropped\nOptimizes with PM3.\n\n"
                + "Category Shape\nName Shape\nProperty Conf\nName Conformers\nDescription Only this\n");
        run("IDXParser");

        Element root = read("data/ProcedureData/Indices/sample.xml").getRootElement();
        // The blank line ends the PM3 description, and Shape then starts a second category.
        assertEquals(2, root.elements("category").size());
        // The Category word becomes the id and its Name line the name attribute, so the XPath
        // matches on both.
        Element heat = (Element) root.selectSingleNode("category[@id='Energy'][@name='Energy terms']/property");
        assertEquals("Heat of formation", heat.attributeValue("name"));
        assertEquals("kcal/mol", heat.attributeValue("units"));
        // Continuation lines are joined with single spaces.
        assertEquals("The enthalpy of formation.", heat.elementText("description"));
        // Procedures nest inside the property they follow, and the slash in MO/PM3 becomes an
        // underscore in the id.
        Element pm3 = heat.element("procedure");
        assertEquals("MO_PM3", pm3.attributeValue("id"));
        assertEquals("Optimizes with PM3.", pm3.elementText("description"));
        assertEquals("Only this", root.selectSingleNode("category[@id='Shape']/property/description").getText());
    }

    @Test
    public void p2CategoryWithoutNameIsLoggedAndWritesNothing() throws Exception {
        // Category Energy is followed by a Property line instead of its Name line.
        write("data/ProcedureData/Indices/bad.idx", "Category Energy\nProperty HF\nName Heat of formation\n");
        ProgramRunner run = ProgramRunner.run(work.toFile(), null, "com.welvitix.tools.IDXParser");
        // The parser must exit with status 1, name the offending line in stderr and write no
        // bad.xml.
        assertEquals(1, run.exitCode, run.err);
        assertTrue(run.err.contains("Expected to find Name attribute in: Property HF"), run.err);
        assertFalse(work.resolve("data/ProcedureData/Indices/bad.xml").toFile().exists());
    }

    @Test
    public void p3MissingScriptStopsWithAFailureStatus() throws Exception {
        // Nothing is written to the working folder, so the first script, WorkSystem.script, is
        // absent; the run must end with status 1 and name it in stderr.
        ProgramRunner run = ProgramRunner.run(work.toFile(), null, "com.welvitix.tools.ProcedureGenerator");
        assertEquals(1, run.exitCode, run.err);
        assertTrue(run.err.contains("WorkSystem.script"), run.err);
    }

    @Test
    public void p3ScriptsMakeDescriptorsAndLicensedProducts() throws Exception {
        // As these scripts use the commands: dir sets the folder for .set files, defset names a
        // list, foreach repeats the next line per item with #m# replaced, loadstepasproc makes a
        // one-step procedure from a settings file, and plink joins listed procedures into a new
        // one, so Dock ends up with the steps of FD and MO/PM3.
        generate("Category Energy\nName Energy\nProperty HF\nName Heat of formation\n"
                + "Procedure MO/Both\nName PM3 then AM1\nProcedure Dock\nName Dock then PM3\n",
                "WorkSystem.script", "dir data/ProcedureData/mo\ndefset methods PM3 AM1\nforeach m $methods\n"
                        + "loadstepasproc #m#.set MO/#m#\nplink MO/Both MO/PM3 MO/AM1\n",
                "mo/PM3.set", "// comment naming FastDock\nengine MOPAC\n",
                "mo/AM1.set", "engine MOPAC\n",
                "FastDock.script", "dir data/ProcedureData/dock\ndefset poses Pose\nforeach p $poses\n"
                        + "loadstepasproc #p#.set FD\nplink Dock FD MO/PM3\n",
                "dock/Pose.set", "engine FastDock\n");

        String procedures = "data/ProcedureLibrary/Procedures/";
        Element dock = read(procedures + "Dock/Dock.xml").getRootElement();
        assertEquals("Dock", dock.attributeValue("id"));
        assertEquals(2, dock.elements("step").size());
        // The first step is FD, from Pose.set, with application FastDock and parameter file
        // pmf.prm, a name that appears nowhere in the input.
        Element fd = dock.element("step");
        assertEquals("FD", fd.attributeValue("id"));
        assertEquals("FastDock", fd.elementText("application"));
        assertEquals("Pose.set", fd.elementText("settingsFile"));
        assertEquals("pmf.prm", fd.elementText("paramFile"));
        // engine MOPAC becomes application MO-G, and the // comment naming FastDock in PM3.set
        // does not change it.
        assertEquals("MO-G", read(procedures + "MO_PM3/MO_PM3.xml").selectSingleNode("//application").getText());
        // Linked procedures' settings files are copied into the folder of the procedure that links
        // them, so Dock holds PM3.set and MO_Both holds AM1.set.
        assertTrue(new File(work.toFile(), procedures + "Dock/PM3.set").exists());
        assertTrue(new File(work.toFile(), procedures + "MO_Both/AM1.set").exists());

        Document index = read("data/ProcedureData/Indices/sample.xml");
        // licensedProducts names each application once: MO_Both's two MO-G steps give MO-G alone,
        // and Dock gives FastDock and MO-G joined by a comma.
        assertEquals("MO-G", index.selectSingleNode("//procedure[@id='MO_Both']/@licensedProducts").getText());
        assertEquals("FastDock,MO-G", index.selectSingleNode("//procedure[@id='Dock']/@licensedProducts").getText());
    }

    @Test
    public void p3Conflex6SettingsGetConflex6NotConflex() throws Exception {
        // CONFLEX6 begins with CONFLEX, so each descriptor and each licensedProducts value must
        // keep the exact engine name. CONFLEX6.script has no dir line yet still finds c/New.set,
        // so the folder set by CONFLEX.script, which comes earlier in the list, stays in effect.
        generate("Category Shape\nName Shape\nProperty Conf\nName Conformers\n"
                + "Procedure Search6\nName New search\nProcedure Search\nName Old search\n",
                "CONFLEX.script", "dir data/ProcedureData/c\nloadstepasproc Old.set Search\n",
                "CONFLEX6.script", "loadstepasproc New.set Search6\n",
                "c/Old.set", "engine CONFLEX\n",
                "c/New.set", "engine CONFLEX6\n");

        assertEquals("CONFLEX6", read("data/ProcedureLibrary/Procedures/Search6/Search6.xml")
                .selectSingleNode("//application").getText());
        assertEquals("CONFLEX", read("data/ProcedureLibrary/Procedures/Search/Search.xml")
                .selectSingleNode("//application").getText());
        Document index = read("data/ProcedureData/Indices/sample.xml");
        assertEquals("CONFLEX6", index.selectSingleNode("//procedure[@id='Search6']/@licensedProducts").getText());
        assertEquals("CONFLEX", index.selectSingleNode("//procedure[@id='Search']/@licensedProducts").getText());
    }
}
