/*
 * Opens one model, chosen by the intent's extras, on a worker thread and then draws it in a GL
 * surface view. onCreate reads the render settings and extras, builds the handler, surface view
 * and load thread, posts -20 and starts the thread. The static helpers let code outside the class
 * work on the activity's fields; load reports its stages to the handler through post with negative
 * codes, and showRenderer puts the surface view on screen once the renderer exists. onDestroy
 * nulls the handler and interrupts the thread, so later posts are dropped and load returns without
 * an error.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.velveria.tftpad.library.collada.PageParser;
import com.velveria.tftpad.library.collada.SceneException;
import com.velveria.tftpad.library.collada.SceneNode;
import com.velveria.tftpad.library.scenegraph.GLSurfaceViewSG;
import com.velveria.tftpad.library.scenegraph.SceneRenderer2;
import com.velveria.tftpad.library.settings.RenderSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads a model on a background thread behind a progress dialog, then shows it in a
 * GLSurfaceViewSG drawn by SceneRenderer2. Its listeners and runnables are the
 * Json3dExplorerViewerActivity$N classes, so this class declares no nested or anonymous class.
 */
public class Json3dExplorerViewerActivity extends Activity {

    /**
     * Path of the file to load, from the "root" extra; stays "" when that extra is missing.
     */
    String sourcePath = "";
    Thread loadThread = null;
    ProgressDialog progressDialog = null;
    /**
     * Percent set by updateProgress; resetProgress puts it back to 0.
     */
    int progress = 0;
    /**
     * Set by onCreateDialog for dialog 1 so that dismissLoadingDialog can close it.
     */
    Dialog loadingDialog = null;
    /**
     * The class name, used as the load thread's name.
     */
    String tag = getClass().getName();
    SceneRenderer2 renderer = null;
    GLSurfaceViewSG surfaceView = null;
    SceneNode sceneData = null;
    RenderSettings renderOptions = null;
    Handler handler = null;
    /**
     * The failure shown by dialog 2; its message becomes that dialog's text.
     */
    SceneException loadException = null;

