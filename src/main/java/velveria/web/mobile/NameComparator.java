/*
 * Sorts list entries by name, ignoring case.
 */
package velveria.web.mobile;

import java.util.Comparator;

/**
 * Orders the files list by name, ascending.
 */
final class NameComparator implements Comparator<Document> {

    NameComparator(Json3dExplorerFilesActivity activity) {
    }

    @Override
    public int compare(Document a, Document b) {
        // String.valueOf turns a null name into the text "null", so it sorts instead of throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
    }
}
