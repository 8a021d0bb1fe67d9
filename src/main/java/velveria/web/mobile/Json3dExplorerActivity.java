/*
 * Serves as the app's start menu: onCreate works out a debug state, picks the dashboard or main
 * layout, and wires each button to start another activity or the sign-in client. initEngage
 * decrypts the client key with the two secret parts, which must first be padded to 16 characters,
 * so every padding step has to run before it. The client reports back through the three a(...)
 * callbacks, and a token starting with "Ok:" opens the web activity. The verified and sessionReady
 * flags gate some buttons, and unlock() or the end of onCreate sets them.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.janrain.android.engage.a_2;
import com.janrain.android.engage.c_2;
import com.janrain.android.engage.d_2;

public class Json3dExplorerActivity extends Activity implements c_2 {

    private final String className = getClass().getName();
    /**
     * Becomes true when a debugger is attached or the package is debuggable; it then turns on the
     * diagnostic toasts and clears licensed.
     */
    private boolean debugMode = false;
    /**
     * Starts true and is cleared only in debug mode; it decides which branch runs at the end of
     * onCreate.
     */
    private boolean licensed = true;
    private boolean dashboardLayout = false;
    private BaseApplication app = null;

    /**
     * Each part starts at four characters and gains a four-character suffix at every padding step
     * while shorter than 16: one step in onCreate, one more on the main layout, and one in
     * initEngage. On the main layout that gives 4, 8, 12, 16.
     */
    public String secretPartA = "PA01";
    public String secretPartB = "PB01";
    /**
     * The gallery, user and explorer buttons act only when both flags are true; otherwise a click
     * just calls unlock().
     */
    boolean verified = false;
    boolean sessionReady = false;

    a_2 engage = null;

    /**
     * pageIndex is never changed in this class, so it stays 0.
     */
    private class ActivityHolder {
        private int pageIndex = 0;
    }
    private ActivityHolder guard = null;

    /**
     * Whatever the prior state, both flags end up true.
     */
    final void unlock() {
            sessionReady = false;
            verified = true;
            sessionReady = true;
    }

    /**
     * The neutral button has a null listener, so tapping it only dismisses the dialog.
     */
    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton(R.string.login_ok, null)
            .show();
    }

    private String engageKey = null;
    private String engageSignature = null;
    /**
     * Returns true when a client already exists or was just created. It returns false when the key
     * can't be decrypted or creation gives null. Once engage is set, later calls do nothing and
     * return true.
     */
    final boolean initEngage() {
        boolean result = true;

        if (engage == null) {
            engageKey = null;
            engageSignature = null;
            try {
                // If getApiKey() returns null, the trim() throws, and the catch below leaves
                // engageKey null and the result false.
                engageSignature = BaseApplication.getJsonUrl() + BaseApplication.getVerifUrl();
                String temp = BaseApplication.getApiKey().trim();
                try {
                    // On the dashboard layout this is the only step after onCreate's, so the parts
                    // reach 12 characters here, not 16.
                    if (secretPartA.length() < 16)
                        secretPartA += "PA04";
                    if (secretPartB.length() < 16)
                        secretPartB += "PB04";

                    AesCipher aes = new AesCipher(secretPartA.toUpperCase(), secretPartB.toUpperCase());
                    // A null decrypt result and any exception both leave engageKey null.
                    byte[] bytes = aes.decrypt(temp);
                    if (bytes != null) {
                        engageKey = new String(bytes);
                    }
                }
                catch (Exception e) {
                    engageKey = null;
                }
            }
            catch (NullPointerException nullPointer) {
                engageKey = null;
            }

            if (engageKey == null) {
                result = false;
            }
            else {
                a_2.a = true;
                // The activity is passed twice, and a null client counts as failure.
                engage = a_2.a(this, engageKey.trim(), engageSignature, this);
                if (engage == null)
                    result = false;
            }
        }

        return result;
    }

    @Override
    public final void a(com.janrain.android.engage.c.c auth_info) {
        // Create some local variables to make coding nicer below.
        com.janrain.android.engage.c.c profile = null;
        if (auth_info != null)
            profile = auth_info.g("profile");

        String token = null;
        if (auth_info != null)
            token = auth_info.b("token");

        String stat = null;
        if (auth_info != null)
            stat = auth_info.b("stat");

        // Valid only if stat is exactly "ok" and the token is non-empty. For example stat "ok"
        // with token "" is invalid and triggers the alert.
        boolean valid = profile != null && token != null && token.length() != 0 && stat != null && stat.equals("ok");

        // Create strings to hang in a dialog, alert or print as appropriate.
        if (!valid) {
            String displayName = profile == null ? null : profile.b("displayName");
            String errorMessage = getApplicationContext().getString(R.string.authenticationUnexpectedFailed);

            // With no display name, a single space is used as the title.
            if (displayName == null || displayName.length() == 0)
                showAlert(" ", errorMessage);
            else
                showAlert(displayName, errorMessage);
        }
    }

    @Override
    public final void a(d_2 eauth_failure) {
        // A null failure is ignored. The reason becomes the alert message, and the title switches
        // to the configuration text when b equals "configurationFailed".
        if (eauth_failure != null) {
            String reason = eauth_failure.c;
            String message = getApplicationContext().getString(R.string.authenticationFailed);
            if (eauth_failure.b.equals("configurationFailed")) {
                message = getApplicationContext().getString(R.string.configurationFailed);
            }

            showAlert( message, reason);
        }
    }

    @Override
    public final void a(String provider, com.janrain.android.engage.a.a.a auth_info, String token) {
        if (provider.contains("json3d") && auth_info != null && token.length() != 0) {
            if (token.contains("Error:")) {
                // Tokens containing "Error:3" get a titled dialog whose body has clickable links;
                // any other error token gets a plain alert.
                if (token.contains("Error:3")) {
                    String message0 = getApplicationContext().getString(R.string.identificationFailed);
                    // Builds the title as message + "(" + token + ")".
                    String message1 =  message0 + "(";
                    String message2 = message1 + token;
                    String message3 = message2 + ")";

                    TextView tv = new TextView(this);
                    SpannableString s = new SpannableString(this.getText( R.string.authenticationConnectuserInvalidId ));
                    // Linkify marks web URLs in the text, and LinkMovementMethod makes those links
                    // respond to taps.
                    Linkify.addLinks(s, Linkify.WEB_URLS);
                    tv.setText(s);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(message3)
                            .setNeutralButton(R.string.login_ok, null)
                            .setView(tv);
                    builder.create().show();
                }
                else {
                    String ttl = getApplicationContext().getString(R.string.authenticationUnexpectedFailed);
                    // The token itself is the title, and the generic failure text is the message.
                    showAlert(token, ttl);
                }
            }
            else if (token.contains("Ok:")) {
                    int index = token.indexOf(":");
                    // The colon must sit at index 2. "Ok:abc" gives index 2 and key "abc", while
                    // "xOk:abc" gives index 3 and is dropped, as is "Ok:" with an empty remainder.
                    if (index == 2) {
                        String s = token.substring(index + 1);
                        if (s.length() != 0) {
                            final Intent i = new Intent(Json3dExplorerActivity.this, Json3dExplorerTFTWebActivity.class);
                            i.putExtra("public", 0);
                            i.putExtra("key", s);
                            // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION; the other launches below
                            // use it too.
                            i.setFlags(65536);
                            startActivity(i);
                        }
                    }
                }
            }
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and only in debug mode with RESULT_OK, where it shows a
        // toast.
        if (requestCode == 0) {
            if (debugMode) {
                if (resultCode == Activity.RESULT_OK) {
                    // never ?
                    Toast.makeText(Json3dExplorerActivity.this, "Unexpected path ! ",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the debug check further down reads its pageIndex.
        this.guard = new ActivityHolder();

        this.app = (BaseApplication) getApplication();
        // Settings are loaded before any of the app's getters used below are read.
        this.app.loadSettings(this);

        if (! isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                // finish() only schedules closing, so the rest of onCreate still runs.
                finish();
            }
        }

        dashboardLayout = this.app.isSupported();

        // First padding step; it must come before any initEngage call.
        if (secretPartA.length()<16)
            secretPartA+="PA02";
        if (secretPartB.length()<16)
            secretPartB+="PB02";

        // Is debugger attached
        debugMode = Debug.isDebuggerConnected();
        if (!debugMode) {

            // APP debuggable
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Tests the FLAG_DEBUGGABLE bit. If the package lookup fails, debugMode stays
                // false.
                debugMode = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // From IDE only
        if (debugMode == true || (guard.pageIndex == 1 && guard.getClass().getName().equals("velveria.web.mobile.Json3dExplorerActivity$ofuscatorIsOn"))) {
            // Since pageIndex stays 0, only debugMode can get here. This path hands the debug
            // state to the app and clears licensed.
            Toast.makeText(Json3dExplorerActivity.this, "WARNING:Unsigned application package (Internal build) - do not distribute!",
                    Toast.LENGTH_LONG).show();
            this.app.setDebug(debugMode);
            licensed = false;
        }

        // An EXIT extra finishes the activity, but setup continues below.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }

        if (dashboardLayout) {
            // All dashboard buttons share one listener. The web button is wired only without
            // custom storage, and the user button only if initEngage succeeds.
            setContentView(R.layout.dashboard);

            ButtonClickListener buttonListener;
            buttonListener = new ButtonClickListener(this);

            findViewById(R.id.tftgallery_button).setOnClickListener(buttonListener);
            if (! this.app.isCustomStorage()) findViewById(R.id.tftweb_button).setOnClickListener(buttonListener);
                if (initEngage()) findViewById(R.id.tftuser_button).setOnClickListener(buttonListener);
            findViewById(R.id.explorer_button).setOnClickListener(buttonListener);
            findViewById(R.id.settings_button).setOnClickListener(buttonListener);
            findViewById(R.id.about_button).setOnClickListener(buttonListener);
        } else {
            // The main layout uses a separate inline listener per button; the extra "public" value
            // tells the web activity which mode launched it.
            setContentView(R.layout.main);

            Button tftweb = (Button) findViewById(R.id.tftgallery_button);
            Button tftsoc = (Button) findViewById(R.id.tftweb_button);
            Button tftuser = (Button) findViewById(R.id.tftuser_button);
            Button explorer = (Button) findViewById(R.id.explorer_button);
            Button settings = (Button) findViewById(R.id.settings_button);
            Button about = (Button) findViewById(R.id.about_button);

            tftweb.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    if (verified && sessionReady) {
                        final Intent i = new Intent(Json3dExplorerActivity.this, Json3dExplorerTFTWebActivity.class);
                        i.putExtra("public", 1);
                        i.setFlags(65536);
                        startActivity(i);
                    } else {
                        unlock();
                    }
                }
            });
            // The web button may be absent from this layout. With custom storage it is hidden,
            // otherwise it starts the web activity with public=2.
            if (tftsoc != null) {
                if (this.app.isCustomStorage()) {
                    tftsoc.setVisibility(View.GONE);
                } else
                    tftsoc.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            final Intent i = new Intent(Json3dExplorerActivity.this, Json3dExplorerTFTWebActivity.class);
                            i.putExtra("public", 2);
                            i.setFlags(65536);
                            startActivity(i);
                        }
                    });
            }
            if (tftuser != null) {
                // Second main-layout padding step; it must precede initEngage just below so the
                // parts reach 16 characters there.
                if (secretPartA.length()<16)
                    secretPartA+="PA03";
                if (secretPartB.length()<16)
                    secretPartB+="PB03";
                // If the client can't be created, the user button is hidden instead of wired.
                if (initEngage()) {
                    tftuser.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            if (verified && sessionReady) {
                                if (engage != null)
                                    engage.a(Json3dExplorerActivity.this);
                            } else {
                                unlock();
                            }
                        }
                    });
                } else tftuser.setVisibility(View.GONE);
            }

            explorer.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    if (verified && sessionReady) {
                        final Intent i = new Intent(Json3dExplorerActivity.this, Json3dExplorerFilesActivity.class);
                        i.setFlags(65536);
                        startActivity(i);
                    } else {
                        unlock();
                    }
                }
            });

            // Settings and about are not gated by the flags.
            settings.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    final Intent i = new Intent(Json3dExplorerActivity.this, Json3dExplorerSettingsActivity.class);
                    i.setFlags(65536);
                    startActivity(i);
                }
            });

            about.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    final Intent i = new Intent(Json3dExplorerActivity.this, Json3dExplorerAboutActivity.class);
                    i.setFlags(65536);
                    startActivity(i);
                }
            });
        }

        // Both branches leave verified and sessionReady true, so the gated buttons work from the
        // first click.
        if (licensed) {
            unlock();
        } else {
            Toast.makeText(Json3dExplorerActivity.this, "NOT LICENSED - DO NOT DISTRIBUTE! ",
                    Toast.LENGTH_LONG).show();
            sessionReady = true;
            verified = true;
        }

        // Show eula / welcome
        final BaseApplication application = (BaseApplication) getApplication();
        // The welcome dialog appears only while the EULA is unaccepted and the app is not in debug
        // mode. Confirm, finish and cancel each get their own listener bound to this activity.
        if (! application.isEulaAccepted() && ! application.isDebug()) {
            final String title = application.getString(R.string.welcome_title, application.getString(R.string.app_name));
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_ok, new ExitConfirmListener(this));
            builder.setNegativeButton(R.string.eula_cancel, new ExitFinishListener(this));
            builder.setOnCancelListener(new ExitCancelListener(this));

            final AlertDialog dialog = builder.create();

            if (dialog != null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root. The four text views share one LinkMovementMethod so
                // the links inside them can be tapped.
                final View layout = inflater.inflate(R.layout.welcome, null);
                TextView term = (TextView) layout.findViewById(R.id.welcome_minhelp_id);
                TextView debug = (TextView) layout.findViewById(R.id.welcome_fullhelp_id);
                TextView terms = (TextView) layout.findViewById(R.id.welcome_term_id);
                TextView third = (TextView) layout.findViewById(R.id.welcome_thirdparty_id);
                MovementMethod m = LinkMovementMethod.getInstance();
                term.setMovementMethod(m);
                debug.setMovementMethod(m);
                terms.setMovementMethod(m);
                third.setMovementMethod(m);

                dialog.setView(layout);
                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The destroy toast appears only in debug mode.
        if (debugMode)
            Toast.makeText(Json3dExplorerActivity.this, "Destroy activity", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Nothing extra is saved, so the flags and layout are rebuilt by onCreate whenever the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
