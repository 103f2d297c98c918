import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A basic Swing application for viewing a map; the map is contained in the image named
 * by $HYRULE_MAP_IMAGE_FILENAME, which should be in the current directory. To view the
 * map, execute the "main" method of this program.
 * 
 * Optionally, coordinates can be supplied that draw lines over the loaded map image.
 * They specify the two ends of the line, given as x1, y1, x2, y2
 * 
 * Examples:
 * 
 * java MapViewer
 *   displays a map of Hyrule, using the image name.
 *      
 * java MapViewer 2210 190 1038 220 1845 190 937 220
 *   draws lines from (2210,190) to (1038, 220)
 *            then from (1845,190) to (937, 220)
 *   and displays the map 
 */
public class MapViewer extends JFrame {

    public static final String HYRULE_MAP_IMAGE_FILENAME = "hyrule.png";

    private BufferedImage _hyruleMapImage = null;

    private MapScrollPanel _mapScrollPanel;

    public MapViewer() throws IOException {
        super("Map Viewer");

        // This throws IOException if the file cannot be read. If no reader handles the format, the
        // result is null and MapScrollPanel throws NullPointerException.
        _hyruleMapImage = ImageIO.read(new File(HYRULE_MAP_IMAGE_FILENAME));

        _mapScrollPanel = new MapScrollPanel(_hyruleMapImage);

        this.add(new JScrollPane(_mapScrollPanel));

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // This is only the starting window size; the scroll pane gives access to the rest of the
        // map.
        this.setSize(1024, 768);

        this.setVisible(true);
    }

    public void setLineCoordinates(int[] coordinates) throws IllegalArgumentException {
        _mapScrollPanel.setLineCoordinates(coordinates);
    }

    public void setLineCoordinates(Integer[] coordinates)
            throws IllegalArgumentException {
        int[] intCoords = new int[coordinates.length];

        for (int i = 0; i < coordinates.length; i++) {
            // Auto-unboxing throws NullPointerException if any element is null.
            intCoords[i] = coordinates[i];
        }

        setLineCoordinates(intCoords);
    }

    public static void main(String[] args) {
        try {
            MapViewer ui = new MapViewer();

            // With no arguments, the map is shown without lines.
            if (args.length > 0) {
                int lineCoords[] = new int[args.length];

                for (int i = 0; i < args.length; i++) {
                    // A non-numeric argument throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so the second catch below handles it.
                    lineCoords[i] = Integer.parseInt(args[i]);
                }

                ui.setLineCoordinates(lineCoords);
            }
        } catch (IOException ex) {
            System.err.println("Error loading map viewer: " + ex);
        } catch (IllegalArgumentException ex) {
            // This catch reports both non-numeric arguments and a count that is not a multiple of
            // four.
            System.err.println("Error reading line coordinates: " + ex);
        }

    }
}
