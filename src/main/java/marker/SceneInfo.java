/*
 * Holds scene data in one of two forms. One wraps an ArDetail, leaving timestamp 0 and title,
 * subtitle and url null; the other carries those values directly with a null source, so getSource
 * returning null tells the forms apart.
 */
package marker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ArDetail;

public class SceneInfo
{
  private final ArDetail source;
  private final long timestamp;
  private final String title;
  private final String subtitle;
  private final String url;

  public SceneInfo(@NonNull ArDetail scene) {
    this.source = scene;
    this.timestamp = 0;
    this.title = null;
    this.subtitle = null;
    this.url = null;
  }

  /**
   * name becomes the title, ar the subtitle and markerUrl the url.
   */
  public SceneInfo(long timestamp, @NonNull String name, @Nullable String ar, @Nullable String markerUrl) {
    this.source = null;
    this.timestamp = timestamp;
    this.title = name;
    this.subtitle = ar;
    this.url = markerUrl;
  }

  @Nullable
  public ArDetail getSource() {
    return source;
  }

  @Nullable
  public String getTitle() {
    return title;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Nullable
  public String getUrl() {
    return url;
  }

  @Nullable
  public String getSubtitle() {
    return subtitle;
  }
}
