/*
 * Lets every folder through, so the user can still move between folders, and a file only when its
 * lower-cased name ends in a dot plus the given extension.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets folders and files ending in "." + the extension (any case) into the explorer's list.
 */
final class FileExtensionFilter implements FileFilter {

    private final String suffix;

    FileExtensionFilter(FileExplorer explorer, String extension) {
        // Both sides are lower-cased with one fixed locale, so extension "ps" gives ".ps":
        // "Run1.PS" passes, but "maps" does not.
        this.suffix = "." + extension.toLowerCase(Locale.US);
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase(Locale.US).endsWith(suffix);
    }
}
