/*
 * Runs one level of play. changeState(0) loads the sounds and frame tables. changeState(1) turns
 * each playfield tile numbered 25 or more into a target sprite and sizes the unit, marker and
 * spawn arrays from the path count; changeState(2) and (3) hand those sprites back. Each
 * handleInput call with timeout 0 is one tick: it animates and collects targets, expires shots,
 * starts and ticks roaming units, resumes paused units and ends spawn animations. Units call back
 * through spawnPath, walkPath, removeUnit, addMarker and addSpawn, and are signalled by passing
 * 7856, 56748 or 456222 as the timeout.
 */
package app.game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.util.Vector;

/**
 * Gameplay scene. Owns the targets, shots, roaming units, markers, spawns
 * and sounds of a level and drives them on every tick.
 */
public class GameScene extends Scene implements SoundListener {

	/**
	 * Set by the constructor so units such as Walker can reach the running scene; the last
	 * GameScene built is the one they see.
	 */
	public static GameScene instance;
	
	// State
	public final static int STATE_A = 1;
	public final static int STATE_B = 2;
	public final static int STATE_C = 3;
	/**
	 * 0 while playing; handleInput returns before any tick work in STATE_A, STATE_B and STATE_C.
	 */
	public int state;


	/**
	 * Indexed by playSound: clip 0 plays when the current target is taken, clip 2 on game over.
	 */
	private byte[][] sounds;
	private Sound sound;
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;

	// Targets
	private Sprite[] targets = null;
	private int currentTarget = 0;
	/**
	 * Index into stepSequence, so the current target cycles through frames 0, 1, 2, 1, one per
	 * tick; it goes back to 0 on reaching 4.
	 */
	private int step = 0;
	private int[] stepSequence = {0, 1, 2, 1};

	// Shots
	private int expireHead = 0;
	private int expireTail = 0;
	private long shotLifetime = 1000;
	private short[] shotFrames;
	private Sprite[] shots;
	private long[] shotTimes;

	// Paths
	private int pathCount = 0;
	/**
	 * pathSteps counts units started from pathStraight, and once it reaches pathLimit spawnPath
	 * draws only from pathTurn. pathPending counts occupied unit slots and stops spawnPath when it
	 * equals pathCount.
	 */
	private int pathSteps = 0;
	private int pathLimit = 0;
	private int pathPending = 0;
	private int[] pathStraight;
	private int[] pathTurn;
	/**
	 * Rows whose first entry is a path key; walkPath reads the following entries as the unit keys
	 * to start one after another.
	 */
	private int[][] pathTable;
	private Scene[] units;

	// Stop/Swap timers
	private boolean active = true;
	private short[] markerFrames;
	private Sprite[] markers;
	private Scene[] markerOwners;
	/**
	 * Next marker index; only resumeTimers sets it back to 0.
	 */
	private int markerCount;
	private long markerTime;
	
	// Spawns
	private Scene[] spawnOwners;
	private short[] spawnFrames;
	private Sprite[] spawns;
	private int spawnFrame = 2;
	/**
	 * Per-slot count of phaseSequence frames shown; at 4 the spawn ends and its owner is notified.
	 */
	private int[] spawnPhase;
	private int[] phaseSequence = {0, 1, 0, 1};

	// Public
	public short[] walkerFrames;
	public short[][] explosionFrames;
	
	private short[] boardFrames = null;
	private short[] hudFrames = null;

	/**
	 * Set by gameOver; handleInput waits 5000 ms past it before leaving STATE_A.
	 */
	private long gameOverTime;

	public GameScene() {
		instance = this;
	}

