/*
 * Paints table header cell borders by stretching a fixed-height strip of another border's
 * rendering over the whole cell. The first constructor call captures the UIManager's current
 * header border into a static field that all instances share. paintBorder either delegates to that
 * border, or renders it off-screen, crops a strip from the middle, scales the strip to the cell
 * and repaints the component's content on top.
 */
package apple.dts.workarounds;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class ImageHeaderBorder extends AbstractBorder {


    /**
     * Height of the strip cut from the off-screen rendering; cells shorter than this skip the
     * image path and use the captured border directly.
     */
    static final int HEADER_HEIGHT = 15;
    /**
     * Set only by the first constructor call, so an instance must be created before it replaces
     * TableHeader.cellBorder in UIManager.
     */
    private static Border originalBorder;

    static boolean STD = false;
    private static boolean WRITE_IMG = false;

    public ImageHeaderBorder() {
        if (originalBorder == null) {
            originalBorder = (Border)UIManager.get("TableHeader.cellBorder");
        }
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        if (STD || height < HEADER_HEIGHT) {
            originalBorder.paintBorder(c, g, x, y, width, height);
        } else {

            String headerText = null;

            // The text is held aside while the border is rendered into the image, then put back
            // before the component UI repaints over the strip; other component types keep their
            // text throughout.
            if (c instanceof JLabel) {
                headerText = ((JLabel)c).getText();
                ((JLabel)c).setText(null);
            } else if (c instanceof JTextComponent) {
                headerText = ((JTextComponent)c).getText();
                ((JTextComponent)c).setText(null);
            }

            BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().
                getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(
                    width, height);

            Graphics imageGraphics = image.getGraphics();
            originalBorder.paintBorder(c, imageGraphics, x, y, width, height);
            imageGraphics.dispose();

            // Centres the strip and rounds an odd margin up: height 20 gives a margin of 5, so
            // subY = 5/2 + 1 = 3 and rows 3 to 17 are kept.
            int subY = height-HEADER_HEIGHT;
            if (subY % 2 == 0) { // even
                subY /= 2;
            } else { // odd
                subY = (subY / 2) + 1;
            }

            BufferedImage subImage = image.getSubimage(0, subY, width, HEADER_HEIGHT);
            g.drawImage(subImage, x, y, width, height, null, c);


            if (WRITE_IMG) {
                try {
                    File f = new File(System.getProperty("user.home")+ File.separator + "Desktop" + File.separator + System.currentTimeMillis() + ".png");
                    System.out.println("Writing image to " + f + " for sanity check");
                    ImageIO.write(subImage, "png", f);
                    // Cleared only after a successful write, so one image is written; a failure
                    // leaves the flag set and retries on the next paint.
                    WRITE_IMG = false;
                } catch (Exception e) {
                    System.out.println("ownage:");
                    e.printStackTrace();
                }
            }


            if (c instanceof JLabel) {
                ((JLabel)c).setText(headerText);
                ((JLabel)c).getUI().paint(g, (JComponent)c); // this is bad to do, but i can't think of another way ?
            } else if (c instanceof JTextComponent) {
                ((JTextComponent)c).setText(headerText);
                ((JTextComponent)c).getUI().paint(g, (JComponent)c); // this is bad to do, but i can't think of another way ?
            }

        }

    }
}
