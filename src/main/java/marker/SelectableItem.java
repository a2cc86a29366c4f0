/*
 * Pairs a diary entry with a selection flag that starts false; the no-argument constructor leaves
 * the entry null.
 */
package marker;

import app.model.Diary;

public class SelectableItem
{
  private Diary item;
  private boolean selected = false;

  public SelectableItem() {
    this(null);
  }
  public SelectableItem(Diary item) {
    this.item = item;
  }

  public Diary getItem() {
    return item;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

}
