/**
 * Declares a public class with no fields or methods, only Java's implicit no-argument constructor.
 */
public class EmptyScene {
}
