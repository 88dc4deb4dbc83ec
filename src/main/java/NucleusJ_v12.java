/*
 * Counts neurons in a two-channel ImageJ image by combining a nucleus channel with a neuron marker
 * channel. run drives the whole pipeline: ShowDialog fills info from the Properties panel,
 * SplitChannels picks the two working channels, and the nucleus channel is segmented twice, the
 * second time after a threshold chosen in the ThresholdAd step. Nuclei that overlap the binarised
 * marker become positive candidates, and elongated ones are dropped by aspect ratio. Nuclei left
 * unmatched are tested by their modal intensity and by the mode in rings that grow around them.
 * Rois pass between steps through the shared RoiManager and the Results table, so each step
 * depends on the row order and manager contents the previous one left.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.measure.ResultsTable;
import ij.plugin.Duplicator;
import ij.plugin.ImageCalculator;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;
import ij.process.AutoThresholder;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.text.TextWindow;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class NucleusJ_v12 implements PlugIn {
    /**
     * imp starts as the active image, but later loops reuse imp and original as scratch variables
     * while walking the window list, so neither keeps its first meaning to the end of run.
     */
    private ImagePlus imp, original;
    private ImageProcessor ip;
    private Infov1 info = new Infov1();
    /**
     * NucleusSlice and NeuronsSlice are the split working channels that get filtered and
     * binarised; NeurOriginal and NucleOriginal are the channels of the unfiltered duplicate, used
     * for intensity measurement and the final merge.
     */
    private ImagePlus NucleusSlice, NeuronsSlice, impAND, NeurOriginal, NucleOriginal;
    private Calibration cal;
    /**
     * The single RoiManager reused by every later stage; its contents are reset and rebuilt
     * between stages.
     */
    private RoiManager managerN = null;

    @Override
    public void run(String arg) {
        // Stops before IJ.getImage, which needs an open image.
        if (OpenedImages() == false) {
            return;
        }
        IJ.showStatus("NucleusJ started.");
        imp = IJ.getImage();
        // The untouched duplicate is kept because imp is split and filtered in place. Its channels
        // are split again below to measure unfiltered intensities.
        original = DuplicateImage(imp);

        // A cancelled dialog ends the run with the duplicate already made but nothing split.
        boolean ok = ShowDialog();

        if (ok == false) {
            return;
        }

        SplitChannels(imp);  //return the channels by separate NucleusSlice and NeuronsSlice

        // find total nucleus
        WindowManager.setTempCurrentImage(NucleusSlice);
        // The median uses the radius from the dialog, 4 by default, and changes the nucleus
        // channel in place.
        IJ.run("Median...", "radius=" + info.getRMedian());
        // The filtered copy gets its own title so the first particle count, a summary only, runs
        // on a throwaway image; clearing changes lets it close below without a save prompt.
        ImagePlus NucleusOriginalFilter = DuplicateImage(NucleusSlice);
        NucleusOriginalFilter.show();
        NucleusOriginalFilter.setTitle("Total Nucleus");

        IJ.run("Make Binary");
        IJ.run("Dilate");
        IJ.run("Fill Holes");
        IJ.run("Watershed");
        // size takes the dialog text unchanged, such as 20-300; exclude drops particles on the
        // edge, and summarize only reports a count without adding rois.
        IJ.run("Analyze Particles...", "size=" + info.getTxtSize1() + " circularity=0.00-1.00 show=Nothing exclude clear summarize");
        NucleusOriginalFilter.changes = false;
        NucleusOriginalFilter.close();

        // threshold automatic use
        WindowManager.setTempCurrentImage(NucleusSlice);
        ip = NucleusSlice.getProcessor();
        ImageStatistics stats = ip.getStatistics();
        AutoThresholder thresholder = new AutoThresholder();
        thresholder.getThreshold(AutoThresholder.Method.Default, stats.histogram);
        IJ.showStatus("Choose a threshold, click on apply and close the window");
        // The status line asks for a threshold; run then waits until thAd.done is true.
        ThresholdAd thAd = new ThresholdAd();
        thAd.run();
        // The loop blocks the plugin thread; wait releases the lock on thAd and returns on notify,
        // interrupt or a spurious wakeup, so done is tested again each time round.
        while (!thAd.done) {//wait for processing to finish
            synchronized (thAd) {
                try {
                    // done is read again under the lock, so a close just before it is not missed.
                    if (!thAd.done) {
                        thAd.wait();
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the run abandoned, leaving every open
                    // window as it is.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        IJ.showStatus("NucleusJ...");

        WindowManager.setTempCurrentImage(NucleusSlice);
        // The thresholded nucleus image is cleaned and split again, and this time particles in the
        // Size Nucleus2 range are added to the RoiManager; these are the total nuclei.
        IJ.run("Dilate");
        IJ.run("Fill Holes");
        IJ.run("Watershed");
        IJ.run("Analyze Particles...", "size=" + info.getTxtSize2() + " circularity=0.00-1.00 show=Nothing exclude clear add");

        // roisTodos is taken before the reset below, so it keeps every nucleus particle after the
        // manager is cleared.
        RoiManager managerTN = RoiManager.getInstance();
        Roi[] roisTodos = managerTN.getRoisAsArray();
        // nNucleos is taken before the loop below appends more rois, so it counts only the
        // particles.
        int nNucleos = managerTN.getCount();

        // place de roi per slice Neurons
        for (int i = 0; i < nNucleos; i++) {
            // Each nucleus roi is placed on NeuronsSlice and appended again; the reset that
            // follows discards all of them.
            managerTN.select(NeuronsSlice, i);
            managerTN.addRoi(NeuronsSlice.getRoi());
        }

        managerTN.runCommand("reset");
        managerTN.close();
        IJ.run("Select None");
        // build range or area of positive nucleus.
        WindowManager.setTempCurrentImage(NeuronsSlice);
        // getCurrentImage returns the temporary current image, NeuronsSlice, so auxmedian and
        // ByNNeurons are that same window, median-filtered with the same radius and then made
        // binary.
        ImagePlus auxmedian = WindowManager.getCurrentImage();
        IJ.run(auxmedian, "Select None", "");
        IJ.run(auxmedian, "Median...", "radius=" + info.getRMedian());
        IJ.run(auxmedian, "Make Binary", "");
        ImagePlus ByNNeurons = WindowManager.getCurrentImage();

        ImageCalculator ic = new ImageCalculator();
        // AND create makes a new image set only where both binaries are set; a nucleus pixel with
        // no marker signal is cleared. NucleusSlice here is the thresholded, watershed-split
        // nucleus mask.
        ImagePlus ImpResultsAND = ic.run("AND create", NucleusSlice, ByNNeurons);
        ImpResultsAND.setTitle("Nucleus positive");
        ImpResultsAND.show();
        impAND = ImpResultsAND;
        WindowManager.setTempCurrentImage(ImpResultsAND);
        // Positive nuclei within the Size Nucleus2 range are added to the RoiManager, and a mask
        // window is opened from them.
        IJ.run("Analyze Particles...", "size=" + info.getTxtSize2() + " circularity=0.00-1.00 show=Masks exclude clear add");
        ImagePlus MaskNucleus = WindowManager.getCurrentImage();
        MaskNucleus.setTitle("Mask Nucleus");

        /*==================== Find area of range of nucleus ======================================================*/
        managerN = RoiManager.getInstance();
        Roi[] roisUnos = null;
        // Without a RoiManager instance there are no positive rois to work on, so the run stops
        // with an error.
        if (managerN != null) {
            roisUnos = managerN.getRoisAsArray();
        } else {
            IJ.error("No select");
            return;
        }
        // Splitting the untouched duplicate gives unfiltered channels whose titles contain C1-DUP
        // and C2-DUP; the loop below maps them to neurons and nucleus the same way SplitChannels
        // does.
        IJ.run(original,"Split Channels","");

        int[] wList = WindowManager.getIDList();
        for (int i = 0; i < wList.length; i++) {
            imp = WindowManager.getImage(wList[i]);
            if (imp.getTitle().contains("C1-DUP")) {
                // If the neurons channel equals SLICE1 this branch wins, so C1 is the neuron
                // channel and C2 the nucleus; only otherwise does the nucleus test decide.
                if (info.getChNeurons() == Infov1.SLICE1) {
                    NeurOriginal = imp;
                } else if (info.getChNucleus() == Infov1.SLICE1) {
                    NucleOriginal = imp;
                }
            } else if (imp.getTitle().contains("C2-DUP")) {
                if (info.getChNeurons() == Infov1.SLICE1) {
                    NucleOriginal = imp;
                } else if (info.getChNucleus() == Infov1.SLICE1) {
                    NeurOriginal = imp;
                }
            }
        }
        WindowManager.setTempCurrentImage(NeurOriginal);
        // These settings add the columns read later: shape gives AR and modal gives Mode, and
        // display puts the roi name in the row label.
        IJ.run("Set Measurements...", "area mean standard modal min shape display redirect=None decimal=3");

        managerN.runCommand("Show All without labels");
        managerN.runCommand("Show All");
        int n = managerN.getCount();
        // Each positive roi is measured on the unfiltered neuron channel; the aspect-ratio loop
        // below reads row i as roi i of roisUnos. The copies appended here are cleared by the
        // reset below.
        for (int i = 0; i < n; i++) {
            managerN.select(NeurOriginal,i);
            managerN.addRoi(NeurOriginal.getRoi());
            managerN.runCommand("Measure");
        }

        // Find round and fragmented particles //
        // count particles in range or area of filter //
        ResultsTable rt = ResultsTable.getResultsTable();
        TextWindow tw = ResultsTable.getResultsWindow();
        
        /*      debo tener cuidado porque tambien puede haber elementos pequeno abajo y no es necesario eliminar
                cuerpos arriba de un umbral, sino unicamente debo eliminar los fragmentos
         */
        ArrayList<String> arrayEtiquetas = new ArrayList<String>();
        ArrayList<Integer> arrayFilas = new ArrayList<Integer>();

        String etiqueta;
        // A roi whose aspect ratio is at or above the limit, such as AR 2.4 against the default 2,
        // is marked as a fragment; rows are visited in order, so arrayFilas is ascending.
        for (int i = 0; i < n; i++) {
            double auxAR = rt.getValue("AR", i);
            if (auxAR >= info.getAR()) {
                etiqueta = rt.getLabel(i);
                arrayEtiquetas.add(etiqueta);
                arrayFilas.add(i);
            }
        }
        tw.close(false);
        tw.close();
        managerN.runCommand("reset");

        // cont walks arrayFilas beside i and skips each marked index; with arrayFilas [1, 3] and
        // five rois, rois 0, 2 and 4 are added back.
        int cont = 0;
        for (int i = 0; i < roisUnos.length; i++) {
            if (cont < arrayFilas.size()) {
                if (arrayFilas.get(cont) == i) {
                    cont++;
                } else {
                    managerN.addRoi(roisUnos[i]);
                }
            } else {
                managerN.addRoi(roisUnos[i]);
            }
        }

        /*========= top filter by mode===========================*/
        WindowManager.setTempCurrentImage(NeurOriginal);
        managerN.runCommand("Show All without labels");
        managerN.runCommand("Show All");
        // roisdef are the positive nuclei that passed the aspect-ratio filter; they go straight
        // into the final set.
        Roi[] roisdef = managerN.getRoisAsArray();

        // relation number of roi and name
        ArrayList<Integer> nRoisBorrar = new ArrayList<>();

        // For each positive roi, the centre point from its name is looked up among the total
        // nuclei, and the first total roi that contains it is recorded.
        for (int i = 0; i < roisdef.length; i++) {
            boolean found = false;
            Point p = ReadNameRoi(roisdef, i);
            int nn = 0;
            while (found == false && nn < roisTodos.length) {
                // contains takes integer pixel coordinates; a point outside every roi leaves found
                // false and records nothing.
                found = roisTodos[nn].contains((int) p.getX(), (int) p.getY());
                nn++;
            }
            if (found) {
                // nn has already moved past the matching roi
                nRoisBorrar.add(nn - 1);
            }
        }
//============ eliminar los elementos definitivamente ========================
        ArrayList<Roi> roiModa = new ArrayList<>();

        // roiModa ends up with the total-nucleus rois that contain no positive centre point.
        for (int i = 0; i < roisTodos.length; i++) {
            if (!nRoisBorrar.contains(i)) {
                roiModa.add(roisTodos[i]);
            }
        }
        managerN.runCommand("reset");
        int nRoiModa = roiModa.size();
// Measuring on NeurOriginal gives the unfiltered neuron intensity of each nucleus that had no
// positive match.
WindowManager.setTempCurrentImage(NeurOriginal);
        for( int i=0;i<nRoiModa;i++)
        {
            managerN.addRoi(roiModa.get(i));
        }
        
        managerN.runCommand("Show All without labels");
        managerN.runCommand("Show All");
        managerN.runCommand("Measure");

        TextWindow twmode = ResultsTable.getResultsWindow();
        arrayEtiquetas = new ArrayList<String>();
        arrayFilas = new ArrayList<Integer>();
        n = managerN.getCount();
        // Here row i is read as the measure of roiModa[i]. Rois whose mode is at or below the mode
        // limit are dropped in the loop below, and the rest become roiLimbo.
        for (int i = 0; i < n; i++) {
            // With the default limit 2, a roi whose modal intensity is 2 or lower is marked for
            // removal, while one with mode 5 is kept.
            double auxMode = rt.getValue("Mode", i);
            if (auxMode <= info.getMode()) {
                String lbl = rt.getLabel(i);
                arrayEtiquetas.add(lbl);
                arrayFilas.add(i);
            }
        }
        // With no rois in roiModa nothing is measured, and no results window opens.
        if( twmode != null)
        {
            twmode.close(false);
            twmode.close();
        }
        managerN.runCommand("reset");
        cont = 0;
        int size = roiModa.size();
        // Same single-cursor skip as in the aspect-ratio filter. This relies on arrayFilas being
        // ascending.
        for (int i = 0; i < size; i++) {
            if (cont < arrayFilas.size()) {
                if (arrayFilas.get(cont) == i) {
                    cont++;
                } else {
                    managerN.addRoi(roiModa.get(i));
                }
            } else {
                managerN.addRoi(roiModa.get(i));
            }
        }
        /*================       seccion 1° circulo ======================*/
        Roi[] roiLimbo = managerN.getRoisAsArray();
        
        WindowManager.setTempCurrentImage(NeurOriginal);
        this.cal = NeurOriginal.getCalibration();
        // ncirc, 7 by default, sets how many rings are measured around each roi.
        int ncirc = info.getNCirc();
        
        // For each remaining roi the Results table gets ncirc+1 rows: the roi itself, then ncirc
        // ovals centred on its name point. The parsing below relies on this block size.
        for( int i=0;i<roiLimbo.length;i++)
        {
            // select(i) follows the manager order, which matches roiLimbo because the manager was
            // just rebuilt from it.
            managerN.select(i);
            managerN.runCommand("Measure");
            Point pointCenter = ReadNameRoi(roiLimbo,i);
            Rectangle r =roiLimbo[i].getBounds();
            int widthSelect = (int)r.getWidth();
            int heightSelect = (int)r.getHeight();
            for( int j=0;j<ncirc;j++)
            {
                // Each oval is 6 pixels wider and taller than the last; a 20 by 16 bound gives 26
                // by 22, then 32 by 28. The corner is the centre minus half the size, with integer
                // division.
                widthSelect = widthSelect+6;
                heightSelect = heightSelect+6;
                int xRoiC = (int)pointCenter.getX() - (widthSelect/2);
                int yRoiC = (int)pointCenter.getY() - (heightSelect/2);
                Roi roi = new OvalRoi(xRoiC,yRoiC,widthSelect,heightSelect);
                NeurOriginal.setRoi(roi);
                // Measures the oval just set on NeurOriginal and appends one row.
                IJ.run("Measure");
            }
        }
        
        rt = ResultsTable.getResultsTable();
        tw = ResultsTable.getResultsWindow();
        ArrayList<Integer> arrayRowNeurons = new ArrayList<Integer>();
        /* ===== recorrer la table de resultados ==== */
        n = rt.getCounter();
        // j starts each block at a multiple of ncirc+1; the inner loop compares each row's Mode
        // with the row before it in the same block.
        for (int j = 0; j < n;){
            double den, num = rt.getValue("Mode", j);                        //devuelte el valor de la tabla.        
            int nprincipal = j;
            j++;
            while ((j % (ncirc + 1)) != 0 && j < n){
			//recorrer cada fila de resultados
                den = num;
                num = rt.getValue("Mode", j);
                // A sharp drop from one step to the next, such as 40 to 10 giving 0.25, below the
                // default 0.3, records the block's first row; one block may be recorded several
                // times. A previous mode of 0 gives infinity or NaN, neither of which is below
                // 0.3.
                if ((num / den) < info.getPorcentMode()) {
                    arrayRowNeurons.add(nprincipal);
                }
	    	j++;
	  }
         }
        if( tw != null)
        {
            tw.close(false);
            tw.close();
        }
        
        ArrayList<Integer> nRoiLimboDef = new ArrayList<Integer>();
        for(int i=0;i<arrayRowNeurons.size();i++)
        {
            // Dividing the block's first row by the block size gives the roi index; row 16 with
            // ncirc 7 is 16 / 8 = roi 2. The contains check removes repeats.
            int roiIndex = arrayRowNeurons.get(i) / (ncirc+1);
            if( !nRoiLimboDef.contains(roiIndex) )
            {
                nRoiLimboDef.add(roiIndex);
            }
        }
        managerN.runCommand("reset");
        // The final set is every positive roi that passed the aspect-ratio filter plus each limbo
        // roi whose ring profile showed a drop.
        for(int i=0;i<roisdef.length;i++)
        {
            managerN.addRoi(roisdef[i]);
        }
        for(int i=0;i<nRoiLimboDef.size();i++)
        {
            managerN.addRoi(roiLimbo[nRoiLimboDef.get(i)]);
        }
        // Create Mask runs once per roi with it selected, and the window titled Mask is fetched
        // afterwards.
        for(int i=0;i<managerN.getCount();i++)
        {
            managerN.select(i);
            IJ.run("Create Mask");
        }
        
        
        ImagePlus mask = WindowManager.getImage("Mask");
        mask.setTitle("Neurons Found");
        WindowManager.setTempCurrentImage(mask);
        IJ.run(mask,"Select None","");
        managerN.runCommand("reset");
        // The mask is analysed with no size limit, adding its particles to the cleared manager,
        // whose count is reported at the end.
        IJ.run("Analyze Particles...","size=0-Infinity circularity=0.00-1.00 exclude clear summarize add");
        wList = WindowManager.getIDList();
        // Each window whose title contains Nucleus, Neurons or Mask is closed without a save
        // prompt; original is reused here as the loop variable.
        for (int i = 0; i < wList.length; i++){
            original = WindowManager.getImage(wList[i]);
            if( original.getTitle().contains("Nucleus") ||  original.getTitle().contains("Neurons") || original.getTitle().contains("Mask") )
            {
                original.changes = false;
                original.close();
            }
        }
        
        // The unfiltered channels are merged into a composite, neurons as c1 and nucleus as c3;
        // keep leaves the source windows open.
        IJ.run(imp, "Merge Channels...", "c1=["+NeurOriginal.getTitle()+"] c3=["+NucleOriginal.getTitle()+"] create keep");
        
        managerN.runCommand("Show All without labels");
        managerN.runCommand("Show All");
        IJ.showStatus("Finished, the number of particles found are " + managerN.getCount());
    }

    /**
     * Parses a roi name whose first dash-separated part is y and second is x into a Point; the
     * name 0120-0345 gives x 345 and y 120. A name with fewer than two parts, or with parts that
     * are not numbers, throws.
     */
    Point ReadNameRoi(Roi[] roi,int n)
     {
         String[] auxName = roi[n].getName().split("-");
         int x = Integer.parseInt(auxName[1]);
         int y = Integer.parseInt(auxName[0]);
         
        return new Point(x,y);
     }

    /**
     * Duplicator.run copies the whole image, all channels included, into a new ImagePlus.
     */
    ImagePlus DuplicateImage(ImagePlus original) {
        return new Duplicator().run(original);
    }

    /**
     * WindowManager.getIDList returns null when no image window is open, so that case shows an
     * error and returns false.
     */
    boolean OpenedImages() {
        int[] wList = WindowManager.getIDList();
        if (wList == null) {
            IJ.error("No images are open.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the Properties panel inside a GenericDialog and, unless it is cancelled, rebuilds info
     * from the fields. An integer field holding text that is not a number makes Integer.parseInt
     * throw NumberFormatException, which propagates out of run.
     */
    public boolean ShowDialog() {

        Properties panelProperties = new Properties();
        GenericDialog gd = new GenericDialog("TotalNucleusJ");
        gd.add(panelProperties);
        gd.addMessage("");

        gd.showDialog();
        if (gd.wasCanceled()) {
           return false;
        }
        // The integer fields are read with Integer.parseInt. Aspect ratio and % mode may be
        // decimals, such as "2.5".
        info = new Infov1(panelProperties.getCbNeurons(),panelProperties.getCbNucleus(), panelProperties.getTxtRMedian(), panelProperties.getTxtSize1(), panelProperties.getTxtMode(), panelProperties.getTxtAR(), panelProperties.getTxtSize2(), panelProperties.getTxtNCirc(),
                panelProperties.getTxtPorcentMode());
        return true;
    }

    /**
     * Split Channels adds its two windows last, so titlesImages takes the last two titles, even
     * with other windows open. x indexes the nucleus title and y the neurons title.
     */
    void SplitChannels(ImagePlus imp) {
        IJ.run(imp, "Split Channels", "");
        int[] wList = WindowManager.getIDList();
        String titlesImages[] = new String[2];
        // Fills titlesImages[0] and [1] from the last two window IDs; with five IDs these are
        // indices 3 and 4.
        for (int i = wList.length - 2; i < wList.length; i++) {
            imp = WindowManager.getImage(wList[i]);
            titlesImages[i - (wList.length - 2)] = imp.getTitle();
        }
        int x = -1, y = -1;
        // If the neurons channel equals SLICE1, the nucleus is the second split window; otherwise,
        // if the nucleus equals SLICE1, it is the first.
        if (info.getChNeurons() == Infov1.SLICE1) {
            x = 1;
            y = 0;
        } else if (info.getChNucleus() == Infov1.SLICE1) {
            x = 0;
            y = 1;
        }
        NucleusSlice = WindowManager.getImage(titlesImages[x]);
        // These titles let the close loop at the end of run match the windows by Nucleus and
        // Neurons.
        NucleusSlice.setTitle("Nucleus Total_");
        NeuronsSlice = WindowManager.getImage(titlesImages[y]);
        NeuronsSlice.setTitle("Neurons_");
    }

    /**
     * Swing panel embedded in the GenericDialog. Its fields hold the parameters as text and its
     * getters convert them; the defaults are radius 4, sizes 20-300 and 40-200, AR 2, mode 2, 7
     * circles and 0.3.
     */
    class Properties extends JPanel {
        private JComboBox<String> cbNeurons;
        private JComboBox<String> cbNucleus;
        private JLabel lblAR;
        private JLabel lblExample1;
        private JLabel lblExample2;
        private JLabel lblNCirc;
        private JLabel lblNeuron;
        private JLabel lblNucleus;
        private JLabel lblPorcentMode;
        private JLabel lblSize1;
        private JLabel lblSize2;
        private JLabel lblmode;
        private JLabel lblrmedian;
        private JTextField txtAR;
        private JTextField txtNCirc;
        private JTextField txtPorcentMode;
        private JTextField txtSize1;
        private JTextField txtSize2;
        private JTextField txtmode;
        private JTextField txtrmedian;

        public Properties() {
            initComponents();
        }

        /**
         * Creates the widgets with their default text, then places them with GroupLayout; the
         * layout reads no values.
         */
        private void initComponents() {
            lblNeuron = new JLabel();
            lblNucleus = new JLabel();
            cbNeurons = new JComboBox<String>();
            cbNucleus = new JComboBox<String>();
            lblrmedian = new JLabel();
            txtrmedian = new JTextField();
            lblSize1 = new JLabel();
            txtSize1 = new JTextField();
            lblExample1 = new JLabel();
            lblSize2 = new JLabel();
            txtSize2 = new JTextField();
            lblExample2 = new JLabel();
            lblAR = new JLabel();
            txtAR = new JTextField();
            lblmode = new JLabel();
            txtmode = new JTextField();
            lblNCirc = new JLabel();
            txtNCirc = new JTextField();
            lblPorcentMode = new JLabel();
            txtPorcentMode = new JTextField();

            lblNeuron.setText("number slice Neurons:");
            lblNucleus.setText("number slice Nucleus:");
            cbNeurons.setModel(new DefaultComboBoxModel<String>(new String[]{"1", "2"}));
            cbNucleus.setModel(new DefaultComboBoxModel<String>(new String[]{"1", "2"}));
            // Index 1 selects 2, so by default the neurons are channel 1 and the nucleus is
            // channel 2.
            cbNucleus.setSelectedIndex(1);
            lblrmedian.setText("Radio for filter median:");
            txtrmedian.setHorizontalAlignment(JTextField.RIGHT);
            txtrmedian.setText("4");
            lblSize1.setText("Size Nucleus1:");
            txtSize1.setHorizontalAlignment(JTextField.RIGHT);
            txtSize1.setText("20-300");
            lblExample1.setText("ex: 0-Infinity");
            lblSize2.setText("Size Nucleus2:");
            txtSize2.setHorizontalAlignment(JTextField.RIGHT);
            txtSize2.setText("40-200");
            lblExample2.setText("ex: 0-Infinity");
            lblAR.setText("Aspect Ratio:");
            txtAR.setHorizontalAlignment(JTextField.RIGHT);
            txtAR.setText("2");
            lblmode.setText("Mode:");
            txtmode.setHorizontalAlignment(JTextField.RIGHT);
            txtmode.setText("2");
            lblNCirc.setText("Num. Circles:");
            txtNCirc.setHorizontalAlignment(JTextField.RIGHT);
            txtNCirc.setText("7");
            lblPorcentMode.setText("% Mode:");
            txtPorcentMode.setText("0.3");

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup().addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup().addComponent(lblSize2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(txtSize2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblExample2)
                    .addGap(30, 30, 30))
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup().addComponent(lblNeuron)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cbNeurons, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup().addComponent(lblNucleus)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cbNucleus, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(GroupLayout.Alignment.LEADING,
                    layout.createSequentialGroup().addComponent(lblSize1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(txtSize1))
                    .addGroup(GroupLayout.Alignment.LEADING,
                    layout.createSequentialGroup().addComponent(lblrmedian).addGap(18, 18, 18)
                    .addComponent(txtrmedian, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblExample1))
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(GroupLayout.Alignment.LEADING,
                    layout.createSequentialGroup().addComponent(lblNCirc)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(txtNCirc))
                    .addGroup(GroupLayout.Alignment.LEADING,
                    layout.createSequentialGroup().addComponent(lblAR).addGap(18, 18, 18)
                    .addComponent(txtAR, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)))
                    .addGap(34, 34, 34)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lblmode)
                    .addComponent(lblPorcentMode)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(txtmode)
                    .addComponent(txtPorcentMode, GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE))))
                    .addContainerGap(63, Short.MAX_VALUE)))));
            layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup().addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblNeuron)
                    .addComponent(cbNeurons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cbNucleus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblNucleus)).addGap(26, 26, 26)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblrmedian)
                    .addComponent(txtrmedian, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblSize1)
                    .addComponent(txtSize1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblExample1))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblSize2)
                    .addComponent(txtSize2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblExample2))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblAR)
                    .addComponent(txtAR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblmode)
                    .addComponent(txtmode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblNCirc)
                    .addComponent(txtNCirc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPorcentMode)
                    .addComponent(txtPorcentMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(19, Short.MAX_VALUE)));
        }

        /**
         * Returns the selected channel as 1 or 2; -1 comes back only for other text, which the
         * model does not offer.
         */
        public int getCbNeurons() {
            String channel = cbNeurons.getSelectedItem().toString();
            if (channel.equals("1")) {
                return 1;
            }
            if (channel.equals("2")) {
                return 2;
            }
            return -1;
        }

        public int getCbNucleus() {
            String channel = cbNucleus.getSelectedItem().toString();
            if (channel.equals("1")) {
                return 1;
            }
            if (channel.equals("2")) {
                return 2;
            }
            return -1;
        }

        /**
         * Sizes are returned as text, so a range such as 40-200 or 0-Infinity reaches Analyze
         * Particles unchanged.
         */
        public String getTxtSize1() {
            return txtSize1.getText();
        }

        public String getTxtSize2() {
            return txtSize2.getText();
        }

        /**
         * Throws NumberFormatException for text such as 4.5 or an empty field; the same holds for
         * the mode and circle counts below.
         */
        public int getTxtRMedian() {
            return Integer.parseInt(txtrmedian.getText());
        }

        public double getTxtAR() {
            return Double.parseDouble(txtAR.getText());
        }

        public int getTxtMode() {
            return Integer.parseInt(txtmode.getText());
        }

        public int getTxtNCirc() {
            return Integer.parseInt(txtNCirc.getText());
        }

        /**
         * It is read as a ratio, for example 0.3, not as a percentage.
         */
        public double getTxtPorcentMode() {
            return Double.parseDouble(txtPorcentMode.getText());
        }
    }
    
}
