/*
 * Declares an empty model class with no fields or methods.
 */
package ralleza.defs;

public class DataValue {
}