	public Scene changeState(int state) {
		switch (state) {
		case 0: // Prepare allocations for level
			sound = new Sound(10, 10);
			sounds = new byte[3][];
			sounds[0] = MainMidlet.instance.readBytes("/7", 18);
			sounds[1] = MainMidlet.instance.readBytes("/5", 19);
			sounds[2] = MainMidlet.instance.readBytes("/4", 155);
			shotFrames = MainMidlet.instance.readShorts("/15", 272);
			markerFrames = MainMidlet.instance.readShorts("/16", 512);
			spawnFrames = MainMidlet.instance.readShorts("/17", 1056);
			walkerFrames = MainMidlet.instance.readShorts("/18", 1008);
			explosionFrames = new short[3][];
			explosionFrames[0] = MainMidlet.instance.readShorts("/19", 1536);
			explosionFrames[1] = MainMidlet.instance.readShorts("/21", 1536);
			explosionFrames[2] = MainMidlet.instance.readShorts("/20", 1536);
			boardFrames = MainMidlet.instance.readShorts("/22", 1350);
			hudFrames = MainMidlet.instance.readShorts("/23", 1440);
			break;
		case 1: // Prepare allocations for gameplay
			shotTimes = new long[10];
			shots = new Sprite[10];
			Vector targetsList = new Vector();
			// Scans the 20 by 22 tile map at 16 pixels per cell, shifted by 64, so the tile at row
			// 6, column 10 lands at (96, 32).
			for (int row = 0; row < 20; row++) {
				for (int col = 0; col < 22; col++) {
					byte item = Playfield.instance.tileMap[row][col];
					if(item >= 25) {
						Sprite board;
						// Tile 25 uses boardFrames and the rest hudFrames; handleInput scores the
						// two kinds differently by testing getHeight() == 16.
						if(item == 25) {
							board = new Sprite(boardFrames, true, 0, 15, 15, 3);
						} else {
							board = new Sprite(hudFrames, true, 0, 15, 16, 3);
						}
						
						board.setPosition((col << 4) - 64, (row << 4) - 64);
						board.setFrame(2);
						targetsList.addElement(board);
						MainMidlet.instance.spriteList.addSprite(board);
					}
				}
			}

			// Kept in scan order, so the first target found becomes the first current target.
			targets = new Sprite[targetsList.size()];
			for (int i = 0; i < targetsList.size(); i++) {
				targets[i] = (Sprite) targetsList.elementAt(i);
			}

			currentTarget = 0;
			step = 0;
			targets[currentTarget].setFrame(step);
			expireTail = 0;
			expireHead = 0;
			pathSteps = 0;
			pathPending = 0;

			// Read the per-level path tables off the Playfield.
			pathLimit = Playfield.instance.getScriptNext();
			pathCount = Playfield.instance.getScriptByte();
			pathStraight = Playfield.instance.getScriptTargets();
			pathTurn = Playfield.instance.getSpawnTypes();
			pathTable = Playfield.instance.getPathTable();
			units = new Scene[pathCount];

			markers = new Sprite[pathCount];
			markerOwners = new Scene[pathCount];
			active = true;
			markerCount = 0;
			
			spawnOwners = new Scene[pathCount];
			spawns = new Sprite[pathCount];
			spawnPhase = new int[pathCount];
			break;
		case 2: // Release allocations for gameplay
			if(sound != null) sound.release();
			shotTimes = null;
			releaseSprites(shots);
			releaseSprites(targets);

			pathStraight = null;
			pathTurn = null;
			pathTable = null;
			// Each unit is told to release itself; the empty catch passes over null slots, whose
			// call throws.
			if(units != null) {
				for(int i = 0; i < units.length; i++) {
					try {
						units[i].changeState(2);
					} catch(Exception e) {}
				}
			}
			units = null;
			releaseSprites(markers);
			
			markerOwners = null;
			spawnOwners = null;
			releaseSprites(spawns);
			spawnPhase = null;
			break;
		case 3: // Release allocations for level
			// Releases the gameplay arrays first, then drops the level tables loaded in case 0.
			changeState(2);
			sound = null;
			sounds = null;
			shotFrames = null;
			markerFrames = null;
			spawnFrames = null;
			walkerFrames = null;
			explosionFrames = null;
			boardFrames = null;
			hudFrames = null;
			break;
		}
		return this;
	}

