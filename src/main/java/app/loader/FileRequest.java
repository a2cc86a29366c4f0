/*
 * Sends a JSON record and a file as one multipart/form-data body through Volley and parses the
 * reply as a JSON object. The constructor builds the body once: a "record" part holding the JSON
 * text, then an "image" part holding the file bytes, then the closing delimiter. All parts are
 * separated by the class-wide BOUNDARY that getBodyContentType also advertises. If building fails
 * the body stays null and getBody throws. Replies and network errors are passed on wrapped
 * together with this request.
 */
package app.loader;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileRequest extends Request<JSONObject> {

    /**
     * May be null, in which case successful replies are dropped.
     */
    private final Response.Listener<JSONObject> listener;
    private final JSONObject json;
    private final File file;
    private final byte[] body;
    /**
     * Computed once when the class loads and shared by every instance, so the delimiters in each
     * body match the content type header.
     */
    private static final String BOUNDARY = "apiclient-" + System.currentTimeMillis();

    public FileRequest(int method,
                       String url,
                       JSONObject json,
                       File file,
                       Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.json = json;
        this.file = file;
        // The file is read here, at construction, so later changes to it are not sent; json and
        // file must be non-null because buildBody dereferences both.
        this.body = buildBody();
    }

    /**
     * Writes one file part: delimiter line, a Content-Disposition header with field name and the
     * file's name as filename, an optional Content-Type header, a blank line, the bytes, then
     * CRLF.
     */
    private static void write(DataOutputStream request,
                              String fileFieldName,
                              File file,
                              String contentType) throws IOException
    {
        request.writeBytes("--" + BOUNDARY + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"" + fileFieldName +
                "\"; filename=\"" + file.getName() + "\"" + "\r\n");

        // Content type
        if ((contentType != null) && !contentType.trim().isEmpty()) {
            request.writeBytes("Content-Type: " + contentType + "\r\n");
        }

        request.writeBytes("\r\n");

        // File Data
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(readFileBytes(file));
        int bytesAvailable = fileInputStream.available();
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        // Read file
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {
            request.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }

        request.writeBytes("\r\n");
    }

    /**
     * Parts are written in a fixed order, record then image, into an in-memory stream; any
     * IOException, including one from reading the file, makes the result null.
     */
    private byte[] buildBody() {
        // データ
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream request = new DataOutputStream(bos);

        try {
            // JSON
            write(request, "record", json.toString(), "application/json; charset=UTF-8");
            // File
            write(request, "image", file, getMimeType(file.getName()));
            // End of the multipart request
            request.writeBytes("--" + BOUNDARY + "--" + BOUNDARY);
        } catch (IOException e) {
            // The file could not be read: no body is kept, so getBody fails the request.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            return null;
        }

        return bos.toByteArray();
    }

    /**
     * Writes one text part in the same layout as the file part but without a filename, encoding
     * the value as UTF-8.
     */
    private static void write(DataOutputStream request,
                              String fieldName,
                              String value,
                              String contentType) throws IOException
    {
        request.writeBytes("--" + BOUNDARY + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n");

        // Content type
        if ((contentType != null) && !contentType.trim().isEmpty()) {
            request.writeBytes("Content-Type: " + contentType + "\r\n");
        }

        request.writeBytes("\r\n");

        // Data
        request.write(value.getBytes("utf-8"));
        request.writeBytes("\r\n");
    }

    /*
     * ファイルをbyte配列に変換します
     */
    private static byte[] readFileBytes(File file) throws IOException {
        // Sized from file.length() cast to int and filled with a single read call; a read failure
        // is logged and rethrown to the caller.
        byte[] bytesArray = new byte[(int) file.length()];

        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(bytesArray); //read file into bytes[]
        } catch (IOException e) {
            VolleyLog.e("IOException convert File to ByteArray");
            throw e;
        }

        return bytesArray;
    }

    /**
     * Returns the text after the last dot, or null when there is none; "a.b.png" gives "png".
     */
    private String getFileExtension(String fileUrl) {
        final String SEPARATOR = ".";
        int mark = fileUrl.lastIndexOf(SEPARATOR);

        return ((mark != -1) ? fileUrl.substring(mark + 1) : null);
    }

    /**
     * The check is case-sensitive and uses endsWith: "x.png" and "x.apng" give image/png, while
     * "x.PNG", "x.gif" or a name with no dot give image/jpeg.
     */
    private String getMimeType(String fileUrl) {
        final String extension = getFileExtension(fileUrl);
        final String EXTENSION_PNG = "png";

        return ((extension != null) && extension.endsWith(EXTENSION_PNG)) ?
                "image/png" : "image/jpeg";
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener == null) {
            return;
        }

        // Wrapping lets the listener reach this request through JsonResponse.getRequest.
        listener.onResponse(new JsonResponse(this, response));
    }

    @Override
    public byte[] getBody() {
        // Thrown on Volley's network thread, which hands it to the error listener.
        if (body == null) {
            throw new IllegalStateException("File could not be read: " + file);
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + BOUNDARY;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Wraps the base class's parsed error together with this request in the app's VolleyError.
        return new jp.quameto.anitrip.helper.loader.VolleyError(this, super.parseNetworkError(volleyError));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, defaulting to UTF-8; a bad encoding or
            // invalid JSON both become a ParseError.
            String jsonString = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
