/*
 * The tests run NucleusJ_v12 and ElectionRois on their own threads while the test thread acts as
 * the user. It builds synthetic two-channel images, finds dialogs by title with await and their
 * buttons and fields with components, then clicks or closes them on the event queue with press and
 * close. assertEnds joins the plug-in thread, and results are read from ImageJ's ROI manager, the
 * status bar or RoiManagerNucleus. closeAll runs after each test so the next one starts with no
 * images, ROIs or text windows open.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.plugin.PlugIn;
import ij.plugin.RGBStackMerge;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the plug-ins as ImageJ does, each on its own thread, while the test acts as the user. */
public class PlugInsTest {
    // Nucleus centres: in bright neuron disks, in a small weak neuron halo, in a wide weak neuron
    // region, and with no neuron signal.
    static final int[][] BRIGHT = {{60, 60}, {150, 60}, {240, 60}};
    /**
     * HALO gets a radius-8 disk of value 30 and WIDE an 80 by 80 square of value 30, far dimmer
     * than the bright disks at 200; assertFound expects the HALO nucleus to be found and the WIDE
     * one not.
     */
    static final int[] HALO = {60, 160}, WIDE = {200, 180};
    static final int[][] NO_NEURON = {{60, 250}, {150, 250}};

    /** Without ImageJ's instance, commands run from the plug-ins' thread open no windows. */
    @BeforeClass
    public static void startImageJ() {
        // ImageJ is created at most once per run, even if an earlier test class already started
        // it.
        if (IJ.getInstance() == null) {
            new ImageJ(ImageJ.NO_SHOW);
        }
    }

    @Test
    public void nucleusJFindsNucleiInNeurons() throws Exception {
        // Another image window stays open while the plug-in runs.
        IJ.createImage("other", "8-bit black", 20, 20, 1).show();
        // false puts the neuron channel first and the nucleus channel second.
        twoChannelImage(false);
        Thread plugin = start(new NucleusJ_v12());
        // The label keeps its surrounding spaces because button matches labels exactly.
        press(button(await(GenericDialog.class, "TotalNucleusJ"), "  OK  "));
        // Pressing OK comes first because the plug-in opens the Threshold window only after the
        // dialog.
        thresholdNucleus();
        assertEnds(plugin);
        assertFound();
        // Four particles matches assertFound: the three bright-disk nuclei plus the halo nucleus.
        assertEquals("Finished, the number of particles found are 4", ImageJ.getStatusBarText());
    }

    @Test
    public void nucleusJWithNucleusOnChannelOne() throws Exception {
        twoChannelImage(true);
        Thread plugin = start(new NucleusJ_v12());
        GenericDialog gd = await(GenericDialog.class, "TotalNucleusJ");
        List<JComboBox> channels = components(gd, JComboBox.class);
        // The Swing fields are changed on the event queue, and invokeAndWait returns only after
        // the edits are made, so they are in place before OK is pressed.
        EventQueue.invokeAndWait(() -> {
            channels.get(0).setSelectedIndex(1);
            channels.get(1).setSelectedIndex(0);
            // The fifth text field is "Aspect Ratio:".
            components(gd, JTextField.class).get(4).setText("2.5");
        });
        press(button(gd, "  OK  "));
        thresholdNucleus();
        assertEnds(plugin);
        assertFound();
    }

    @Test
    public void nucleusJWithEveryNucleusInNeurons() throws Exception {
        // Every nucleus lies in a neuron, so no roi is left for the mode and ring filters.
        ImageProcessor neurons = blank(), nucleus = blank();
        // Each radius-5 nucleus lies wholly inside its radius-15 neuron disk.
        for (int[] c : BRIGHT) {
            disk(neurons, c, 15, 200);
            disk(nucleus, c, 5, 200);
        }
        RGBStackMerge.mergeChannels(new ImagePlus[]{new ImagePlus("c", neurons), new ImagePlus("n", nucleus)}, false).show();
        Thread plugin = start(new NucleusJ_v12());
        press(button(await(GenericDialog.class, "TotalNucleusJ"), "  OK  "));
        thresholdNucleus();
        assertEnds(plugin);
        // One particle for each of the three bright disks.
        assertEquals("Finished, the number of particles found are 3", ImageJ.getStatusBarText());
    }

