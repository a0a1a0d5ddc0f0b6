package com.gh.uacc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The repack engine. pack backs the original APK up, then writes the accelerated APK: the
 * original's entries without its signature files, plus every entry of the shell zip. The changes
 * are expressed as a RepackRuleBuilder rule set, which is then applied. The caller's thread does
 * the work; the listener hears onStart, onProgress (0 to 100), then onSuccess or onError.
 */
public class RepackCore {

    private static final RepackCore INSTANCE = new RepackCore();

    private RepackCore() {
    }

    public static RepackCore getInstance() {
        return INSTANCE;
    }

    public void pack(RepackData data, RepackListener listener) {
        listener.onStart(data);
        File shellWorkDir = null;
        try {
            File original = new File(data.getPackagePath());
            copy(original, new File(data.getBackupPath()));
            listener.onProgress(data, 10);

            RepackRuleBuilder rules = new RepackRuleBuilder().setDestApk(data.getInjectedPath());
            try (ZipFile apk = new ZipFile(original)) {
                for (ZipEntry entry : Collections.list(apk.entries())) {
                    if (isSignatureFile(entry.getName())) rules.addDeleteRule(entry.getName());
                }
            }
            shellWorkDir = new File(new File(data.getInjectedPath()).getParentFile(), "shell");
            try (ZipFile shell = new ZipFile(data.getShellDir())) {
                for (ZipEntry entry : Collections.list(shell.entries())) {
                    if (entry.isDirectory()) continue;
                    File local = new File(shellWorkDir, entry.getName());
                    if (!local.getCanonicalPath().startsWith(shellWorkDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("bad entry " + entry.getName());
                    }
                    try (InputStream in = shell.getInputStream(entry)) {
                        write(in, local);
                    }
                    rules.addAddRule(local.getPath(), entry.getName(), entry.getMethod());
                }
            }
            listener.onProgress(data, 20);
            apply(rules.build(), original, data, listener);
            listener.onProgress(data, 100);
            listener.onSuccess(data);
        } catch (Exception e) {
            e.printStackTrace();
            new File(data.getInjectedPath()).delete();
            listener.onError(data);
        } finally {
            deleteTree(shellWorkDir);
        }
    }

    private static boolean isSignatureFile(String name) {
        String upper = name.toUpperCase();
        return upper.startsWith("META-INF/") && upper.indexOf('/', 9) < 0
                && (upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".RSA")
                || upper.endsWith(".DSA") || upper.endsWith(".EC"));
    }

    /**
     * Writes destApk from source: action 2 drops an entry, action 1 renames it, action 0 adds a
     * local file (replacing an entry of the same name). Other actions change nothing.
     */
    private void apply(JSONObject config, File source, RepackData data, RepackListener listener) throws Exception {
        Set<String> deleted = new HashSet<>();
        Map<String, String> renamed = new HashMap<>();
        List<JSONObject> added = new ArrayList<>();
        Set<String> addedNames = new HashSet<>();
        JSONArray rules = config.getJSONArray("rules");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            switch (rule.getInt("action")) {
                case 0:
                    added.add(rule);
                    addedNames.add(rule.getString("zipEntryName"));
                    break;
                case 1:
                    renamed.put(rule.getString("oldEntryName"), rule.getString("newEntryName"));
                    break;
                case 2:
                    deleted.add(rule.getString("zipEntryName"));
                    break;
                default:
                    break;
            }
        }
        File dest = new File(config.getString("destApk"));
        dest.getParentFile().mkdirs();
        try (ZipFile apk = new ZipFile(source);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            List<? extends ZipEntry> entries = Collections.list(apk.entries());
            int total = entries.size() + added.size();
            int done = 0;
            for (ZipEntry entry : entries) {
                String name = renamed.containsKey(entry.getName()) ? renamed.get(entry.getName()) : entry.getName();
                if (!deleted.contains(entry.getName()) && !addedNames.contains(name)) {
                    try (InputStream in = apk.getInputStream(entry)) {
                        putEntry(out, name, entry.getMethod(), in, entry.getSize(), entry.getCrc());
                    }
                }
                listener.onProgress(data, 20 + 80 * ++done / total);
            }
            for (JSONObject rule : added) {
                File local = new File(rule.getString("localName"));
                CRC32 crc = new CRC32();
                try (InputStream in = new FileInputStream(local)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) crc.update(buffer, 0, n);
                }
                try (InputStream in = new FileInputStream(local)) {
                    putEntry(out, rule.getString("zipEntryName"), rule.getInt("compress"), in, local.length(), crc.getValue());
                }
                listener.onProgress(data, 20 + 80 * ++done / total);
            }
        }
    }

    private static void putEntry(ZipOutputStream out, String name, int method, InputStream in, long size, long crc)
            throws IOException {
        ZipEntry entry = new ZipEntry(name);
        if (method == ZipEntry.STORED) {
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(size);
            entry.setCompressedSize(size);
            entry.setCrc(crc);
        }
        out.putNextEntry(entry);
        pipe(in, out);
        out.closeEntry();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from)) {
            write(in, to);
        }
    }

    private static void write(InputStream in, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("can't create " + parent);
        try (OutputStream out = new FileOutputStream(to)) {
            pipe(in, out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    }

    private static void deleteTree(File file) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }
}
