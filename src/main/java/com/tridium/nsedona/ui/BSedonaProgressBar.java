/*
 * Horizontal progress widget that fills a bar in proportion to its value within min and max, and
 * overlays diagonal stripes that shift each time animate() is called. setValue clamps into that
 * range, fires valueChanged and repaints.
 */
package com.tridium.nsedona.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

/**
 * SedonaProgressBar
 */
public class BSedonaProgressBar extends BWidget {

  /**
   * min
   */
  public static final Property min = newProperty(0, 0, null);

  /**
   * max
   */
  public static final Property max = newProperty(0, 100, null);

  /**
   * valueChanged
   */
  public static final Topic valueChanged = newTopic(0, null);

  public double getMin() { return getDouble(min); }

  public void setMin(double v) { setDouble(min, v, null); }

  public double getMax() { return getDouble(max); }

  public void setMax(double v) { setDouble(max, v, null); }

  public void fireValueChanged(BWidgetEvent event) { fire(valueChanged, event, null); }

  public Type getType() { return TYPE; }

  public void computePreferredSize() { setPreferredSize(200.0, 20.0); }

  /**
   * The offset steps 0, 4, 8, 12 and wraps to 0, matching the 16 pixel stripe spacing, so repeated
   * calls make the stripes appear to slide.
   */
  public void animate() { stripeOffset += 4; if (stripeOffset >= 16) stripeOffset = 0; repaint(); }

  public void paint(Graphics g) {
    double w = getWidth(), h = getHeight();
    // Filled width in pixels, e.g. min 0, max 100, value 25 and width 200 give 0.25 × 200 = 50.
    int perc = (int)(getPercentComplete() * w);

    BBrush bgBrush = BBrush.make("#" + 'e' + 'e' + 'e');
    BBrush stripeBrush = BBrush.make("#" + '6' + '6' + '9');
    BBrush barBrush = BBrush.make("#" + '9' + '9' + 'c');

    // bg
    g.setBrush(bgBrush);
    g.fillRect(0, 0, w, h);

    // progress bar
    g.push();
    try
    {
      // The clip keeps the stripes inside the filled part.
      g.clip(0, 0, perc, h);
      g.setBrush(barBrush);
      g.fillRect(0, 0, perc, h);

      // stripes
      g.setBrush(stripeBrush);
      // Starting at -(h+16) lets stripes that start left of the origin still cover the left edge;
      // each stripe is nine adjacent lines rising h pixels to the right, repeated every 16 pixels.
      for (int i=-(int)(h+16); i<perc; i+=16)
      {
        int x = i + stripeOffset;
        g.strokeLine(x+0, h, x+h+0, 0);
        g.strokeLine(x+1, h, x+h+1, 0);
        g.strokeLine(x+2, h, x+h+2, 0);
        g.strokeLine(x+3, h, x+h+3, 0);
        g.strokeLine(x+4, h, x+h+4, 0);
        g.strokeLine(x+5, h, x+h+5, 0);
        g.strokeLine(x+6, h, x+h+6, 0);
        g.strokeLine(x+7, h, x+h+7, 0);
        g.strokeLine(x+8, h, x+h+8, 0);
      }
    }
    finally { g.pop(); }

    g.setBrush(BColor.black);
    // Drawn after pop, so the border spans the whole widget rather than the clipped area.
    g.strokeRect(0, 0, w-1, h-1);
  }

  /**
   * Get the value.
   */
  public double getValue() {
    return value;
  }

  /**
   * Set the value, clamped to the range between min and max.
   */
  public void setValue(double value) {
    // E.g. with max 100, setValue(150) stores 100.
    if (value < getMin()) value = getMin();
    else if (value > getMax()) value = getMax();
    this.value = value;
    fireValueChanged(null);
    repaint();
  }

  public double getPercentComplete() {
    return (getValue() - getMin()) / (getMax() - getMin());
  }

  private double value;
  private int stripeOffset;
  private void init()
  {
    value = 0.0;
    stripeOffset = 0;
  }

  public BSedonaProgressBar()
  {
    init();

  }

  /**
   * The value set by init stays 0 and is not clamped to the new range.
   */
  public BSedonaProgressBar(double min, double max)
  {
    this();
    setMin(min);
    setMax(max);
  }

  public static final Type TYPE;
  static {
    TYPE = Sys.loadType(BSedonaProgressBar.class);
  }
}
