/*
 * Wraps an HttpURLConnection and forwards every overridden call to it, so the wrapper holds no
 * connection state of its own beyond what its superclass constructor stores. The overrides declare
 * no checked exceptions. IOException and ProtocolException from the delegate are still rethrown
 * unchanged through sneakyThrow, so callers see the same exception type the delegate threw. The
 * one call not forwarded is setReadTimeout, which is dropped, so the delegate keeps whatever read
 * timeout it already had.
 */
package app.util3;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

public class DelegatingConnection extends HttpURLConnection {

    /**
     * The wrapped connection; every forwarded call acts on it.
     */
    HttpURLConnection delegate;

    public DelegatingConnection(HttpURLConnection delegate) {
        // HttpURLConnection's constructor needs a URL, so the delegate's URL is passed up. getURL
        // is still answered by the delegate.
        super(delegate.getURL());
        this.delegate = delegate;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() {
        try {
            // The exception escapes unchecked because connect() here declares no throws clause.
            delegate.connect();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public Object getContent() {
        try {
            // Same forwarding pattern: the checked exception is caught only so it can be rethrown
            // as-is.
            return delegate.getContent();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public long getDate() {
        return delegate.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    @Override
    public long getExpiration() {
        return delegate.getExpiration();
    }

    @Override
    public String getHeaderField(String field) {
        return delegate.getHeaderField(field);
    }

    @Override
    public long getHeaderFieldDate(String field, long newValue) {
        return delegate.getHeaderFieldDate(field, newValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int newValue) {
        return delegate.getHeaderFieldInt(field, newValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        return delegate.getHeaderFieldKey(posn);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return delegate.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() {
        try {
            // Read failures, including HTTP error statuses that make getInputStream throw, reach
            // the caller as the original IOException.
            return delegate.getInputStream();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return delegate.getLastModified();
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            // Write failures on the request body propagate as the original IOException.
            return delegate.getOutputStream();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public Permission getPermission() {
        try {
            // getPermission can throw IOException, so it uses the same rethrow pattern even though
            // it returns no stream.
            return delegate.getPermission();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() {
        try {
            // The delegate may connect here, so network errors surface from this call too.
            return delegate.getResponseCode();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getResponseMessage() {
        try {
            return delegate.getResponseMessage();
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public URL getURL() {
        return delegate.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        delegate.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        delegate.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    @SuppressLint("NewApi")
    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        delegate.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setRequestMethod(String method) {
        try {
            // ProtocolException, for example an unsupported method name, is rethrown unchanged.
            delegate.setRequestMethod(method);
        } catch (ProtocolException t) {
            throw sneakyThrow(t);

        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // Callers that log the connection see the delegate's description, not the wrapper's.
        return delegate.toString();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }


    @Override
    public Object getContent(Class[] types) {
        try {
            return delegate.getContent(types);
        } catch (IOException t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getHeaderField(int pos) {
        return delegate.getHeaderField(pos);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        // nop
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
