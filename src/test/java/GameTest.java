/*
 * Drives the game from JUnit on a headless emulated device, calling Game.tick directly on the test
 * thread instead of starting run(). Each test gets a fresh Game from newGame, moves it along with
 * the helpers, then checks positions, states, life, score and stage, or reads pixels off a
 * repainted screen. Game's static fields (stage, score, soundLevel, randomizer, sounds) outlive
 * each Game, so a test that swaps one puts it back in a finally block. startDevice must run before
 * any Game is built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the game, each driven through Game.tick with the GameCanvas key bits, then the rules
 * they rest on.
 */
public class GameTest {
	static final int UP = GameCanvas.UP_PRESSED, LEFT = GameCanvas.LEFT_PRESSED, RIGHT = GameCanvas.RIGHT_PRESSED, DOWN = GameCanvas.DOWN_PRESSED, FIRE = GameCanvas.FIRE_PRESSED;
	Game game;

	/**
	 * The device must be up before Game or Resources first loads, because their static fields
	 * create Fonts, Images and Players.
	 */
	@BeforeClass
	public static void startDevice() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Before
	public void newGame() {
		// One test turns the sound off, and soundLevel is static. The constructor's startStage(0)
		// resets stage, but score is only cleared by FIRE on the title.
		Game.soundLevel = 1;
		this.game = new Game();
	}

	/**
	 * Each call stands for one 80 ms frame of run(), without the sleep.
	 */
	void ticks(int count, int keys) {
		for(int i = 0; i < count; ++i) {
			this.game.tick(keys);
		}
	}

	/** FIRE on the title, then each stage ends by walking into its right wall. */
	void toStage(int stage) {
		// FIRE is sent only on the title; on a stage it would strike instead.
		if(Game.stage == 0) {
			this.game.tick(FIRE);
		}
		while(Game.stage < stage) {
			this.leaveStage();
		}
	}

	void leaveStage() {
		// With the 40-pixel frame ending at levelWidth, two RIGHT ticks carry the player into the
		// box that tick checks just past levelWidth. That starts the next stage, or the title
		// after stage 9.
		this.game.player.setPosition(Game.levelWidth - 40, this.game.player.getY());
		this.ticks(2, RIGHT);
	}

	/** Keeps the enemies far ahead, so that none strikes during the test. */
	void sendEnemiesAway() {
		for(int i = 0; i < this.game.enemies.length; ++i) {
			this.game.enemies[i].setPosition(900, this.game.enemies[i].getY());
		}
	}

	/** Places the enemy right in front of the player, which strikes once. */
	void strike(Actor enemy) {
		// The FIRE tick starts the strike, and the two idle ticks let fight() land it through
		// effectSprite.
		enemy.setPosition(this.game.player.getX() + 35, enemy.getY());
		this.game.tick(FIRE);
		this.ticks(2, 0);
	}

	/** Ticks until an enemy strikes the player, which the Game marks by setting its hurt. */
	void untilStruck(int keys) {
		// The bound turns an enemy that never strikes into a failure instead of an endless loop.
		// hurt is checked after every tick because tick clears it once the enemy leaves state 6.
		for(int i = 0; i < 500; ++i) {
			this.game.tick(keys);
			for(int j = 0; j < this.game.enemies.length; ++j) {
				if(this.game.enemies[j].hurt) {
					return;
				}
			}
		}
		fail("no enemy struck");
	}

