/*
 * For each .aar listed in the classpath file, the step extracts the archive into its own folder
 * under target/aar and copies the classes of its jars into target/classes. It also records the
 * AAR's res folder and manifest package when that folder has any content. A single aapt run then
 * compiles the app's own resources together with every recorded folder, writing R sources under
 * generated-sources/r and the packaged table to resources.ap_. The absolute path of that file is
 * last written into a properties file under test-classes. Output files are overwritten in place,
 * and a nonzero aapt exit aborts the step with an exception.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

/**
 * Build step run in generate-sources: unpacks every AAR on the classpath, merges its
 * classes.jar and libs/*.jar into the compile output, and runs Debian's aapt over the app's and the
 * libraries' resources to make R for the app and for each library package that has resources, plus
 * the resources.ap_ that Robolectric loads. AARs whose artifactId is named after the first two args
 * still use android.support.*: they are first rewritten to androidx with Google's jetifier-processor
 * (on this step's classpath, copied by the pom).
 * Args: classpath file, output dir (target), artifactIds to jetify.
 */
public class AarStep {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[1]).toAbsolutePath();
        // The project directory is the parent of the output directory, and the src/main paths
        // given to aapt are resolved against it.
        Path base = target.getParent();
        Path aarDir = target.resolve("aar"), classes = target.resolve("classes"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Arguments from index 2 onward; with only two arguments the set is empty and no AAR is
        // rewritten.
        Set<String> jetify = Set.of(Arrays.copyOfRange(args, 2, args.length));
        for (String entry : Files.readString(Paths.get(args[0])).trim().split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) continue;
            Path aar = Paths.get(entry);
            // In a Maven repository layout, the grandparent directory is the artifactId, so
            // ".../appcompat/1.2.0/appcompat-1.2.0.aar" extracts to aar/appcompat-appcompat-1.2.0.
            // The name is taken from the repository path before any jetify replacement.
            Path dir = aarDir.resolve(aar.getParent().getParent().getFileName() + "-" + aar.getFileName().toString().replace(".aar", ""));
            if (jetify.contains(aar.getParent().getParent().getFileName().toString())) aar = jetify(aar, target.resolve("jetified"));
            unzip(aar, dir, null);
            // META-INF entries are left out of the merged output, and a later jar or AAR
            // overwrites any same-named class already copied.
            for (Path jar : jars(dir)) unzip(jar, classes, "META-INF/");
            Path res = dir.resolve("res");
            // Only a res folder with at least one entry reaches aapt, and only then is the
            // manifest read.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res.toString());
                // Takes the first package attribute found in the manifest text; when none matches,
                // the res folder is still compiled but no extra R package is requested.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Files.createDirectories(gen);
        // -m with -J writes R.java into package subdirectories, --auto-add-overlay accepts
        // resources that exist only in later -S folders, and --non-constant-id makes the generated
        // ids non-final.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", target.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        // aapt gives the first -S match from left to right precedence, so the app's own res, added
        // first, overrides library resources of the same name.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // The TreeSet has removed duplicate packages and sorted them before they are joined with
        // colons.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Backslashes are changed to slashes because a backslash is an escape character in
        // properties files.
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_").toString().replace("\\", "/") + "\n");
    }

    static Path jetify(Path aar, Path dir) throws IOException {
        Files.createDirectories(dir);
        Path out = dir.resolve(aar.getFileName());
        // The default jetifier config maps support-library names to androidx ones, and
        // KEEP_PREVIOUS keeps the timestamps of the rewritten entries.
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null,
                        TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        return out;
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // classes.jar comes first, so a libs jar extracted afterwards overwrites any class file
        // with the same name.
        if (Files.exists(dir.resolve("classes.jar"))) out.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { s.forEach(out::add); }
        return out;
    }

    static void unzip(Path zip, Path dest, String skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories below builds each file's
                // parent as needed.
                if (e.isDirectory() || (skip != null && e.getName().startsWith(skip))) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry such as "../x.class" normalizes to a path outside dest and is dropped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry, since the stream
                // reports end of data at the entry's end.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
