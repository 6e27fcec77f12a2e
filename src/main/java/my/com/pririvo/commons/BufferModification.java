package my.com.pririvo.commons;

/***
 * Modify bytes, can be used to implement encryption for example
 */
public abstract class BufferModification {
	private boolean off = false;

	/**
	 * Final so the on/off switch cannot be bypassed by subclasses.
	 */
	public final byte[] apply(byte[] data, boolean encrypt)
			throws Exception {
		// When switched off the input array itself is returned unchanged, not a copy.
		if (off)
			return data;
		return modify(data, encrypt);
	}

	public void switchOn() {
		off = false;
	}

	public void switchOff() {
		off = true;
	}

	/**
	 * Modification implementation
	 * 
	 * @param data
	 *            to be modified
	 * @param encrypt
	 *            true if encrypting, false otherwise
	 * @return the modified bytes
	 * @throws Exception
	 */
	public abstract byte[] modify(byte[] data, boolean encrypt)
			throws Exception;
}
