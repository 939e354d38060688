// The resource step of the build, run by Maven (exec-maven-plugin) as a single-file Java program.
// It unpacks the AARs Maven resolved, puts their classes on the class path (target/classes),
// rewrites the few aapt2-only constructs of their res/ that Debian's aapt (v1) rejects, runs aapt
// once to write R for the app and every library package plus the resources apk, and writes the
// test_config.properties through which Robolectric finds the app's manifest and resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Each argument must have the form key=value and split at its first '=', so a value may hold
     * more '=' signs; the keys read below are target, classes, manifest, res, assets and aars.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String arg : args) {
            int i = arg.indexOf('=');
            params.put(arg.substring(0, i), arg.substring(i + 1));
        }
        Path target = Paths.get(params.get("target"));
        Path classes = Paths.get(params.get("classes"));
        Path manifest = Paths.get(params.get("manifest"));
        Path res = Paths.get(params.get("res"));
        Path assets = Paths.get(params.get("assets"));
        Path aarDir = target.resolve("aars");
        Files.createDirectories(classes);
        Files.createDirectories(aarDir);

        // The aars file lists AAR paths joined by the platform path separator; empty entries, such
        // as those from a doubled separator, are skipped.
        String list = new String(Files.readAllBytes(Paths.get(params.get("aars"))), StandardCharsets.UTF_8).trim();
        List<Path> aars = new ArrayList<>();
        for (String p : list.split(File.pathSeparator)) if (!p.isEmpty()) aars.add(Paths.get(p));

        List<String> resDirs = new ArrayList<>();
        List<String> assetDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        int n = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // The running index keeps Maven's order and gives two AARs with the same file name
            // separate folders, e.g. 000-appcompat and 001-core.
            Path dir = aarDir.resolve(String.format("%03d-%s", n++, name));
            Path stamp = dir.resolve(".unpacked");
            // The stamp is written only after unzipping and rewriting succeed, so a run that stops
            // halfway unpacks and fixes that AAR again next time.
            if (!Files.exists(stamp)) {
                unzip(aar, dir);
                fixRes(dir.resolve("res"));
                Files.write(stamp, new byte[0]);
            }
            // This stamp lives inside the classes folder, so wiping that folder extracts the jars
            // again even when the AAR is already unpacked.
            Path classStamp = classes.resolve("META-INF/aar-classes/" + name);
            if (!Files.exists(classStamp)) {
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) unzip(jar, classes);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path l : s.filter(x -> x.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(l, classes);
                    }
                }
                Files.createDirectories(classStamp.getParent());
                Files.write(classStamp, new byte[0]);
            }
            // Library assets (e.g. libphonenumber's metadata) go into the apk after the app's.
            Path as = dir.resolve("assets");
            // Only one assets folder is kept per AAR name, matched on the "-name/assets" end of
            // the folder path.
            if (Files.isDirectory(as) && hasFiles(as) && assetDirs.stream().noneMatch(d -> d.endsWith("-" + name + "/assets"))) {
                assetDirs.add(as.toString());
            }
            Path r = dir.resolve("res");
            if (Files.isDirectory(r) && hasFiles(r)) {
                resDirs.add(r.toString());
                String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
                // A package appears once in --extra-packages even when several AARs declare it; an
                // AAR with resources but no readable package still adds its res folder.
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
                "-S", res.toString()));
        // The app's res goes first with -S, then each library's in AAR order; the app's assets
        // likewise come before the libraries'.
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (String d : assetDirs) { cmd.add("-A"); cmd.add(d); }
        // Package names are joined with ':', e.g. "androidx.core:androidx.appcompat".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }

        Path argsFile = target.resolve("aapt.args");
        String joined = String.join("\n", cmd);
        long newest = Math.max(newest(res), Math.max(newest(assets), manifest.toFile().lastModified()));
        for (Path aar : aars) newest = Math.max(newest, aar.toFile().lastModified());
        // A rebuild is skipped only when the apk is strictly newer than every input file and the
        // aapt command, one argument per line, matches the saved one; adding or reordering AARs
        // changes the command and forces a rebuild.
        boolean upToDate = Files.exists(apk) && Files.exists(argsFile)
                && apk.toFile().lastModified() > newest
                && new String(Files.readAllBytes(argsFile), StandardCharsets.UTF_8).equals(joined);
        if (upToDate) {
            System.out.println("[aapt] resources up to date");
        } else {
            // Clearing the R folder removes R files of packages that are no longer listed.
            deleteTree(rDir);
            Files.createDirectories(rDir);
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) {
                // Without the saved command, the next run cannot count an older apk as current.
                Files.deleteIfExists(argsFile);
                throw new IllegalStateException("aapt failed");
            }
            // The command is saved only after aapt succeeds.
            Files.write(argsFile, joined.getBytes(StandardCharsets.UTF_8));
        }

        // This file is rewritten on every run, even when aapt was skipped.
        Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        String props = "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + packageOf(manifest) + "\n";
        Files.write(cfg, props.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The walk includes the folder itself, so a tree holding only empty subfolders returns false.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * The walk covers directories as well as files; a missing path counts as 0, so it never raises
     * the newest time.
     */
    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (Stream<Path> s = Files.walk(dir)) {
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    /**
     * Takes the first package="..." in the raw text, wherever it occurs; returns null for a
     * missing file or no match.
     */
    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // Each jar has its own manifest; skipping it keeps one jar's manifest from
                // overwriting another's in the shared class tree.
                if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, e.g. "../x", is
                // skipped.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites the aapt2-era constructs that aapt v1 rejects. */
    static void fixRes(Path res) throws IOException {
        // An AAR without res has nothing to rewrite.
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            String fixed = text;
            // Only files in values* folders hold resource declarations; the other folders' XML,
            // such as layouts, only gets its id references changed.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // <id name="a"/> becomes <item type="id" name="a"/>.
                fixed = fixed.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // An attr that reuses an android: attribute loses its format, whether format comes
                // before the name here or after it on the next line.
                fixed = fixed.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "$1$2");
                fixed = fixed.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                // A percent dimen becomes a fraction item, e.g. <dimen name="w">50%</dimen> turns
                // into <item name="w" type="dimen" format="fraction">50%</item>.
                fixed = fixed.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // "@+id/" creates the id when it is not declared elsewhere, so a layout can refer
                // to an id no values file declares.
                fixed = fixed.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are left alone, which keeps their modification times.
            if (!fixed.equals(text)) Files.write(f, fixed.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
