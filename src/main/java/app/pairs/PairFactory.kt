package app.pairs

/**
 * Can be passed wherever a two-argument function returning a Pair is expected.
 */
object PairFactory : (Any?, Any?) -> Pair<Any?, Any?> {
    /**
     * Nulls pass through, so either component may be null.
     */
    override fun invoke(p1: Any?, p2: Any?) = p1 to p2
}
