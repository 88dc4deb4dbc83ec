/*
 * ImageJ plugin that, when an image is open, takes the current image, runs a RoiManagerNucleus,
 * blocks until it reports inactive, then requests its positive and negative ROIs.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

public class ElectionRois implements PlugIn {
    private ImagePlus imp; 
    private ImageProcessor ip; 
    private ImagePlus original;
     
   public void run(String arg) {
       if(!OpenedImages()) return;
       imp = IJ.getImage();
       
       RoiManagerNucleus roi = new RoiManagerNucleus();
       // wait() needs roi's monitor; it releases the lock while sleeping, and the loop rechecks
       // isActive after each wakeup.
       synchronized(roi){
           roi.run(arg);
           //Mientras se ejecuta cada roi, este plugin se espera a que termine.         
           while(roi.isActive()){
               try {
                   roi.wait();
               } catch (InterruptedException ex) {
                   // Keeps the interrupt flag set and leaves without requesting ROIs.
                   Thread.currentThread().interrupt();
                   return;
               }
           }
       }
       //Obtención de shapes negative y positive
       roi.getPositiveRois();
       roi.getNegativeRois();
   }
   
   boolean OpenedImages() {
      // getIDList gives null when no images are open.
      int[] wList = WindowManager.getIDList();
      if (wList==null) {
          IJ.error("No images are open.");
          return false;
      }
      return true;
   }
   
 
}
