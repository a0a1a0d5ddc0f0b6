/*
 * Build step run by the pom (exec-maven-plugin, generate-sources) with the JDK alone.
 * Plain Maven does not understand Android libraries (AARs), so this program:
 *  1. unzips the classes.jar and libs/*.jar of every AAR under target/aars into target/classes
 *     (androidx.test AARs into target/test-classes), first copy of a class wins;
 *  2. merges src/main/res with every AAR's res/ into target/merged-res (app first);
 *  3. runs Debian's aapt to make R.java for the app and each library package, and the
 *     resources APK that Robolectric reads;
 *  4. writes Robolectric's test_config.properties with absolute paths.
 * Usage: java tools/AndroidResources.java <project dir>
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Extracts classes and resources from the AARs under target/aars, merges the resources, and has
 * aapt turn the merged set into R.java sources and a resources APK that the test config points to.
 * main sorts the AARs, extracts each into target/classes or target/test-classes and its own
 * numbered folder, and collects library packages for extra R classes. One Merger instance carries
 * its seen, attrs and styleables state across every folder, so order decides which definition
 * survives: the app first, then AARs in sorted order. Merging must finish before aapt runs,
 * because aapt reads target/merged-res.
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Left out of the extra packages and written as the custom package, so the app's R class is
     * made only once.
     */
    static final String APP_PACKAGE = "com.gh.universalaccelerator";

    public static void main(String[] args) throws Exception {
        // Resolved to an absolute path so the paths written into the properties file work from any
        // directory.
        Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        Path target = base.resolve("target");
        Path merged = target.resolve("merged-res");
        Path work = target.resolve("aar-res");
        // Both folders are cleared first because Files.copy refuses an existing destination, so
        // leftovers from an earlier run would make the build fail.
        deleteTree(merged);
        deleteTree(work);
        List<Path> aars;
        try (Stream<Path> s = Files.walk(target.resolve("aars"))) {
            // The key false sorts before true, so AARs under com/android/support come after all
            // others, and each group is in path order; with first-copy-wins extraction and
            // merging, an androidx class or resource beats a support-library one of the same name.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator
                    .comparing((Path p) -> p.toString().contains("/com/android/support/"))
                    .thenComparing(Path::toString)).collect(Collectors.toList());
        }
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        Set<String> packages = new LinkedHashSet<>();
        int n = 0;
        for (Path aar : aars) {
            // Test AARs supply classes only; their resources and manifests are skipped further
            // down.
            boolean test = aar.toString().contains("/androidx/test/");
            Path classes = target.resolve(test ? "test-classes" : "classes");
            // The counter advances for every AAR, even one without resources, so the folder
            // numbers follow the sorted order.
            Path res = work.resolve(String.valueOf(n++));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/") && !e.isDirectory()) {
                        // Drops the four-character "res/" prefix, so "res/values/values.xml" lands
                        // at "values/values.xml" in the AAR's folder.
                        Path out = res.resolve(name.substring(4));
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out);
                        }
                    } else if (name.equals("AndroidManifest.xml") && !test && hasSymbols(zip)) {
                        try (InputStream in = zip.getInputStream(e)) {
                            String pkg = parse(in).getDocumentElement().getAttribute("package");
                            // The set skips repeated packages and keeps the first-seen order for
                            // the colon-joined list.
                            if (!pkg.isEmpty() && !pkg.equals(APP_PACKAGE)) packages.add(pkg);
                        }
                    }
                }
            }
            // The app's src/main/res stays at index 0, so its resources win over every library.
            if (!test && Files.isDirectory(res)) resDirs.add(res);
        }
        new Merger().merge(resDirs, merged);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // With -m, aapt writes each R.java into package folders under the -J directory, and -F
        // writes the packaged resources that Robolectric loads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--no-crunch", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", merged.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt takes the packages as one colon-separated argument and also writes an R class
            // for each.
            cmd.add(String.join(":", packages));
        }
        // aapt's output goes straight to the build log, and a non-zero exit stops the build before
        // the config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Placed under test-classes so the file is on the test classpath as
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** An AAR whose R.txt is empty has code that uses no R class of its own. */
    static boolean hasSymbols(ZipFile aar) {
        ZipEntry symbols = aar.getEntry("R.txt");
        // Only an R.txt that is present and reported as zero bytes gives false; a missing R.txt,
        // or an unknown size of -1, counts as having symbols.
        return symbols == null || symbols.getSize() != 0;
    }

    static void unzipJar(InputStream jar, Path dir) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        // Files.copy reads the current entry until its end, and getNextEntry then moves on to the
        // next one.
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dir.resolve(e.getName());
            // The first AAR in sorted order to supply a class keeps it; later copies are skipped
            // without error.
            if (Files.exists(out)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(in, out);
        }
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(in);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Merges resource folders: the first (folder, type, name) wins, attrs are defined once, styleables are united. */
    static class Merger {
        /**
         * One merged document per values folder such as "values-v21"; the TreeMap writes them in
         * name order.
         */
        final Map<String, Document> values = new TreeMap<>();
        /**
         * Keyed by styleable name alone, so a styleable seen in one values folder absorbs those of
         * the same name in other folders.
         */
        final Map<String, Element> styleables = new HashMap<>();
        /**
         * Holds keys for both kinds of resource: "layout/main" for files and
         * "values/string/app_name" for values entries.
         */
        final Set<String> seen = new HashSet<>();
        /**
         * Global across folders: a custom attr is defined only once anywhere in the merged output.
         */
        final Set<String> attrs = new HashSet<>();

        void merge(List<Path> dirs, Path out) throws Exception {
            for (Path dir : dirs) {
                if (!Files.isDirectory(dir)) continue;
                List<Path> folders;
                try (Stream<Path> s = Files.list(dir)) {
                    folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
                }
                for (Path folder : folders) {
                    String fname = folder.getFileName().toString();
                    List<Path> files;
                    try (Stream<Path> s = Files.list(folder)) {
                        files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                    }
                    for (Path file : files) {
                        String name = file.getFileName().toString();
                        if (fname.startsWith("values")) {
                            if (name.endsWith(".xml")) mergeValues(fname, file);
                        } else {
                            // Everything from the first dot is cut, so "btn.9.png" gives
                            // "drawable/btn", and a "btn.xml" in the same folder would then be
                            // skipped.
                            String key = fname + "/" + name.replaceAll("\\..*$", "");
                            if (seen.add(key)) {
                                Path dest = out.resolve(fname).resolve(name);
                                Files.createDirectories(dest.getParent());
                                Files.copy(file, dest);
                            }
                        }
                    }
                }
            }
            // Written only after every directory is read, so each values.xml holds all
            // contributions.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            for (Map.Entry<String, Document> e : values.entrySet()) {
                Path dest = out.resolve(e.getKey()).resolve("values.xml");
                Files.createDirectories(dest.getParent());
                t.transform(new DOMSource(e.getValue()), new StreamResult(dest.toFile()));
            }
        }

        void mergeValues(String folder, Path file) throws Exception {
            Document src;
            try (InputStream in = Files.newInputStream(file)) {
                src = parse(in);
            }
            Document doc = values.get(folder);
            if (doc == null) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                doc = f.newDocumentBuilder().newDocument();
                doc.appendChild(doc.createElement("resources"));
                values.put(folder, doc);
            }
            Element root = doc.getDocumentElement();
            NodeList children = src.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (!(children.item(i) instanceof Element)) continue;
                // A deep copy is imported so the node can be appended to the merged document.
                Element el = (Element) doc.importNode(children.item(i), true);
                String tag = el.getTagName();
                String name = el.getAttribute("name");
                if (tag.equals("eat-comment") || tag.equals("skip")) continue;
                // Turns <id name="x"/> into a fresh, empty <item type="id" name="x"/>, so it takes
                // the "item"/"id" key below.
                if (tag.equals("id")) {
                    el = doc.createElement("item");
                    el.setAttribute("type", "id");
                    el.setAttribute("name", name);
                    tag = "item";
                }
                if (tag.equals("attr")) {
                    // Framework attrs are never defined here; for custom attrs the first
                    // definition wins and later ones are dropped.
                    if (!name.startsWith("android:") && attrs.add(name)) root.appendChild(el);
                    continue;
                }
                if (tag.equals("declare-styleable")) {
                    Element existing = styleables.get(name);
                    Set<String> have = new HashSet<>();
                    if (existing != null) {
                        for (Element a : elements(existing)) have.add(a.getAttribute("name"));
                    }
                    for (Element a : elements(el)) {
                        String an = a.getAttribute("name");
                        // An attr with a format or children defines the attr; when the name is
                        // already defined it is stripped to a bare reference, so <attr
                        // name="color" format="color"/> becomes <attr name="color"/>.
                        if (!an.startsWith("android:") && (a.hasAttribute("format") || a.hasChildNodes())) {
                            if (!attrs.add(an)) {
                                a.removeAttribute("format");
                                while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                            }
                        }
                        if (existing != null) {
                            // When the styleable already exists, only attrs whose names it does
                            // not yet list are moved into it.
                            if (have.add(an)) existing.appendChild(a);
                        }
                    }
                    if (existing == null) {
                        styleables.put(name, el);
                        root.appendChild(el);
                    }
                    continue;
                }
                // For example, <item type="dimen" name="x"> gives "dimen", <string-array name="y">
                // gives "array" and <string name="z"> gives "string".
                String type = tag.equals("item") && el.hasAttribute("type") ? el.getAttribute("type")
                        : tag.endsWith("-array") ? "array" : tag;
                // The first folder/type/name wins; later duplicates from libraries are dropped.
                if (seen.add(folder + "/" + type + "/" + name)) root.appendChild(el);
            }
        }

        static List<Element> elements(Element parent) {
            List<Element> list = new ArrayList<>();
            // Only direct element children are listed; text, comments and deeper descendants are
            // skipped.
            for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) list.add((Element) c);
            }
            return list;
        }
    }
}
