import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The images and sound clips, loaded once from the JAR's resources. tileImages is the cache of
 * 12-pixel tiles that TileMap fills from tileset.
 */
final class Resources {
	static Image tileset = image("/tiles.png");
	static int tilesetColumns = tileset.getWidth() / 12;
	static int tileCount = tilesetColumns * (tileset.getHeight() / 12);
	static Image[] tileImages = new Image[tileCount];
	static Image playerImage = image("/player.png");
	static Image titleImage = image("/title.png");
	static Image logoImage = image("/logo.png");
	/**
	 * Indexed by enemy kind; index 0 holds the 22-pixel-wide kind 3.
	 */
	static Image[] enemyImages = {image("/enemy0.png"), image("/enemy1.png"), image("/enemy2.png"), image("/enemy3.png"), image("/enemy4.png"), image("/enemy5.png"), image("/enemy6.png")};
	static Image effectImage = image("/effect.png");
	static Image hitImage = image("/hit.png");
	static Image jumpImage = image("/jump.png");

	private static Image image(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException ex) {
			throw new IllegalStateException(name);
		}
	}

	static Player clip(String name) {
		try {
			Player player = Manager.createPlayer(Resources.class.getResourceAsStream(name), "audio/x-wav");
			player.prefetch();
			return player;
		} catch (IOException ex) {
			throw new IllegalStateException(name);
		} catch (MediaException ex) {
			throw new IllegalStateException(name);
		}
	}
}
