import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * The tests' phone: runs a MIDlet in MicroEmulator's Headless mode in this
 * JVM, presses keys on the current canvas and reads the game's screens.
 */
final class Phone {
	/**
	 * Negative codes, as the platform sends for these keys. Viewport.mapKey looks at their
	 * absolute values.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** The URLs the MIDlet handed to platformRequest. */
	static final List<String> requests = new ArrayList<String>();

	static void start(String midlet, String... properties) throws Exception {
		File jad = File.createTempFile("phone", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		for (String property : properties) {
			out.write(property + "\n");
		}
		out.close();
		// With the system class loader, the MIDlet runs in the classes this JVM loaded. The tests
		// then read the same static fields.
		Headless.main(new String[] { "--usesystemclassloader", midlet, "--propertiesjad", jad.getPath() });
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// Records each platformRequest URL, then still forwards every call to the emulator.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						requests.add((String) args[0]);
					}
					return method.invoke(host, args);
				}));
	}

	/**
	 * Calls the handlers directly, press then release. The release ends the press on the top
	 * screen.
	 */
	static void press(int key) {
		Viewport view = (Viewport) Display.getDisplay(AppLink.midlet).getCurrent();
		view.keyPressed(key);
		view.keyReleased(key);
	}

	static Screen top() throws Exception {
		Screen[] screens = get(Viewport.class, "screens");
		int count = Phone.<Integer>get(Viewport.class, "screenCount");
		return count == 0 ? null : screens[count - 1];
	}

	/** Waits for a running screen of the type on top of the stack. */
	static <T extends Screen> T await(Class<T> type) throws Exception {
		return type.cast(until(() -> type.isInstance(top()) && top().running ? top() : null));
	}

	/** Waits for the title picture, then presses a key for the main menu. */
	static void pastTitle() throws Exception {
		Game title = await(Game.class);
		until(() -> Phone.<Integer>get(title, "state") == 1 && !Phone.<Boolean>get(title, "fadingIn"));
		Thread.sleep(200);
		press(SELECT);
	}

	/** Waits for a menu on top that takes keys. */
	static SelectionMenu menu() throws Exception {
		return until(() -> top() instanceof SelectionMenu && Phone.<Integer>get(top(), "state") == 4
				&& Phone.<Boolean>get(top(), "canMove") ? (SelectionMenu) top() : null);
	}

	/** The items a menu shows, its header first, joined by spaces. */
	static String items(SelectionMenu menu) throws Exception {
		return String.join(" ", Phone.<String[]>get(menu, "items")).replace('\n', ' ');
	}

	/** Moves down the menu on top to the item and selects it. */
	static void choose(int id) throws Exception {
		SelectionMenu menu = menu();
		// The menu wraps, so DOWN alone reaches any item. It gives up after 11 moves.
		for (int moves = 0; menu.getSelectedId() != id; moves++) {
			if (moves > 10) {
				throw new AssertionError("no item " + id + " in " + items(menu));
			}
			int before = menu.getSelectedId();
			press(DOWN);
			// Waits for each move to finish, so the next DOWN isn't dropped.
			until(() -> menu.getSelectedId() != before && Phone.<Boolean>get(menu, "canMove"));
		}
		leave(SELECT);
	}

	/** Presses the key and waits for the screen on top to go. */
	static void leave(int key) throws Exception {
		Screen screen = top();
		press(key);
		until(() -> top() != screen);
	}

	/** The text a scroll screen shows, its lines joined by spaces. */
	static String text(ScrollScreen screen) throws Exception {
		return String.join(" ", Phone.<String[]>get(get(screen, "list"), "labels")).replace('\n', ' ');
	}

	static <T> T until(Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Polls every 10 ms for up to 30 s. Only null and false mean "not yet", so an Integer 0
		// counts as done. Exceptions from the check end the wait at once.
		for (;; Thread.sleep(10)) {
			T value = check.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) throws Exception {
		// A Class target reads a static field.
		return (T) field(target, name).get(target instanceof Class ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		// Searches up the superclass chain, and the nearest declaration wins.
		for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