    @Test
    public void nucleusJCancelStopsBeforeSplit() throws Exception {
        twoChannelImage(false);
        Thread plugin = start(new NucleusJ_v12());
        // After Cancel, only the original image is open and it still has both channels.
        press(button(await(GenericDialog.class, "TotalNucleusJ"), "Cancel"));
        assertEnds(plugin);
        assertEquals(1, WindowManager.getImageCount());
        assertEquals(2, IJ.getImage().getNChannels());
    }

    @Test
    public void noImagesAreOpen() {
        for (PlugIn plugin : new PlugIn[]{new NucleusJ_v12(), new ElectionRois()}) {
            // With redirection set before each run, the error text is kept for getErrorMessage
            // instead of being shown in a dialog.
            IJ.redirectErrorMessages(true);
            plugin.run("");
            assertEquals("No images are open.", IJ.getErrorMessage());
        }
    }

    @Test
    public void electionRoisTakesElectedRoisUntilClosed() throws Exception {
        ImagePlus imp = IJ.createImage("cells", "8-bit black", 200, 200, 1);
        imp.show();
        Thread plugin = start(new ElectionRois());
        RoiManagerNucleus manager = await(RoiManagerNucleus.class, "RoiManagerNucleus");
        Roi[] positive = {new Roi(10, 10, 20, 20), new OvalRoi(50, 50, 30, 10)};
        Roi negative = new Roi(100, 100, 5, 8);
        for (Roi roi : positive) {
            imp.setRoi(roi);
            press(button(manager, "Positive"));
        }
        imp.setRoi(negative);
        press(button(manager, "Negative"));
        imp.deleteRoi();
        IJ.redirectErrorMessages(true);
        press(button(manager, "Positive"));
        assertEquals("Selection required", IJ.getErrorMessage());
        // The error does not end the election; only closing the window does.
        assertTrue(plugin.isAlive());
        // WINDOW_CLOSING is the event a user's close produces, which should wake the waiting
        // plug-in thread.
        close(manager);
        assertEnds(plugin);
        // The stored rois are clones, so bounds are compared rather than the objects, and their
        // order must match the order of the presses.
        assertArrayEquals(bounds(positive), bounds(manager.getPositiveRois()));
        assertArrayEquals(bounds(new Roi[]{negative}), bounds(manager.getNegativeRois()));
    }

    /**
     * The neuron channel has three bright disks (radius 15, value 200), a dim halo disk and a dim
     * square. The nucleus channel has radius-5 disks of 200 at all seven centres. For example, the
     * square at WIDE spans x 160 to 239 and y 140 to 219.
     */
    static void twoChannelImage(boolean nucleusFirst) {
        ImageProcessor neurons = blank(), nucleus = blank();
        for (int[] c : BRIGHT) {
            disk(neurons, c, 15, 200);
        }
        disk(neurons, HALO, 8, 30);
        neurons.setValue(30);
        neurons.fillRect(WIDE[0] - 40, WIDE[1] - 40, 80, 80);
        List<int[]> all = new ArrayList<int[]>(Arrays.asList(BRIGHT));
        all.addAll(Arrays.asList(HALO, WIDE, NO_NEURON[0], NO_NEURON[1]));
        for (int[] c : all) {
            disk(nucleus, c, 5, 200);
        }
        ImagePlus[] channels = nucleusFirst
                ? new ImagePlus[]{new ImagePlus("n", nucleus), new ImagePlus("c", neurons)}
                : new ImagePlus[]{new ImagePlus("c", neurons), new ImagePlus("n", nucleus)};
        ImagePlus imp = RGBStackMerge.mergeChannels(channels, false);
        imp.setTitle("cells.tif");
        imp.show();
        // Waiting for activation makes this image current before the plug-in looks up the current
        // image.
        imp.waitTillActivated();
    }

