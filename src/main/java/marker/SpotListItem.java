package marker;

import app.model.Spot;

/**
 * One row of the near-spot list: the spot, the name of its title, and how far it is from here.
 */
public class SpotListItem
{
  private final Spot spot;
  private final String title;
  private final int minutes;
  private final int distance;

  public SpotListItem(Spot spot, String title, int minutes, int distance) {
    this.spot = spot;
    this.title = title;
    this.minutes = minutes;
    this.distance = distance;
  }

  public Spot getSpot() {
    return spot;
  }

  public String getTitle() {
    return title;
  }

  /** Walking time in minutes. */
  public int getMinutes() {
    return minutes;
  }

  /** Distance in meters. */
  public int getDistance() {
    return distance;
  }
}
