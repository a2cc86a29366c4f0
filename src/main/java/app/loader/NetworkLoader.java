/*
 * Sends JSON and file requests through a shared Volley queue and turns each reply into success or
 * failure. Most request methods build the URL on the application's API base and create a request
 * whose headers gain os, app-version and isdebug. Each request gets a single 15-second attempt, is
 * tagged with this loader so cancelAll can find it, and then fires onRequestStarted. Replies come
 * back through onResponse or onErrorResponse. These check the body's "result" field, report each
 * stage to the optional callback, and end in the onSuccess or onFailure hooks that subclasses
 * override.
 */
package app.loader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import app.util.Logger;

import jp.quameto.anitrip.ButaimeguriApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON の通信を実施する共通クラス。
 */
public abstract class NetworkLoader<T extends NetworkLoader.ResultListener> {
  /**
   * Bound for the listener type T that setListener, setWeakListener and getListener work with.
   */
  public interface ResultListener {
    void onSuccess(@NonNull NetworkLoader requester, Request<JSONObject> request, @NonNull JSONObject response);
    void onError(@NonNull NetworkLoader requester, Request<JSONObject> request, @NonNull Exception error);
  }

  /**
   * Stage notifications for one loader. Each one is sent only while a callback is set.
   */
  public interface NetworkLoaderCallback {
    void onCancelled(@NonNull NetworkLoader requester);
    void onRequestStarted(@NonNull NetworkLoader requester);
    void onResponseStarted(@NonNull NetworkLoader requester);
    void onResultCode(@NonNull NetworkLoader requester, final int result);
    void onParseError(@NonNull NetworkLoader requester, @Nullable JSONException error);
    void onError(@NonNull NetworkLoader requester, @Nullable Integer statusCode, @NonNull VolleyError error);
  }

  /**
   * Null until setListener or setWeakListener is called. The holder decides whether the listener
   * is kept strongly or only weakly.
   */
  private WeakHolder<T> listener;
  private final RequestQueue queue;
  /**
   * Both method references are created once and shared by every request this loader builds, so all
   * replies land in onResponse or onErrorResponse.
   */
  private final Response.Listener<JSONObject> successListener = this::onResponse;
  private final Response.ErrorListener errorListener = this::onErrorResponse;
  /**
   * Each notify method copies this into a local before the null check, so the value that is
   * checked is the one that gets called.
   */
  private NetworkLoaderCallback callback;

  public NetworkLoader() {
    // Uses the application-wide queue, so loaders built this way share one queue and cancelAll
    // relies on tags to tell their requests apart.
    this(ButaimeguriApplication.getRequestQueue());
  }

  /**
   * Package-private so a different queue can be injected.
   */
  NetworkLoader(@NonNull RequestQueue queue) {
    this.queue = queue;
  }

  /**
   * Empty by default. On a failed reply onResponse and onErrorResponse call this once. Request is
   * null when it could not be recovered from the reply or error.
   */
  public void onFailure(@Nullable Request<JSONObject> request, @NonNull Exception error) {
  }

  public void onSuccess(@Nullable Request<JSONObject> request, @NonNull JSONObject response) {
  }

  /**
   * Runs only in debug mode. It indents the JSON by 4 spaces, and if toString(4) throws it falls
   * back to the compact form.
   */
  private void logResponse(final JSONObject response) {
    if (!ButaimeguriApplication.isDebugMode())
      return;
    if (response == null) {
      Logger.verbose("NewLoaderHelper", "null");
      return;
    }
    try {
      final String json = response.toString(4);
      Logger.verbose("NewLoaderHelper", json);
    } catch (final JSONException ignore) {
      Logger.verbose("NewLoaderHelper", response.toString());
    }
  }

