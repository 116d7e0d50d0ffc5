package norretro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Starts the program as main does, in the folder the tests run in (target/work), and drives it as
 * a user would: keys and clicks on its components, its menus and its dialogs.
 */
public class Harness {
	/** How often the program called System.exit; the call is stopped so the test JVM lives on. */
	static volatile int exits;

	static {
		System.setSecurityManager(new SecurityManager() {
			// Everything else is allowed, so the tests keep their file and reflection access.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Any frame of Reminder or a nested class such as Reminder$1 counts; an exit
				// called from elsewhere, as by the test runner, goes through.
				for(StackTraceElement e : new Throwable().getStackTrace()) {
					if(e.getClassName().startsWith(Reminder.class.getName())) {
						exits++;
						throw new SecurityException("exit");
					}
				}
			}
		});
		// the window's constructor makes a TrayIcon: wait for the window manager's tray
		for(int i = 0; i < 200 && !SystemTray.isSupported(); i++) {
			// Up to 200 tries of 100 ms, 20 s in all; after that the tests go on without a tray.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// the stopped exits are counted above, not printed
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if(!(e instanceof SecurityException)) {
				e.printStackTrace();
			}
		});
	}

	/** Writes the dictionary and a config that runs no update check, no help and 1 s refreshes. */
	static void files(String dictionary, String... config) throws IOException {
		// Each test starts with no frequent or learnt list and an empty extended folder.
		Files.deleteIfExists(Paths.get("frequent.txt"));
		Files.deleteIfExists(Paths.get("already-learnt.txt"));
		File[] extended = new File("extended").listFiles();
		// listFiles gives null while the folder does not exist.
		for(int i = 0; extended != null && i < extended.length; i++) {
			extended[i].delete();
		}
		write("dictionary.txt", dictionary);
		Properties props = new Properties();
		props.put("lastUpdateCheck", DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(new Date()));
		props.put("showHelpDelay", "0");
		props.put("helpDuration", "1");
		// Options come as key, value pairs, e.g. "whichLanguageToAsk", "first"; an odd count
		// throws.
		for(int i = 0; i < config.length; i += 2) {
			props.put(config[i], config[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream("config.properties")) {
			props.store(out, null);
		}
	}

	static void write(String name, String text) throws IOException {
		// Always UTF-8; a test needing another encoding writes the bytes itself.
		Files.write(Paths.get(name), text.getBytes(StandardCharsets.UTF_8));
	}

	static List<String> read(String name) throws IOException {
		return Files.readAllLines(Paths.get(name), StandardCharsets.UTF_8);
	}

	static String config(String key) throws IOException {
		Properties props = new Properties();
		props.load(Files.newInputStream(Paths.get("config.properties")));
		return props.getProperty(key);
	}

	/** Runs main in a thread of its own, as a dialog may block it. */
	static void launch(String... args) {
		// The test thread stays free to answer the dialogs main opens.
		new Thread(() -> Reminder.main(args)).start();
	}

	/** Starts the program and gives its window once it is shown. */
	static Reminder start(String... args) {
		// Taken before launch, so windows left from earlier tests are not mistaken for the new
		// one.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		launch(args);
		return shown(before);
	}

	/**
	 * The window not among those before, once it is shown. A frame is listed, and may look visible,
	 * before its constructor is done; it is displayable only once the program has packed it.
	 */
	static Reminder shown(List<Frame> before) {
		return waitFor(() -> {
			for(Frame f : Frame.getFrames()) {
				if(f instanceof Reminder && !before.contains(f) && f.isDisplayable() && f.isShowing()) {
					return (Reminder) f;
				}
			}
			return null;
		});
	}

	@After
	public void closeAll() throws Exception {
		// timer is private; cancelling it keeps its tasks from running into the next test.
		Field timer = Reminder.class.getDeclaredField("timer");
		timer.setAccessible(true);
		for(Window w : Window.getWindows()) {
			if(w instanceof Reminder) {
				((Timer) timer.get(w)).cancel();
			}
		}
		// on the event thread, dialogs first: a program thread that waits on one may hold the
		// window's lock
		CountDownLatch closed = new CountDownLatch(1);
		// Queued after any event still pending, so the windows are disposed once that work is
		// done.
		SwingUtilities.invokeLater(() -> {
			for(Window w : Window.getWindows()) {
				if(w instanceof JDialog) {
					w.dispose();
				}
			}
			for(Window w : Window.getWindows()) {
				w.dispose();
			}
			closed.countDown();
		});
		// Fails the test when the event thread stays blocked for 10 s.
		assertTrue("windows closed", closed.await(10, TimeUnit.SECONDS));
	}

	static <T> T waitFor(Callable<T> condition) {
		try {
			// 200 tries of 50 ms give the 10 s named in the failure.
			for(int i = 0; i < 200; i++) {
				T value = condition.call();
				// null and FALSE mean not yet; any other value, TRUE included, is returned.
				if(value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// An exception from the condition fails at once instead of being retried.
			throw new AssertionError(e);
		}
		fail("waited 10 s in vain");
		// Never reached, as fail throws; the method still needs a return.
		return null;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		// A lambda can only reach an effectively final local, so the list carries the value out.
		List<T> result = new ArrayList<T>();
		onEdt(() -> {
			try {
				result.add(c.call());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// invokeAndWait returns only after the Runnable has run, so the list holds exactly one
		// value.
		return result.get(0);
	}

	/** All the components of the type (and text, when given) within root, in order. */
	static <T extends Component> List<T> all(Container root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		// A menu's items sit in its popup, not among its components, so they are listed through
		// getMenuComponents.
		for(Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			// Text is compared only for menu items and buttons; a component of another type never
			// matches a given text.
			if(type.isInstance(c) && (text == null || c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())
					|| c instanceof JButton && text.equals(((JButton) c).getText()))) {
				found.add(type.cast(c));
			}
			if(c instanceof Container) {
				// Depth first, so a match is listed before the matches inside it.
				found.addAll(all((Container) c, type, text));
			}
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, String text) {
		List<T> found = all(root, type, text);
		// null rather than an exception, for use inside waitFor.
		return found.isEmpty() ? null : found.get(0);
	}

	static JTextField field(Reminder r) {
		return find(r.getContentPane(), JTextField.class, null);
	}

	static String question(Reminder r) throws Exception {
		// The label pads its text, so it is trimmed for comparison.
		return onEdt(() -> find(r.getContentPane(), MyLabel.class, null).getText().trim());
	}

	static String answer(Reminder r) throws Exception {
		return onEdt(() -> field(r).getText());
	}

	/** Waits till the field shows the text, "" being the next question. */
	static void waitForAnswer(Reminder r, String text) {
		waitFor(() -> answer(r).equals(text));
	}

	static JMenuItem menuItem(Reminder r, String text) {
		return find(r.getJMenuBar(), JMenuItem.class, text);
	}

	static void click(AbstractButton item) {
		// doClick runs later, because a modal dialog it opens would block invokeAndWait.
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Types the answer into the field and presses Enter. */
	static void type(Reminder r, String text) throws Exception {
		// after a new question the field is squeezed, and would cut the answer shown, till the
		// window manager has given the window its new width
		waitFor(() -> onEdt(() -> field(r).getWidth() >= field(r).getPreferredSize().width));
		onEdt(() -> field(r).setText(text));
		key(field(r), KeyEvent.VK_ENTER, 0);
	}

	/** Straight to the component's key listeners, whichever window has the focus. */
	static void key(Component c, int code, int modifiers) {
		// The event is not posted to the queue, so focus does not matter.
		KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
				KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeLater(() -> {
			// Only keyPressed is called; the listeners never see the key typed or released.
			for(KeyListener listener : c.getKeyListeners()) {
				listener.keyPressed(e);
			}
		});
	}

	static void press(Component c, boolean left) {
		// Pressed at (5, 5), inside any shown component; left is button 1, right button 3.
		mouse(c, MouseEvent.MOUSE_PRESSED, left ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1);
	}

	static void mouse(Component c, int id, int modifiers, int x, int y, int clicks) {
		dispatch(mouseEvent(c, id, modifiers, x, y, clicks));
	}

	/** A mouse event on the component, for a test that dispatches it itself. */
	static MouseEvent mouseEvent(Component c, int id, int modifiers, int x, int y, int clicks) {
		// The button follows the modifiers: the button-3 mask gives BUTTON3, any other mask, 0
		// included, BUTTON1.
		return new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks, false,
				modifiers == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
	}

	/** Later, on the event thread, since a modal dialog that the event opens would block a wait. */
	static void dispatch(AWTEvent e) {
		SwingUtilities.invokeLater(() -> ((Component) e.getSource()).dispatchEvent(e));
	}

	/** The showing dialog that holds a component of the type. */
	static <T extends Component> T dialog(Class<T> type) {
		return waitFor(() -> {
			for(Window w : Window.getWindows()) {
				// A dialog not yet shown, or already closed, is passed over.
				if(w instanceof JDialog && w.isShowing() && find(w, type, null) != null) {
					return find(w, type, null);
				}
			}
			return null;
		});
	}

	/** Reads the open dialog's message and presses its first button (OK, Yes). */
	static String ok() throws Exception {
		JOptionPane pane = dialog(JOptionPane.class);
		press(pane, 0, null);
		// The pane keeps its message after the button closes it.
		return String.valueOf(pane.getMessage());
	}

	/** Presses the dialog's button at the index, having typed the text into its field if given. */
	static void press(JOptionPane pane, int button, String text) throws Exception {
		onEdt(() -> {
			if(text != null) {
				find(pane, JTextField.class, null).setText(text);
			}
			// Buttons in the order they are laid out; 0 is OK or Yes.
			all(pane, JButton.class, null).get(button).doClick();
		});
	}

	/** Picks the file in the open file chooser, or cancels it when the name is null. */
	static void choose(String name) throws Exception {
		JFileChooser chooser = dialog(JFileChooser.class);
		onEdt(() -> {
			if(name == null) {
				chooser.cancelSelection();
			} else {
				// Made absolute from the folder the tests run in, the program's own folder.
				chooser.setSelectedFile(Paths.get(name).toAbsolutePath().toFile());
				chooser.approveSelection();
			}
		});
	}
}
