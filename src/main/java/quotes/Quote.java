/*
 * Gives each subclass value semantics keyed by its exact class: all instances are equal, hash
 * alike and print as <NAME>.
 */
package quotes;

/**
 * A quote value such as <ACT>: every instance of one quote class equals every other.
 */
public abstract class Quote {
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass(); }

	public int hashCode() { return getClass().getName().hashCode(); }

	public String toString() { return "<" + getClass().getSimpleName() + ">"; }
}
