/*
 * Hosts a WebView page loaded from bundled assets and gives its script a bridge, registered as
 * "ANDROID", for file storage, GPX import and sharing, permissions, location and display mode. The
 * inner client serves asset requests, choosing a MIME type and an optional "legacy/" folder from
 * the static legacyMode flag that the bridge toggles. Permission answers and location fixes are
 * never returned directly: the activity writes them as strings into a private SharedPreferences
 * file, and the page polls them through getPermissionsStatus and getLocation. Incoming intents,
 * chooser results and the back key are pushed to the page by evaluating script functions on the
 * static webView.
 */
package com.lorvitix.log.weather;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import base.CompatActivity;

import compat.PermissionCompat;
import compat.PermissionResultTask;

import importer.GpxImportTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import provider.FileUriProvider;

public class go4rideMainActivity extends CompatActivity{

    /**
     * Static so the bridge's UI-thread runnables and the lifecycle callbacks all reach the same
     * view; it is assigned in onCreate.
     */
    public static WebView webView;
    /**
     * Order matters: hasPermission takes an index into this array (0 location, 1 write, 2 read),
     * and onRequestPermissionsResult pairs grant results with permissionNames by the same index.
     */
    public String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public String[] permissionNames = {"location","write","read"};
    /**
     * Last reported state for each permission. It is 0 until an answer arrives, then grantedValue
     * or deniedValue, and it is kept between requests.
     */
    public int[] permissionResults = {0,0,0};
    /**
     * Static so a mode switch outlives this activity instance; onStart loads it only while the
     * WebView has no page yet.
     */
    public static String startUrl = "file:///android_asset/prod/index.html";
    /**
     * Set by onStart, onNewIntent or onActivityResult before a GpxImportTask runs. selectFile
     * starts an import only when this is non-null.
     */
    public Intent importIntent;
    /**
     * The activity itself, used as the target of permission requests and of finish.
     */
    public CompatActivity host = this;
    public static LocationManager locationManager;
    public static LocationListener locationListener;
    /**
     * Numeric codes written into the stored permissions JSON for granted and denied answers.
     */
    public int grantedValue = 9;
    public int deniedValue = -1;
    public Integer pendingCode;
    public String pendingName;
    public Integer pendingFlag;
    /**
     * Read by asset interception to choose the folder and by onNewIntent to choose the format of
     * the registration call.
     */
    public static Boolean legacyMode = false;