	private void releaseSprites(Sprite[] pool) {
		if (pool == null) return;
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null) {
				MainMidlet.instance.spriteList.removeSprite(pool[i]);
			}
		}
		pool = null;
	}

	public boolean isRunning() {
		return true;
	}

	public void handleInput(long timeout) {
		// After game over nothing else runs until 5000 ms have passed; then the status and HUD are
		// hidden and a transition starts.
		if (timeout == 0 && state == STATE_A) {
			if (System.currentTimeMillis() - gameOverTime > 5000) {
				sound.stop();
				GameCanvas.instance.showStatus = false;
				Playfield.instance.hideHud();
				new TransitionEffect(this);
				state = STATE_B;
			}
			return;
		} else if (TransitionEffect.isValid(timeout) && state == STATE_B) {
			MainMidlet.instance.gameThread.requestStop();
			Navigator.releaseStage(3);
			// The score entry form opens only when missesTable() and isDead() are both false;
			// otherwise a LoadingThread starts and level 2 is restarted.
			if (!ScoreEntryForm.missesTable() && !Playfield.instance.isDead()) {
				new ScoreEntryForm();
			} else {
				new LoadingThread(5000).start();
				MainMidlet.instance.restartLevel(2);
			}
		}
		if (state == STATE_B) return;
		else if (state == STATE_C
				&& TransitionEffect.isValid(timeout)) {
			new LoadingThread(5000).start();
			MainMidlet.instance.restartLevel(4);
			state = 0;
			return;
		} else if (state == STATE_C) return;
		if (timeout == 0) {
			if (step == 4) step = 0;
			targets[currentTarget].setFrame(stepSequence[step++]);
			// Only the first target the player touches in a tick is handled, because of the break
			// after it.
			if (!Player.instance.isInvulnerable()) {
				for (int target = 0; target < targets.length; target++) {
					if (targets[target] != null
						&& Player.instance.checkCollision(targets[target])) {
						MainMidlet.instance.spriteList.removeSprite(targets[target]);
						// The current target scores 400 for a height-16 sprite and 200 otherwise,
						// fires a shot from its position and passes its turn to the first
						// remaining target; any other target scores half that and is only removed.
						if (targets[target] == targets[currentTarget]) {
							if (MainMidlet.instance.sound) {
								playSound(0);
							}
							if (targets[currentTarget].getHeight() == 16) {
								Playfield.instance.addScore(400);
							} else {
								Playfield.instance.addScore(200);
							}
							shootAt(targets[target].getX(), targets[target]
									.getY());
							targets[target] = null;

							// Leaves currentTarget equal to targets.length when none remain, which
							// ends the level: game over on the final level, STATE_C otherwise.
							for (currentTarget = 0; currentTarget < targets.length; currentTarget++) {
								if (targets[currentTarget] != null) {
									break;
								}
							}

							if (currentTarget == targets.length) {
								if (Playfield.instance.isFinalLevel()) {
									gameOver();
								} else {
									state = STATE_C;
									Playfield.instance.hideHud();
									new TransitionEffect(this);
								}
								return;
							}
						} else {
							if (targets[target].getHeight() == 16) {
								Playfield.instance.addScore(200);
							} else {
								Playfield.instance.addScore(100);
							}
							targets[target] = null;
						}
						break;
					}
				}
			}
		}
		// Shots are added in time order, so the loop removes those older than 1000 ms from the
		// head and stops at the first one still alive.
		if (timeout == 0 && expireHead != expireTail) {
			do {
				if (shots[expireHead] != null
					&& (System.currentTimeMillis() - shotTimes[expireHead] > shotLifetime)) {
					MainMidlet.instance.spriteList.removeSprite(shots[expireHead]);
					shots[expireHead] = null;
					if (++expireHead == shots.length) {
						expireHead = 0;
					}
				} else {
					break;
				}
			} while (expireHead != expireTail);
		}
		if (timeout == 0) {
			// A random byte below 4 tries to start one more unit; then every live unit gets the
			// tick.
			if (MainMidlet.nextRandomByte() < 4) {
				spawnPath();
			}
			for (int path = 0; path < units.length; path++) {
				if (units[path] != null) {
					units[path].handleInput(timeout);
				}
			}
		}
		// Runs for any timeout, so units paused by pauseAll come back 10000 ms after stopTimers.
		if (!active && System.currentTimeMillis() - markerTime > 10000) {
			resumeTimers();
		}
		if (timeout == 0) {
			// Each spawn shows frames 0, 1, 0, 1 over four ticks. On the fifth its sprite is
			// removed and its owner gets 7856, which Walker reads through isSpawnSwap to appear.
			for (int i = 0; i < spawns.length; i++) {
				if (spawns[i] != null) {
					if (spawnPhase[i] == phaseSequence.length) {
						MainMidlet.instance.spriteList.removeSprite(spawns[i]);
						clearSpawn(i);
						spawnOwners[i].handleInput(7856);
					} else {
						spawns[i].setFrame(phaseSequence[spawnPhase[i]]);
						spawnPhase[i]++;
					}
				}
			}
		}
	}

	/**
	 * Starts the clip only when the Sound reports state 1 or 3; in any other state the request is
	 * dropped.
	 */
	public void playSound(int sfx) {
		switch (sound.getState()) {
		case 1:
		case 3:
			sound.init(sounds[sfx], 1);
			sound.play(1);
			break;
		}
	}

	public void soundStateChanged(Sound snd, int event) {
		if(event == 1) {
			snd.release();
		}
	}

	/**
	 * Locks keys and shows the status text; from here handleInput runs only the STATE_A branch
	 * until the 5000 ms wait ends.
	 */
	public void gameOver() {
		GameCanvas canvas = GameCanvas.instance;
		canvas.setKeysLocked(true);
		canvas.statusText = "GAME OVER";
		canvas.showStatus = true;
		state = STATE_A;
		gameOverTime = System.currentTimeMillis();
		if (MainMidlet.instance.sound) {
			sound.stop();
			playSound(2);
		}
	}

	/**
	 * Places a shot 4 pixels below (x, y), timestamps it for expiry and advances the ring tail
	 * with wraparound.
	 */
	public void shootAt(int x, int y) {
		shots[expireTail] = new Sprite(shotFrames, true, 17, 7, 1);
		shots[expireTail].setPosition(x, y + 4);
		shotTimes[expireTail] = System.currentTimeMillis();
		MainMidlet.instance.spriteList.addSprite(shots[expireTail]);
		if (++expireTail == shots.length) {
			expireTail = 0;
		}
	}

	// Starts a new roaming unit while a slot is free and the timers run.
	public void spawnPath() {
		if(pathPending == pathCount) return;
		if(!active) return;
		
		pathPending++;
		int pathKey = -1;
		// Once pathLimit straight keys have been used, keys come only from pathTurn. Before that,
		// a random byte below 100 picks from pathStraight and counts the use; otherwise
		// pathTurn[0] is used.
		if(pathSteps >= pathLimit) {
			pathKey = pickRandom(pathTurn);
		} else if(MainMidlet.nextRandomByte() < 100) {
			pathKey = pickRandom(pathStraight);
			pathSteps++;
		} else {
			pathKey = pathTurn[0];
		}
		
		// pathPending is raised first and lowered again if no slot was free, so it keeps matching
		// the occupied slots.
		if(!addUnit(pathKey, pathKey, 0, -1, -1)) {
			pathPending--;
		}
	}

	public void releasePath() {
		// Returns one pathStraight use so that spawnPath may draw from it again.
		pathSteps--;
	}

	/**
	 * Called by a unit as it releases itself; frees its slot and its share of pathPending.
	 */
	public void removeUnit(Scene actor) {
		for(int path = 0; path < units.length; path++) {
			if(units[path] == actor) {
				units[path] = null;
				pathPending--;
				break;
			}
		}
	}

	/**
	 * Each matching row continues from pathStep + 1. With row {5, 12, 130}, spawnPath starts key 5
	 * as Walker(5, 5, 0). Its fall calls walkPath(5, 0, x, y), which starts key 12 at step 1. The
	 * next fall starts key 130 at step 2 as a Snake given x and y, and at step 3 the row is used
	 * up.
	 */
	public void walkPath(int pathKey, int pathStep, int x, int y) {
		int[][] table = pathTable;
		for(int path = 0; path < table.length; path++) {
			if(table[path][0] == pathKey) {
				pathStep++;
				if(pathStep < table[path].length) {
					if(addUnit(table[path][pathStep], pathKey, pathStep, x, y)) {
						pathPending++;
					}
				}
			}
		}
	}

	// Stops the timers and sends every unit the pause tick.
	public void pauseAll() {
		stopTimers();		
		for(int i = 0; i < units.length; i++) {
			if (units[i] != null) units[i].handleInput(56748);
		}		
	}

	/**
	 * True for the value pauseAll sends; Walker checks it to enter STATE_WAIT.
	 */
	public boolean isSwap(long timeout) {
		return timeout == 56748;
	}

	private int pickRandom(int[] array) {
		return array[MainMidlet.randomInt(array.length)];
	}

	/**
	 * Takes the first null slot. Keys above 127 build a Snake, which gets the start position only
	 * when startX is not negative; other keys build a Walker, which keeps pathDelta as the row key
	 * it later passes to walkPath.
	 */
	private boolean addUnit(int pathKey, int pathDelta, int pathStart, int startX, int startY) {
		int pathSlot = -1;
		for(int path = 0; path < units.length; path++) {
				if(units[path] == null) {
					pathSlot = path;
					break;
			}
		}
		
		if(pathSlot == -1) return false;
		if(pathKey > 127) {
			units[pathSlot] = (startX < 0
				? new Snake(pathKey, pathDelta, pathStart)
				: new Snake(pathKey, pathDelta, pathStart, startX, startY)
			);			
		} else {
			units[pathSlot] = new Walker(pathKey, pathDelta, pathStart);
		}
		
		return true;
	}

	public void stopTimers() {
		active = false;
		markerTime = System.currentTimeMillis();
	}

	/**
	 * Fills markers in order from markerCount until resumeTimers resets the count.
	 */
	public void addMarker(Scene by, int x, int y) {
		markerOwners[markerCount] = by;
		markers[markerCount] = new Sprite(markerFrames, true, 16, 16, 1);
		MainMidlet.instance.spriteList.addSprite(markers[markerCount]);
		markers[markerCount].setPosition(x, y);
		markerCount++;
	}

	public void removeMarker(Scene owner) {
		for(int i = 0; i < markerOwners.length; i++) {
			if(markerOwners[i] == owner) {
				markerOwners[i] = null;
				MainMidlet.instance.spriteList.removeSprite(markers[i]);
				markers[i] = null;
			}
		}
	}

	/**
	 * Removes each remaining marker and sends its owner 456222, which Walker reads through
	 * isMarkerSwap to show itself and restore its paused state.
	 */
	private void resumeTimers() {
		active = true;
		markerCount = 0;
		for(int i = 0; i < markers.length; i++) {
			if(markers[i] != null) {
				MainMidlet.instance.spriteList.removeSprite(markers[i]);
				markers[i] = null;
				markerOwners[i].handleInput(456222);
				markerOwners[i] = null; 				
			}
		}
	}
	
	public boolean isMarkerSwap(long timeout) {
		return timeout == 456222;
	}
		
	public void addSpawn(Scene by, int x, int y) {
		int i = freeSpawnSlot();
		spawns[i] = new Sprite(spawnFrames, true, 16, 16, spawnFrame);
		MainMidlet.instance.spriteList.addSprite(spawns[i]);
		spawns[i].setPosition(x, y);
		spawnOwners[i] = by;
		spawnPhase[i] = 0;
	}
	
	private void clearSpawn(int i) {
		spawns[i] = null;
	}

	/**
	 * Returns the first empty spawn slot, or 0 when every slot is taken.
	 */
	private int freeSpawnSlot() {
		for(int i = 0; i < spawns.length; i++) {
			if(spawns[i] == null) return i;
		}
		return 0;
	}
	
	public boolean isSpawnSwap(long timeout) {
		return timeout == 7856;
	}
	
	private int indexOfSpawn(Scene owner) {
		for(int i = 0; i < spawnOwners.length; i++) {
			if(spawnOwners[i] == owner) return i;
		}
		return -1;
	}
}
