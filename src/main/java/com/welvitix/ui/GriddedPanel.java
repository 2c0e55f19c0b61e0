/*
 * JPanel on a GridBagLayout that places components by row and column, with fixed insets and
 * weights derived from the fill mode.
 */
package com.welvitix.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that places components on a GridBagLayout by row and column.
 */
public class GriddedPanel extends JPanel
{
   /**
    * Each cell gets 2 pixels of padding on every side.
    */
   private static final Insets INSETS = new Insets(2, 2, 2, 2);

   public GriddedPanel()
   {
      super(new GridBagLayout());
   }

   /**
    * Adds c at row and col, spanning width columns and height rows. Filled components take the
    * extra space in the directions they fill.
    */
   public void addComponent(JComponent c, int row, int col, int width, int height, int anchor, int fill)
   {
      // A component that fills horizontally, or both ways, takes weight 1 in x, so it absorbs
      // extra width; HORIZONTAL gives weights (1, 0).
      double weightX = (fill == GridBagConstraints.HORIZONTAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
      double weightY = (fill == GridBagConstraints.VERTICAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
      // GridBagConstraints takes x first, so col goes in before row.
      add(c, new GridBagConstraints(col, row, width, height, weightX, weightY, anchor, fill, INSETS, 0, 0));
   }
}
