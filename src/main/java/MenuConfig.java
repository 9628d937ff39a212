public final class MenuConfig {
	
	private static boolean loaded = false;
	private static int count = 0;
	private static String[] menuLabels = new String[5];
	private static String[] menuMessages = new String[5];
	private static String[] menuUrls = new String[5];
	
	private static final String START_DEC = "str:";
	private static final String START_PCK = "pck:";
	private static final String START_REF = "ref:";
	
	private static int seed;
	
	private static final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int alphabetLength = 62;
	
	
	
	// - Methods -
	
	/**
	 * Returns the number of menu items.
	 */
	public static int getCount() {
		load();
		return count;
	}
	
	/**
	 * Returns the label for item i.
	 * @param i		Item no.
	 * @return Label.
	 */
	public static String getLabel(int i) {
		load();
		if (i >= 0 && i < count) {
			return menuLabels[i];
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the message for item i.
	 * @param i		Item no.
	 * @return Message.
	 */
	public static String getMessage(int i) {
		load();
		if (i >= 0 && i < count) {
			return menuMessages[i];
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the url for item i.
	 * @param i		Item no.
	 * @return URL.
	 */
	public static String getUrl(int i) {
		load();
		if (i >= 0 && i < count) {
			return menuUrls[i];
		} else {
			return null;
		}
	}
	
	/**
	 * Loads data for menu items from app properties.
	 */
	private static void load() {
		if (!loaded) {
			for (count = 0; count < 5; count++) {
				String idx = "" + count;
				
				// read attributes and handle blank/missing data
				String label = readProperty(idx + "-Menu");
				String message = readProperty(idx + "-Message");
				String url = readProperty(idx + "-URL");
				if (label == null || message == null || url == null) {
					break;
				}
				
				// set
				MenuConfig.menuLabels[count] = label;
				MenuConfig.menuMessages[count] = message;
				MenuConfig.menuUrls[count] = url;
			}
			
			loaded = true;
		}
	}
	
	/**
	 * Returns raw value for a key.
	 * @param key	Key.
	 * @return Decoded value.
	 */
	private static String readProperty(String key) {
		String value = AppLink.midlet.getAppProperty(key);
		return decodeValue(value);
	}
	
	/**
	 * Returns the decoded value for a raw value.
	 * @param encoded	Value to decode.
	 * @return Decoded value.
	 */
	private static String decodeValue(String encoded) {
		try {
			if (encoded != null) {
				encoded = encoded.trim();
				if (encoded.length() == 0) {
					// treat blank strings as missing data
					return null;
				} else if (encoded.length() <= START_DEC.length()) {
					// too short to be coded
					return encoded;
				} else {
					// extract marker
					String lead = encoded.substring(0, START_DEC.length()).toLowerCase();
					String data = encoded.substring(START_DEC.length()).trim();
					
					if (lead.equals(START_DEC)) {
						// string table lookup
						return decodeValue(Text.strings("t.stg")[Integer.parseInt(decodeValue(data))]);
					} else if (lead.equals(START_PCK)) {
						// de-scramble
						return decodeValue(unpackValue(data));
					} else if (lead.equals(START_REF)) {
						// app properties lookup (recursive)
						return decodeValue(readProperty(decodeValue(data)));
					} else {
						// not encoded
						return encoded;
					}
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Unscrambles string.
	 * @param data		String to be unscrambled.
	 * @return Unscrambled string.
	 */
	private static String unpackValue(String data) {
		String unpacked = null;
		
		int key = alphabet.indexOf(data.charAt(0));
		
		// ...decrypt
		setSeed(alphabet.indexOf(data.charAt(1)));
		if (key >= alphabetLength / 2) {
			char[] str = new char[(data.length() - 2) / 3];
			int off = 2;
			int i = str.length;
			while (--i >= 0) {
				str[i] = (char)(decodeTriple(data.substring(off, off + 3)) ^ nextSeed());
				off += 3;
			}
			unpacked = new String(str);
		}
		
		return unpacked;
	}
	
	/**
	 * Sets seed for pseudorandom intervals.
	 * @param seed		Initial seed value.
	 */
	private static void setSeed(int seed) {
		MenuConfig.seed = Math.abs(1473859260 * seed);
	}
	
	/**
	 * Returns next value for pseudorandom intervals.
	 * @return Next value.
	 */
	private static long nextSeed() {
		return seed = Math.abs((1664525 * seed + 1013904223) % 701239857);
	}
	
	private static int decodeTriple(String triple) {
		return alphabet.indexOf(triple.charAt(0)) * (alphabetLength * alphabetLength)
			+ alphabet.indexOf(triple.charAt(1)) * alphabetLength
			+ alphabet.indexOf(triple.charAt(2));
	}
	
}
