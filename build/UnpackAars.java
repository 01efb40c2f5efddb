/*
 * Prepares an Android library build for Robolectric tests. It reads the runtime and test class
 * path files, keeps only their AAR entries, and unzips each AAR and the jars inside it into the
 * class folders. The aapt command grows while the runtime AARs are unpacked: it gains a -S folder
 * for each AAR with resources, and an extra R package for each AAR with a non-empty R.txt. Only
 * after aapt succeeds does it write the properties file that points Robolectric at the manifest,
 * the resource APK and the app's package.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the AAR libraries that Maven resolved, puts their classes on the class path,
 * runs aapt for R and the resource APK, and writes the configuration that Robolectric reads.
 *
 * Arguments: the project folder, the runtime AAR class path file, the test AAR class path file.
 */
public class UnpackAars {

    /**
     * Framework resources that aapt links against with -I, expected at this fixed system path.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Takes the first package attribute value from a manifest's text, so package="a.b" gives a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Set<String> runtimeAars = readClassPath(Path.of(args[1]));
        Set<String> testAars = readClassPath(Path.of(args[2]));
        // An AAR on both paths is unpacked only once, into the runtime classes folder, which Maven
        // also puts on the test class path.
        testAars.removeAll(runtimeAars);

        // -f overwrites earlier output, and -m writes R.java into package folders under -J.
        // --auto-add-overlay lets later -S folders add resources that the first one lacks; the
        // app's own res is always the first -S.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Keeps insertion order and drops duplicates, so two AARs of one package give one entry.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : runtimeAars) {
            Path dir = unpack(aar, target.resolve("aar"), target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // An AAR whose R.txt is missing or empty gets no R class for its package.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher matcher = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (matcher.find()) {
                    packages.add(matcher.group(1));
                }
            }
        }
        for (String aar : testAars) {
            unpack(aar, target.resolve("aar"), target.resolve("test-classes"));
        }
        // aapt also writes an R class for each colon-separated package, so a.b and c.d give
        // "a.b:c.d".
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        // Made before aapt runs so the -J folder exists.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // aapt's output goes straight to the build's console, and a non-zero exit stops the build
        // with the full command in the message.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }

        // Placed under test-classes so the file sits on the test class path at the package path
        // where Robolectric looks for it.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=org.dradetix.consumerlauncher\n");
    }

    /**
     * Splits the file on the platform's path separator and keeps the entries ending in .aar, in
     * order and without duplicates; an empty file gives an empty set.
     */
    private static Set<String> readClassPath(Path file) throws IOException {
        Set<String> entries = new LinkedHashSet<>();
        for (String entry : Files.readString(file).trim().split(File.pathSeparator)) {
            if (entry.endsWith(".aar")) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** Unzips one AAR into its own folder and the classes of its jars into classesDir. */
    private static Path unpack(String aar, Path aarRoot, Path classesDir) throws IOException {
        // The folder is named after the AAR file without its .aar suffix, so lib.aar unpacks to
        // aar/lib; two AARs with the same file name share one folder.
        Path dir = aarRoot.resolve(Path.of(aar).getFileName().toString().replaceAll("\\.aar$", ""));
        unzip(Files.newInputStream(Path.of(aar)), dir);
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then each jar in libs, so a later jar overwrites a class file
        // with the same path.
        jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (var libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // An AAR without classes.jar adds no classes here.
            if (Files.exists(jar)) {
                unzip(Files.newInputStream(jar), classesDir);
            }
        }
        return dir;
    }

    /**
     * Copies each entry under dir; closing the ZipInputStream also closes the stream passed in.
     */
    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                // Skips entries whose normalized path falls outside dir, and anything under a
                // top-level META-INF, so jar manifests and signatures never land in the class
                // folders.
                if (!out.startsWith(dir) || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created here as well, because a zip need not list directory
                    // entries before their files.
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry, since the zip stream ends each read at the
                    // entry's end; REPLACE_EXISTING lets reruns and later jars overwrite.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
