/*
 * Describes one AR list entry. It is either a MyAr item built from a timestamp or a download
 * record, or a typed preset carrying two icon ids that pick chooses between.
 */
package marker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.DownloadRequest;

public class ArItem
{
  public enum ArType {
    MyAr,
    SpotAr,
    RecentlyUsedAr,
  }

  private final ArType type;
  private final Long timestamp;
  private final DownloadRequest record;
  private final int firstValue;
  private final int secondValue;

  /**
   * No record is attached, both icon values are 0, and the timestamp may be null.
   */
  public ArItem(@Nullable Long timestamp) {
    this.timestamp = timestamp;
    this.record = null;
    this.type = ArType.MyAr;
    this.firstValue = 0;
    this.secondValue = 0;
  }

  public ArItem(@NonNull DownloadRequest record) {
    this.timestamp = (long) record.getTimestamp();
    this.record = record;
    this.type = ArType.MyAr;
    this.firstValue = 0;
    this.secondValue = 0;
  }

  public ArItem(ArType type, int iconId, int iconOnId) {
    this.timestamp = null;
    this.record = null;
    this.type = type;
    this.firstValue = iconId;
    this.secondValue = iconOnId;
  }

  public ArType getType() {
    return type;
  }

  /**
   * Returns the second value when on, else the first; for example ArItem(SpotAr, 5, 6).pick(true)
   * gives 6, and MyAr items give 0 either way.
   */
  public int pick(boolean on) {
    return on ? secondValue : firstValue;
  }

  @Nullable
  public Long getTimestamp() {
    return timestamp;
  }

  @Nullable
  public DownloadRequest getRecord() {
    return record;
  }
}
