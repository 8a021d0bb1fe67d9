package velveria.web.mobile;

import java.util.Comparator;

/**
 * Orders the files list by size, ascending.
 */
final class SizeComparator implements Comparator<Document> {

    SizeComparator(Json3dExplorerFilesActivity activity) {
    }

    @Override
    public int compare(Document a, Document b) {
        return Long.compare(a.getSize(), b.getSize());
    }
}
