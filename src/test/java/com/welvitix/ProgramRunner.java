/*
 * Runs a class's main in a separate java process and returns its exit code, standard output and
 * standard error as UTF-8 text. run builds the command from this JVM's own java binary and class
 * path. It passes on the two preference roots and user.home as absolute paths, so the child reads
 * and writes the same stores as the test. Both output streams go to temporary files, and run waits
 * at most 120 seconds. The constructor is private, so a result only comes out of run.
 */
package com.welvitix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

/**
 * Test helper: runs a program's main in a child JVM (the mains call System.exit) with this JVM's
 * class path and its preference roots and home, and collects what it prints.
 */
public class ProgramRunner {

    /**
     * Exit status of the child; out and err hold everything it wrote to each stream, decoded as
     * UTF-8.
     */
    public final int exitCode;
    public final String out;
    public final String err;

    private ProgramRunner(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    public static ProgramRunner run(File workDir, Map<String, String> env, String mainClass, String... args) throws Exception {
        // this JVM's preference store does not see the child's writes, so a change of its own left for
        // the periodic sync would later write its stale copy over them: it is written now instead
        Preferences.userRoot().flush();
        Preferences.systemRoot().flush();
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        for (String property : new String[] {"java.util.prefs.userRoot", "java.util.prefs.systemRoot", "user.home"}) {
            // The paths are made absolute because the child may start in workDir, where a relative
            // path would point somewhere else.
            command.add("-D" + property + "=" + new File(System.getProperty(property)).getAbsolutePath());
        }
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // Writing to files rather than pipes means a child that prints a lot cannot block on a
        // full pipe while this thread only waits.
        File outFile = File.createTempFile("out", ".txt");
        File errFile = File.createTempFile("err", ".txt");
        outFile.deleteOnExit();
        errFile.deleteOnExit();
        ProcessBuilder builder = new ProcessBuilder(command).redirectOutput(outFile).redirectError(errFile);
        if (workDir != null) builder.directory(workDir);
        // The entries are added to the inherited environment and override it key by key; they do
        // not replace it.
        if (env != null) builder.environment().putAll(env);
        Process process = builder.start();
        // After 120 s the child is killed and the test fails, so a child stuck on a dialog or a
        // loop cannot hang the build.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError(mainClass + " did not end");
        }
        return new ProgramRunner(process.exitValue(),
                new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8));
    }
}
