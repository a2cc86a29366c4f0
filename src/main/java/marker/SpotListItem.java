package marker;

import androidx.annotation.NonNull;

import app.model.Spot;

/**
 * One row of the near-spot list: the spot, its title's name, and how far it is (metres and
 * minutes on foot).
 */
public class SpotListItem {
  private final Spot spot;
  private final String title;
  private final int minutes;
  private final int distance;

  public SpotListItem(@NonNull Spot spot, String title, int minutes, int distance) {
    this.spot = spot;
    this.title = title;
    this.minutes = minutes;
    this.distance = distance;
  }

  @NonNull
  public Spot getSpot() {
    return spot;
  }

  public String getTitle() {
    return title;
  }

  public int getDistance() {
    return distance;
  }

  public int getMinutes() {
    return minutes;
  }
}
