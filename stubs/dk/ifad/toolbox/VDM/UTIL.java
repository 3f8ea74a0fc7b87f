// Stand-in for the code-generator runtime library dk.ifad.toolbox.VDM, which no registry serves:
// only the members this project calls.
package dk.ifad.toolbox.VDM;

import java.util.Vector;

/**
 * Helpers the generated model code calls for copying, comparing and printing values.
 */
public class UTIL {

	/** Orders model values; the generated classes only create one. */
	public static class VDMCompare {
		public VDMCompare() {}
	}

	/**
	 * A record is copied through its clone(), a Vector element by element; immutable values and
	 * object references come back as they are.
	 */
	public static Object clone(Object val) {
		if (val instanceof Record) return ((Record) val).clone();
		if (val instanceof Vector) {
			Vector copy = new Vector();
			for (Object elem : (Vector) val) copy.add(clone(elem));
			return copy;
		}
		return val;
	}

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Value notation: nil for null, a string in double quotes, other values as they print. */
	public static String toString(Object val) {
		if (val == null) return "nil";
		if (val instanceof String) return "\"" + val + "\"";
		return val.toString();
	}

	public static Integer NumberToInt(Object val) {
		return val == null ? null : Integer.valueOf(((Number) val).intValue());
	}

	public static String ConvertToString(Object val) {
		return (String) val;
	}

	public static void RunTime(String msg) throws CGException {
		throw new CGException(msg);
	}
}