    /**
     * loadAssetOrDocument uses assetPath when set, else documentId; connectionMode stays null
     * without its extra and goes to the fetcher as it is.
     */
    private String assetPath = null;
    private String documentId = null;
    private Integer connectionMode = null;
    /** Characters expected from the input, for the progress bar; 0 when unknown. */
    private long inputLength = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before anything posts, since post drops messages while it is
        // null.
        handler = new Json3dExplorerViewerActivity$1(this);
        renderOptions = readRenderSettings();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("root") != null) {
                // The extra is a File; only its path is kept.
                sourcePath = ((File) extras.get("root")).getPath();
            }
            assetPath = extras.getString("asset");
            documentId = extras.getString("document");
            if (extras.get("connectionMode") != null) {
                // Read as an object so that a missing extra leaves null rather than a default
                // number.
                connectionMode = (Integer) extras.get("connectionMode");
            }
        }

        surfaceView = new GLSurfaceViewSG(this, renderOptions);
        surfaceView.setEGLConfigChooser(new Json3dExplorerViewerActivity$6(this));

        loadThread = new Thread(new Json3dExplorerViewerActivity$3(this), tag);
        // -20 is queued before the thread starts, so it reaches the handler ahead of any message
        // the load sends.
        handler.sendEmptyMessage(-20);
        loadThread.start();
    }

    /** One preference of the settings' rendering category for each boolean the viewer reads. */
    private RenderSettings readRenderSettings() {
        ((BaseApplication) getApplication()).loadSettings(this);
        // loadSettings above has filled in the settings screen's defaults, so unset keys read
        // those; the field's own value, the fallback of each getBoolean, only counts when a key is
        // still absent.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        RenderSettings settings = new RenderSettings();
        settings.loadTriangles = preferences.getBoolean(getString(R.string.settings_depth_test_key), settings.loadTriangles);
        settings.loadLines = preferences.getBoolean(getString(R.string.settings_blend_key), settings.loadLines);
        settings.loadVertices = preferences.getBoolean(getString(R.string.settings_cull_face_key), settings.loadVertices);
        settings.loadAnnotations = preferences.getBoolean(getString(R.string.settings_wireframe_key), settings.loadAnnotations);
        settings.cullBackFaces = preferences.getBoolean(getString(R.string.settings_lighting_key), settings.cullBackFaces);
        settings.useAlphaChannel = preferences.getBoolean(getString(R.string.settings_dither_key), settings.useAlphaChannel);
        return settings;
    }

    /** Progress from the reader: characters consumed so far, as a percent of the input. */
    static void updateProgress(Json3dExplorerViewerActivity activity, long consumed) {
        // With no known length the percent stays as it was, yet the message still goes out.
        if (activity.inputLength > 0) {
            // Multiplying before dividing keeps precision: 250 of 1000 gives 25000 / 1000 = 25,
            // where 250 / 1000 * 100 would give 0.
            activity.progress = (int) (consumed * 100 / activity.inputLength);
        }
        activity.post(-21);
    }

    /** Drops the loading dialog, if one is showing. */
    static void dismissLoadingDialog(Json3dExplorerViewerActivity activity) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            // Clearing the field makes a second call do nothing.
            activity.loadingDialog = null;
        }
    }

    /** Starts the progress bar again from zero. */
    static void resetProgress(Json3dExplorerViewerActivity activity) {
        activity.progress = 0;
        if (activity.progressDialog != null) {
            // When the dialog does not exist yet, only the field is reset.
            activity.progressDialog.setProgress(0);
        }
    }

    /** Message 3: the renderer is built; it goes to the surface view, which is then shown. */
    static void showRenderer(Json3dExplorerViewerActivity activity) {
        // Attaching the renderer first means the view is never on screen without one.
        activity.surfaceView.setRendererSG(activity.renderer);
        activity.setContentView(activity.surfaceView);
    }

    /** Loads the model file in sourcePath, through gzip when its name ends ".gz". */
    static void loadFile(Json3dExplorerViewerActivity activity) throws SceneException {
        try {
            File file = new File(activity.sourcePath);
            // File.length gives 0 for a missing file, leaving the progress unchanged;
            // FileInputStream then throws, and failure turns that into a SceneException.
            activity.inputLength = file.length();
            // The path goes along as the name, so a ".gz" file is read through gzip.
            activity.load(new FileInputStream(file), activity.sourcePath);
        } catch (IOException e) {
            throw activity.failure(e);
        }
    }

    /** Loads a demo asset, or a document from the gallery server. */
    static void loadAssetOrDocument(Json3dExplorerViewerActivity activity) throws SceneException {
        try {
            if (activity.assetPath != null) {
                InputStream stream = activity.getAssets().open(activity.assetPath);
                // available() is taken as the asset's full length for the progress bar.
                activity.inputLength = stream.available();
                activity.load(stream, activity.assetPath);
            } else if (activity.documentId != null) {
                HttpFetcher fetcher = new HttpFetcher((BaseApplication) activity.getApplication());
                try {
                    // A failed init ends the load with the fetcher's own error text.
                    if (!fetcher.init(activity.connectionMode)) {
                        throw new SceneException(fetcher.errorMessage);
                    }
                    // -13 is posted only once init has succeeded, before the request is sent.
                    activity.post(-13);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", activity.documentId));
                    InputStream stream = fetcher.request(params);
                    if (stream == null) {
                        throw new SceneException(fetcher.errorMessage);
                    }
                    activity.inputLength = fetcher.contentLength;
                    // The name "" never ends in ".gz", so a server answer is never read through
                    // gzip here.
                    activity.load(stream, "");
                } finally {
                    // release runs on every way out of the try, the throws above included.
                    fetcher.release();
                }
            } else {
                // With neither an asset nor a document extra there is nothing to load.
                throw new SceneException(activity.getString(R.string.explorer_nothing_loaded));
            }
        } catch (IOException e) {
            throw activity.failure(e);
        }
    }

    private SceneException failure(IOException e) {
        // Some IOExceptions carry no message; toString then still gives the class name.
        SceneException exception = new SceneException(e.getMessage() != null ? e.getMessage() : e.toString());
        // The original exception stays reachable as the cause.
        exception.initCause(e);
        return exception;
    }

    private void post(int what) {
        // Reading the field once means onDestroy nulling it between the check and the send cannot
        // cause a NullPointerException.
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    /**
     * Reads the page into sceneData, then builds its render model. A name ending ".gz" is read
     * through gzip.
     */
    private void load(InputStream stream, String name) throws IOException, SceneException {
        try {
            // The check ignores case, so "A.JSON3D.GZ" is unzipped too.
            if (name.toLowerCase().endsWith(".gz")) {
                // Replacing the variable makes the finally below close the gzip wrapper, and with
                // it the source stream.
                stream = new GZIPInputStream(stream);
            }
            com.a.a.a.a reader = new com.a.a.a.a(new InputStreamReader(stream, "UTF-8"));
            PageParser parser = new PageParser();
            sceneData = new SceneNode(reader, parser, renderOptions, loadThread);
            sceneData.setChild(new Json3dExplorerViewerActivity$2(this));
            // -11 and -12 bracket the parse, so the handler learns when reading starts and when it
            // ends.
            post(-11);
            parser.read(sceneData);
            post(-12);
            sceneData.dispose();
        } finally {
            // The stream is closed even when parsing throws.
            stream.close();
        }
        // An empty tree is an error only while the thread is not interrupted; once onDestroy
        // interrupts it, load returns quietly.
        if (sceneData.getTree() == null && !loadThread.isInterrupted()) {
            throw new SceneException(getString(R.string.explorer_nothing_loaded));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.explorer_loading_wait));
            dialog.setOnKeyListener(new Json3dExplorerViewerActivity$4(this));
            // Kept so that dismissLoadingDialog can close it.
            loadingDialog = dialog;
            return dialog;
        }
        if (id == 2) {
            // The error dialog shows loadException's message, or "" when there is none, and can
            // only be left through its button.
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.explorer_error_title)
                    .setMessage(loadException != null ? loadException.getMessage() : "")
                    .setCancelable(false)
                    .setPositiveButton(R.string.login_ok, new Json3dExplorerViewerActivity$5(this))
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.defaultmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_id) {
            Intent i = new Intent(this, Json3dExplorerSettingsActivity.class);
            i.putExtra("onlyRendering", true);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view has a parent only after showRenderer made it the content; before that it is
        // neither paused nor resumed.
        if (surfaceView.getParent() != null) {
            surfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView.getParent() != null) {
            surfaceView.onResume();
        }
    }

    /** Leaving the viewer interrupts the load; its messages then go nowhere. */
    @Override
    protected void onDestroy() {
        // Nulling the handler first turns any post from the still running thread into a no-op.
        handler = null;
        if (loadThread != null) {
            // load checks isInterrupted, so an interrupted load that produced no tree raises no
            // error.
            loadThread.interrupt();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
