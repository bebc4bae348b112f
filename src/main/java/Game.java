import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * The game screen. run() calls tick() with the key states about every 80 ms; each tick moves the
 * actors, draws the scene, lets the strikes land and shows the frame.
 */
final class Game extends GameCanvas implements Runnable {
	static int screenWidth;
	/**
	 * The floor top of the stages; stages 1 to 4 raise it by 12 (Actor.setLevelBounds).
	 */
	static int floorY = 132;
	static int levelWidth = 960;
	static int soundLevel = 1;
	/**
	 * 1 is the enemy's hit clip and 2 its death clip; nothing plays 0.
	 */
	static Player[] sounds = {null, Resources.clip("/hit.wav"), Resources.clip("/death.wav")};
	static Sprite effectSprite;
	static Sprite jumpSprite;
	static Sprite hitSprite;
	static int stage;
	static int score;
	static Graphics graphics;
	static Random randomizer = new Random();
	/**
	 * The enemies of stages 1 to 9, as indexes of Resources.enemyImages.
	 */
	private static int[][] stageEnemies = {{}, {1, 1}, {1, 2}, {2, 0}, {0, 3}, {3, 4}, {4, 2}, {5, 3}, {5, 6}, {6, 4, 5}};
	Actor player;
	/**
	 * On the title, only its kind -10 actor.
	 */
	Actor[] enemies;
	private TileMap map;
	private int viewX;

	Game() {
		super(true);
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		graphics = this.getGraphics();
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		effectSprite = new Sprite(Resources.effectImage);
		jumpSprite = new Sprite(Resources.jumpImage);
		hitSprite = new Sprite(Resources.hitImage);
		this.startStage(0);
	}

	static int random(int bound) {
		return randomizer.nextInt(bound);
	}

	public void run() {
		while(true) {
			this.tick(this.getKeyStates());

			try {
				Thread.sleep(80L);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/**
	 * Stage 0 is the title: a screen-wide arena with a kind -1 actor to walk. Stages 1 to 9 place
	 * the player at the left of a new level, with the stage's enemies ahead of it on the floor,
	 * the jump marker between them and the floor's tiles.
	 */
	private void startStage(int number) {
		stage = number;
		effectSprite.setVisible(false);
		jumpSprite.setVisible(false);
		if(number == 0) {
			this.player = new Actor(Resources.titleImage, 40, 40, -1);
			this.player.setLevelBounds(-1);
			this.player.setPosition(40, 80);
			this.enemies = new Actor[]{new Actor(Resources.logoImage, 64, 32, -10)};
			this.enemies[0].setPosition((screenWidth - 64) / 2, 24);
			this.map = null;
			return;
		}

		int floor = number <= 4 ? floorY - 12 : floorY;
		this.player = new Actor(Resources.playerImage, 40, 40, 0);
		this.player.setLevelBounds(number);
		this.player.setPosition(20, floor - 40);
		int[] kinds = stageEnemies[number];
		this.enemies = new Actor[kinds.length];

		for(int i = 0; i < kinds.length; ++i) {
			// Sheet 0 is kind 3 cut into 22-pixel frames.
			this.enemies[i] = new Actor(Resources.enemyImages[kinds[i]], kinds[i] == 0 ? 22 : 32, 40, kinds[i] == 0 ? 3 : kinds[i]);
			this.enemies[i].setPosition(240 + i * 200, floor - 40);
		}

		jumpSprite.setPosition(100 + number * 60, floor - 12);
		this.map = new TileMap(levelWidth / 12, 14, 12, 12);

		for(int column = 0; column < this.map.getColumnCount(); ++column) {
			for(int row = floor / 12; row < this.map.getRowCount(); ++row) {
				this.map.setTile(column, row, 1);
			}
		}
	}

	/**
	 * One tick for the given GameCanvas key bits.
	 */
	void tick(int keys) {
		if(stage == 0) {
			if((keys & FIRE_PRESSED) != 0) {
				score = 0;
				this.startStage(1);
			} else {
				this.player.handleInput(keys);
				this.enemies[0].handleInput(0);
			}
		} else {
			// The marker shows only while the player stands over it, which lets UP climb there.
			jumpSprite.setVisible(this.player.overlaps(jumpSprite.getX(), jumpSprite.getY(), jumpSprite.getX() + jumpSprite.getWidth(), jumpSprite.getY() + jumpSprite.getHeight()));
			if(this.player.handleInput(keys)) {
				this.startStage(0);
			} else if(this.player.overlaps(levelWidth, 0, levelWidth + 12, floorY)) {
				// The right wall ends the stage; after the last one comes the title.
				this.startStage(stage == 9 ? 0 : stage + 1);
			}

			for(int i = 0; i < this.enemies.length; ++i) {
				this.enemies[i].handleCollision(this.player.getX(), this.player.state == 5);
				if(this.enemies[i].state != 6) {
					this.enemies[i].hurt = false;
				}
			}
		}

		this.viewX = stage == 0 ? 0 : Math.max(0, Math.min(this.player.getX() + this.player.width / 2 - screenWidth / 2, levelWidth + 12 - screenWidth));
		Graphics g = graphics;
		g.setColor(0x80c0f0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.translate(-this.viewX, 0);
		if(this.map != null) {
			this.map.paintTiles(g, this.viewX, 0);
		} else {
			// The title's walls and floor, as Actor.setLevelBounds(-1) sets them.
			g.setColor(0x806040);
			g.fillRect(12, 0, 12, floorY);
			g.fillRect(screenWidth - 24, 0, 12, floorY);
			g.fillRect(12, 120, screenWidth, 12);
		}

		for(int i = 0; i < this.enemies.length; ++i) {
			this.enemies[i].paint(g);
		}

		this.player.paint(g);
		// Over the player's feet, so that it can be seen.
		jumpSprite.paint(g);
		effectSprite.paint(g);
		this.fight();
		g.translate(this.viewX, 0);
		g.setColor(0);
		g.drawString("Life " + this.player.life + "  Score " + score + "  Stage " + stage, 2, 2, Graphics.TOP | Graphics.LEFT);
		this.flushGraphics();
	}

	/**
	 * The strikes both ways: the shown effect sprite hits the first live enemy under it, once a
	 * strike, and an enemy's attack frames hit the player once an attack.
	 */
	private void fight() {
		int left = effectSprite.getX();
		int top = effectSprite.getY();

		for(int i = 0; i < this.enemies.length; ++i) {
			Actor enemy = this.enemies[i];
			if(effectSprite.isVisible() && !Actor.attacking && enemy.state != 5 && enemy.overlaps(left, top, left + effectSprite.getWidth(), top + effectSprite.getHeight())) {
				enemy.attack(this.player.getX(), left > this.player.getX(), 0);
				enemy.hurt = true;
			} else if(enemy.state == 6 && !enemy.hurt && enemy.overlaps(this.player.getX(), this.player.getY(), this.player.getX() + this.player.width, this.player.getY() + this.player.height)) {
				this.player.attack(enemy.getX(), enemy.getX() < this.player.getX(), enemy.strength);
				enemy.hurt = true;
			}
		}
	}
}