	int[] screen() {
		// GameCanvas.paint copies the off-screen buffer that tick drew and flushed. getRGB returns
		// rows of width pixels, so pixel (x, y) is at y * width + x.
		Image shot = Image.createImage(this.game.getWidth(), this.game.getHeight());
		this.game.paint(shot.getGraphics());
		int[] rgb = new int[shot.getWidth() * shot.getHeight()];
		shot.getRGB(rgb, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		return rgb;
	}

	/** The colour of a placeholder sheet, which is one colour throughout. */
	static int colour(Image sheet) {
		int[] rgb = new int[1];
		sheet.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// The alpha byte is masked off so the colour compares with screen pixels whatever their
		// alpha.
		return rgb[0] & 0xffffff;
	}

	/**
	 * True if any pixel has the sheet's colour, which works only while nothing else on screen uses
	 * that colour.
	 */
	boolean shows(Image sheet) {
		int[] screen = this.screen();
		int wanted = colour(sheet);
		for(int i = 0; i < screen.length; ++i) {
			if((screen[i] & 0xffffff) == wanted) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void titleWalksBetweenItsWallsAndFireStartsStageOne() {
		Actor walker = this.game.player;
		this.ticks(40, RIGHT);
		int stopped = walker.getX();
		this.ticks(5, RIGHT);
		assertEquals(stopped, walker.getX());
		// The assertions expect the walker's body to span x + 10 to x + 30, so it stops before the
		// right wall at screenWidth - 24.
		assertTrue(stopped > 40 && stopped + 30 <= Game.screenWidth - 24);
		this.ticks(40, LEFT);
		assertTrue(walker.getX() + 10 >= 24);
		Game.score = 7;
		this.game.tick(FIRE);
		assertEquals(1, Game.stage);
		assertEquals(0, Game.score);
	}

	@Test
	public void walkingSpeedsUpSlowsDownStopsAtTheWallAndTheViewFollows() {
		this.toStage(1);
		Actor player = this.game.player;
		this.ticks(4, RIGHT);
		// Four RIGHT ticks from x 20 end at 30, as steps of 1, 3 and 6. Three idle ticks then
		// coast 3 and 1 more, to 34.
		assertEquals(20 + 1 + 3 + 6, player.getX());
		this.ticks(3, 0);
		assertEquals(30 + 3 + 1, player.getX());
		this.game.tick(0);
		assertEquals(0, player.state);
		this.ticks(60, RIGHT);
		assertTrue(player.getX() > 300);
		// The player stays mid-screen while the tiles and the enemies scroll under it.
		assertEquals(colour(Resources.playerImage), this.screen()[(player.getY() + 20) * this.game.getWidth() + Game.screenWidth / 2] & 0xffffff);
		this.ticks(200, LEFT);
		// The body's left edge x + 10 stops at the wall's right side, 12.
		assertTrue(player.getX() + 10 >= 12 && player.getX() < 12);
		this.ticks(2, RIGHT);
		this.ticks(2, LEFT);
		assertTrue(player.getX() + 10 >= 12);
	}

	@Test
	public void aCrouchedPlayerLosesNoLife() {
		this.toStage(1);
		this.game.tick(DOWN);
		assertEquals(2, this.game.player.state);
		this.untilStruck(DOWN);
		assertEquals(50, this.game.player.life);
	}

	@Test
	public void upClimbsAtTheMarkerOnlyAndAnywhereOnStageNine() {
		this.toStage(1);
		this.sendEnemiesAway();
		Actor player = this.game.player;
		this.ticks(5, UP);
		// 80 is the stage 1 floor, floorY - 12 = 120, minus the 40-pixel height. Away from the
		// marker, UP does not climb.
		assertEquals(80, player.getY());
		assertFalse(this.shows(Resources.jumpImage));
		// Standing here overlaps the marker, so the check in tick makes it visible.
		player.setPosition(Game.jumpSprite.getX() - 14, 80);
		this.game.tick(0);
		assertTrue(this.shows(Resources.jumpImage));
		int top = 80;
		for(int i = 0; i < 20; ++i) {
			// Once started, the climb goes on without the key.
			this.game.tick(i == 0 ? UP : 0);
			top = Math.min(top, player.getY());
			if(player.grabbing) {
				// No damage while climbing.
				assertFalse(player.attack(0, true, 4));
			}
		}
		assertEquals(80 - 38, top);
		assertEquals(80, player.getY());
		assertEquals(50, player.life);
		// UP with the other arrow turns the player first, and it leaves that way.
		int x = player.getX();
		this.game.tick(UP | LEFT);
		this.ticks(20, 0);
		assertTrue(player.getX() < x);
		this.toStage(9);
		this.ticks(3, UP);
		// Stage 9's floor is floorY = 132, so standing y is 92; anything lower means the player
		// rose.
		assertTrue(this.game.player.getY() < Game.floorY - 40);
	}

	@Test
	public void anAirStrikeTakesNoHitUntilTheLanding() {
		this.toStage(1);
		this.sendEnemiesAway();
		Actor player = this.game.player;
		player.setPosition(Game.jumpSprite.getX() - 14, 80);
		this.game.tick(0);
		this.game.tick(UP);
		this.ticks(6, 0);
		assertEquals(4, player.state);
		this.game.tick(FIRE);
		assertEquals(6, player.state);
		assertFalse(player.attack(0, true, 4));
		this.ticks(10, 0);
		assertEquals(0, player.state);
		assertEquals(80, player.getY());
		// Once landed, a strength 4 hit lands: 50 - 4 = 46.
		assertTrue(player.attack(0, true, 4));
		assertEquals(46, player.life);
	}

	@Test
	public void aStrikeCostsTheEnemyInFrontItsDrainRateAndItsHitFramesDoNotStrikeBack() {
		this.toStage(2);
		this.sendEnemiesAway();
		Actor enemy = this.game.enemies[1];
		Random random = Game.randomizer;
		// An enemy that faces the player drops rather than strikes first.
		Game.randomizer = new Random() {
			public int nextInt(int bound) {
				return bound - 1;
			}
		};
		try {
			this.strike(enemy);
		} finally {
			Game.randomizer = random;
		}
		// A hit scores 5 and costs this enemy 25 of its 50 life.
		assertEquals(5, Game.score);
		assertEquals(50 - 25, enemy.life);
		assertEquals(6, enemy.state);
		// hurt, set when the strike landed, stays true while the enemy remains in state 6, so
		// fight() does not let those frames hit the player.
		while(enemy.state == 6) {
			this.game.tick(0);
		}
		assertEquals(50, this.game.player.life);
	}

	@Test
	public void aStrikeHitsOnlyOneOfTwoEnemiesInFront() {
		this.toStage(2);
		this.sendEnemiesAway();
		Actor first = this.game.enemies[0];
		Actor second = this.game.enemies[1];
		first.setPosition(this.game.player.getX() + 35, first.getY());
		this.strike(second);
		assertEquals(5, Game.score);
		assertEquals(1, (first.life < 50 ? 1 : 0) + (second.life < 50 ? 1 : 0));
	}

	@Test
	public void enemiesStrikeForTheirStrengthAgainAndAgain() {
		this.toStage(1);
		// Only the first enemy can strike. Its strength 2 takes life from 50 to 48, then to 46 on
		// its next attack.
		this.game.enemies[1].setPosition(900, this.game.enemies[1].getY());
		this.untilStruck(0);
		assertEquals(48, this.game.player.life);
		for(int i = 0; i < 500 && this.game.player.life == 48; ++i) {
			this.game.tick(0);
		}
		assertEquals(46, this.game.player.life);
		assertFalse(this.game.enemies[1].hurt);
	}

	@Test
	public void aKilledEnemyBlinksAndComesBackFurtherRight() {
		this.toStage(1);
		Actor enemy = this.game.enemies[0];
		this.strike(enemy);
		assertEquals(5, enemy.state);
		int x = enemy.getX();
		boolean blinked = false;
		for(int i = 0; i < 30 && enemy.state == 5; ++i) {
			this.game.tick(0);
			blinked |= !enemy.isVisible();
		}
		assertTrue(blinked);
		// The dead enemy (state 5) is skipped by fight(). It returns 250 pixels right, with full
		// life.
		assertEquals(x + 250, enemy.getX());
		assertEquals(50, enemy.life);
		assertTrue(enemy.isVisible());
	}

	@Test
	public void aDeadPlayerBlinksThenTheTitleReturns() {
		this.toStage(1);
		// A strength 50 hit takes all 50 life. The stage stays for 10 ticks, and the title is back
		// within 5 more.
		this.game.player.attack(0, true, 50);
		this.ticks(10, 0);
		assertEquals(1, Game.stage);
		this.ticks(5, 0);
		assertEquals(0, Game.stage);
	}

	@Test
	public void theRightWallLeadsThroughNineStagesBackToTheTitle() {
		List<Integer> widths = new ArrayList<Integer>();
		List<Integer> strengths = new ArrayList<Integer>();
		for(int stage = 1; stage <= 9; ++stage) {
			this.toStage(stage);
			assertEquals(stage, Game.stage);
			// Stages 1 to 4 raise the floor by 12, so standing y is 132 - 52 = 80 there and 92
			// after.
			assertEquals(stage <= 4 ? Game.floorY - 52 : Game.floorY - 40, this.game.player.getY());
			for(int i = 0; i < this.game.enemies.length; ++i) {
				widths.add(this.game.enemies[i].width);
				strengths.add(this.game.enemies[i].strength);
			}
		}
		this.leaveStage();
		assertEquals(0, Game.stage);
		// Only sheet 0 is cut 22 pixels wide, so this proves its enemy appeared.
		assertTrue(widths.contains(22));
		assertTrue(strengths.containsAll(Arrays.asList(2, 3, 4, 6, 8)));
	}

	@Test
	public void clipsPlayOnlyWhileTheSoundIsOn() {
		final List<String> played = new ArrayList<String>();
		Player[] clips = Game.sounds.clone();
		for(int i = 1; i <= 2; ++i) {
			final String name = "clip " + i;
			// The proxy logs each start call under its clip's name and answers 0 for methods that
			// return int, null for the rest.
			Game.sounds[i] = (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class}, (proxy, method, args) -> {
				if(method.getName().equals("start")) {
					played.add(name);
				}
				return method.getReturnType() == int.class ? (Object)0 : null;
			});
		}
		try {
			this.toStage(1);
			this.strike(this.game.enemies[0]);
			assertEquals(Arrays.asList("clip 1", "clip 2"), played);
			played.clear();
			Game.soundLevel = 0;
			this.strike(this.game.enemies[1]);
			assertEquals(10, Game.score);
			assertTrue(played.isEmpty());
		} finally {
			// The contents are copied back into the same array that Game.sounds holds.
			System.arraycopy(clips, 0, Game.sounds, 0, clips.length);
		}
	}

	@Test
	public void theHudShowsLifeScoreAndStage() {
		this.toStage(1);
		this.sendEnemiesAway();
		// The top 12 rows hold the HUD text drawn at (2, 2); the far enemies keep the rest of the
		// scene out of the comparison.
		int rows = this.game.getWidth() * 12;
		int[] shown = Arrays.copyOf(this.screen(), rows);
		this.game.tick(0);
		assertTrue(Arrays.equals(shown, Arrays.copyOf(this.screen(), rows)));
		Game.score = 5;
		this.game.tick(0);
		// The old rows are passed before the assignment replaces them, because Java evaluates
		// arguments left to right.
		assertFalse(Arrays.equals(shown, shown = Arrays.copyOf(this.screen(), rows)));
		this.game.player.life = 40;
		this.game.tick(0);
		assertFalse(Arrays.equals(shown, shown = Arrays.copyOf(this.screen(), rows)));
		this.toStage(2);
		this.sendEnemiesAway();
		this.game.player.life = 40;
		this.game.tick(0);
		// Life and score match the last frame, so only the stage number can change these rows.
		assertFalse(Arrays.equals(shown, Arrays.copyOf(this.screen(), rows)));
	}

	@Test
	public void eachKeyCombinationMapsToOneAction() {
		this.toStage(1);
		this.sendEnemiesAway();
		Actor player = this.game.player;
		// With FIRE held, the strike (state 6) wins over the arrows.
		this.game.tick(FIRE | LEFT | UP);
		assertEquals(6, player.state);
		this.ticks(2, 0);
		// Away from the marker, UP with an arrow neither grabs nor leaves the floor.
		this.game.tick(UP | RIGHT);
		this.ticks(3, UP | RIGHT);
		assertFalse(player.grabbing);
		assertEquals(80, player.getY());
		int x = player.getX();
		this.ticks(4, LEFT | RIGHT);
		assertTrue(player.getX() < x);
		this.ticks(4, 0);
		// DOWN with an arrow gives state 1; DOWN alone gives the crouch, state 2.
		this.game.tick(DOWN | LEFT);
		assertEquals(1, player.state);
		this.ticks(4, 0);
		this.game.tick(DOWN);
		assertEquals(2, player.state);
	}

	@Test
	public void setTileChecksItsBoundsAndCachesEachTileOnce() {
		TileMap map = new TileMap(3, 2, 16, 16);
		// Column -1, column 3, row 2 and tile tileCount + 1 all fall outside a 3 by 2 map with
		// tiles 1 to tileCount.
		int[][] outside = {{-1, 0, 1}, {3, 0, 1}, {0, 2, 1}, {0, 0, Resources.tileCount + 1}};
		for(int i = 0; i < outside.length; ++i) {
			try {
				map.setTile(outside[i][0], outside[i][1], outside[i][2]);
				fail("set " + Arrays.toString(outside[i]));
			} catch (IndexOutOfBoundsException expected) {
			}
		}
		map.setTile(2, 1, Resources.tileCount);
		// Tile n is cached at tileImages[n - 1], and setting it again reuses the same Image.
		Image cached = Resources.tileImages[Resources.tileCount - 1];
		assertNotNull(cached);
		map.setTile(0, 0, Resources.tileCount);
		assertSame(cached, Resources.tileImages[Resources.tileCount - 1]);
	}
}
