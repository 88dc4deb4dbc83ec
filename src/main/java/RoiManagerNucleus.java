import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;
import ij.plugin.frame.PlugInFrame;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Window where the user elects selections as positive or negative nuclei. It stays active until
 * it is closed, and then wakes the threads waiting on it.
 */
public class RoiManagerNucleus extends PlugInFrame implements ActionListener {
    private ArrayList<Roi> positiveRois = new ArrayList<Roi>();
    private ArrayList<Roi> negativeRois = new ArrayList<Roi>();
    private List lstPositive = new List(10);
    private List lstNegative = new List(10);
    private Button btnPositive = new Button("Positive");
    private Button btnNegative = new Button("Negative");
    // Read by the waiting plug-in while the window changes it, hence volatile.
    private volatile boolean active = false;

    public RoiManagerNucleus() {
        super("RoiManagerNucleus");
    }

    @Override
    public void run(String arg) {
        setLayout(new GridLayout(1, 2, 5, 5));
        add(ListPanel(btnPositive, lstPositive));
        add(ListPanel(btnNegative, lstNegative));
        pack();
        active = true;
        setVisible(true);
    }

    Panel ListPanel(Button button, List list) {
        Panel panel = new Panel(new BorderLayout());
        button.addActionListener(this);
        panel.add(button, BorderLayout.NORTH);
        panel.add(list, BorderLayout.CENTER);
        return panel;
    }

    /** Adds a copy of the current image's selection to the side of the button pressed. */
    @Override
    public void actionPerformed(ActionEvent e) {
        ImagePlus imp = WindowManager.getCurrentImage();
        Roi roi = imp == null ? null : imp.getRoi();
        if (roi == null) {
            IJ.error("RoiManagerNucleus", "Selection required");
            return;
        }
        roi = (Roi) roi.clone();
        if (e.getSource() == btnPositive) {
            positiveRois.add(roi);
            lstPositive.add(roi.toString());
        } else {
            negativeRois.add(roi);
            lstNegative.add(roi.toString());
        }
    }

    /** True from run() until the window is closed. */
    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void close() {
        super.close();
        synchronized (this) {
            active = false;
            notifyAll();
        }
    }

    public Roi[] getPositiveRois() {
        return positiveRois.toArray(new Roi[0]);
    }

    public Roi[] getNegativeRois() {
        return negativeRois.toArray(new Roi[0]);
    }
}