  @NonNull
  private JsonRequest createJsonRequest(int method, String url, @Nullable JSONObject body) {
    // The anonymous subclass overrides getHeaders, so every JSON request carries the extra headers
    // from addHeaders.
    return new JsonRequest(method, url, body, successListener, errorListener) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return addHeaders(super.getHeaders());
      }
    };
  }

  @NonNull
  private FileRequest createFileRequest(int method, String url, @Nullable JSONObject body, File file) {
    return new FileRequest(method, url, body, file, successListener, errorListener) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return addHeaders(super.getHeaders());
      }
    };
  }

  @NonNull
  private Map<String, String> addHeaders(final Map<String, String> headers) {
    // Copies into a new map rather than changing the superclass's map. The three puts overwrite
    // any same-named headers already present.
    final Map<String, String> newHeaders = new HashMap<>(headers);
    newHeaders.put("os", "Android");
    newHeaders.put("app-version", ButaimeguriApplication.getAppVersion());
    newHeaders.put("isdebug", ButaimeguriApplication.isDebugMode() ? "1" : "0");
    return newHeaders;
  }

  private RetryPolicy createRetryPolicy() {
    // 15000 ms timeout, 0 retries, backoff multiplier 0, so a request that times out fails at once
    // instead of being resent.
    return new DefaultRetryPolicy(15000, 0, 0);
  }

  /**
   * Success means "result" equals 1. For example {"result":1} gives true and {"result":2} gives
   * false. A body without "result" makes getInt throw JSONException.
   */
  private boolean isSuccess(@Nullable JSONObject response) throws JSONException {
    if (response == null) {
      Logger.error("NewLoaderHelper", "response.data is null");
      return false;
    }
    return getResultCode(response) == 1;
  }

  private void onResponse(JSONObject data) {
    Request<JSONObject> request = null;
    // The request is recovered only from a JsonResponse; otherwise listeners get null, so their
    // request parameter may be null.
    if (data instanceof JsonResponse)
      request = ((JsonResponse) data).getRequest();
    // Sent before any other check, so the callback hears onResponseStarted even for null or
    // unparsable data.
    notifyResponseStarted();
    logResponse(data);
    // Null data is handled here, so the null branch in isSuccess is not reached from this path.
    if (data == null) {
      onFailure(request, new Exception("Invalid network response."));
      return;
    }
    try {
      if (isSuccess(data))
        onSuccess(request, data);
      else {
        // A non-1 code is reported to the callback before the failure hook runs. For example
        // {"result":3} gives onResultCode(3) and then onFailure.
        notifyResultCode(getResultCode(data));
        onFailure(request, new Exception("Invalid Response Result code"));
      }
    } catch (JSONException e) {
      notifyParseError(e);
      onFailure(request, e);
    }
  }

  /**
   * Every path ends in exactly one onFailure call with the original error. No network response
   * gives onError with a null status. A response with no body gives onError with its status code.
   * A JSON body reports its result code instead.
   */
  private void onErrorResponse(VolleyError error) {
    Request<JSONObject> request = null;
    // The request is recovered only from the application's VolleyError subclass, and stays null
    // for plain Volley errors.
    if (error instanceof jp.quameto.anitrip.helper.loader.VolleyError)
      request = ((jp.quameto.anitrip.helper.loader.VolleyError) error).getRequest();
    notifyResponseStarted();

    final NetworkResponse response = error.networkResponse;
    if (response == null) {
      notifyError(null, error);
      onFailure(request, error);
      return;
    }

    final int statusCode = response.statusCode;
    final byte[] data = response.data;
    if (data == null) {
      notifyError(statusCode, error);
      onFailure(request, error);
      return;
    }

    try {
      // The body is decoded as UTF-8. A non-JSON body, or JSON without "result", throws
      // JSONException and falls back to onError with the HTTP status. For example, a 500 reply
      // with {"result":4} gives onResultCode(4).
      String json = new String(data, Charset.forName("UTF-8"));
      final JSONObject jsonObj = new JSONObject(json);
      notifyResultCode(getResultCode(jsonObj));
      Logger.verbose("NewLoaderHelper", jsonObj.toString());
    } catch (JSONException e) {
      notifyError(statusCode, error);
    }
    onFailure(request, error);
  }

  private void notifyError(@Nullable Integer statusCode, @NonNull VolleyError error) {
    NetworkLoaderCallback cb = callback;
    if (cb != null)
      cb.onError(this, statusCode, error);
  }

  private void notifyParseError(@Nullable JSONException error) {
    NetworkLoaderCallback cb = callback;
    if (cb != null)
      cb.onParseError(this, error);
  }

  private void notifyCancelled() {
    NetworkLoaderCallback cb = callback;
    if (cb != null)
      cb.onCancelled(this);
  }

  private void notifyResponseStarted() {
    NetworkLoaderCallback cb = callback;
    if (cb != null)
      cb.onResponseStarted(this);
  }

  private void notifyRequestStarted() {
    NetworkLoaderCallback cb = callback;
    if (cb != null)
      cb.onRequestStarted(this);
  }

  private void notifyResultCode(int resultCode) {
    NetworkLoaderCallback cb = callback;
    if (cb != null)
      cb.onResultCode(this, resultCode);
  }

  private int getResultCode(@Nullable JSONObject response) throws JSONException {
    // Throws an unchecked exception for null, which the JSONException catches in the callers do
    // not intercept.
    if (response == null)
      throw new IllegalArgumentException("Network response is null.");
    return response.getInt("result");
  }

  public Request<JSONObject> delete(@NonNull String url, @NonNull String path) {
    // The url is relative to the API base, and path becomes the query string through buildUrl.
    url = buildUrl(ButaimeguriApplication.getApiUrl() + url, path);

    Logger.verbose("NewLoaderHelper", "DELETE:" + url);

    final JsonRequest request = createJsonRequest(Request.Method.DELETE, url, null);
    request.setRetryPolicy(createRetryPolicy());
    request.setTag(this);
    queue.add(request);
    // Sent after the request is queued, so onRequestStarted means the request is already in the
    // queue.
    notifyRequestStarted();
    return request;
  }

  @Nullable
  public T getListener() {
    WeakHolder<T> holder = listener;
    // Returns null if no listener was set, or if a weakly held one has been collected.
    return holder != null ? holder.get() : null;
  }

  public Request<JSONObject> get(@NonNull String url, @Nullable String path) {
    // For example, get("/spots", "id=3") requests apiUrl + "/spots?id=3". A null or empty path
    // adds no "?".
    url = buildUrl(ButaimeguriApplication.getApiUrl() + url, path);
    Logger.verbose("NewLoaderHelper", "GET:" + url);
    final JsonRequest request = createJsonRequest(Request.Method.GET, url, null);
    request.setRetryPolicy(createRetryPolicy());
    request.setTag(this);
    queue.add(request);
    notifyRequestStarted();
    return request;
  }

  public Request<JSONObject> getRaw(@NonNull String url, @Nullable String path) {
    // Unlike get, the url is used as given with no API base. A non-null path is appended even when
    // it is empty, so "" yields a trailing "?".
    if (path != null)
      url = url + "?" + path;

    Logger.verbose("NewLoaderHelper", "GET:" + url);

    final JsonRequest request = createJsonRequest(Request.Method.GET, url, null);
    request.setRetryPolicy(createRetryPolicy());
    request.setTag(this);
    queue.add(request);
    notifyRequestStarted();
    return request;
  }

  /**
   * Appends path verbatim as the query, with no encoding. Subclasses may override this to change
   * URL building for get and delete.
   */
  protected String buildUrl(@NonNull String url, @Nullable String path) {
    if (path != null && !path.isEmpty())
      url = url + "?" + path;
    return url;
  }

  public void cancelAll() {
    // Matches by tag identity, so only requests queued by this loader instance are cancelled.
    queue.cancelAll(new RequestQueue.RequestFilter() {
      @Override
      public boolean apply(Request<?> request) {
        return request.getTag() == NetworkLoader.this;
      }
    });
    // Sent even when no request matched the filter.
    notifyCancelled();
  }

  public void setCallback(@Nullable NetworkLoaderCallback cb) {
    // Passing null stops all stage notifications.
    callback = cb;
  }

  @SuppressWarnings("unchecked")
  public void setWeakListener(@NonNull WeakReference<T> listener) {
    // The raw WeakHolder picks the WeakReference constructor, so only a weak reference is kept and
    // the listener may vanish once nothing else holds it.
    this.listener = new WeakHolder(listener);
  }

  @SuppressWarnings("unchecked")
  public void setListener(@NonNull T listener) {
    // Activities and Fragments must be passed through setWeakListener. Any other listener goes to
    // the holder's object constructor, which keeps it strongly reachable.
    if (listener instanceof Activity || listener instanceof Fragment) {
      throw new IllegalArgumentException("'listener' parameter should be WeakReference.");
    }
    this.listener = new WeakHolder(listener);
  }

  public Request<JSONObject> sendFile(@NonNull String path, @Nullable JSONObject reqData, @NonNull String filePath, boolean useNewApi) {
    String url = path;
    url = ButaimeguriApplication.getApiUrl() + url;

    Logger.verbose("NewLoaderHelper", (useNewApi ? "POST:" : "PUT:") + url);

    final File file = new File(filePath);
    // useNewApi chooses POST when true and PUT when false, for both files and JSON. The URL gets
    // no query string.
    int method = useNewApi ? Request.Method.POST : Request.Method.PUT;
    final FileRequest request = createFileRequest(method, url, reqData, file);
    request.setRetryPolicy(createRetryPolicy());
    request.setTag(this);
    queue.add(request);
    notifyRequestStarted();
    return request;
  }

  public Request<JSONObject> sendJson(@NonNull String path, @Nullable JSONObject reqData, boolean useNewApi) {
    String url = path;
    url = ButaimeguriApplication.getApiUrl() + url;

    Logger.verbose("NewLoaderHelper", (useNewApi ? "POST:" : "PUT:") + url);

    int method = useNewApi ? Request.Method.POST : Request.Method.PUT;
    // reqData may be null, in which case the request is created with a null body.
    final JsonRequest request = createJsonRequest(method, url, reqData);
    request.setRetryPolicy(createRetryPolicy());
    request.setTag(this);
    queue.add(request);
    notifyRequestStarted();
    return request;
  }
}
