/*
 * Forms a closed set of brush shapes: the private constructor lets only nested classes extend it.
 * Each case is a singleton that is compared by identity.
 */
package shape;

/**
 * The shape the shapes sheet reports for the brush. DrawCanvasActivity maps it to the photo
 * editor's own shape type.
 */
public abstract class ShapeType {

    private ShapeType() {
    }

    /** The free-hand brush, the sheet's default. */
    public static final class Default extends ShapeType {
        public static final Default INSTANCE = new Default();

        private Default() {
        }
    }
}
