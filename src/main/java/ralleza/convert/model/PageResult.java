/*
 * Declares an empty model class with no fields or methods.
 */
package ralleza.convert.model;

public class PageResult {
}
