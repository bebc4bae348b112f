import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import org.junit.Test;

/**
 * The start, in a JVM of its own (the pom forks one a class): the MIDlet's game thread keeps running.
 */
public class StartTest {
	@Test
	public void theMidletOpensOnTheTitle() throws InterruptedException {
		org.microemu.app.Headless.main(new String[0]);
		GameMIDlet midlet = new GameMIDlet();
		midlet.startApp();
		// setCurrent is queued on the display's events; this call runs after it.
		CountDownLatch shown = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(shown::countDown);
		assertTrue(shown.await(10, TimeUnit.SECONDS));
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof Game);
		assertEquals(0, Game.stage);
	}
}
