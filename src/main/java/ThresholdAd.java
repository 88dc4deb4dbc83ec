import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Opens ImageJ's Threshold window on the current image. done turns true, and waiting threads are
 * notified, once the user closes that window.
 */
public class ThresholdAd {
    public boolean done = false;

    public void run() {
        ImagePlus imp = IJ.getImage();
        // Apply in the Threshold window acts on the current window's image, so this image's window
        // is made current first.
        WindowManager.setCurrentWindow(imp.getWindow());
        IJ.run("Threshold...");
        Window thWindow = WindowManager.getWindow("Threshold");
        thWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                synchronized (ThresholdAd.this) {
                    done = true;
                    ThresholdAd.this.notifyAll();
                }
            }
        });
    }
}
