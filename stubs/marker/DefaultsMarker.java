// Stand-in: the compiler's marker type for constructors with default arguments; it carries nothing.
package marker;

public final class DefaultsMarker {
}
