import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A scrollable panel for displaying a map image with optional line overlays,
 * using a standard BufferedImage and basic Swing components.
 */
public class MapScrollPanel extends JPanel implements Scrollable {

    private BufferedImage _mapImage = null;

    private int[] _lineCoordinates = null;

    public MapScrollPanel(BufferedImage map) {
        super();
        setMapImage(map);
    }

    public MapScrollPanel() {
        super();
    }

    public void setMapImage(BufferedImage map) {
        _mapImage = map;
        // The scroll pane sizes its scrollable area from this preferred size, so the whole image
        // can be scrolled to. A null map throws NullPointerException here.
        setPreferredSize(new Dimension(_mapImage.getWidth(), _mapImage.getHeight()));
        // Lays out and paints the new map on a panel that is already shown.
        revalidate();
        repaint();
    }

    public void setLineCoordinates(int[] coordinates) throws IllegalArgumentException {
        // Each line needs four values (x1, y1, x2, y2). An empty array passes and draws nothing; a
        // null array throws NullPointerException.
        if (coordinates.length % 4 != 0) {
            throw new IllegalArgumentException("must include four coordinates values per line");
        }
        _lineCoordinates = coordinates;
        // Paints the new lines on a panel that is already shown.
        repaint();
    }

    /**
     * Draws $_mapImage to the screen at its original size.
     * 
     * If $_lineCoordinates is not null, draws lines according to the given
     * coordinates. If the list contains (x1, y1, x2, y2, x1, y1, x2, y2)
     * then it draws lines from (x1,y1) to (x2,y2), then (x1,y1) to (x2,y2).
     * 
     * @param g the Graphics object to draw to; must be a java.awt.Graphics2D object.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (_mapImage == null) {
            return;
        }

        // The cast is needed for setStroke; Swing passes a Graphics2D here.
        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(_mapImage, 0, 0, null);

        if (_lineCoordinates == null) {
            return;
        }

        if (_lineCoordinates.length == 0) {
            return;
        }

        // Draw lines on the graphics object we've drawn the map to

        // Save the current line drawing style
        Color savedColor = g2.getColor();
        Stroke savedStroke = g2.getStroke();

        // set the line drawing style
        g2.setColor(Color.BLUE);
        g2.setStroke(new BasicStroke(3));

        // Steps four values per line; i + 3 stays in range because the length is a multiple of 4.
        // For example, 8 values give i = 0 and 4, so two lines are drawn.
        for (int i = 0; i < _lineCoordinates.length; i += 4) {
            g.drawLine(_lineCoordinates[i], _lineCoordinates[i + 1], _lineCoordinates[i + 2],
                    _lineCoordinates[i + 3]);
        }

        // Restored so later painting with this Graphics is not drawn blue and 3 pixels wide.
        g2.setColor(savedColor);
        g2.setStroke(savedStroke);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
            int direction) {
        // Each page scroll moves a fixed 50 pixels in either direction and orientation.
        return 50;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Returning false keeps the panel at image size, so the scroll pane shows scroll bars
        // instead of squeezing the panel.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
            int direction) {
        return 50;
    }
}
