// The start's runner: reads the calls file named by the system property `calls` (stubs/data/example.calls when not
// given), starts the app and runs each line through host.App, printing what happens. `!restart` ends this process:
// the app's files, preferences and granted permissions are kept and the rest of the file runs in a new JVM (main
// below).
// Run it with: mvn -q test -Dtest=HostMain -Dcalls=stubs/data/example.calls
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostMain {
    private static final String[] PRIVATE_PROPERTIES = {"java.", "sun.", "jdk.", "os.", "user.", "file.", "line.",
            "path.", "awt.", "surefire.", "native.", "stdout.", "stderr.", "host.restore", "host.granted", "calls", "test",
            "localRepository", "maven.", "basedir", "idea.", "junit."};

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/data/example.calls")),
                StandardCharsets.UTF_8);
        String restore = System.getProperty("host.restore");
        if (restore != null) {
            copyTree(Paths.get(restore), RuntimeEnvironment.getTempDirectory().getBasePath());
        }
        String granted = System.getProperty("host.granted", "");
        if (!granted.isEmpty()) {
            App.granted.addAll(java.util.Arrays.asList(granted.split(",")));
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted.split(","));
        }
        App.echo = true;
        hideRobolectricBroadcastTrace();
        // The phone's language and country (e.g. -Dhost.locale=de-DE), set before the app starts.
        if (System.getProperty("host.locale") != null) {
            java.util.Locale.setDefault(java.util.Locale.forLanguageTag(System.getProperty("host.locale")));
        }
        App.start();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().equals("!restart")) {
                restart(lines.subList(i + 1, lines.size()));
                return;
            }
            App.run(lines.get(i));
        }
    }

    /** Stops the app, keeps its files and preferences, and runs the remaining lines in a new process. */
    private static void restart(List<String> rest) throws Exception {
        System.out.println("> !restart");
        App.background();
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        Path saved = Files.createTempDirectory("host-restart");
        copyTree(RuntimeEnvironment.getTempDirectory().getBasePath(), saved);
        Path calls = Files.createTempFile("host-calls", ".calls");
        Files.write(calls, rest, StandardCharsets.UTF_8);

        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
            if (!isPrivate(p.getKey().toString())) {
                command.add("-D" + p.getKey() + "=" + p.getValue());
            }
        }
        command.add("-Dcalls=" + calls);
        command.add("-Dhost.restore=" + saved);
        command.add("-Dhost.granted=" + String.join(",", App.granted));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(HostMain.class.getName());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).directory(new File(".")).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
            }
        }
        if (process.waitFor() != 0) {
            throw new AssertionError("the restarted app failed");
        }
    }

    /** Robolectric prints each broadcast's matching receivers to System.err; the start shows its own lines only. */
    private static void hideRobolectricBroadcastTrace() {
        System.setErr(new java.io.PrintStream(System.err, true) {
            @Override
            public java.io.PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
    }

    private static boolean isPrivate(String key) {
        for (String prefix : PRIVATE_PROPERTIES) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** The restarted process: runs this runner's test with JUnit and exits with its outcome. */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostMain.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
