/*
 * Animates and moves one sprite per call as a small state machine, for kind 0 driven by key bits
 * and for positive kinds that steer themselves. Each tick handleInput turns key bits into an
 * action code and advances the current state: idle, moving or climbing, dropping, falling,
 * attacking, or the finishing sequence after die. handleCollision is the per-tick driver for
 * positive kinds; it picks keys from a target's x and feeds them to handleInput. All movement is
 * checked against three static rectangles that setLevelBounds writes and every instance shares, so
 * setLevelBounds must run before any actor moves. attack applies a hit, and the static attacking
 * and hitPhase flags link the actors' attack logic.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class Actor extends Sprite {
	/**
	 * Shared by all instances. An air strike sets it to 1, and it is cleared on landing, when a
	 * kind 0 strike ends, or on death; while it is nonzero, attack on a non-positive kind returns
	 * false and deals no damage.
	 */
	private static int hitPhase;
	/**
	 * Shared by all instances. It is set whenever a positive kind takes a hit, and cleared when
	 * kind 0's attack ends, when it lands from an air strike, or when it dies.
	 */
	static boolean attacking;
	boolean hurt;
	int life = 50;
	/**
	 * State codes: 0 idle, 1 moving or climbing, 2 dropping, 4 falling under gravity, 5 finishing
	 * after death, 6 attack or hit animation.
	 */
	int state;
	private boolean facingRight;
	private boolean airStrike;
	boolean grabbing;
	public boolean dropping;
	/**
	 * Index into climbSpeeds for the current climb; it goes back to 0 whenever a climb ends.
	 */
	private int climbStep = 0;
	/**
	 * The upward steps of a climb; the first five add up to 38 pixels.
	 */
	private int[] climbSpeeds = {10, 10, 8, 6, 4, 3, 1};
	/**
	 * Index into moveSpeeds. Each held side press raises it to at most 3, so successive calls move
	 * 1, 3, 6, 6 pixels. The value 4 set when turning on an up-diagonal is lowered to 3 by the
	 * state 1 branches before it indexes the array.
	 */
	private int speedIndex = 0;
	private int[] moveSpeeds = {0, 1, 3, 6};
	/**
	 * Downward speed while falling. It grows by 2 on each call, so a fall covers 2, 4 and 6
	 * pixels, 12 in total after three calls.
	 */
	private int verticalSpeed = 0;
	/**
	 * Frame sequences hold indexes into the sprite image's frames; the constructor and die replace
	 * some of them per kind.
	 */
	private int[] idleFrames = {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1};
	private int[] finishFrames = {6, 6, 7, 7, 8, 8, 8};
	private int[] walkFrames = {0, 0, 1, 1, 2, 2, 2, 3, 3, 3};
	private int[] dropFrames = {4};
	private int[] landFrames = {6};
	private int[] grabFrames = {3};
	private int[] hitFrames = {4, 5};
	/**
	 * Frame size as given to the constructor; it serves every collision box and the one-width
	 * shift in turnAround.
	 */
	int width;
	int height;
	/**
	 * 0 uses the key-driven strike, air strike and effect sprite; positive values choose enemy
	 * stats and frames; negative values only change idle, walk and land frames.
	 */
	private int kind;
	int strength;
	/**
	 * Life lost per hit by a positive kind. Life starts at 50, so a rate of 50 kills in one hit
	 * and a rate of 20 in three (50, 30, 10, then below zero).
	 */
	private int drainRate;
	/**
	 * Set when kind 0 starts a strike, so that the effect sprite appears on the strike's second
	 * frame.
	 */
	private boolean effectShown;
	/**
	 * Platform rectangles; index 2 is the floor in every layout. They are static, so one
	 * setLevelBounds call serves every Actor.
	 */
	private static int[] platformLeft;
	private static int[] platformTop;
	private static int[] platformWidth;
	private static int[] platformHeight;
	/**
	 * Counts visibility toggles after the finishing frames end; handleInput stops after 5 and
	 * handleCollision after 10.
	 */
	private int blinkCount;

	/**
	 * Positive kinds get a four-frame idle, plus strength, drainRate and walk frames per kind;
	 * kind 3 at width 22 takes kind 1's values. Kind -10 only gets a new idle sequence.
	 */
	Actor(Image image, int width, int height, int kind) {
		super(image, width, height);
		this.kind = kind;
		this.width = width;
		this.height = height;
		this.facingRight = true;
		this.dropping = false;
		// landFrames and dropFrames are per-instance arrays, so rewriting their single entry
		// affects only this actor.
		if(this.kind > 0) {
			this.idleFrames = new int[]{0, 0, 0, 0};
			this.landFrames[0] = 0;
			this.dropFrames[0] = 1;
			this.strength = 4;
			switch(this.kind) {
			case 1:
				this.strength = 2;
				this.drainRate = 50;
				this.walkFrames = new int[]{0, 0, 1, 1, 2, 2};
				break;
			case 2:
				this.strength = 2;
				this.drainRate = 25;
				this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
				break;
			case 3:
				if(this.width == 22) {
					this.strength = 2;
					this.drainRate = 50;
					this.walkFrames = new int[]{0, 0, 1, 1, 2, 2};
					break;
				}
				this.strength = 3;
				this.drainRate = 20;
				this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
				break;
			case 4:
				this.strength = 4;
				this.drainRate = 10;
				this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
				break;
			case 5:
				this.strength = 6;
				this.drainRate = 8;
				this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
				break;
			case 6:
				this.strength = 8;
				this.drainRate = 8;
				this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
				break;
			default:
				break;
			}
		} else if(this.kind < 0) {
			if(this.kind == -10) {
				this.idleFrames = new int[]{0, 1, 2, 3};
			} else {
				this.landFrames[0] = 0;
				this.idleFrames = new int[]{3, 3, 3, 4, 4};
				this.walkFrames = new int[]{5, 6, 7, 8, 9};
			}
		}

		this.state = 0;
		this.setFrameSequence(this.idleFrames);
	}

	/**
	 * Replaces the shared rectangles with a left wall, a right wall and a 12-pixel floor. Level -1
	 * puts the walls at x 12 and screenWidth-24 with the floor top at y 120. Levels 1 to 4 put the
	 * floor top 12 pixels above Game.floorY; other levels put it at Game.floorY.
	 */
	final void setLevelBounds(int level) {
		switch(level) {
		case -1:
			platformLeft = new int[]{12, Game.screenWidth - 24, 12};
			platformTop = new int[]{0, 0, 120};
			platformWidth = new int[]{12, 12, Game.screenWidth};
			platformHeight = new int[]{Game.floorY, Game.floorY, 12};
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			platformLeft = new int[]{0, Game.levelWidth, 12};
			platformTop = new int[]{0, 0, Game.floorY - 12};
			platformWidth = new int[]{12, 12, Game.levelWidth};
			platformHeight = new int[]{900, Game.floorY, 12};
			break;
		default:
			platformLeft = new int[]{0, Game.levelWidth, 12};
			platformTop = new int[]{0, 0, Game.floorY};
			platformWidth = new int[]{12, 12, Game.levelWidth};
			platformHeight = new int[]{900, Game.floorY, 12};
			break;
		}

		this.setVisible(true);
	}

	/**
	 * Returns the index of a platform that overlaps the actor's middle half in width and its full
	 * height, or -1 if none does. An actor of width 40 at x 100 tests x 110 to 130. The strict
	 * comparisons mean that standing exactly on a top edge is not an overlap.
	 */
	private int findPlatform() {
		int left = this.getX() + this.width / 4;
		int right = left + this.width / 2;
		int top = this.getY();
		int bottom = top + this.height;
		// Scanning from the end tests the floor, index 2, first.
		int index = platformLeft.length - 1;

		while(true) {
			if(index < 0) {
				return -1;
			}

			int platLeft = platformLeft[index];
			int platTop = platformTop[index];
			int platRight = platLeft + platformWidth[index];
			int platBottom = platTop + platformHeight[index];
			if(platLeft < right && platTop < bottom && platRight > left && platBottom > top) {
				return index;
			}

			--index;
		}
	}

	/**
	 * Restores full life and a right-facing idle pose. Positive kinds are shown again and moved
	 * forward 250 to 500 pixels depending on kind; if they then overlap a platform, they are
	 * placed on its top.
	 */
	final void reset() {
		this.life = 50;
		if(!this.facingRight) {
			this.setTransform(TRANS_NONE);
			this.facingRight = true;
		}

		this.state = 0;
		this.setFrameSequence(this.idleFrames);
		if(this.kind > 0) {
			this.setVisible(true);
			switch(this.kind) {
			default:
				break;
			case 1:
			case 2:
				this.setPosition(this.getX() + 250, this.getY());
				break;
			case 3:
				if(this.width == 22) {
					this.setPosition(this.getX() + 250, this.getY());
				} else {
					this.setPosition(this.getX() + 350, this.getY());
				}
				break;
			case 4:
			case 5:
				this.setPosition(this.getX() + 450, this.getY());
				break;
			case 6:
				this.setPosition(this.getX() + 500, this.getY());
			}

			int platform;
			if((platform = this.findPlatform()) >= 0) {
				// Top minus height puts the feet on the top edge, which findPlatform does not
				// count as an overlap.
				this.setPosition(this.getX(), platformTop[platform] - this.height);
			}
		}

	}

	/**
	 * Non-positive kinds caught climbing or falling are placed 108 pixels above the floor, lose
	 * all life and clear the shared attack flags. Positive kinds play sound 2 and pick finishing
	 * frames by kind and width.
	 */
	final void die() {
		if(this.kind <= 0) {
			if(this.grabbing || this.state == 4) {
				this.setPosition(this.getX(), Game.floorY - 108);
			}

			this.state = 5;
			this.setFrameSequence(this.finishFrames);
			this.life = 0;
			// Clearing these shared flags lets attack damage non-positive kinds again.
			hitPhase = 0;
			attacking = false;
			this.hurt = false;
		} else {
			this.state = 5;

			try {
				// A clip that is already playing is not restarted.
				if(Game.soundLevel > 0 && Game.sounds[2].getState() != Player.STARTED) {
					Game.sounds[2].start();
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
			}

			switch(this.kind) {
			case 1:
				this.finishFrames = new int[]{5, 5, 6};
				this.setFrameSequence(this.finishFrames);
				return;
			case 2:
				this.finishFrames = new int[]{6, 6, 7};
				this.setFrameSequence(this.finishFrames);
				return;
			case 3:
			case 4:
				if(this.width == 22) {
					this.finishFrames = new int[]{5, 5, 6};
					this.setFrameSequence(this.finishFrames);
					return;
				}

				this.finishFrames = new int[]{7, 7, 8};
				this.setFrameSequence(this.finishFrames);
				return;
			case 5:
			case 6:
				this.finishFrames = new int[]{8, 8, 9};
				this.setFrameSequence(this.finishFrames);
			default:
			}
		}

	}

	/**
	 * Sets the mirror transform for the new facing and shifts the sprite by one width to
	 * compensate for the flip about its reference pixel. It then steps one pixel at a time back
	 * out of any platform it now overlaps, so turning beside a wall does not leave it inside the
	 * wall.
	 */
	private void turnAround() {
		if(!this.facingRight) {
			this.setTransform(TRANS_MIRROR);
			this.move(this.width, 0);

			while(this.findPlatform() >= 0) {
				this.move(-1, 0);
			}
		} else {
			this.setTransform(TRANS_NONE);
			this.move(-this.width, 0);

			while(this.findPlatform() >= 0) {
				this.move(1, 0);
			}
		}

	}

	/**
	 * Moves by the current speed and undoes the step if it runs into a platform. It then either
	 * continues a climb or keeps the actor on the ground.
	 */
	private void moveHorizontal(boolean right) {
		if(right != this.facingRight) {
			this.facingRight = right;
			this.speedIndex = 0;
			this.turnAround();
		}

		if(right) {
			this.move(this.moveSpeeds[this.speedIndex], 0);
			if(this.findPlatform() >= 0) {
				this.move(-this.moveSpeeds[this.speedIndex], 0);
			}
		} else {
			// Kind 1 at or left of x 10 is handed a right press through handleInput before it
			// takes the step.
			if(this.kind == 1 && this.getX() <= 10) {
				this.handleInput(GameCanvas.RIGHT_PRESSED);
			}

			this.move(-this.moveSpeeds[this.speedIndex], 0);
			if(this.findPlatform() >= 0) {
				this.move(this.moveSpeeds[this.speedIndex], 0);
			}
		}

		int platform;
		if(this.grabbing) {
			// After five rising steps (38 pixels, per the climbSpeeds comment) the climb ends and
			// the actor falls in state 4 showing landFrames.
			if(this.climbStep >= 5) {
				this.grabbing = false;
				this.climbStep = 0;
				this.verticalSpeed = 0;
				this.state = 4;
				this.setFrameSequence(this.landFrames);
			} else {
				this.move(0, -this.climbSpeeds[this.climbStep]);
				if((platform = this.findPlatform()) < 0) {
					++this.climbStep;
				} else {
					// Hitting a platform while rising snaps the top of the actor to that
					// platform's underside and starts the fall.
					this.setPosition(this.getX(), platformTop[platform] + platformHeight[platform]);
					this.grabbing = false;
					this.climbStep = 0;
					this.verticalSpeed = 0;
					this.state = 4;
					this.setFrameSequence(this.landFrames);
				}
			}
		} else if((platform = this.findPlatform()) >= 0) {
			this.setPosition(this.getX(), platformTop[platform] - this.height);
		} else {
			// Otherwise a one-pixel downward probe runs. The pixel is kept when nothing is below,
			// so an actor past an edge sinks one pixel per call; it is undone when the actor would
			// enter a platform.
			this.move(0, 1);
			if(this.findPlatform() >= 0) {
				this.move(0, -1);
			}
		}

	}

	/**
	 * Advances the actor one tick for the given key bits and returns true only when the finishing
	 * sequence is over. In state 5 it plays the remaining finish frames and then toggles
	 * visibility. blinkCount 0 to 4 give hide, show, hide, show, hide, and the sixth call returns
	 * true with the sprite hidden.
	 */
	final boolean handleInput(int input) {
		if(this.state == 5) {
			if(this.getFrame() < this.finishFrames.length - 1) {
				this.nextFrame();
				this.blinkCount = 0;
			} else {
				if(this.blinkCount >= 5) {
					return true;
				}

				if(this.blinkCount % 2 == 0) {
					this.setVisible(false);
				} else {
					this.setVisible(true);
				}

				++this.blinkCount;
			}

			return false;
		} else {
			// Map the key bits to a single action code
			int action = (input & GameCanvas.FIRE_PRESSED) != 0?6:((input & GameCanvas.UP_PRESSED) != 0?((input & GameCanvas.LEFT_PRESSED) != 0?4:((input & GameCanvas.RIGHT_PRESSED) != 0?5:2)):((input & GameCanvas.LEFT_PRESSED) != 0?0:((input & GameCanvas.RIGHT_PRESSED) != 0?1:((input & GameCanvas.DOWN_PRESSED) != 0?3:-1))));
			// Action codes are fire 6, up-left 4, up-right 5, up 2, left 0, right 1, down 3 and
			// none -1, with fire taking precedence over every other key. State 6 is handled before
			// any other key logic.
			if(this.state == 6) {
				if(this.airStrike) {
					// In an air strike the actor falls with growing speed until it meets a
					// platform, then lands idle and clears the shared strike flags.
					this.verticalSpeed += 2;
					this.move(0, this.verticalSpeed);
					int platform;
					if((platform = this.findPlatform()) >= 0) {
						this.setPosition(this.getX(), platformTop[platform] - this.height);
						this.verticalSpeed = 0;
						this.speedIndex = 0;
						this.state = 0;
						this.setFrameSequence(this.idleFrames);
						this.airStrike = false;
						attacking = false;
						hitPhase = 0;
					}
				} else if(this.kind == 0 && action > 6 && !attacking) {
					this.startAnimation(action);
				} else {
					// Plays the strike frames; when the sequence wraps to frame 0, the strike is
					// over.
					this.nextFrame();
					if(this.getFrame() == 0) {
						this.state = 0;
						if(Game.effectSprite.isVisible()) {
							Game.effectSprite.setVisible(false);
							this.effectShown = false;
						}

						this.setFrameSequence(this.idleFrames);
						if(this.kind == 0) {
							attacking = false;
							hitPhase = 0;
						}
					}

					// On the second frame the effect sprite is placed 40 pixels right of the actor
					// when facing right, or 30 pixels left and mirrored otherwise.
					if(this.getFrame() == 1 && this.effectShown) {
						if(this.facingRight) {
							Game.effectSprite.setTransform(TRANS_NONE);
							Game.effectSprite.setPosition(this.getX() + 40, this.getY() - 6);
						} else {
							Game.effectSprite.setTransform(TRANS_MIRROR);
							Game.effectSprite.setPosition(this.getX() - 30, this.getY() - 4);
						}

						Game.effectSprite.setVisible(true);
					}
				}

				return false;
			} else if(!this.grabbing && action >= 6) {
				if(this.state == 4) {
					if(this.kind == 0) {
						this.airStrike = true;
						hitPhase = 1;
						this.setFrameSequence(new int[]{5});
						this.state = 6;
					}
				} else if(this.state != 6) {
					this.startAnimation(action);
				}

				return false;
			} else {
				switch(this.state) {
				case 0:
					switch(action) {
					// Left or right from idle turns the actor if needed, resetting its speed, and
					// starts walking.
					case 0:
						if(this.facingRight) {
							this.facingRight = false;
							this.speedIndex = 0;
							this.turnAround();
						}

						this.state = 1;
						this.setFrameSequence(this.walkFrames);
						return false;
					case 1:
						if(!this.facingRight) {
							this.facingRight = true;
							this.speedIndex = 0;
							this.turnAround();
						}

						this.state = 1;
						this.setFrameSequence(this.walkFrames);
						return false;
					// Up, alone or with a side, sets state 1 but starts a climb only when
					// Game.jumpSprite is visible or Game.stage is 9. A side that needs a turn also
					// sets speedIndex to 4.
					case 2:
					case 4:
					case 5:
						if(!this.grabbing) {
							if(action == 4) {
								if(this.facingRight) {
									this.facingRight = false;
									this.speedIndex = 4;
									this.turnAround();
								}
							} else if(action == 5 && !this.facingRight) {
								this.facingRight = true;
								this.speedIndex = 4;
								this.turnAround();
							}

							this.state = 1;
							if(Game.jumpSprite.isVisible() || Game.stage == 9) {
								this.grabbing = true;
								this.setFrameSequence(this.grabFrames);
							}
						}

						return false;
					// Down enters state 2 with the drop frame and sets dropping, which changes the
					// attack frames of kinds 5 and 6.
					case 3:
						this.state = 2;
						this.dropping = true;
						this.setFrameSequence(this.dropFrames);
						return false;
					default:
						this.nextFrame();
						return false;
					}
				// Cases 4 and 5 may start a climb and then fall through into the plain left and
				// right moves. While climbing, side keys only lower an index above 3 and move in
				// the facing direction.
				case 1:
					switch(action) {
					case 4:
						if(!this.grabbing && (Game.jumpSprite.isVisible() || Game.stage == 9)) {
							this.grabbing = true;
							this.setFrameSequence(this.grabFrames);
						}
						// falls through: keeps moving left
					case 0:
						if(this.grabbing) {
							if(this.speedIndex > 3) {
								--this.speedIndex;
							}

							this.dropping = false;
							this.moveHorizontal(this.facingRight);
						} else {
							++this.speedIndex;
							if(this.speedIndex >= this.moveSpeeds.length) {
								this.speedIndex = this.moveSpeeds.length - 1;
							}

							this.moveHorizontal(false);
							this.dropping = false;
							this.nextFrame();
						}
						break;
					case 5:
						if(!this.grabbing && (Game.jumpSprite.isVisible() || Game.stage == 9)) {
							this.grabbing = true;
							this.setFrameSequence(this.grabFrames);
						}
						// falls through: keeps moving right
					case 1:
						if(!this.grabbing) {
							++this.speedIndex;
							if(this.speedIndex >= this.moveSpeeds.length) {
								this.speedIndex = this.moveSpeeds.length - 1;
							}

							this.dropping = false;
							this.moveHorizontal(true);
							this.nextFrame();
						} else {
							if(this.speedIndex > 3) {
								--this.speedIndex;
							}

							this.dropping = false;
							this.moveHorizontal(this.facingRight);
						}
						break;
					case 2:
						if(!this.grabbing) {
							if(Game.jumpSprite.isVisible() || Game.stage == 9) {
								this.grabbing = true;
								this.dropping = false;
								this.setFrameSequence(this.grabFrames);
							}
						} else {
							if(this.speedIndex > 3) {
								--this.speedIndex;
							}

							this.moveHorizontal(this.facingRight);
						}
						break;
					case 3:
						if(!this.grabbing) {
							this.state = 2;
							this.dropping = true;
							this.setFrameSequence(this.dropFrames);
						}
						break;
					// With no key the speed steps down, moving 3, 1 and 0 pixels from full speed,
					// and then the actor idles; a climb instead keeps rising.
					default:
						if(this.speedIndex > 0) {
							--this.speedIndex;
							this.moveHorizontal(this.facingRight);
							this.nextFrame();
						} else if(this.grabbing) {
							this.moveHorizontal(this.facingRight);
						} else {
							this.state = 0;
							this.setFrameSequence(this.idleFrames);
						}
					}
					break;
				// From a drop, a side key first turns the actor if needed, and a second press
				// starts walking; any up key stands it back up.
				case 2:
					switch(action) {
					case 0:
						if(this.facingRight) {
							this.facingRight = false;
							this.speedIndex = 0;
							this.turnAround();
						} else {
							this.state = 1;
							this.setFrameSequence(this.walkFrames);
						}
						break;
					case 1:
						if(!this.facingRight) {
							this.facingRight = true;
							this.speedIndex = 0;
							this.turnAround();
						} else {
							this.state = 1;
							this.setFrameSequence(this.walkFrames);
						}
						break;
					case 2:
					case 4:
					case 5:
						this.state = 0;
						this.setFrameSequence(this.idleFrames);
					}
					break;
				// Falling: speed grows by 2 each call, any leftover horizontal speed carries the
				// actor sideways until it hits a wall, and touching a platform lands it idle on
				// top.
				case 4:
					this.verticalSpeed += 2;
					if(this.speedIndex > 0) {
						this.move(this.facingRight?this.moveSpeeds[this.speedIndex]:-this.moveSpeeds[this.speedIndex], 0);
						if(this.findPlatform() >= 0) {
							this.move(this.facingRight?-this.moveSpeeds[this.speedIndex]:this.moveSpeeds[this.speedIndex], 0);
							this.speedIndex = 0;
						}
					}

					this.move(0, this.verticalSpeed);
					int platform;
					if((platform = this.findPlatform()) >= 0) {
						this.setPosition(this.getX(), platformTop[platform] - this.height);
						this.verticalSpeed = 0;
						this.speedIndex = 0;
						this.state = 0;
						this.setFrameSequence(this.idleFrames);
					}
					break;
				case 5:
					if(this.getFrame() < this.finishFrames.length - 1) {
						this.nextFrame();
					}
				}

				return false;
			}
		}
	}

	/**
	 * Positive kinds choose an attack sequence by kind and width; kinds 5 and 6 use another
	 * sequence while dropping. Non-positive kinds get hitFrames and the effect flag only for
	 * action 6. Every path ends in state 6.
	 */
	private void startAnimation(int action) {
		if(this.kind > 0) {
			switch(this.kind) {
			case 1:
				this.setFrameSequence(new int[]{3, 3, 4, 4, 4});
				break;
			case 2:
				this.setFrameSequence(new int[]{3, 3, 4, 4, 5, 5, 5});
				break;
			case 3:
				if(this.width == 22) {
					this.setFrameSequence(new int[]{3, 3, 4, 4, 4});
				} else {
					this.setFrameSequence(new int[]{5, 5, 6, 6, 6, 7, 7, 7, 7});
				}
				break;
			case 4:
				this.setFrameSequence(new int[]{4, 4, 5, 5, 5, 6, 6, 6, 6});
				break;
			case 5:
			case 6:
				if(this.dropping) {
					this.setFrameSequence(new int[]{6, 6, 7, 7, 7, 7});
				} else {
					this.setFrameSequence(new int[]{5, 5, 6, 7, 7, 7});
				}
			}
		} else {
			switch(action) {
			case 6:
				this.effectShown = true;
				this.setFrameSequence(this.hitFrames);
			default:
			}
		}

		this.state = 6;
	}

	/**
	 * Tests against the actor's full width and height. The comparisons are strict, so rectangles
	 * that only touch do not overlap, and callers pass right and bottom as exclusive edges.
	 */
	final boolean overlaps(int left, int top, int right, int bottom) {
		int ownLeft = this.getX();
		int ownRight = this.getX() + this.width;
		int ownTop = this.getY();
		int ownBottom = this.getY() + this.height;
		return ownLeft < right && ownTop < bottom && ownRight > left && ownBottom > top;
	}

	/**
	 * Per-tick driver for positive kinds, steering by targetX through handleInput. After death it
	 * plays the finish frames, blinks ten times and then calls reset. Kinds above 1 in state 6
	 * finish their animation here; kind 1 passes through to the steering, where handleInput
	 * advances it.
	 */
	final void handleCollision(int targetX, boolean wideRange) {
		if(this.state == 5) {
			if(this.getFrame() < this.finishFrames.length - 1) {
				this.nextFrame();
				this.blinkCount = 0;
			} else if(this.blinkCount < 10) {
				if(this.blinkCount % 2 == 0) {
					this.setVisible(false);
				} else {
					this.setVisible(true);
				}

				++this.blinkCount;
			} else {
				this.reset();
			}

		} else if(this.state == 6 && this.kind > 1) {
			this.nextFrame();
			if(this.getFrame() == 0) {
				this.state = 0;
				this.setFrameSequence(this.idleFrames);
				this.hurt = false;
			}

		} else {
			switch(this.kind) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				int x = this.getX();
				int y = this.getY();
				// The target band spans 45 pixels from targetX; with targetX 100 it covers 100 to
				// 145.
				int reach = targetX + 45;
				// Wide range widens the band by 45 on each side, to 55 to 190 for targetX 100.
				// Inside it the actor walks left if its x is below targetX+22 and right otherwise;
				// outside it the actor stands idle.
				if(wideRange) {
					if(this.overlaps(targetX - 45, y, reach + 45, y + this.height)) {
						if(x < targetX + 22) {
							this.handleInput(GameCanvas.LEFT_PRESSED);
						} else {
							this.handleInput(GameCanvas.RIGHT_PRESSED);
						}
					} else {
						this.state = 0;
						this.setFrameSequence(this.idleFrames);
					}

				} else {
					// Inside the band, an actor facing right and left of targetX+22 snaps beside
					// the target and fires. An actor facing left and right of that point fires
					// when Game.random(10) is below 3 and drops otherwise.
					if(this.overlaps(targetX, y, reach, y + this.height)) {
						if(this.facingRight) {
							if(x < targetX + 22) {
								if(this.kind == 1) {
									this.setPosition(reach - 10, this.getY());
								} else {
									this.setPosition(targetX - this.width / 3, this.getY());
								}

								this.handleInput(GameCanvas.FIRE_PRESSED);
							} else {
								this.handleInput(GameCanvas.RIGHT_PRESSED);
							}
						} else if(x < targetX + 22) {
							this.handleInput(GameCanvas.LEFT_PRESSED);
						} else if(Game.random(10) < 3) {
							this.setPosition(reach - this.width / 3, this.getY());
							this.handleInput(GameCanvas.FIRE_PRESSED);
						} else {
							this.handleInput(GameCanvas.DOWN_PRESSED);
						}
					} else {
						// Outside the band the actor walks toward the target. At x equal to reach
						// neither test holds, and 32 or 4 (the RIGHT_PRESSED and LEFT_PRESSED
						// bits) keep it walking the way it faces.
						if(reach < x) {
							this.handleInput(GameCanvas.LEFT_PRESSED);
							return;
						}

						if(targetX > x) {
							this.handleInput(GameCanvas.RIGHT_PRESSED);
							return;
						}

						this.handleInput(this.facingRight?32:4);
					}
				}
			}

		}
	}

	/**
	 * Applies one hit and returns whether it counted. Positive kinds set the shared attacking
	 * flag, play sound 1, add 5 to the score, lose drainRate instead of damage, and show a hit
	 * reaction unless walking. Non-positive kinds ignore the hit while climbing or during an air
	 * strike, take no damage while dropping, and have the hit sprite painted immediately 55 pixels
	 * right and 15 down from their position.
	 */
	final boolean attack(int attackerX, boolean attackerFacing, int damage) {
		int hitX = this.getX() + 55;
		int hitY = this.getY() + 15;
		if(this.kind > 0) {
			attacking = true;

			try {
				if(Game.soundLevel > 0 && Game.sounds[1].getState() != Player.STARTED) {
					Game.sounds[1].start();
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
			}

			Game.score += 5;
			this.life -= this.drainRate;

			if(this.state != 1) {
				switch(this.kind) {
				case 1:
					this.state = 6;
					this.setFrameSequence(new int[]{3, 3, 4, 4});
					break;
				case 2:
					this.state = 6;
					this.setFrameSequence(new int[]{3, 4, 5, 5});
					break;
				case 3:
					if(this.width == 22) {
						this.state = 6;
						this.setFrameSequence(new int[]{3, 3, 4, 4});
					} else {
						this.state = 6;
						this.setFrameSequence(new int[]{5, 5, 6, 6, 7, 7});
					}
					break;
				case 4:
					this.state = 6;
					this.setFrameSequence(new int[]{4, 4, 5, 5, 6, 6});
					break;
				case 5:
				case 6:
					if(this.dropping) {
						this.state = 6;
						this.setFrameSequence(new int[]{6, 6, 7, 7, 7, 7});
					} else {
						this.state = 6;
						this.setFrameSequence(new int[]{4, 4, 5, 5, 5, 5});
					}
				}
			}
		} else {
			if(this.grabbing || hitPhase != 0) {
				return false;
			}

			if(this.state != 2) {
				this.life -= damage;
			}

			Game.hitSprite.setPosition(hitX, hitY);
			Game.hitSprite.paint(Game.graphics);
		}

		// Life is clamped at 0 before die, so a rate of 50 on 30 life leaves 0, not -20.
		if(this.life <= 0) {
			this.life = 0;
			this.die();
		}

		return true;
	}
}
