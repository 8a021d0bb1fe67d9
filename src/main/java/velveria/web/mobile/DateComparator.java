package velveria.web.mobile;

import java.util.Comparator;

/**
 * Orders the files list by date, ascending.
 */
final class DateComparator implements Comparator<Document> {

    DateComparator(Json3dExplorerFilesActivity activity) {
    }

    @Override
    public int compare(Document a, Document b) {
        return Long.compare(a.getTimestamp(), b.getTimestamp());
    }
}
