/*
 * Build step run by Maven (exec-maven-plugin, generate-sources) with the JDK's source launcher.
 * Maven puts no AAR on a class path, so this unpacks each AAR: its classes go to target/classes
 * (test-only AARs to target/test-classes), and its res/ to target/aar/<name>/res, rewritten where
 * Debian's aapt v1 rejects a construct. aapt then compiles the app's and the libraries' resources
 * into target/resources.ap_ and writes the app's R; each library gets its own R from its R.txt
 * with the app's ids.
 *
 * Arguments: basedir builddir framework-res.apk minSdk targetSdk compileAars testAars
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String framework = args[2];
        List<Path> aars = paths(args[5]);
        List<Path> testAars = paths(args.length > 6 ? args[6] : "");
        // An AAR named on both lists is dropped here, so it is unpacked once, into classes, and
        // its resources still reach aapt.
        testAars.removeAll(aars);

        Path aarDir = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path genDir = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        // With several -S folders, aapt v1 lets the first match win, so the app's own res, listed
        // first, overrides any library resource of the same name; --auto-add-overlay accepts
        // resources found only in a later folder, and -m makes package folders under the -J
        // folder.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", args[3], "--target-sdk-version", args[4],
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString()));
        Map<String, Path> libraries = new LinkedHashMap<>();
        for (Path aar : aars) {
            // The folder name is the file name less .aar, so picker.aar unpacks to
            // target/aar/picker.
            Path dir = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unpack(aar, dir, classes);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path rTxt = dir.resolve("R.txt");
            // An empty or absent R.txt gives the library no R of its own; the package comes from
            // the first package="..." in its manifest, and a package seen twice keeps the later
            // R.txt.
            if (Files.exists(manifest) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find())
                    libraries.put(m.group(1), rTxt);
            }
        }
        // Test-only AARs add no -S folder, so their resources are not compiled and they get no R.
        for (Path aar : testAars)
            unpack(aar, aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", "")), testClasses);

        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        Files.createDirectories(genDir);
        // --output-text-symbols makes aapt write target/R.txt, which is read below, so this must
        // run and finish first.
        command.addAll(List.of("--output-text-symbols", target.toString(), "-J", genDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit stops the build before any library R is written from a partial R.txt.
        if (aapt.waitFor() != 0)
            throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // A limit of 4 keeps a styleable array value whole: "int[] styleable Picker {
            // 0x7f010000, 0x7f010001 }" maps the key "styleable Picker" to "{ 0x7f010000,
            // 0x7f010001 }".
            String[] f = line.split(" ", 4);
            ids.put(f[1] + " " + f[2], f[3]);
        }
        // No R is generated for this package by writeLibraryR, even when an AAR declares it.
        libraries.remove("in.dalvidex.scoreboard");
        for (Map.Entry<String, Path> lib : libraries.entrySet())
            writeLibraryR(lib.getKey(), lib.getValue(), ids, genDir);
    }

    private static List<Path> paths(String list) {
        List<Path> result = new ArrayList<>();
        // Entries are split on the platform's path separator, and blank ones are skipped, so an
        // empty argument gives an empty list.
        for (String p : list.split(File.pathSeparator))
            if (!p.isBlank())
                result.add(Paths.get(p.trim()));
        return result;
    }

    /** Unzips an AAR into dir, its jars' classes into classes, and rewrites its resources for aapt v1. */
    private static void unpack(Path aar, Path dir, Path classes) throws IOException {
        // Clearing the folder first keeps files from an earlier unpack of a changed AAR out of
        // this one.
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory())
                    continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Files.copy reads the stream only up to the end of the current entry, so the loop
                // then moves on to the next one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar")))
            jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                s.forEach(jars::add);
            }
        for (Path jar : jars)
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    // META-INF is skipped so that each jar's manifest and signature files are not
                    // merged into the shared classes folder.
                    if (e.isDirectory() || e.getName().startsWith("META-INF/"))
                        continue;
                    Path out = classes.resolve(e.getName()).normalize();
                    Files.createDirectories(out.getParent());
                    // A class path found in more than one jar keeps the copy from the jar unpacked
                    // last, so the order of the AARs decides which wins.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        Path res = dir.resolve("res");
        if (!Files.isDirectory(res))
            return;
        try (var walk = Files.walk(res)) {
            for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".xml"))::iterator)
                rewrite(p);
        }
    }

    /**
     * The lazy [\s\S]*? takes one declare-styleable block at a time, across line breaks, and stops
     * at its own closing tag.
     */
    private static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>");
    /**
     * Only attrs named android:... match, with a format attribute before or after the name; group
     * 1 keeps just the name.
     */
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr (?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");

    /** Same meaning, in the forms aapt v1 accepts. */
    private static void rewrite(Path file) throws IOException {
        String xml = Files.readString(file, StandardCharsets.UTF_8);
        String out;
        // Any folder whose name starts with values, such as values-v21, is treated as holding
        // value resources.
        if (file.getParent().getFileName().toString().startsWith("values")) {
            // A bare <id name="x"/> becomes <item type="id" name="x"/>.
            out = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            Matcher m = STYLEABLE.matcher(out);
            StringBuilder sb = new StringBuilder();
            while (m.find())
                m.appendReplacement(sb, Matcher.quoteReplacement(ANDROID_ATTR_FORMAT.matcher(m.group()).replaceAll("<attr $1")));
            m.appendTail(sb);
            out = sb.toString();
        } else {
            // In layouts and other XML, "@id/title" becomes "@+id/title", which makes aapt create
            // the id when no values file defines it.
            out = xml.replace("\"@id/", "\"@+id/");
        }
        // The file is written only when a rewrite changed it, so untouched files stay as they are.
        if (!out.equals(xml))
            Files.writeString(file, out, StandardCharsets.UTF_8);
    }

    /** A library's own R class: the entries of its R.txt with the values the app's R gives them. */
    private static void writeLibraryR(String pkg, Path rTxt, Map<String, String> ids, Path genDir) throws IOException {
        // A TreeMap sorts the nested classes by type name, so the same inputs give the same
        // R.java.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4)
                continue;
            String value = ids.get(f[1] + " " + f[2]);
            // An entry missing from the app's R.txt is left out of the library's R.
            if (value == null)
                continue;
            // "int drawable icon 0x7f020001" becomes "public static final int icon = " plus the
            // app's value for "drawable icon", under class drawable; the value in the library's
            // R.txt is not used.
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("        public static final ").append(f[0]).append(' ').append(f[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            java.append("    public static final class ").append(t.getKey()).append(" {\n")
                    .append(t.getValue()).append("    }\n");
        java.append("}\n");
        // A package a.b is written to genDir/a/b/R.java.
        Path out = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.toString());
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir))
            return;
        try (var walk = Files.walk(dir)) {
            // Reverse order puts each path after its children, so files and inner folders are
            // deleted before the folders that hold them.
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }
}
