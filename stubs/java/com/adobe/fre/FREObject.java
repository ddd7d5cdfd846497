// Stand-in for Adobe AIR's runtime API (com.adobe.fre), which no registry serves: AIR has the real
// classes and the extension's jar leaves these out.
package com.adobe.fre;

/**
 * An ActionScript value handed to a native function. Reading it as another type throws, as the
 * runtime does.
 */
public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return as(String.class);
	}

	public int getAsInt() {
		return as(Integer.class);
	}

	/** An ActionScript int is a Number too. */
	public double getAsDouble() {
		return as(Number.class).doubleValue();
	}

	public boolean getAsBool() {
		return as(Boolean.class);
	}

	/**
	 * Throws IllegalStateException on mismatch, where AIR throws FRETypeMismatchException.
	 */
	private <T> T as(Class<T> type) {
		if (!type.isInstance(value)) {
			throw new IllegalStateException("type mismatch: " + value + " is not " + type.getSimpleName());
		}
		return type.cast(value);
	}
}
