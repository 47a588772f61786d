package chart2;

/**
 * Set of singleton marker types, each exposed through its {@code INSTANCE} field.
 */
public interface Variants {

  // The layer groups of a chart view, by the names the views use, in drawing order.
  Variants Background = VariantA.INSTANCE;
  Variants Highlight = VariantB.INSTANCE;
  Variants GridLine = VariantC.INSTANCE;
  Variants Bar = VariantD.INSTANCE;
  Variants Overlay = VariantE.INSTANCE;
  Variants Ti = VariantF.INSTANCE;
  Variants Axis = VariantG.INSTANCE;
  Variants TiInfo = VariantH.INSTANCE;
  Variants CrossValue = VariantI.INSTANCE;

  /**
   * Each variant is a final class with a private constructor, so its INSTANCE is the only object
   * of that type.
   */
  final class VariantA implements Variants {
    /**
     * Because only one instance exists, callers can compare variants by reference or by class.
     */
    public static final Variants.VariantA INSTANCE = new Variants.VariantA();
    private VariantA() {}
  }

  final class VariantB implements Variants {
    public static final Variants.VariantB INSTANCE = new Variants.VariantB();
    private VariantB() {}
  }

  /**
   * Adding a new variant means another nested final class with the same private-constructor and
   * INSTANCE pattern.
   */
  final class VariantC implements Variants {
    public static final Variants.VariantC INSTANCE = new Variants.VariantC();
    private VariantC() {}
  }

  final class VariantD implements Variants {
    public static final Variants.VariantD INSTANCE = new Variants.VariantD();
    private VariantD() {}
  }

  final class VariantE implements Variants {
    public static final Variants.VariantE INSTANCE = new Variants.VariantE();
    private VariantE() {}
  }

  final class VariantF implements Variants {
    public static final Variants.VariantF INSTANCE = new Variants.VariantF();
    private VariantF() {}
  }

  final class VariantG implements Variants {
    public static final Variants.VariantG INSTANCE = new Variants.VariantG();
    private VariantG() {}
  }

  final class VariantH implements Variants {
    public static final Variants.VariantH INSTANCE = new Variants.VariantH();
    private VariantH() {}
  }

  final class VariantI implements Variants {
    public static final Variants.VariantI INSTANCE = new Variants.VariantI();
    private VariantI() {}
  }
}
