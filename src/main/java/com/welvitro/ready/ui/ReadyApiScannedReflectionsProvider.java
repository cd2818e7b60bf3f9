/*
 * Builds a list of top-level class names from the class path and answers annotation queries over
 * it. It loads only the classes whose bytes contain the annotation's type descriptor. `initialize`
 * fills the shared volatile list and must run before `getTypesAnnotatedWith`; until then queries
 * see an empty list and return nothing. Directory entries are walked recursively and jar entries
 * are enumerated, and both feed `add`, which filters resource names and turns them into class
 * names.
 */
package com.welvitro.ready.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans the program's class path once, at start, for the names of the classes of its own packages,
 * so that they can be looked through later without loading every class up front.
 */
public final class ReadyApiScannedReflectionsProvider {
    private static final Logger log = LoggerFactory.getLogger(ReadyApiScannedReflectionsProvider.class);
    /**
     * Resource-path prefixes, with slashes, matched against names relative to a class path root,
     * e.g. `com/welvitro/ready/ui/WizardDialog.class` matches.
     */
    private static final String[] SCANNED_PACKAGES = {"com/welvitro/", "com/eviware/"};
    /**
     * `initialize` replaces this list as a whole instead of changing it, and `volatile` lets a
     * query on another thread see the finished list; calling `initialize` again rescans and
     * replaces it.
     */
    private static volatile List<String> classNames = Collections.emptyList();

    private ReadyApiScannedReflectionsProvider() {
    }

    public static synchronized void initialize() {
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File file = new File(entry);
            try {
                if (file.isDirectory()) {
                    scanDirectory(file.toPath(), found);
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    scanJar(file, found);
                }
            } catch (IOException e) {
                // A failing entry is only logged, so the remaining class path entries are still
                // scanned.
                log.warn("Could not scan class path entry {}", entry, e);
            }
        }
        classNames = Collections.unmodifiableList(found);
        log.debug("Scanned {} classes", found.size());
    }

    private static void scanDirectory(Path root, List<String> found) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            // Separators are normalised so a path such as `com\welvitro\A.class` on Windows
            // becomes `com/welvitro/A.class` and can match the prefixes.
            files.map(path -> root.relativize(path).toString().replace(File.separatorChar, '/')).forEach(name -> add(name, found));
        }
    }

    private static void scanJar(File file, List<String> found) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                add(entries.nextElement().getName(), found);
            }
        }
    }

    private static void add(String resource, List<String> found) {
        // Non-class resources and nested or anonymous classes, whose names contain `$`, are
        // dropped.
        if (!resource.endsWith(".class") || resource.contains("$")) {
            return;
        }
        for (String prefix : SCANNED_PACKAGES) {
            if (resource.startsWith(prefix)) {
                // Example: `com/welvitro/ready/ui/WizardDialog.class` becomes
                // `com.welvitro.ready.ui.WizardDialog`; the return ends the check at the first
                // matching prefix.
                found.add(resource.substring(0, resource.length() - ".class".length()).replace('/', '.'));
                return;
            }
        }
    }
    /**
     * The scanned classes that carry the annotation. A class file is loaded only when its bytes
     * name the annotation; classes that cannot be loaded are skipped.
     */
    public static List<Class<?>> getTypesAnnotatedWith(Class<? extends Annotation> annotation) {
        // JVM descriptor form of the annotation type, e.g. `com.x.Foo` becomes `Lcom/x/Foo;`, the
        // form in which a class file names it, so a byte search can skip classes without loading
        // them.
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        ClassLoader loader = ReadyApiScannedReflectionsProvider.class.getClassLoader();
        List<Class<?>> types = new ArrayList<>();
        for (String className : classNames) {
            try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
                // ISO-8859-1 maps each byte to exactly one char, so the ASCII descriptor is found
                // wherever its bytes occur; a resource the loader cannot find is skipped.
                if (in == null || !new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains(descriptor)) {
                    continue;
                }
                // Loaded without running static initialisers; the byte match can also hit classes
                // that only mention the annotation elsewhere, so `isAnnotationPresent` confirms it
                // on the class.
                Class<?> type = Class.forName(className, false, loader);
                if (type.isAnnotationPresent(annotation)) {
                    types.add(type);
                }
            } catch (IOException | ClassNotFoundException | LinkageError e) {
                // `LinkageError` covers classes whose dependencies cannot be resolved; any such
                // class is left out and scanning continues.
                log.debug("Skipped {}", className, e);
            }
        }
        return types;
    }
}
