package velveria.web.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the gallery's page list and opens it in the files list, with the demo models for the
 * Home button to swap in. Mode 1 asks for the public list,
 * mode 0 for the list behind a key, mode 2 posts the login form.
 */
final class PageListTask extends AsyncTask<String, Void, Integer> {

    private final Json3dExplorerTFTWebActivity activity;
    private final BaseApplication app;
    private int mode = 1;

    PageListTask(Json3dExplorerTFTWebActivity activity, BaseApplication app) {
        this.activity = activity;
        this.app = app;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the page count, or parsePageCount's negative codes; -2 also when no answer came.
     */
    @Override
    protected Integer doInBackground(String... params) {
        HttpFetcher fetcher = new HttpFetcher(app);
        int count = -2;
        if (fetcher.init(mode)) {
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            if (mode == 0) {
                values.add(new BasicNameValuePair("key", params[0]));
            } else if (mode == 2) {
                values.add(new BasicNameValuePair("username", params[0]));
                values.add(new BasicNameValuePair("password", params[1]));
            }
            InputStream stream = fetcher.request(values);
            if (stream != null && !activity.destroyed) {
                count = activity.parsePageCount(stream);
            }
        }
        fetcher.release();
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (activity.destroyed) {
            return;
        }
        if (count > 0) {
            if (mode == 2) {
                activity.setShouldRelease();
            }
            Intent intent = new Intent(activity, Json3dExplorerFilesActivity.class);
            intent.putExtra("documents", activity.responseBody.toString());
            intent.putExtra("connectionMode", Integer.valueOf(mode));
            intent.putExtra("demo", true);
            activity.finishWithResult(true, intent);
        } else {
            Toast.makeText(app, count == 0 ? R.string.explorer_no_pages : R.string.explorer_server_error,
                    Toast.LENGTH_LONG).show();
            activity.finishWithResult(false, null);
        }
    }
}
