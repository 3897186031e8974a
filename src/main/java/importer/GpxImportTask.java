/*
 * A background job that reads the content URI in the activity's importIntent line by line and
 * then, on the UI thread, evaluates one script in the shared static webView. The script is
 * APP.importGPX with the whole text as a JSON string literal, or APP.Loader.hide() if reading
 * fails, so the page's loader is cleared either way. importIntent must hold a data URI before run.
 */
package importer;

import com.lorvitix.log.weather.go4rideMainActivity;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Reads the GPX file of the activity's importIntent and hands its text to the page.
public class GpxImportTask implements Runnable
{
    private final go4rideMainActivity activity;

    public GpxImportTask(go4rideMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        String script;
        try
        {
            InputStream is = activity.getContentResolver().openInputStream(activity.importIntent.getData());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // readLine drops line endings, so every line, the last one included, gets a \n:
                // "</gpx>" at the end of a file comes back as "</gpx>\n", and \r\n endings become
                // \n.
                stringBuilder.append(line).append("\n");
            }
            reader.close();
            // JSONObject.quote escapes quotes, newlines and slashes, so the text forms one valid
            // JavaScript string; "<trk/>" becomes "<trk\/>".
            script = "APP.importGPX(" + JSONObject.quote(stringBuilder.toString()) + ");";
        }
        catch (IOException e)
        {
            // A missing file throws FileNotFoundException, which is an IOException, so it only
            // hides the loader.
            script = "APP.Loader.hide();";
        }

        // script is assigned on two paths, so it is not effectively final and the inner class can
        // only capture this final copy.
        final String call = script;
        // evaluateJavascript must run on the UI thread, so the call is posted there rather than
        // made from this worker.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                go4rideMainActivity.webView.evaluateJavascript(call, null);
            }
        });
    }
}
