// Build step: unzips the classes of every jar and AAR (classes.jar, libs/*.jar) in the first
// folder into the second, and writes each AAR's R class from its R.txt into the third. AAR ids
// are all 0: each type and name gets one id of its own, the same in every package.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnpackAars {
    /**
     * Shared by all AARs and keyed "type/name": the lambda runs before the key goes in, so ids
     * count up from 0x7e000001 in order of first sight, and a name met again in a later AAR reuses
     * its id.
     */
    static final Map<String, Integer> ids = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[1]);
        // Every file not ending in .jar is opened as an AAR, so a file there that isn't a zip
        // makes ZipFile throw and ends the step.
        for (Path file : Files.list(Path.of(args[0])).toList()) {
            if (file.toString().endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(file)) { unzip(in, classes); }
                continue;
            }
            try (ZipFile aar = new ZipFile(file.toFile())) {
                String rTxt = "", manifest = "";
                for (ZipEntry entry : aar.stream().toList()) {
                    String name = entry.getName();
                    // All jars unpack into one folder, so a class at a path already written is
                    // overwritten; .* also matches slashes, so jars deeper under libs/ count too.
                    if (name.equals("classes.jar") || name.matches("libs/.*\\.jar")) unzip(aar.getInputStream(entry), classes);
                    else if (name.equals("R.txt")) rTxt = new String(aar.getInputStream(entry).readAllBytes());
                    else if (name.equals("AndroidManifest.xml")) manifest = new String(aar.getInputStream(entry).readAllBytes());
                }
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (!rTxt.isBlank() && pkg.find()) writeR(pkg.group(1), rTxt, Path.of(args[2]));
            }
        }
    }

    static void unzip(InputStream in, Path to) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.isDirectory() || entry.getName().endsWith("module-info.class")) continue;
            Path target = to.resolve(entry.getName());
            Files.createDirectories(target.getParent());
            Files.write(target, zip.readAllBytes());
        }
    }

    static void writeR(String pkg, String rTxt, Path root) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rTxt.split("\n")) {
            // A line like "int string app_name 0x7f0e0001" parses as Java type, resource type,
            // name and value; trim also drops the \r of a CRLF file, and shorter lines are
            // skipped.
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            // Styleable keeps the file's own value, an int index or a "{ ... }" array initializer;
            // if string/app_name is the first key ever seen, its field reads "public static int
            // app_name = 2113929217;".
            String value = p[1].equals("styleable") ? p[3] : "" + ids.computeIfAbsent(p[1] + "/" + p[2], k -> 0x7e000001 + ids.size());
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                .append("        public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap sorts the inner classes by resource type; fields keep R.txt order and are
        // not final, so they are not compile-time constants.
        types.forEach((type, fields) -> r.append("    public static final class ").append(type).append(" {\n").append(fields).append("    }\n"));
        Path file = root.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, r.append("}\n"));
    }
}
