/*
 * Holds a mutable width and height, both 0 until the setters are called.
 */
package marker;

public class Dimensions {

  private int width = 0;
  private int height = 0;

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

}
