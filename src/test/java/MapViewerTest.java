/*
 * Checks MapViewer and MapScrollPanel against the map image, which is read once before any test.
 * Most tests start the viewer through main with an argument array, find the frame it shows, and
 * paint its panel into an image the size of the map. They then compare chosen pixels with the map
 * file or with blue. Other tests sample real screen pixels through a Robot, or run the viewer in a
 * separate JVM to see how it fails. Frames are disposed after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the viewer in real windows, so it needs a display (Xvfb on CI). */
public class MapViewerTest {

    /**
     * Packed ARGB int, so it can be compared directly with getRGB on the TYPE_INT_ARGB image that
     * paint returns.
     */
    private static final int BLUE = Color.BLUE.getRGB();

    // The first example line of MapViewer's doc comment, and its midpoint.
    private static final String[] EXAMPLE =
            { "2210", "190", "1038", "220", "1845", "190", "937", "220" };
    /**
     * (2210+1038)/2 = 1624 and (190+220)/2 = 205.
     */
    private static final int MID_X = 1624, MID_Y = 205;

    /**
     * Disposed frames can still be listed by Frame.getFrames, so startMain only accepts a visible
     * viewer.
     */
    @After
    public void disposeFrames() {
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    /**
     * Expects main to have made the frame visible before it returns, and returns the first visible
     * MapViewer it finds.
     */
    private static MapViewer startMain(String... args) {
        MapViewer.main(args);
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MapViewer && frame.isVisible()) {
                return (MapViewer) frame;
            }
        }
        throw new AssertionError("main showed no MapViewer");
    }

    private static JScrollPane scrollPaneOf(MapViewer viewer) {
        // Assumes the scroll pane is the first child of the content pane.
        return (JScrollPane) viewer.getContentPane().getComponent(0);
    }

    private static MapScrollPanel panelOf(MapViewer viewer) {
        return (MapScrollPanel) scrollPaneOf(viewer).getViewport().getView();
    }

    private static BufferedImage paint(MapScrollPanel panel) {
        // Sizing the panel to the map lets it paint fully even when no layout has given it a size.
        // Pixels it leaves unpainted stay transparent 0.
        panel.setSize(map.getWidth(), map.getHeight());
        BufferedImage out = new BufferedImage(map.getWidth(), map.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        panel.paint(g);
        g.dispose();
        return out;
    }

    private static BufferedImage map;

    @BeforeClass
    public static void readMap() throws Exception {
        // Resolved against the working directory, like the viewer's own load.
        map = ImageIO.read(new File(MapViewer.HYRULE_MAP_IMAGE_FILENAME));
    }

    @Test
    public void showsMapAtFullSizeInScrollableWindow() {
        MapViewer viewer = startMain();
        assertEquals("Map Viewer", viewer.getTitle());
        assertEquals(new Dimension(1024, 768), viewer.getSize());
        assertEquals(new Dimension(map.getWidth(), map.getHeight()), panelOf(viewer).getPreferredSize());
        // The preferred width is wider than the 1024-wide window, so a horizontal scroll bar is
        // expected.
        assertTrue(scrollPaneOf(viewer).getHorizontalScrollBar().isVisible());
        assertEquals(map.getRGB(MID_X, MID_Y), paint(panelOf(viewer)).getRGB(MID_X, MID_Y));
    }

    @Test
    public void drawsLinesFromCommandLine() {
        BufferedImage shown = paint(panelOf(startMain(EXAMPLE)));
        assertEquals(BLUE, shown.getRGB(MID_X, MID_Y));
        // (1845+937)/2 = 1391 and (190+220)/2 = 205.
        assertEquals(BLUE, shown.getRGB(1391, 205)); // midpoint of the second line
        assertEquals(BLUE, shown.getRGB(MID_X, MID_Y + 1)); // 3 px wide
        // Three rows below the midpoint lies outside the line, so the map shows through.
        assertEquals(map.getRGB(MID_X, MID_Y + 3), shown.getRGB(MID_X, MID_Y + 3));
    }

    private static Color onScreen(Robot robot, MapScrollPanel panel, int x, int y) {
        // Waits for pending repaints to reach the screen. x and y are relative to the panel.
        robot.waitForIdle();
        Point origin = panel.getLocationOnScreen();
        return robot.getPixelColor(origin.x + x, origin.y + y);
    }

    @Test
    public void drawsLinesFromCallerOnShownWindow() throws Exception {
        Robot robot = new Robot();
        MapViewer viewer = new MapViewer();
        robot.waitForIdle();
        // (450, 300) is the midpoint of (0,0)–(900,600). The empty int array that follows is
        // expected to remove the line.
        viewer.setLineCoordinates(new Integer[] { 0, 0, 900, 600 });
        assertEquals(Color.BLUE, onScreen(robot, panelOf(viewer), 450, 300));
        viewer.setLineCoordinates(new int[0]);
        assertEquals(new Color(map.getRGB(450, 300)), onScreen(robot, panelOf(viewer), 450, 300));

        MapScrollPanel panel = new MapScrollPanel();
        assertEquals(0, paint(panel).getRGB(MID_X, MID_Y)); // no image: nothing painted
        JFrame frame = new JFrame();
        frame.add(new JScrollPane(panel));
        frame.setSize(600, 400);
        frame.setVisible(true);
        robot.waitForIdle();
        panel.setMapImage(map);
        panel.setLineCoordinates(new int[] { 0, 0, 500, 300 });
        // (250, 150) is the midpoint of (0,0)–(500,300).
        assertEquals(Color.BLUE, onScreen(robot, panel, 250, 150));
        assertEquals(new Dimension(map.getWidth(), map.getHeight()), panel.getSize());
    }

    @Test
    public void reportsBadCoordinatesAndShowsMapWithoutLines() {
        PrintStream savedErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Captures what the viewer prints to stderr. The finally block restores it even when an
        // assertion fails.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            // One set holds a non-numeric value and one holds six values. In both cases the map
            // should show with no lines.
            String[][] badArgs = { { "2210", "190", "x", "220" },
                    { "2210", "190", "1038", "220", "1845", "190" } };
            for (String[] args : badArgs) {
                err.reset();
                BufferedImage shown = paint(panelOf(startMain(args)));
                assertEquals(map.getRGB(MID_X, MID_Y), shown.getRGB(MID_X, MID_Y));
                assertTrue(err.toString(StandardCharsets.UTF_8)
                        .startsWith("Error reading line coordinates: "));
                // Without this, the next startMain could return the viewer from the previous
                // round.
                disposeFrames();
            }
        } finally {
            System.setErr(savedErr);
        }
        try {
            // Called directly, a count that is not a multiple of four throws instead of printing
            // an error.
            new MapScrollPanel().setLineCoordinates(new int[6]);
            fail("six values accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void reportsMissingMapAndEnds() throws Exception {
        // The empty working directory means the map file cannot be found there.
        File emptyDir = Files.createTempDirectory("nomap").toFile();
        // Runs in a child JVM with the same classpath, because the viewer is expected to end its
        // own process.
        Process viewer = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "MapViewer")
                .directory(emptyDir).start();
        assertTrue("viewer did not end", viewer.waitFor(30, TimeUnit.SECONDS));
        String err = new String(viewer.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // Passing the output as the message shows it if the check fails.
        assertTrue(err, err.startsWith("Error loading map viewer: "));
        emptyDir.delete();
    }
}
