package unnamed;

// Pairs an int index with an arbitrary value
public final class ValuePair
{
	/**
	 * No rules are kept here; callers decide what index and value mean.
	 */
	public int    index;
	public Object value;
}
