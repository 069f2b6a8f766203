/*
 * Unpacks each AAR named in the two dependency lists into its own numbered folder under
 * target/aars. It then copies the classes from each AAR's jars into the output folder for that
 * list. It also collects the resource folders and manifest package names of app AARs. Those are
 * fed into one aapt run, and the resulting resource package path is recorded for tests.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path,
 * so this unpacks the AARs listed by maven-dependency-plugin, copies their classes into
 * target/classes (app AARs) or target/test-classes (test AARs), runs Debian's aapt to make R.java
 * and the resource package, and writes Robolectric's test_config.properties.
 * Usage: java tools/PrepareAndroid.java TARGET_DIR GENERATED_SOURCES_DIR
 */
public class PrepareAndroid {

    /**
     * Passed to aapt with -I so resources can refer to the platform's own resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]).toAbsolutePath();
        Path gen = Path.of(args[1]).toAbsolutePath();
        Path aars = target.resolve("aars");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Runs on across both lists, so two AARs with the same file name still unpack into
        // separate folders.
        int n = 0;
        for (String list : new String[]{"app-aars.txt", "test-aars.txt"}) {
            boolean app = list.startsWith("app");
            Path classes = target.resolve(app ? "classes" : "test-classes");
            // A missing list reads as "", and its split gives one blank entry that the next line
            // skips.
            for (String aar : read(target.resolve(list)).split(File.pathSeparator)) {
                if (aar.isBlank()) continue;
                Path dir = aars.resolve((n++) + "-" + Path.of(aar).getFileName().toString().replace(".aar", ""));
                unzip(Path.of(aar.trim()), dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (var s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Jars are copied in list order with REPLACE_EXISTING, so a class found in a later
                // jar overwrites the same class from an earlier one.
                for (Path jar : jars) unzipClasses(jar, classes);
                // Only app AARs give resources; resources in test AARs are never passed to aapt.
                if (app && Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
                Path manifest = dir.resolve("AndroidManifest.xml");
                if (app && Files.exists(manifest)) {
                    // Takes the first package attribute in the manifest; a manifest without one
                    // adds nothing.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        // Project sources are assumed to sit beside the target folder.
        Path project = target.getParent();
        Path apk = target.resolve("app-resources.apk");
        Files.createDirectories(gen);
        // The project's own res folder comes first in the command, followed by each app AAR's res
        // folder in list order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-A", project.resolve("src/main/assets").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // This package is removed from the set before it is joined; if the set is then empty, aapt
        // still gets an empty --extra-packages value.
        packages.remove("com.elsavio");
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // Inheriting IO sends aapt's output and errors straight to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Written only after aapt succeeds, so the path always names a freshly built resource
        // package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n");
    }

    static String read(Path p) throws IOException {
        return Files.exists(p) ? Files.readString(p, StandardCharsets.UTF_8) : "";
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                // Entries whose normalized path falls outside the target folder, such as "../x",
                // fail the startsWith check and are skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = z.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            // Entries are read one after another; the copy reads the stream only up to the end of
            // the current entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Non-class entries in a jar, such as resource files, are dropped.
                if (e.isDirectory() || !e.getName().endsWith(".class") || !out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
