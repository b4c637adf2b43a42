package unnamed;

/**
 * Declares nothing beyond kotlin.Function<R>; P1 to P8 are type parameters only.
 */
public interface OctaFunction<P1, P2, P3, P4, P5, P6, P7, P8, R> extends kotlin.Function<R>{
}
