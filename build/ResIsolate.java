// Single-file Java program run by build/android-prep.sh.
//
// androidx and support 28 ship layouts (abc_*, design_*...) and behaviour class-name strings
// (appbar_scrolling_view_behavior...) under the same names, each naming its own set's classes; one
// resource table keeps only one copy, so the other set's code inflates the wrong classes.
//
//   java build/ResIsolate.java rename PREFIXES LIST pkg=resdir...
//     PREFIXES: comma-separated package prefixes of the isolated side (e.g. "android.support.").
//     Every layout of an isolated AAR whose name also exists in another res dir, and every string
//     of an isolated AAR whose value is a class name under a prefix and whose name also exists in
//     another res dir, is renamed to sup_<name>; @layout/ and @string/ references inside the
//     isolated res dirs are rewritten to match. LIST receives "type name" lines.
//   java build/ResIsolate.java patch PREFIXES LIST RDIR
//     After aapt: in every R.java under RDIR whose package starts with a prefix, the field
//     type.name is given the id of type.sup_name, so the isolated code reaches its own copy.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResIsolate {
    static final String SUP = "sup_";
    static final Pattern STRING = Pattern.compile("<string name=\"([^\"]+)\"([^>]*)>([^<]*)</string>");
    static final Pattern FIELD = Pattern.compile("(\\s*public static final int )(\\w+)=(0x[0-9a-fA-F]+);");
    static final Pattern CLASS = Pattern.compile("\\s*public static final class (\\w+) \\{");

    public static void main(String[] args) throws Exception {
        String[] prefixes = args[1].split(",");
        Path list = Path.of(args[2]);
        if (args[0].equals("rename")) {
            List<String[]> dirs = new ArrayList<>();
            for (int i = 3; i < args.length; i++) dirs.add(args[i].split("=", 2));
            rename(prefixes, list, dirs);
        } else if (args[0].equals("patch")) {
            patch(prefixes, list, Path.of(args[3]));
        } else {
            throw new IllegalArgumentException("usage: rename|patch ...");
        }
    }

    static boolean isolated(String pkg, String[] prefixes) {
        for (String p : prefixes) if (!p.isEmpty() && pkg.startsWith(p)) return true;
        return false;
    }

    static List<Path> files(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException { return Files.readString(p, StandardCharsets.UTF_8); }

    static void rename(String[] prefixes, Path list, List<String[]> dirs) throws IOException {
        // names held by the other (non-isolated) side
        Set<String> otherLayouts = new HashSet<>(), otherStrings = new HashSet<>();
        Set<String> supLayouts = new HashSet<>();
        Map<String, String> supStrings = new HashMap<>();  // name -> value
        for (String[] d : dirs) {
            boolean iso = isolated(d[0], prefixes);
            for (Path f : files(Path.of(d[1]))) {
                String folder = f.getParent().getFileName().toString();
                String base = f.getFileName().toString().replaceFirst("\\.xml$", "");
                if (folder.equals("layout") || folder.startsWith("layout-")) {
                    (iso ? supLayouts : otherLayouts).add(base);
                } else if (folder.equals("values") || folder.startsWith("values-")) {
                    Matcher m = STRING.matcher(read(f));
                    while (m.find()) {
                        if (iso) supStrings.putIfAbsent(m.group(1), m.group(3).trim());
                        else otherStrings.add(m.group(1));
                    }
                }
            }
        }
        Set<String> layouts = new TreeSet<>(), strings = new TreeSet<>();
        for (String l : supLayouts) if (otherLayouts.contains(l)) layouts.add(l);
        for (Map.Entry<String, String> s : supStrings.entrySet())
            if (otherStrings.contains(s.getKey()) && isolated(s.getValue(), prefixes)) strings.add(s.getKey());

        Pattern layoutRef = refPattern("layout", layouts), stringRef = refPattern("string", strings);
        int renamed = 0, rewritten = 0;
        for (String[] d : dirs) {
            if (!isolated(d[0], prefixes)) continue;
            for (Path f : files(Path.of(d[1]))) {
                String folder = f.getParent().getFileName().toString();
                String base = f.getFileName().toString().replaceFirst("\\.xml$", "");
                String text = read(f), out = text;
                if (layoutRef != null) out = layoutRef.matcher(out).replaceAll("$1" + SUP + "$2");
                if (stringRef != null) out = stringRef.matcher(out).replaceAll("$1" + SUP + "$2");
                if (folder.equals("values") || folder.startsWith("values-")) {
                    for (String s : strings)
                        out = out.replace("<string name=\"" + s + "\"", "<string name=\"" + SUP + s + "\"");
                }
                if (!out.equals(text)) {
                    Files.writeString(f, out, StandardCharsets.UTF_8);
                    rewritten++;
                }
                if ((folder.equals("layout") || folder.startsWith("layout-")) && layouts.contains(base)) {
                    Files.move(f, f.resolveSibling(SUP + base + ".xml"));
                    renamed++;
                }
            }
        }
        List<String> lines = new ArrayList<>();
        for (String l : layouts) lines.add("layout " + l);
        for (String s : strings) lines.add("string " + s);
        Files.write(list, lines, StandardCharsets.UTF_8);
        System.out.println("ResIsolate: " + layouts.size() + " layouts and " + strings.size()
                + " strings isolated (" + renamed + " files renamed, " + rewritten + " rewritten)");
    }

    /** Matches @type/name (also @+type/ and @android-free forms) for the given names; null if none. */
    static Pattern refPattern(String type, Set<String> names) {
        if (names.isEmpty()) return null;
        String alt = names.stream().map(Pattern::quote).collect(Collectors.joining("|"));
        return Pattern.compile("(@" + type + "/)(" + alt + ")(?![\\w.])");
    }

    static void patch(String[] prefixes, Path list, Path rdir) throws IOException {
        Set<String> wanted = new HashSet<>(Files.readAllLines(list, StandardCharsets.UTF_8));
        wanted.removeIf(String::isBlank);
        if (wanted.isEmpty()) return;
        List<Path> rfiles;
        try (Stream<Path> s = Files.walk(rdir)) {
            rfiles = s.filter(p -> p.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList());
        }
        // ids of the sup_ copies, read from any R.java (all hold the same ids)
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(rfiles.get(0), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.matches()) { currentType = c.group(1); continue; }
            Matcher m = FIELD.matcher(line);
            if (m.lookingAt() && m.group(2).startsWith(SUP)) ids.put(currentType + " " + m.group(2).substring(SUP.length()), m.group(3));
        }
        int patched = 0;
        for (Path r : rfiles) {
            String pkg = rdir.relativize(r.getParent()).toString().replace(File.separatorChar, '.');
            if (!isolated(pkg, prefixes)) continue;
            List<String> lines = Files.readAllLines(r, StandardCharsets.UTF_8);
            boolean changed = false;
            currentType = "";
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                Matcher c = CLASS.matcher(line);
                if (c.matches()) { currentType = c.group(1); continue; }
                Matcher m = FIELD.matcher(line);
                if (!m.lookingAt()) continue;
                String key = currentType + " " + m.group(2);
                if (wanted.contains(key) && ids.containsKey(key)) {
                    lines.set(i, m.group(1) + m.group(2) + "=" + ids.get(key) + ";" + line.substring(m.end()));
                    changed = true;
                    patched++;
                }
            }
            if (changed) Files.write(r, lines, StandardCharsets.UTF_8);
        }
        System.out.println("ResIsolate: " + patched + " R fields patched");
    }

    static String currentType = "";
}
