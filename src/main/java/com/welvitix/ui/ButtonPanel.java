/*
 * Lays out a fixed number of buttons in a BoxLayout row or column. Glue before the first button or
 * after the last one sets the alignment, and 7-pixel struts sit between the buttons. Callers must
 * add exactly buttonCount buttons, or the closing glue is never added. An orientation other than
 * HORIZONTAL or VERTICAL keeps the panel's default layout and adds no spacers.
 */
package com.welvitix.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel
{
   /**
    * Expected total; both the strut between buttons and the closing glue depend on it.
    */
   private int m_buttonCount;
   /**
    * Starts at 0 and is incremented before use, so it holds the 1-based position of the button
    * being added.
    */
   private int m_currentButton = 0;
   private int m_align;

   public static final int HORIZONTAL = 0;
   public static final int VERTICAL = 1;

   public static final int LEFT = 2;
   public static final int TOP = 3;
   public static final int CENTER = 4;
   public static final int BOTTOM = 5;
   public static final int RIGHT = 6;

   private int m_orientation;

   public ButtonPanel(int buttonCount, int orientation, int alignment)
   {
      m_buttonCount = buttonCount;
      m_align = alignment;
      m_orientation = orientation;

      switch (orientation)
      {
         case HORIZONTAL:
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            break;
         case VERTICAL:
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            break;
         default:
      }
   }

   public void addButton(JButton button)
   {
      m_currentButton++;

      // Only CENTER, BOTTOM and RIGHT are above TOP, so only these get leading glue, which pushes
      // the buttons toward the far end.
      if (m_currentButton == 1 && m_align > TOP)
      {
         switch (m_orientation)
         {
            case HORIZONTAL:
               add(Box.createHorizontalGlue());
               break;
            case VERTICAL:
               add(Box.createVerticalGlue());
               break;
            default:
         }
      }

      add(button);

      // If not a MacOS, allow the standard spacing

      if (System.getProperty("mrj.version") == null)
      {
         // Struts go only between buttons; with a count of 3, struts follow the first and second
         // buttons but not the third.
         if (m_currentButton < m_buttonCount)
         {
            switch (m_orientation)
            {
               case HORIZONTAL:
                  add(Box.createHorizontalStrut(7));
                  break;
               case VERTICAL:
                  add(Box.createVerticalStrut(7));
                  break;
               default:
            }
         }
      }

      // LEFT, TOP and CENTER are below BOTTOM and get trailing glue. CENTER gets glue on both
      // sides, so the group sits in the middle.
      if (m_currentButton == m_buttonCount && m_align < BOTTOM)
      {
         switch (m_orientation)
         {
            case HORIZONTAL:
               add(Box.createHorizontalGlue());
               break;
            case VERTICAL:
               add(Box.createVerticalGlue());
               break;
            default:
         }
      }
   }
}
