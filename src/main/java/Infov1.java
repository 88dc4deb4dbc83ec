/**
 * Holds one immutable set of analysis parameters: two channel numbers, a median radius, two size
 * ranges kept as text, a mode, an ar value, an ncirc count and a percentage, filled either with
 * defaults or from caller arguments and read back only through getters.
 */
public class Infov1 {
    public static final int SLICE1 = 1;
    public static final int SLICE2 = 2;
    
    // paramters objects
    private String txtSize1;
    private int rmedian;
    private int chNeurons;
    private int chNucleus;
    
    // parameters pyknosis
    private String txtSize2; 
    private int mode;
    private double ar;
    private int ncirc;
    
    // porcent
    private double porcentMode;
    
    // parameters objects default
    public Infov1(){
        // Object
        this.chNeurons = SLICE1;
        this.chNucleus = SLICE2;
        // Size bounds stay as low-high text; the default spans 0 to Infinity.
        this.txtSize1 = "0-Infinity";
        this.rmedian = 4;
        
        //Pyloctypes
        this.mode = SLICE2;
        this.ar = 2;
        this.txtSize2 = "0-Infinity";
        this.ncirc = 7;
        this.porcentMode = 0.3;
    }
    
    //parameters objects custom
    public Infov1(int chNeurons, int chNucleus, int rmedian, String txtSize1, int mode,  double ar,  String txtSize2,  int ncirc, double porcentMode){
        // Object
        this.chNeurons = chNeurons;
        this.chNucleus = chNucleus;
        this.txtSize1 = txtSize1;
        this.rmedian = rmedian;
        
        //Pyloctypes
        this.mode = mode;
        this.txtSize2 = txtSize2;  
        this.ar = ar;
        this.ncirc = ncirc;
        this.porcentMode = porcentMode;
    }
    
    // getters recomended
    public int getChNeurons(){return this.chNeurons;}
    public int getChNucleus(){return this.chNucleus;}
    public String getTxtSize1(){return this.txtSize1;}
    public String getTxtSize2(){return this.txtSize2;}
    public int getRMedian(){return this.rmedian;}
    public int getMode(){return this.mode;}
    public double getAR(){return this.ar;}
    public double getPorcentMode(){return this.porcentMode;}
    public int getNCirc(){return this.ncirc;}
    
}