    static ImageProcessor blank() {
        return IJ.createImage("", "8-bit black", 300, 300, 1).getProcessor();
    }

    static void disk(ImageProcessor ip, int[] c, int r, int value) {
        ip.setValue(value);
        // A width of 2r+1 covers c-r to c+r; c = 60 and r = 5 give pixels 55 to 65.
        ip.fillOval(c[0] - r, c[1] - r, 2 * r + 1, 2 * r + 1);
    }

    /** As the user: a threshold on the nucleus channel, Apply, then the window closed. */
    static void thresholdNucleus() throws Exception {
        Window thWindow = await(Window.class, "Threshold");
        ImagePlus nucleus = WindowManager.getImage("Nucleus Total_");
        // The range 100 to 255 takes the nucleus disks at 200 and leaves the black background at
        // 0.
        IJ.setThreshold(nucleus, 100, 255);
        press(button(thWindow, "Apply"));
        // This polls for up to 200 × 100 ms = 20 s, so the window is closed only once Apply has
        // made the image binary or that time has run out.
        for (int i = 0; i < 200 && !nucleus.getProcessor().isBinary(); i++) {
            Thread.sleep(100);
        }
        close(thWindow);
    }

    /** The bright-disk nuclei and the halo nucleus, each found once. */
    static void assertFound() {
        // Each found roi must remove at least one centre its bounds contain, so with equal counts
        // every expected nucleus is matched by exactly one roi.
        List<int[]> expected = new ArrayList<int[]>(Arrays.asList(BRIGHT));
        expected.add(HALO);
        Roi[] found = RoiManager.getInstance().getRoisAsArray();
        assertEquals(expected.size(), found.length);
        for (Roi roi : found) {
            Rectangle r = roi.getBounds();
            assertTrue(r.toString(), expected.removeIf(c -> r.contains(c[0], c[1])));
        }
    }

    static Rectangle[] bounds(Roi[] rois) {
        Rectangle[] bounds = new Rectangle[rois.length];
        for (int i = 0; i < rois.length; i++) {
            bounds[i] = rois[i].getBounds();
        }
        return bounds;
    }

    static Thread start(PlugIn plugin) {
        Thread thread = new Thread(() -> plugin.run(""));
        thread.start();
        return thread;
    }

    static void assertEnds(Thread plugin) throws InterruptedException {
        // The join waits at most 60 s, so a plug-in still waiting on a window fails the test
        // instead of hanging it.
        plugin.join(60000);
        assertFalse(plugin.isAlive());
    }

    static <T extends Window> T await(Class<T> type, String title) throws InterruptedException {
        // The search retries every 100 ms for up to 300 rounds, about 30 s.
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                // Only Frame and Dialog carry titles; other windows get null and never match.
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (type.isInstance(w) && w.isShowing() && title.equals(t)) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    /**
     * Nested containers are searched depth first, so a parent comes before its children and a
     * list's indices follow the layout order.
     */
    static <T> List<T> components(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(components((Container) child, type));
            }
        }
        return found;
    }

    static Button button(Container c, String label) {
        for (Button b : components(c, Button.class)) {
            if (label.equals(b.getLabel())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static void press(Button b) throws Exception {
        // Dispatching on the event queue with invokeAndWait runs the button's listeners before
        // this returns.
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    static void close(Window w) throws Exception {
        EventQueue.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    @After
    public void closeAll() {
        RoiManager rm = RoiManager.getInstance();
        if (rm != null) {
            rm.reset();
            rm.close();
        }
        int[] ids = WindowManager.getIDList();
        for (int i = 0; ids != null && i < ids.length; i++) {
            ImagePlus imp = WindowManager.getImage(ids[i]);
            // Clearing changes lets the image close without a save prompt.
            imp.changes = false;
            imp.close();
        }
        // Text windows such as result tables are closed without asking to save.
        for (Frame f : WindowManager.getNonImageWindows()) {
            if (f instanceof TextWindow) {
                ((TextWindow) f).close(false);
            }
        }
    }
}
