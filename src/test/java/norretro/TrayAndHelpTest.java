/*
 * Tests tray mode and the Help menu on a running Reminder window, using the Harness helpers. Each
 * test calls files with the term list and optional config key/value pairs, then start. It then
 * acts on the window and polls with waitFor until the expected state appears. The update test
 * answers through the JVM's HTTP proxy properties with a local server, and the locale test swaps
 * the default Locale. Each undoes its change in finally so later tests are unaffected.
 */
package norretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import javax.swing.JTextArea;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Tray mode and the Help menu.
 */
public class TrayAndHelpTest extends Harness {
	@Test
	public void minimisedTheProgramAsksFromTheTrayUntilTheWindowIsBack() throws Exception {
		files("dom = house\n", "askSystemTrayQuestionsFrequency", "1");
		Reminder r = start();
		onEdt(() -> r.setExtendedState(Frame.ICONIFIED));
		waitFor(() -> SystemTray.getSystemTray().getTrayIcons().length == 1 && !r.isShowing());
		// a minute of the tray countdown, tick by tick
		Field task = Reminder.class.getDeclaredField("systemTrayTask");
		task.setAccessible(true);
		TimerTask countdown = (TimerTask) task.get(r);
		// The task is cancelled so the timer no longer ticks it, and only the 60 calls below
		// advance the countdown.
		countdown.cancel();
		for(int i = 0; i < 60; i++) {
			countdown.run();
		}
		// The tray question is whichever showing frame contains a SystemTrayComponent.
		Frame popup = waitFor(() -> {
			for(Frame f : Frame.getFrames()) {
				if(f.isShowing() && find(f, Reminder.SystemTrayComponent.class, null) != null) {
					return f;
				}
			}
			return null;
		});
		waitFor(() -> find(r.getJMenuBar(), TermMenuItem.class, "dom = house"));
		mouse(popup, MouseEvent.MOUSE_CLICKED, 0, 20, 20, 1);
		waitFor(() -> !popup.isVisible());
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		// The listeners are fired on the event thread, as a click on the tray icon would do. That
		// restores the window and removes the icon.
		onEdt(() -> {
			for(ActionListener listener : icon.getActionListeners()) {
				listener.actionPerformed(new ActionEvent(icon, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		waitFor(() -> r.isShowing() && SystemTray.getSystemTray().getTrayIcons().length == 0);
		// the popup's time is up: back in the window, no further tray question is counted down
		Thread.sleep(21000);
		assertNull(task.get(r));
	}

	@Test
	public void aboutShowsTheProgramsMessage() throws Exception {
		files("dom = house\n");
		Reminder r = start();
		click(menuItem(r, "About this program"));
		assertEquals(Reminder.ABOUT_MESSAGE, ok());
	}

	@Test
	public void helpShowsTheReadme() throws Exception {
		files("dom = house\n");
		Files.copy(Paths.get("../../readme.txt"), Paths.get("readme.txt"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Reminder r = start();
		// JMenu is itself a JMenuItem, so the list holds the Help menu as well as its Help item;
		// index 1 picks the item.
		click(all(r.getJMenuBar(), javax.swing.JMenuItem.class, "Help").get(1));
		JTextArea text = waitFor(() -> {
			for(Frame f : Frame.getFrames()) {
				if(f.isShowing() && f.getTitle().equals("Help")) {
					return find(f, JTextArea.class, null);
				}
			}
			return null;
		});
		// The lines are joined with "\n" plus a final "\n", so every readme line, the last
		// included, ends in a newline in the text area.
		assertEquals(String.join("\n", read("readme.txt")) + "\n", text.getText());
	}

	@Test
	public void checkForUpdatesReadsTheVersionFromTheSite() throws Exception {
		files("dom = house\n", "lastUpdateCheck", "1/1/20");
		Reminder r = start();
		// the check at start finds no site and says nothing; asked for, it says so
		click(menuItem(r, "Check for updates online"));
		assertEquals("Cannot connect to the official site. Check your internet connection and try again.", ok());
		String name = r.getTitle().split(" - ")[0];
		String[] page = {name + " 1.7.0.zip"};
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(("<html>" + page[0] + "</html>").getBytes("UTF-8"));
			}
		});
		site.start();
		// The proxy properties send the program's HTTP request to the local server, which answers
		// every path with the same page.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(site.getAddress().getPort()));
		try {
			click(menuItem(r, "Check for updates online"));
			assertTrue(ok().startsWith("There is a new version, 1.7.0. Please visit the official site"));
			// Against this page the same menu item must report no update, so 1.7.0 counts as newer
			// and 1.6.6 does not.
			page[0] = name + " 1.6.6.zip";
			click(menuItem(r, "Check for updates online"));
			assertEquals("Application is up to date.", ok());
			// A successful check saves today's date as a US short date, for example "1/1/20"
			// style.
			waitFor(() -> DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(new Date())
					.equals(config("lastUpdateCheck")));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			site.stop(0);
		}
	}

	@Test
	public void theLastUpdateCheckIsReadAndSavedWhateverTheLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			files("dom = house\n");
			// The value is read before start so the saved value can be compared against it.
			String date = config("lastUpdateCheck");
			Reminder r = start();
			Files.delete(Paths.get("config.properties"));
			// Ctrl+S saves the config. The file was deleted, so its return shows a save happened,
			// and the date must come back unchanged even under the German default locale.
			key(field(r), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
			waitFor(() -> Files.exists(Paths.get("config.properties")) && date.equals(config("lastUpdateCheck")));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