    /**
     * Serves page requests from bundled assets, hides the loader view once a page finishes, and
     * cancels any SSL error after showing a toast.
     */
    public class BikeWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Drops the first 15 characters of the URL. The remainder, with an optional "legacy/"
            // prefix, is opened as an asset path.
            String path = request.getUrl().toString().substring(15);
            String mimeType;
            try {
                // The checks run in this order because ".json" also contains ".js". For
                // "data.json" the first test sets text/javascript and the next overrides it with
                // application/json; a path with none of these markers is served as text/html.
                if(path.contains(".js")) {
                    mimeType = "text/javascript";
                } else {
                    mimeType = "text/html";
                }
                if (path.contains(".json")) {
                    mimeType = "application/json";
                }
                if (path.contains(".css")) {
                    mimeType = "text/css";
                }
                String prefix;
                if (legacyMode) {
                    prefix="legacy/";
                } else {
                    prefix="";
                }
                // Asset names are relative to the assets root, so legacy mode reads everything
                // from the legacy folder.
                InputStream is = getAssets().open(prefix+path);
                return new WebResourceResponse(mimeType, "utf-8", is);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                // A missing asset is logged and left to WebView's default loading instead of
                // failing the request.
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // hide the loader background
            findViewById(R.id.loaderbck).setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String message = "SSL Error in connection to " + error.getUrl();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            // Cancelling stops the load; the toast only names the URL.
            handler.cancel();
        }
    }

    /**
     * Methods exposed to page script. WebView calls them off the UI thread, which is why view
     * changes are posted with runOnUiThread, and they report outcomes as plain status strings
     * instead of throwing.
     */
    public class JsBridge {
        public WebView webView;

        /**
         * Only the WebView is kept; the activity and view arguments are not stored.
         */
        public JsBridge(go4rideMainActivity main, WebView w, View view) {
            this.webView = w;
        }

        /**
         * Needs read permission, otherwise it only asks for permissions. When listLoader is the
         * string "true" it imports the pending importIntent; for any other value it opens a GPX
         * file chooser, and onActivityResult receives the answer under request code 123.
         */
        @JavascriptInterface
        public void selectFile(final String listLoader) {

            boolean permsGranted = hasPermission(2);
            if(permsGranted) {
                if (listLoader.equals("true")) {
                    // Without a pending intent, a "true" request does nothing.
                    if (importIntent != null) {
                        AsyncTask.execute(new GpxImportTask(go4rideMainActivity.this));
                    }
                }
                else {
                    Intent intent =
                            new Intent()
                                    .setType("application/gpx+xml")
                                    .setAction(Intent.ACTION_GET_CONTENT)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Code 123 is the value onActivityResult checks for to start the import.
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }

            }
            else {
                askForPermissions();
            }
        }

        /**
         * Reads a file in the app's private files directory line by line. Every line gets a
         * trailing newline, so a file lacking a final newline comes back with one added; any
         * failure, including a missing file, yields "error".
         */
        @JavascriptInterface
        public String loadFile(String filename) {
            try {
                File file = new File(getFilesDir() + "/" + filename);
                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                reader.close();

                return stringBuilder.toString();
            } catch (IOException e) {
                return "error";
            }
        }

        /**
         * Replaces the named private file with content encoded in the platform default charset and
         * returns "saved" or "error".
         */
        @JavascriptInterface
        public String saveFile(String filename, String content) {
            try {
                File file = new File(getFilesDir() + "/" + filename);
                // Deleting first and then opening with append set to false both ensure no old
                // bytes remain.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                try (FileOutputStream fout = new FileOutputStream(file,false)) {
                    fout.write(content.getBytes());
                }
                return "saved";
            } catch (IOException e) {
                return "error";
            }
        }

        /**
         * Does nothing when the file is absent, and the result of delete is ignored.
         */
        @JavascriptInterface
        public void deleteFile(String filename) {
            File file = new File(getFilesDir() + "/" + filename);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * Writes content to fileName plus ".gpx" in the app's external Downloads directory, then
         * opens the chooser built by createShareIntent. It returns "ok", "no-activity" when no
         * other app takes the file, "no-permissions" without write permission, or "error" when
         * storage is not mounted or writing fails.
         */
        @JavascriptInterface
        public String shareRoute(String filename, String fileName, String content) {
            String result = "error";

            boolean permsGranted = hasPermission(1);
            if (permsGranted) {
                String state = Environment.getExternalStorageState();
                    try {
                        // When storage is not mounted, nothing is written and the result stays
                        // "error".
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            // An existing file with the same name is replaced.
                            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName+".gpx");
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            try (FileOutputStream fout = new FileOutputStream(file,false)) {
                                fout.write(content.getBytes());
                            }
                            try {
                                Intent sendIntent = createShareIntent(getApplicationContext(), file);
                                startActivity(sendIntent);
                                result = "ok";
                            }
                            catch (ActivityNotFoundException e) {
                                // createShareIntent throws this when the only matching apps are in
                                // this package, or when there are none.
                                result = "no-activity";
                            }
                        }
                    } catch (IOException e){
                        // reported as "error"
                    }
                }
                else {
                    result = "no-permissions";
            }
            return result;
        }

        /**
         * Returns the JSON written by onRequestPermissionsResult. It is an empty string after a
         * reset until the next answer arrives.
         */
        @JavascriptInterface
        public String getPermissionsStatus() {
            Context context = getApplicationContext();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "go4ride.preferences", Context.MODE_PRIVATE);
            return sharedPref.getString("permissions", "");
        }

        /**
         * Clears both stored strings first, so polling sees empty values until a fresh answer is
         * written. It then asks for all three permissions together under request code 0.
         */
        @JavascriptInterface
        public void askForPermissions() {
            SharedPreferences sharedPref = getSharedPreferences(
                    "go4ride.preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("location", "");
            editor.putString("permissions", "");
            editor.commit();
            // request code 0; the answer arrives in onRequestPermissionsResult
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (host instanceof PermissionCompat.RequestCodeValidator) {
                    host.validateRequestCode(0);
                }
                host.requestPermissions(permissions, 0);
            } else if (host instanceof PermissionCompat.PermissionsResultCallback) {
                // Before Android 6 there is no runtime prompt. Instead, a PermissionResultTask for
                // the same permissions and code is posted to the main looper, but only when the
                // host implements the callback interface.
                new Handler(Looper.getMainLooper()).post(new PermissionResultTask(permissions, host, 0));
            }

        }

        /**
         * Reads the content URI carried by the activity's current intent. It returns the text with
         * a newline after each line, "no-gpx" when the stream cannot be opened, or
         * "gpx-import-error" when reading fails after opening.
         */
        @JavascriptInterface
        public String getImportedGPX() {
            String result;
            BufferedReader reader;
            try {
                Intent intent = getIntent();
                Uri uri = intent.getData();
                InputStream stream = getContentResolver()
                        .openInputStream(uri);
                // Preset so that a read failure inside the inner try leaves this value as the
                // result.
                result = "gpx-import-error";
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();


                    result = stringBuilder.toString();
                } catch (IOException e) {
                    // a read failure is reported as "gpx-import-error"
                }

            } catch (IOException e) {
                e.printStackTrace();
                result = "no-gpx";
            }

            return result;
        }

        /**
         * Finishes the activity, which closes the page.
         */
        @JavascriptInterface
        public void hideApp() {
            host.finish();
        }

        /**
         * Same refresh that onResume performs: resets the stored location and re-registers the
         * listener.
         */
        @JavascriptInterface
        public void runLocationManager() {
            requestLocation();
        }

        /**
         * Switches the static mode to the production asset folder and reloads. loadUrl must run on
         * the UI thread, so the call is posted there.
         */
        @JavascriptInterface
        public void productionMode()
        {
            legacyMode = false;
            go4rideMainActivity.startUrl = "file:///android_asset/prod/index.html";

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl(go4rideMainActivity.startUrl);
                }
            });
        }


        /**
         * Counterpart of productionMode. The flag makes asset interception prepend "legacy/" and
         * changes the argument format of the registration call in onNewIntent.
         */
        @JavascriptInterface
        public void legacyMode()
        {
            legacyMode = true;
            go4rideMainActivity.startUrl = "file:///android_asset/legacy/index.html";

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl(go4rideMainActivity.startUrl);
                }
            });
        }

        /**
         * Restores the status and navigation bars.
         */
        @JavascriptInterface
        public void showSystemUI()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    go4rideMainActivity.webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            });
        }

        /**
         * Sticky immersive mode combined with fullscreen and hidden navigation keeps the bars
         * hidden; bars the user swipes in reappear only briefly.
         */
        @JavascriptInterface
        public void hideSystemUI()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    go4rideMainActivity.webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }

        /**
         * Opens the URL with ACTION_VIEW in whichever app handles it.
         */
        @JavascriptInterface
        public void openLink(String url) {
            Intent intent;

            Uri data = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, data);

            // OAuth links are opened without a new task
            if(url.indexOf("oauth") < 0) {
                // The test is a case-sensitive substring match anywhere in the URL.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);
        }
        /**
         * Same result format as loadFile, but the name is resolved through openFileInput inside
         * the private files directory.
         */
        @JavascriptInterface
        public String legacyLoadRoute(String filename) {
            FileInputStream fis;
            try {
                fis = openFileInput(filename);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                reader.close();

                return stringBuilder.toString();
            } catch (IOException e) {
                return "error";
            }
        }

        /**
         * Same behaviour and results as saveFile.
         */
        @JavascriptInterface
        public String legacySaveRoute(String filename, String content) {
            try {
                File file = new File(getFilesDir() + "/" + filename);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                try (FileOutputStream fout = new FileOutputStream(file,false)) {
                    fout.write(content.getBytes());
                }
                return "saved";
            } catch (IOException e) {
                return "error";
            }

        }

        /**
         * Same behaviour as deleteFile.
         */
        @JavascriptInterface
        public void legacyDeleteRoute(String filename) {
            File file = new File(getFilesDir() + "/" + filename);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * Reads the private file filename, writes its text to fileName plus ".gpx" in external
         * Downloads, then opens a chooser. Action "open" uses ACTION_VIEW with the file as data,
         * and any other value uses ACTION_SEND with the file as a stream. The action word also
         * appears in the chooser title and in the failure code, so "share" yields
         * "no-share-activity".
         */
        @JavascriptInterface
        public String legacyShareRoute(String filename, String fileName, String action) {
            String result = "error";
            FileInputStream fis;
            String content;
            try {
                fis = openFileInput(filename);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                reader.close();

                content = stringBuilder.toString();

            } catch (IOException e) {
                // A missing or unreadable source returns "error" before any permission check.
                return result;
            }



            Boolean permsGranted = hasPermission(1);
            if (permsGranted) {
                String state = Environment.getExternalStorageState();
                try {
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName+".gpx");
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        try (FileOutputStream fout = new FileOutputStream(file,false)) {
                            fout.write(content.getBytes());
                        }
                        try {
                            Intent intent = new Intent();
                            Intent send;
                            if(action.equals("open")) {
                                intent.setAction(Intent.ACTION_VIEW);
                                // The authority is the package name plus ".fileprovider" and has
                                // to match the provider registered for this app. The read grant
                                // lets the chosen app open the content URI.
                                Uri uri = FileUriProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName()+".fileprovider",file);
                                intent.setDataAndType(uri, "application/gpx");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                send = Intent.createChooser(intent, "Choose an application to " + action + " with:");

                            } else{
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, FileUriProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName()+".fileprovider",file));
                                intent.setType("application/gpx");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                send = Intent.createChooser(intent, "Choose an application to " + action + " with:");
                            }
                            startActivity(send);
                            result = "ok";
                        }
                        catch (ActivityNotFoundException e) {
                            result = "no-"+action+"-activity";
                        }
                    }
                } catch (IOException e){
                    // reported as "error"
                }
            }
            else {
                result = "no-permissions";
            }

            return result;
        }

        /**
         * Returns whatever requestLocation or the listener last stored: "" right after a reset,
         * "wait", "no-permissions" or a position JSON. It returns "no-location" only if the key
         * was never written.
         */
        @JavascriptInterface
        public String getLocation() {
            Context context = getApplicationContext();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "go4ride.preferences", Context.MODE_PRIVATE);
            return sharedPref.getString("location", "no-location");
        }
    }

    /**
     * Attaches the asset-serving client and the bridge and configures settings. The page itself is
     * loaded in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });

        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webview_bikelog);

        webView.setWebViewClient(new BikeWebViewClient());
        // Exposed to page script as the global ANDROID object.
        webView.addJavascriptInterface(new JsBridge(this, webView, findViewById(R.id.webview_bikelog)), "ANDROID");

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // Enable js debugging
        android.webkit.WebView.setWebContentsDebuggingEnabled(true);

    }



    /**
     * Records a launch intent that carries a URI for later import and resets the stored location
     * and permission strings. It loads startUrl only while the WebView is still empty, so
     * returning from another activity keeps the current page.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(uri !=null && uri.getScheme() !=null) {
            //if list-loader=true, import shared gpx file and send to html parser
            importIntent = intent;
        }

        Context context = this.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "go4ride.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("location", "");
        editor.putString("permissions", "");
        editor.commit();
        if(webView.getUrl() == null) {
            webView.clearHistory();
            webView.loadUrl(startUrl);
        }

    }
    /**
     * Builds a JSON object from the answers, walking from the last index to the first, and stores
     * it under "permissions". Grants of [granted, denied, granted] produce
     * {"read":9,"write":-1,"location":9}, and an empty answer, as when the prompt is cancelled,
     * produces {}. grantResults is matched to permissionNames by position, so it has to follow the
     * order of the permissions array and hold at most three entries.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String perms = "";
        for(int i = grantResults.length -1; i >= 0; i--) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionResults[i] = this.grantedValue;
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionResults[i] = this.deniedValue;
            }

            perms += "\""+permissionNames[i]+"\":"+permissionResults[i];
            // Every entry except the one for index 0 gets a trailing comma; index 0 is written
            // last.
            if(i > 0) {
                perms += ",";
            }
        }
        Context context = this.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "go4ride.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("permissions", "{"+perms+"}");
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Intercept Back key
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The page's onDeviceBackButton decides what back means; other keys keep their default
            // handling.
            webView.evaluateJavascript("APP.onDeviceBackButton();", null);
            return false; // Do not exit the app
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles two kinds of incoming URI. One carrying a "code" query parameter is passed to the
     * page's register function; any other URI with a scheme is treated as a GPX file to import.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            String code = data.getQueryParameter("code");
            if (code != null) {
                // Legacy pages take the code as a bare string and production pages as {code: ...}.
                // JSONObject.quote turns it into a quoted, escaped script literal.
                if(legacyMode) {
                    webView.evaluateJavascript("APP.Strava.register(" + JSONObject.quote(code) + ");", null);
                } else {
                    webView.evaluateJavascript("APP.Strava.register({code:" + JSONObject.quote(code) + "});", null);
                }
                // The data is removed from the intent once the code has been delivered.
                intent.setData(null);
            } else {
                //import a gpx file shared from another app
                if (data.getScheme() !=null){
                    importIntent = intent;
                    // importIntent now points at this intent, and the page's importer is started.
                    webView.evaluateJavascript("APP.launchGPXImporter()", null);
                }
            }
        }
    }
    /**
     * Request code 123 is the chooser opened by selectFile. A picked file becomes importIntent and
     * a GpxImportTask runs in the background; a cancel or any other result only hides the page's
     * loader.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent fileIntent) {

        super.onActivityResult(requestCode, resultCode, fileIntent);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            //file selected in the chooser
            importIntent = fileIntent;
            Intent cleared = getIntent();
            cleared.setAction(null);
            setIntent(cleared);
            AsyncTask.execute(new GpxImportTask(this));
        } else {
            webView.evaluateJavascript("APP.Loader.hide();", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the stored location and the listener each time the activity returns to the
        // foreground.
        requestLocation();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while paused, and onResume registers a new listener. The static manager
        // stays null if location permission was never granted.
        if(locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Takes an index into the permissions array: 0 location, 1 write, 2 read. An index outside 0
     * to 2 throws ArrayIndexOutOfBoundsException. The grant is checked for this process and user
     * id.
     */
    public Boolean hasPermission(int permission) {
        String perm = this.permissions[permission];
        if (perm == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Clears the stored location, and stores "no-permissions" when location permission is missing.
     * With permission it stores the last known GPS fix, falling back to the network fix, marked
     * "last":"true", or "wait" when neither exists. It then registers a GPS listener that
     * overwrites the string on every fix.
     */
    public void requestLocation() {
        Context context = this.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "go4ride.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("location", "");
        editor.commit();
        Boolean locationPermissionAvailable = hasPermission(0);

        if (locationPermissionAvailable) {

            // Time - Minimum time interval between location updates, in milliseconds
            // Distance - Minimum distance between location updates, in meters
            long minTimeMs   = 0;
            // Zero time and zero distance ask for every update the provider produces.
            float minDistanceMeters = 0.0f;

            // Get a reference to the LocationManager object.
            if(locationManager == null) {
                // Created once and kept in a static field, which onPause also uses.
                locationManager = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);
            }
            Location curLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (curLoc == null) {
                curLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // A fix at 48.1, 11.5 gives {"position":{"lat":"48.1","lng":"11.5","last":"true"}},
            // with the coordinates written as quoted strings.
            String result = curLoc == null?"wait":"{\"position\":{\"lat\":\""+(curLoc.getLatitude())+"\",\"lng\":\""+(curLoc.getLongitude())+"\",\"last\":\"true\"}}";
            editor.putString("location", result);
            editor.commit();

            // Removing the previous listener keeps only one registered, since onResume and
            // runLocationManager both call this method.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location curLoc) {
                    Context context = go4rideMainActivity.this;

                    SharedPreferences sharedPref = context.getSharedPreferences(
                            "go4ride.preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Live fixes use the same shape without the "last" marker, which separates a
                    // cached fix from a fresh one.
                    String result = "{\"position\":{\"lat\":\""+(curLoc.getLatitude())+"\",\"lng\":\""+(curLoc.getLongitude())+"\"}}";

                    editor.putString("location", result);
                    editor.commit();
                }
                @Override public void onProviderEnabled(String provider)
                {
                }

                @Override public void onProviderDisabled(String provider)
                {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            };
            // Only GPS updates are requested; the network provider is used only for the initial
            // last-known fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceMeters, locationListener);
        } else {
            editor.putString("location", "no-permissions");
            editor.commit();
        }
    }

    /**
     * Builds a chooser offering every other app both a package-specific VIEW intent and a
     * package-specific SEND intent on the file's content URI, skipping apps in this package. If
     * none remain it throws ActivityNotFoundException, which shareRoute reports as "no-activity".
     */
    public static Intent createShareIntent(
            Context context,
            File file) {
        Uri fileUri = FileUriProvider.getUriForFile(
                context,
                context.getPackageName()+".fileprovider",
                file);

        // Intent in part of a list of alternates to show
        Intent extraIntent;

        // This is the source intent to get a list of ACTION_VIEW apps
        Intent viewIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(
                        fileUri,
                        "application/gpx")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Filled in order: all VIEW intents first, then all SEND intents.
        List<Intent> intents = new ArrayList<>();
        // Now iterate in order to eliminate any app whose package id matches context.getPackageName()
        for(ResolveInfo ri : context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_ALL)){
            // This should not include any intent that resolves to this app
            if (ri.activityInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            // Clone the viewIntent (so we can retain the original)
            extraIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(
                            fileUri,
                            "application/gpx")
                    .setPackage(ri.activityInfo.packageName)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intents.add(extraIntent);
        }

        // This is the intent from which to get a list of ACTION_SEND activities available
        Intent send = new Intent().setAction(Intent.ACTION_SEND);

        // The query uses data and type together, so only apps accepting this content URI with the
        // "application/gpx" type are listed.
        send.setDataAndType(fileUri, "application/gpx")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_ALL);
        if(!resInfo.isEmpty()) {
            // Now iterate in order to remove any app who's application info matches context.getPackageName()
            for(ResolveInfo ri : resInfo) {
                if(ri.activityInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }

                extraIntent = new Intent(Intent.ACTION_SEND)
                        .setDataAndType(
                                fileUri,
                                "application/gpx")
                        .putExtra(Intent.EXTRA_STREAM, fileUri)
                        .setPackage(ri.activityInfo.packageName)
                        .addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION)
                ;
                intents.add(extraIntent);
            }
        }

        if (intents.isEmpty()) {
            throw new ActivityNotFoundException();
        }
        // The last intent becomes the chooser's main target and the rest become alternates. With
        // two viewers and one sender, [v1, v2, s1], s1 is the target and v1 and v2 are the
        // alternates.
        Intent chooser = Intent.createChooser(intents.remove(intents.size()-1), "Select application to continue...");
        chooser.putExtra(Intent.EXTRA_ALTERNATE_INTENTS, intents.toArray(new Intent[]{}));
        return chooser;
    }
}
