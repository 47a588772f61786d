/*
 * Names the layer groups of a chart view as singleton values of one interface. Each nested final
 * class has a private constructor and a static INSTANCE, and the interface constants point at
 * those instances. A group carries no data or behaviour, so a view tells groups apart only by
 * identity or by class. The nested classes never read the interface constants, so loading them to
 * fill those constants cannot run into a cycle.
 */
package chart2;

/**
 * Set of singleton marker types, each exposed through its {@code INSTANCE} field.
 */
public interface LayerGroup {

  // The layer groups of a chart view, by the names the views use, in drawing order.
  LayerGroup Background = BackgroundGroup.INSTANCE;
  LayerGroup Highlight = HighlightGroup.INSTANCE;
  LayerGroup GridLine = GridLineGroup.INSTANCE;
  LayerGroup Bar = BarGroup.INSTANCE;
  LayerGroup Overlay = OverlayGroup.INSTANCE;
  /**
   * Ti and TiInfo are separate groups with their own singletons, so a layer filed under one never
   * matches the other.
   */
  LayerGroup Ti = TiGroup.INSTANCE;
  LayerGroup Axis = AxisGroup.INSTANCE;
  LayerGroup TiInfo = TiInfoGroup.INSTANCE;
  /**
   * CrossValue is the last constant; a new group needs both a constant here and its nested class
   * below.
   */
  LayerGroup CrossValue = CrossValueGroup.INSTANCE;

  /**
   * Each variant is a final class with a private constructor, so its INSTANCE is the only object
   * of that type.
   */
  final class BackgroundGroup implements LayerGroup {
    /**
     * Because only one instance exists, callers can compare variants by reference or by class.
     */
    public static final LayerGroup.BackgroundGroup INSTANCE = new LayerGroup.BackgroundGroup();
    private BackgroundGroup() {}
  }

  final class HighlightGroup implements LayerGroup {
    public static final LayerGroup.HighlightGroup INSTANCE = new LayerGroup.HighlightGroup();
    private HighlightGroup() {}
  }

  /**
   * Adding a new variant means another nested final class with the same private-constructor and
   * INSTANCE pattern.
   */
  final class GridLineGroup implements LayerGroup {
    public static final LayerGroup.GridLineGroup INSTANCE = new LayerGroup.GridLineGroup();
    private GridLineGroup() {}
  }

  final class BarGroup implements LayerGroup {
    public static final LayerGroup.BarGroup INSTANCE = new LayerGroup.BarGroup();
    private BarGroup() {}
  }

  final class OverlayGroup implements LayerGroup {
    public static final LayerGroup.OverlayGroup INSTANCE = new LayerGroup.OverlayGroup();
    private OverlayGroup() {}
  }

  final class TiGroup implements LayerGroup {
    public static final LayerGroup.TiGroup INSTANCE = new LayerGroup.TiGroup();
    private TiGroup() {}
  }

  final class AxisGroup implements LayerGroup {
    public static final LayerGroup.AxisGroup INSTANCE = new LayerGroup.AxisGroup();
    private AxisGroup() {}
  }

  final class TiInfoGroup implements LayerGroup {
    public static final LayerGroup.TiInfoGroup INSTANCE = new LayerGroup.TiInfoGroup();
    private TiInfoGroup() {}
  }

  final class CrossValueGroup implements LayerGroup {
    public static final LayerGroup.CrossValueGroup INSTANCE = new LayerGroup.CrossValueGroup();
    private CrossValueGroup() {}
  }
}
